package io.fensarel.chess.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.fensarel.chess.model.Board;
import io.fensarel.chess.model.Move;
import io.fensarel.chess.util.FENGenerator;
import io.fensarel.chess.util.FENParser;

import org.junit.Test;

public class ChessAITest {

    @Test
    public void findsMateInOneAndLeavesTheBoardAlone() {
        String fen = "6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1";
        Board board = FENParser.parseToNewBoard(fen);
        Move best = new ChessAI(3).findBestMove(board);
        assertEquals("a1a8", best.fromSquare() + best.toSquare());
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
    public void hasNoMoveWhenTheGameIsOver() {
        assertNull(new ChessAI(2).findBestMove(
                FENParser.parseToNewBoard("7k/5Q2/6K1/8/8/8/8/8 b - - 0 1")));
    }
}
