/*
 * Tests Notation's algebraic text for legal moves given as coordinates like "e2e4", and san() also
 * checks that writing the text leaves the board's FEN unchanged.
 */
package io.fensarel.chess.util;

import static org.junit.Assert.assertEquals;

import io.fensarel.chess.model.Board;
import io.fensarel.chess.model.Move;

import org.junit.Test;

public class NotationTest {

    private static Move move(Board board, String move) {
        int from = Board.square('8' - move.charAt(1), move.charAt(0) - 'a');
        int to = Board.square('8' - move.charAt(3), move.charAt(2) - 'a');
        // Throws when no legal move from that square reaches the target, so a test fails on a move
        // it wrongly thinks legal.
        return board.getLegalMoves(from).stream().filter(m -> m.to == to).findFirst().orElseThrow();
    }

    private static String san(String fen, String move) {
        Board board = FENParser.parseToNewBoard(fen);
        String text = Notation.toAlgebraic(board, move(board, move));
        assertEquals(fen, FENGenerator.generate(board));
        return text;
    }

    @Test
    public void writesStandardAlgebraicNotation() {
        String start = FENGenerator.startingPosition();
        assertEquals("e4", san(start, "e2e4"));
        assertEquals("Nf3", san(start, "g1f3"));
        assertEquals("exd5", san("4k3/8/8/3p4/4P3/8/8/4K3 w - - 0 1", "e4d5"));
        assertEquals("O-O", san("4k3/8/8/8/8/8/8/4K2R w K - 0 1", "e1g1"));
        assertEquals("O-O-O", san("4k3/8/8/8/8/8/8/R3K3 w Q - 0 1", "e1c1"));
        assertEquals("a8=Q+", san("4k3/P7/8/8/8/8/8/4K3 w - - 0 1", "a7a8"));
        assertEquals("Qh4#", san("rnbqkbnr/pppp1ppp/8/4p3/6P1/5P2/PPPPP2P/RNBQKBNR b KQkq - 0 2", "d8h4"));
    }

    @Test
    public void disambiguatesByFileThenRankThenBoth() {
        // The b1 and f3 knights can both reach d2, so the file letter tells them apart.
        String knights = "r1bqkb1r/pppppppp/2n2n2/8/3P4/5N2/PPP1PPPP/RNBQKB1R w KQkq - 4 3";
        assertEquals("Nbd2", san(knights, "b1d2"));
        assertEquals("Nfd2", san(knights, "f3d2"));
        // Both rooks are on the a-file, so the rank is used instead.
        assertEquals("R1a3", san("4k3/8/8/R7/8/8/8/R3K3 w - - 0 1", "a1a3"));
        // The queens on h1 and e4 also reach e1; h1 shares the file and e4 shares the rank, so
        // both are needed.
        assertEquals("Qh4e1", san("1k6/8/8/8/4Q2Q/8/8/K6Q w - - 0 1", "h4e1"));
    }

    @Test
    public void shortNotationLeavesOutDisambiguationAndCheck() {
        Board board = FENParser.parseToNewBoard(
                "r1bqkb1r/pppppppp/2n2n2/8/3P4/5N2/PPP1PPPP/RNBQKB1R w KQkq - 4 3");
        assertEquals("Nd2", Notation.toShortNotation(board, move(board, "b1d2")));
        board = FENParser.parseToNewBoard("4k3/8/8/8/8/8/8/R3K3 w - - 0 1");
        // The rook gives check to the king on e8, yet the short form has no plus sign.
        assertEquals("Ra8", Notation.toShortNotation(board, move(board, "a1a8")));
    }
}
