/*
 * Tests ChessAI.findBestMove on positions parsed from FEN, reading each chosen move as its from
 * and to square names joined. It covers a mate in one, captures for either colour, the fallback
 * when a search is cancelled, and a null result when no move exists.
 */
package io.fensarel.chess.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.fensarel.chess.model.Board;
import io.fensarel.chess.model.Move;
import io.fensarel.chess.model.MoveState;
import io.fensarel.chess.util.FENGenerator;
import io.fensarel.chess.util.FENParser;

import java.util.List;

import org.junit.Test;

public class ChessAITest {

    @Test
    public void findsMateInOneAndLeavesTheBoardAlone() {
        String fen = "6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1";
        Board board = FENParser.parseToNewBoard(fen);
        Move best = new ChessAI(3).findBestMove(board);
        assertEquals("a1a8", best.fromSquare() + best.toSquare());
        // Back-rank mate with Ra1-a8; an unchanged FEN shows the search put back every move it
        // tried.
        assertEquals(fen, FENGenerator.generate(board));
    }

    @Test
    public void takesAHangingQueenForEitherSide() {
        Move white = new ChessAI(2).findBestMove(
                FENParser.parseToNewBoard("4k3/8/8/3q4/8/8/8/3RK3 w - - 0 1"));
        assertEquals("d1d5", white.fromSquare() + white.toSquare());
        Move black = new ChessAI(2).findBestMove(
                FENParser.parseToNewBoard("3rk3/8/8/8/3Q4/8/8/4K3 b - - 0 1"));
        assertEquals("d8d4", black.fromSquare() + black.toSquare());
    }

    @Test
    public void cancelledDepthGivesWayToTheLastFinishedOne() {
        ChessAI ai = new ChessAI(3);
        // An array, so the anonymous board below can change the count.
        int[] rootSearches = {0};
        // Searched in place, and cancelled as depth 2 tries its first move, the queen taking the
        // guarded rook; depth 1 found the pawn taking the free knight.
        Board board = new Board() {
            // Returning this keeps the search on this instance, so the overrides below see every
            // root list and every move.
            @Override public Board copy() { return this; }
            @Override public List<Move> getAllLegalMoves() {
                // A move count of zero means the root, so each new depth raises the count once; at
                // the second, the next move made cancels the search.
                if (getMoveCount() == 0) rootSearches[0]++;
                return super.getAllLegalMoves();
            }
            @Override public MoveState makeMove(Move move) {
                if (rootSearches[0] == 2) ai.cancel();
                return super.makeMove(move);
            }
        };
        FENParser.parse("k7/4p3/3r4/n7/1P6/8/7Q/7K w - - 0 1", board);
        Move best = ai.findBestMove(board);
        // The cancelled depth 2 is discarded and depth 1's answer, the pawn taking the knight, is
        // returned.
        assertEquals("b4a5", best.fromSquare() + best.toSquare());
    }

    @Test
    public void hasNoMoveWhenTheGameIsOver() {
        // Black to move has no legal move and is not in check, so there is no move to return.
        assertNull(new ChessAI(2).findBestMove(
                FENParser.parseToNewBoard("7k/5Q2/6K1/8/8/8/8/8 b - - 0 1")));
    }
}
