/*
 * Drives Chess through its block methods on a RecordingScreen and checks the recorded events and
 * what the getters return: FEN, game state and piece names. AI tests set depth 1 and wait with
 * RecordingScreen.await, since replies are delivered on the main looper.
 */
package io.fensarel.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.fensarel.chess.util.FENGenerator;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChessTest {
    private static final String START = FENGenerator.startingPosition();

    private RecordingScreen screen;
    private Chess chess;

    @Before
    public void setUp() {
        screen = RecordingScreen.start();
        chess = screen.chess;
    }

    @Test
    public void startsAtTheStartAndPlaysOnlyLegalMoves() {
        assertEquals(START, chess.GetFEN());
        assertFalse("black on white's turn", chess.MakeMove(1, 4, 3, 4));
        assertFalse("empty square", chess.MakeMove(4, 4, 3, 4));
        assertFalse("not a pawn's move", chess.MakeMove(6, 4, 3, 4));
        // Row 8 is past the last row, 7, so the move is rejected as off the board.
        assertFalse("off the board", chess.MakeMove(8, 4, 4, 4));
        // No rejected move changes the position or fires an event.
        assertEquals(START, chess.GetFEN());
        assertTrue(screen.events.isEmpty());

        assertTrue(chess.MakeMove(6, 4, 4, 4));
        assertEquals(List.of("OnPieceMoved[6, 4, 4, 4]"), screen.events);
    }

    @Test
    public void eachMoveReportsAtMostOneOutcome() {
        chess.MakeMove(6, 5, 5, 5);
        chess.MakeMove(1, 4, 3, 4);
        chess.MakeMove(6, 6, 4, 6);
        chess.MakeMove(0, 3, 4, 7);
        // The first three moves each fired one OnPieceMoved, so the queen's mating move and the
        // mate report are entries 3 and 4.
        assertEquals(List.of("OnPieceMoved[0, 3, 4, 7]", "OnCheckMate[false]"), screen.events.subList(3, 5));
        assertTrue(chess.IsCheckmate());

        chess.LoadFEN("7k/8/5Q2/6K1/8/8/8/8 w - - 0 1");
        chess.MakeMove(2, 5, 1, 5);
        // LoadFEN fires no event, so after entries 5, the queen's move, comes the stalemate as
        // entry 6.
        assertEquals("OnStalemate[]", screen.events.get(6));
        assertTrue(chess.IsStalemate());

        chess.LoadFEN("4k3/8/8/8/8/8/8/R3K3 w - - 0 1");
        chess.MakeMove(7, 0, 0, 0);
        // Entry 7 is the rook's move to a8, and entry 8 is the check on Black.
        assertEquals("OnCheck[true]", screen.events.get(8));
        assertTrue(chess.IsKingInCheck());

        chess.ResetGame();
        // Knights out and back twice from the start: the starting position occurs at the start,
        // after four plies and after eight, the third time giving the draw.
        for (int i = 0; i < 2; i++) {
            chess.MakeMove(7, 6, 5, 5);
            chess.MakeMove(0, 6, 2, 5);
            chess.MakeMove(5, 5, 7, 6);
            chess.MakeMove(2, 5, 0, 6);
        }
        assertEquals("OnDraw[threefold repetition]", screen.events.get(screen.events.size() - 1));
        assertTrue(chess.IsDraw());
        // The earlier mate, stalemate and check reports are separate; only this game fired OnDraw.
        assertEquals(1, screen.count("OnDraw"));
    }

    @Test
    public void reportsTheGameState() {
        chess.MakeMove(6, 4, 4, 4);
        assertTrue(chess.IsBlackTurn());
        // GetLastMove gives coordinates as square names, not algebraic notation.
        assertEquals("e2e4", chess.GetLastMove());
        assertEquals("WHITE_PAWN", chess.GetPieceAt(4, 4));
        assertEquals("BLACK_KNIGHT", chess.GetPieceAt(0, 6));
        assertEquals("EMPTY", chess.GetPieceAt(6, 4));
        // GetGameState is a flat key-value list; after the double step the FEN carries e3 as the
        // en passant square.
        assertEquals(Arrays.asList("sideToMove", "black", "isCheck", false, "isCheckmate", false,
                "isStalemate", false, "halfmoveClock", 0, "fullmoveNumber", 1,
                "fen", "rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 1"), chess.GetGameState());
    }

    @Test
    public void invalidFenLeavesThePositionAsItWas() {
        chess.MakeMove(6, 4, 4, 4);
        String before = chess.GetFEN();
        // The letter x names no piece, so this load is rejected and the position stays as it was.
        chess.LoadFEN("rnbqkbnr/pppppppp/8/8/4x3/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1");
        assertEquals(before, chess.GetFEN());
        // A valid FEN, clocks 3 and 9 included, comes back from GetFEN unchanged.
        chess.LoadFEN("8/8/8/8/8/8/8/K6k b - - 3 9");
        assertEquals("8/8/8/8/8/8/8/K6k b - - 3 9", chess.GetFEN());
    }

    @Test
    public void undoTakesBackThePlayersMoveWithTheAIsReply() throws Exception {
        chess.MakeMove(6, 4, 4, 4);
        assertTrue(chess.UndoMove());
        assertEquals(START, chess.GetFEN());
        // With no move left to take back, UndoMove returns false.
        assertFalse(chess.UndoMove());

        chess.AIDepth(1);
        chess.PlayAgainstAI(true);
        chess.MakeMove(6, 3, 4, 3);
        screen.await("OnAIMove", 1);
        assertFalse(chess.IsBlackTurn());
        // Against the AI one UndoMove removes both the player's move and the reply, returning to
        // the start.
        assertTrue(chess.UndoMove());
        assertEquals(START, chess.GetFEN());
    }

    @Test
    public void aiOpensForWhiteAndAgainAfterAReset() throws Exception {
        chess.AIDepth(1);
        // With AISide(1) the AI moves first as soon as PlayAgainstAI is on, so Black is to move
        // after its reply.
        chess.AISide(1);
        chess.PlayAgainstAI(true);
        screen.await("OnAIMove", 1);
        assertTrue(chess.IsBlackTurn());

        chess.ResetGame();
        assertTrue(screen.events.contains("OnGameReset[]"));
        screen.await("OnAIMove", 2);
        assertTrue(chess.IsBlackTurn());
        // There were two AI openings and two events in all across both names, so each opening was
        // reported once.
        assertEquals(2, screen.count("OnPieceMoved") + screen.count("OnAIMove"));
    }

    @Test
    public void replySearchedBeforeALoadIsDropped() throws Exception {
        chess.AIDepth(1);
        chess.PlayAgainstAI(true);
        chess.MakeMove(6, 4, 4, 4);
        // The reply to e4 can only arrive once the main thread runs, after this load.
        chess.LoadFEN("4k3/8/8/8/8/8/8/4K2R b K - 0 1");
        screen.await("OnAIMove", 1);
        // Black has only the king on e8 in the loaded position, so a reply starting at e8 came
        // from a search of that position and not of the one after e4.
        assertTrue(chess.GetLastMove().startsWith("e8"));
        assertEquals(1, screen.count("OnAIMove"));
    }

    @Test
    public void promotePawnToRedoesAPromotionMadeByBlocks() {
        screen.showBoard();
        chess.LoadFEN("8/P6k/8/8/8/8/8/K7 w - - 0 1");
        assertTrue(chess.MakeMove(1, 0, 0, 0));
        // MakeMove promoted to a queen; PromotePawnTo(1) afterwards turns it into a rook, and the
        // FEN shows Black still to move.
        chess.PromotePawnTo(1);
        assertEquals("WHITE_ROOK", chess.GetPieceAt(0, 0));
        assertEquals("R7/7k/8/8/8/8/8/K7 b - - 0 1", chess.GetFEN());
    }

    @Test
    public void makeMovePromotesToThePieceChosenBefore() {
        chess.LoadFEN("k7/4P3/8/8/8/8/8/4K3 w - - 0 1");
        assertTrue(chess.MakeMove(1, 4, 0, 4));
        assertEquals("WHITE_QUEEN", chess.GetPieceAt(0, 4));
        chess.LoadFEN("k7/4P3/8/8/8/8/8/4K3 w - - 0 1");
        // Chosen before the move, index 3 makes the next promotion a knight instead of the default
        // queen.
        chess.PromotePawnTo(3);
        assertTrue(chess.MakeMove(1, 4, 0, 4));
        assertEquals("WHITE_KNIGHT", chess.GetPieceAt(0, 4));
    }
}
