/*
 * Tests Board's move generation, special moves, end-of-game checks, repetition and undo, comparing
 * positions through FENGenerator output. Squares come from algebraic names through
 * Board.square(row, col), with row 0 at rank 8. Moves are picked from the legal ones, so play()
 * applies only moves the board itself generates.
 */
package io.fensarel.chess.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.fensarel.chess.util.FENGenerator;
import io.fensarel.chess.util.FENParser;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class BoardTest {

    private static int sq(String name) {
        // For e2 this gives row '8' minus '2', which is 6, and column 4.
        return Board.square('8' - name.charAt(1), name.charAt(0) - 'a');
    }

    private static Move legal(Board board, String from, String to) {
        for (Move m : board.getLegalMoves(sq(from))) {
            if (m.to == sq(to)) return m;
        }
        return null;
    }

    private static void play(Board board, String... moves) {
        for (String m : moves) board.makeMove(legal(board, m.substring(0, 2), m.substring(2)));
    }

    /**
     * Counts the leaves of the legal move tree to the given depth, undoing each move so the board
     * is back where it started when the call returns.
     */
    private static long perft(Board board, int depth) {
        if (depth == 0) return 1;
        long nodes = 0;
        for (Move m : board.getAllLegalMoves()) {
            board.makeMove(m);
            nodes += perft(board, depth - 1);
            board.undoLastMove();
        }
        return nodes;
    }

    @Test
    public void moveGenerationMatchesKnownPerftCounts() {
        // 8902 is the standard count for the starting position at depth 3; any generation error
        // changes it.
        assertEquals(8902, perft(new Board(), 3));
        // Castling, en passant, pins and promotions all arise here.
        assertEquals(2039, perft(FENParser.parseToNewBoard(
                "r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq - 0 1"), 2));
        assertEquals(9467, perft(FENParser.parseToNewBoard(
                "r3k2r/Pppp1ppp/1b3nbN/nP6/BBP1P3/q4N2/Pp1P2PP/R2Q1RK1 w kq - 0 1"), 3));
    }

    @Test
    public void castlingNeedsSafeSquaresAndMovesTheRook() {
        // The black rook on f2 attacks f1, so the king side is closed.
        Board board = FENParser.parseToNewBoard("4k3/8/8/8/8/8/5r2/R3K2R w KQ - 0 1");
        // f1 is attacked, so only the queen side is open.
        assertNull(legal(board, "e1", "g1"));
        Move castle = legal(board, "e1", "c1");
        assertEquals(MoveType.CASTLING, castle.type);
        board.makeMove(castle);
        // After queen-side castling the king stands on c1 and the rook on d1, both castling rights
        // are gone and the halfmove clock is 1.
        assertEquals("4k3/8/8/8/8/8/5r2/2KR3R b - - 1 1", FENGenerator.generate(board));
        board.undoLastMove();
        // Undo brings back the rights as well as the pieces.
        assertEquals("4k3/8/8/8/8/8/5r2/R3K2R w KQ - 0 1", FENGenerator.generate(board));
    }

    @Test
    public void enPassantRemovesThePassedPawnAndUndoPutsItBack() {
        Board board = FENParser.parseToNewBoard("4k3/3p4/8/4P3/8/8/8/4K3 b - - 0 1");
        play(board, "d7d5");
        Move ep = legal(board, "e5", "d6");
        assertEquals(MoveType.EN_PASSANT, ep.type);
        board.makeMove(ep);
        // The pawn on d5 is gone, and the fullmove number is 2 because Black moved first, in move
        // 1.
        assertEquals("4k3/8/3P4/8/8/8/8/4K3 b - - 0 2", FENGenerator.generate(board));
        board.undoLastMove();
        // Undo restores the pawn and the en passant square d6 along with White to move.
        assertEquals("4k3/8/8/3pP3/8/8/8/4K3 w - d6 0 2", FENGenerator.generate(board));
    }

    @Test
    public void pinnedPieceCannotLeaveTheLine() {
        Board board = FENParser.parseToNewBoard("4k3/4r3/8/8/8/8/4B3/4K3 w - - 0 1");
        // The e2 bishop is pinned to the king by the e7 rook and cannot move along the e-file, so
        // it has no moves.
        assertTrue(board.getLegalMoves(sq("e2")).isEmpty());
    }

    @Test
    public void promotionOffersFourPiecesAndRestartsTheHalfmoveClock() {
        Board board = FENParser.parseToNewBoard("8/P7/8/8/8/8/8/k6K w - - 7 40");
        List<Move> moves = board.getLegalMoves(sq("a7"));
        assertEquals(4, moves.size());
        // The four moves are all distinct; the first one, as the FEN below shows, promotes to a
        // queen.
        assertEquals(4, new HashSet<>(moves).size());
        board.makeMove(moves.get(0));
        // The promotion resets the clock from 7 to 0; undo brings back both 7 and 40.
        assertEquals("Q7/8/8/8/8/8/8/k6K b - - 0 40", FENGenerator.generate(board));
        board.undoLastMove();
        assertEquals("8/P7/8/8/8/8/8/k6K w - - 7 40", FENGenerator.generate(board));
    }

    @Test
    public void endsOfGame() {
        Board mate = new Board();
        play(mate, "f2f3", "e7e5", "g2g4", "d8h4");
        assertTrue(mate.isCheckmate());
        assertTrue(mate.isGameOver());

        Board stalemate = FENParser.parseToNewBoard("7k/5Q2/6K1/8/8/8/8/8 b - - 0 1");
        assertTrue(stalemate.isStalemate());
        assertFalse(stalemate.isCheckmate());

        Board fifty = FENParser.parseToNewBoard("4k3/8/8/8/8/8/8/R3K3 w - - 99 80");
        assertFalse(fifty.isDrawByFiftyMoveRule());
        play(fifty, "a1a2");
        // The clock starts at 99, and one non-pawn move takes it to 100 half-moves, which is the
        // draw.
        assertTrue(fifty.isDrawByFiftyMoveRule());

        assertTrue(FENParser.parseToNewBoard("4k3/8/8/8/8/8/8/4KN2 w - - 0 1").isInsufficientMaterial());
        assertFalse(FENParser.parseToNewBoard("4k3/8/8/8/8/8/8/4KR2 w - - 0 1").isInsufficientMaterial());
        // Two knights with the king are treated as enough material here, unlike a single knight.
        assertFalse(FENParser.parseToNewBoard("4k3/8/8/8/8/8/8/3NKN2 w - - 0 1").isInsufficientMaterial());
    }

    @Test
    public void thirdOccurrenceOfAPositionIsADraw() {
        Board board = new Board();
        // Six plies bring back the starting position, so it has occurred twice and is not yet a
        // draw.
        play(board, "e2e4", "e7e5", "g1f3", "g8f6", "f3g1", "f6g8");
        assertFalse(board.isDrawByRepetition());
        // A copy carries the hash and counts the positions played before it.
        Board copy = board.copy();
        assertEquals(board.getPositionHash(), copy.getPositionHash());
        play(board, "g1f3", "g8f6", "f3g1", "f6g8");
        assertTrue(board.isDrawByRepetition());
        play(copy, "g1f3", "g8f6", "f3g1", "f6g8");
        assertTrue(copy.isDrawByRepetition());
    }

    @Test
    public void undoingEveryMoveRestoresTheStart() {
        Board board = new Board();
        long startHash = board.getPositionHash();
        // Takes in a capture and castling for both sides; undoing everything must restore the FEN
        // and the hash.
        play(board, "e2e4", "d7d5", "e4d5", "d8d5", "g1f3", "c8g4", "f1e2", "b8c6", "e1g1", "e8c8");
        assertEquals("2kr1bnr/ppp1pppp/2n5/3q4/6b1/5N2/PPPPBPPP/RNBQ1RK1 w - - 6 6",
                FENGenerator.generate(board));
        while (board.getMoveCount() > 0) board.undoLastMove();
        assertEquals(FENGenerator.startingPosition(), FENGenerator.generate(board));
        assertEquals(startHash, board.getPositionHash());
    }
}
