/*
 * Tests the board view through a RecordingScreen. Each test shows the board SIZE pixels square,
 * then either calls Chess or sends taps at square centres or mapped points. It then checks pixels
 * of a drawn bitmap, or the events and pieces that result. Squares are TILE pixels wide with row 0
 * at the top, so the helpers index a square by row and column.
 */
package io.fensarel.chess;

import static io.fensarel.chess.RecordingScreen.SIZE;
import static io.fensarel.chess.RecordingScreen.draw;
import static io.fensarel.chess.RecordingScreen.tap;
import static io.fensarel.chess.RecordingScreen.tapSquare;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import io.fensarel.chess.view.ChessBoardView;
import io.fensarel.chess.view.PerspectiveTransform;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The board as Chess shows it in an arrangement, drawn and tapped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChessBoardViewTest {
    /**
     * With SIZE 800 each square is 100 pixels, so row 4, column 2 covers x 200 to 299 and y 400 to
     * 499.
     */
    private static final int TILE = SIZE / 8;

    private RecordingScreen screen;
    private Chess chess;

    @Before
    public void setUp() {
        screen = RecordingScreen.start();
        chess = screen.chess;
    }

    /** The colour just inside the top-left corner of a square, clear of its piece. */
    private static int corner(Bitmap bitmap, int row, int col) {
        // The 2-pixel offset keeps the sample on the square's own fill, away from any piece glyph
        // in the middle.
        return bitmap.getPixel(col * TILE + 2, row * TILE + 2);
    }

    /**
     * Counts pixels whose RGB part is zero, ignoring alpha; the test expects over 200 on the black
     * queen's square and none on an empty one.
     */
    private static int darkPixels(Bitmap bitmap, int row, int col) {
        int n = 0;
        for (int y = row * TILE; y < (row + 1) * TILE; y++) {
            for (int x = col * TILE; x < (col + 1) * TILE; x++) {
                if ((bitmap.getPixel(x, y) & 0xFFFFFF) == 0) n++;
            }
        }
        return n;
    }

    @Test
    public void drawsSquaresPiecesAndHighlightsInTheChosenColours() {
        // The light colour is set before the view exists and the dark one after, so both orders
        // must reach the drawing.
        chess.LightSquareColor(0xFFEEEEEE);
        ChessBoardView view = screen.showBoard();
        chess.DarkSquareColor(0xFF3344AA);
        chess.MakeMove(6, 4, 4, 4);
        Bitmap board = draw(view);
        // Row 4, column 2 is c4, a light square since row plus column is even; column 3 beside it
        // is dark.
        assertEquals(0xFFEEEEEE, corner(board, 4, 2));
        assertEquals(0xFF3344AA, corner(board, 4, 3));
        // e2 is a light square, but as the origin of the last move its corner must show some other
        // colour.
        assertNotEquals("last move", 0xFFEEEEEE, corner(board, 6, 4));
        assertTrue("black queen", darkPixels(board, 0, 3) > 200);
        assertEquals("empty square", 0, darkPixels(board, 3, 3));

        // e7 holds a black pawn and it is Black's turn, so the tap selects it; its move to e6, row
        // 2, column 4, should then show a dot at that square's centre.
        tapSquare(view, 1, 4);
        board = draw(view);
        assertNotEquals("selection", 0xFF3344AA, corner(board, 1, 4));
        assertNotEquals("move dot", 0xFFEEEEEE, board.getPixel(4 * TILE + TILE / 2, 2 * TILE + TILE / 2));
    }

    @Test
    public void tapsSelectAndMoveAndReportMateOnce() {
        ChessBoardView view = screen.showBoard();
        chess.MakeMove(6, 5, 5, 5);
        chess.MakeMove(1, 4, 3, 4);
        chess.MakeMove(6, 6, 4, 6);
        screen.events.clear();
        tapSquare(view, 7, 7);   // a white rook on black's turn: nothing
        // h4 is empty and nothing is selected yet, so this tap must do nothing as well.
        tapSquare(view, 4, 7);
        tapSquare(view, 0, 4);   // the king, then the queen instead
        tapSquare(view, 0, 3);
        tapSquare(view, 4, 7);
        // Only the queen's move and one mate report follow the taps; the false argument goes with
        // White being the side mated.
        assertEquals(List.of("OnPieceMoved[0, 3, 4, 7]", "OnCheckMate[false]"), screen.events);
        assertEquals("BLACK_QUEEN", chess.GetPieceAt(4, 7));
    }

    @Test
    public void promotionByTouchAsksForThePiece() {
        ChessBoardView view = screen.showBoard();
        chess.LoadFEN("8/P6k/8/8/8/8/8/K7 w - - 0 1");
        tapSquare(view, 1, 0);
        tapSquare(view, 0, 0);
        // A touch promotion reports OnPawnPromoted, with true for White, before OnPieceMoved;
        // PromotePawnTo(3) then makes the piece a knight.
        assertEquals(List.of("OnPawnPromoted[true]", "OnPieceMoved[1, 0, 0, 0]"), screen.events);
        chess.PromotePawnTo(3);
        assertEquals("WHITE_KNIGHT", chess.GetPieceAt(0, 0));
    }

    @Test
    public void tiltSetBeforeTheViewMapsTapsAndLeavesTheStripAboveTheBoardOut() {
        // The angle is set before showBoard, so the view must take up a tilt chosen before it
        // existed.
        chess.PerspectiveAngle(30);
        ChessBoardView view = screen.showBoard();
        chess.LoadFEN("k7/8/8/8/8/8/4R3/4K3 w - - 0 1");
        draw(view);
        // A separate transform at the same angle gives the screen points of e2's centre, e8's
        // centre and the top edge of the e-file.
        PerspectiveTransform tilt = new PerspectiveTransform();
        tilt.setTiltAngle(30);
        tilt.getPerspectiveMatrix(SIZE);
        float[] rook = tilt.boardToScreen(4.5f * TILE, 6.5f * TILE);
        float[] e8 = tilt.boardToScreen(4.5f * TILE, 0.5f * TILE);
        float[] edge = tilt.boardToScreen(4.5f * TILE, 0);

        tap(view, rook[0], rook[1]);
        // Halfway up to the board's top edge lies the strip above the board; this tap must neither
        // move the rook nor drop its selection, or the tap on e8 would not move it.
        tap(view, edge[0], edge[1] / 2);
        assertEquals("EMPTY", chess.GetPieceAt(0, 4));
        tap(view, e8[0], e8[1]);
        assertEquals("WHITE_ROOK", chess.GetPieceAt(0, 4));
    }

    @Test
    public void touchMovesAreHandedOnWithTheirNotation() {
        ChessBoardView view = screen.showBoard();
        chess.LoadFEN("4k3/1P6/8/8/8/8/8/4K1N1 w - - 0 1");
        List<String> notations = new ArrayList<>();
        // Replacing the callback captures the notation each touch move is handed on with;
        // onPawnPromotion does nothing here.
        view.setCallback(new ChessBoardView.Callback() {
            public void onPieceMoved(int from, int to, String notation) { notations.add(notation); }
            public void onPawnPromotion(int from, int to, boolean isWhite) { }
            public void onCheckMate(boolean blackIsCheckMated) { }
            public void onStalemate() { }
            public void onDraw(String reason) { }
            public void onCheck(boolean blackInCheck) { }
        });
        tapSquare(view, 7, 6);
        tapSquare(view, 5, 5);
        tapSquare(view, 0, 4);
        tapSquare(view, 0, 3);
        tapSquare(view, 1, 1);
        tapSquare(view, 0, 1);
        // The promotion is written as a queen giving check along the eighth rank to the king on
        // d8.
        assertEquals(List.of("Nf3", "Kd8", "b8=Q+"), notations);
    }
}
