package io.fensarel.chess.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import io.fensarel.chess.model.Board;
import io.fensarel.chess.model.Move;

import java.util.List;

/**
 * Draws the 8×8 coloured squares and highlights (selection, legal moves,
 * last move, check).
 */
public class BoardRenderer {

    /**
     * Paints are built once here and reused on every draw; the setters change their colour in
     * place.
     */
    private final Paint lightSquarePaint;
    private final Paint darkSquarePaint;
    private final Paint selectedPaint;
    private final Paint legalMovePaint;
    private final Paint legalCapturePaint;
    private final Paint lastMovePaint;
    private final Paint checkPaint;

    private int lightSquareColor = Color.parseColor("#F0D9B5");
    private int darkSquareColor  = Color.parseColor("#8B4513");
    private int selectedColor    = 0x8000CC00;   // green tint
    private int legalMoveColor   = 0x40000000;   // semi-transparent dark
    private int lastMoveColor    = 0x40FFCC00;   // yellow tint
    private int checkColor       = 0xCCFF0000;   // red

    public BoardRenderer() {
        lightSquarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lightSquarePaint.setColor(lightSquareColor);

        darkSquarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        darkSquarePaint.setColor(darkSquareColor);

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(selectedColor);

        legalMovePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        legalMovePaint.setColor(legalMoveColor);

        legalCapturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The capture ring colour is fixed here and has no setter.
        legalCapturePaint.setColor(0xFFFF0000);
        legalCapturePaint.setStyle(Paint.Style.STROKE);
        legalCapturePaint.setStrokeWidth(4f);

        lastMovePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lastMovePaint.setColor(lastMoveColor);

        checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        checkPaint.setColor(checkColor);
        checkPaint.setStyle(Paint.Style.STROKE);
        checkPaint.setStrokeWidth(6f);
    }

    /**
     * Draw the full board (squares only — no pieces).
     *
     * @param canvas the canvas to draw on (already inside perspective matrix)
     * @param tileSize width/height of a square in canvas units
     */
    public void drawBoard(Canvas canvas, float tileSize) {
        for (int row = 0; row < Board.BOARD_SIZE; row++) {
            for (int col = 0; col < Board.BOARD_SIZE; col++) {
                // Even row+col is light, so square 0 at the top-left is light and the colours
                // alternate across each row and down each column.
                Paint p = (row + col) % 2 == 0 ? lightSquarePaint : darkSquarePaint;
                float left   = col * tileSize;
                float top    = row * tileSize;
                canvas.drawRect(left, top, left + tileSize, top + tileSize, p);
            }
        }
    }

    /**
     * Draw highlights for selection, legal moves, last move and check.
     *
     * @param canvas        canvas
     * @param tileSize      tile size
     * @param selectedSquare currently selected square (-1 if none)
     * @param legalTargets  list of legal moves for the selected piece
     * @param lastMove      last move to highlight (or null)
     * @param kingInCheckSquare square of king in check (-1 if not in check)
     */
    public void drawHighlights(Canvas canvas, float tileSize,
                                int selectedSquare,
                                List<Move> legalTargets,
                                Move lastMove, int kingInCheckSquare) {

        // Last move highlight
        if (lastMove != null) {
            // Last-move fill goes first so the selection fill, move dots and check outline drawn
            // after it sit on top.
            fillSquare(canvas, lastMove.from, tileSize, lastMovePaint);
            fillSquare(canvas, lastMove.to,   tileSize, lastMovePaint);
        }

        // Selected square
        if (selectedSquare >= 0) {
            fillSquare(canvas, selectedSquare, tileSize, selectedPaint);
        }

        // Legal move dots
        if (legalTargets != null) {
            for (Move m : legalTargets) {
                // Dots are centred in the target square: with tileSize 100, target column 3 gives
                // cx = 300 + 50 = 350.
                float cx = Board.col(m.to) * tileSize + tileSize / 2f;
                float cy = Board.row(m.to) * tileSize  + tileSize / 2f;
                if (m.isCapture()) {
                    // Captures get a red ring at 0.45 of the tile, almost touching the edges, so
                    // the piece on that square stays visible inside it.
                    canvas.drawCircle(cx, cy, tileSize * 0.45f, legalCapturePaint);
                } else {
                    // Quiet moves get a small filled dot; with tileSize 80 the radius is 10.
                    float r = tileSize / 8f;
                    canvas.drawCircle(cx, cy, r, legalMovePaint);
                }
            }
        }

        // King in check
        if (kingInCheckSquare >= 0) {
            // The check outline is drawn last so no fill covers it.
            strokeSquare(canvas, kingInCheckSquare, tileSize, checkPaint);
        }
    }

    private void fillSquare(Canvas canvas, int sq, float tileSize, Paint paint) {
        int r = Board.row(sq);
        int c = Board.col(sq);
        canvas.drawRect(c * tileSize, r * tileSize,
                        (c + 1) * tileSize, (r + 1) * tileSize, paint);
    }

    /**
     * Outlines the square instead of filling it, so the king glyph stays visible.
     */
    private void strokeSquare(Canvas canvas, int sq, float tileSize, Paint paint) {
        int r = Board.row(sq);
        int c = Board.col(sq);
        // The 3px inset keeps the 6px stroke mostly inside the square rather than spilling half of
        // it onto neighbours.
        float inset = 3f;
        canvas.drawRect(c * tileSize + inset, r * tileSize + inset,
                        (c + 1) * tileSize - inset, (r + 1) * tileSize - inset, paint);
    }

    // ── setters ──────────────────────────────────────────────────────────────

    public void setLightSquareColor(int color) {
        // Both the field and the Paint are updated; drawing reads only the Paint, so a setter that
        // changed only the field would have no visible effect.
        this.lightSquareColor = color;
        lightSquarePaint.setColor(color);
    }

    public void setDarkSquareColor(int color) {
        this.darkSquareColor = color;
        darkSquarePaint.setColor(color);
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
        selectedPaint.setColor(color);
    }

    public void setLegalMoveColor(int color) {
        this.legalMoveColor = color;
        legalMovePaint.setColor(color);
    }

    public void setLastMoveColor(int color) {
        this.lastMoveColor = color;
        lastMovePaint.setColor(color);
    }

    public void setCheckColor(int color) {
        this.checkColor = color;
        checkPaint.setColor(color);
    }
}
