package io.fensarel.chess.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import io.fensarel.chess.model.Board;
import io.fensarel.chess.model.PieceColor;
import io.fensarel.chess.model.PieceType;

/**
 * Draws chess pieces on the board using Unicode glyphs.
 * Paint colours can be changed at runtime.
 */
public class PieceRenderer {

    private final Paint whitePaint;
    private final Paint blackPaint;
    private final Paint shadowPaint;

    // Unicode chess piece glyphs indexed by [color][pieceType]
    private static final String[][] SYMBOLS = {
        { "♙", "♘", "♗", "♖", "♕", "♔" },   // white:  pawn, knight, bishop, rook, queen, king
        { "♟", "♞", "♝", "♜", "♛", "♚" }    // black:  pawn, knight, bishop, rook, queen, king
    };

    public PieceRenderer() {
        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setTextAlign(Paint.Align.CENTER);
        whitePaint.setColor(0xFFFFFFFF);
        whitePaint.setFakeBoldText(true);

        blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blackPaint.setTextAlign(Paint.Align.CENTER);
        blackPaint.setColor(0xFF000000);
        blackPaint.setFakeBoldText(true);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setTextAlign(Paint.Align.CENTER);
        shadowPaint.setColor(0x60000000);
        shadowPaint.setFakeBoldText(true);
    }

    /**
     * Draw all pieces on the board.
     *
     * @param canvas   canvas (already inside perspective matrix)
     * @param board    the board data
     * @param tileSize width/height of a square
     */
    public void drawAllPieces(Canvas canvas, Board board, float tileSize) {
        // Glyphs are 72% of a tile; with 100px tiles text is 72px and the shadow sits 3px right
        // and down.
        float textSize = tileSize * 0.72f;
        float shadowOffset = tileSize * 0.03f;

        for (int sq = 0; sq < Board.TOTAL_SQUARES; sq++) {
            PieceColor color = board.getPieceColor(sq);
            PieceType type   = board.getPieceType(sq);
            // Empty squares report no colour or type and are skipped.
            if (color == null || type == null) continue;

            String symbol = SYMBOLS[color.ordinal()][type.ordinal()];

            float cx = Board.col(sq) * tileSize + tileSize / 2f;
            // Text baseline is at y; we push it down so glyph centers nicely
            float cy = Board.row(sq)  * tileSize + tileSize * 0.78f;

            // Shadow
            shadowPaint.setTextSize(textSize);
            // The shadow is drawn before the piece so the piece covers it, leaving only the offset
            // edge showing.
            canvas.drawText(symbol, cx + shadowOffset, cy + shadowOffset, shadowPaint);

            // Piece
            Paint p = color.isWhite() ? whitePaint : blackPaint;
            // Text size is set on every draw because these Paints are shared with drawPiece, which
            // may use another size.
            p.setTextSize(textSize);
            canvas.drawText(symbol, cx, cy, p);
        }
    }

    /**
     * Draw a single piece at the given screen position.
     *
     * @param canvas canvas
     * @param color  piece colour
     * @param type   piece type
     * @param x      x centre
     * @param y      y baseline
     * @param size   tile size
     */
    public void drawPiece(Canvas canvas, PieceColor color, PieceType type,
                          float x, float y, float size) {
        // y here is a baseline, not a centre; add about 0.78 of the tile to a square's top to
        // match drawAllPieces.
        String symbol = SYMBOLS[color.ordinal()][type.ordinal()];
        float textSize = size * 0.72f;
        float shadowOffset = size * 0.03f;

        shadowPaint.setTextSize(textSize);
        canvas.drawText(symbol, x + shadowOffset, y + shadowOffset, shadowPaint);

        Paint p = color.isWhite() ? whitePaint : blackPaint;
        p.setTextSize(textSize);
        canvas.drawText(symbol, x, y, p);
    }

    // ── colour customisations ────────────────────────────────────────────────

    public void setWhitePieceColor(int color) {
        whitePaint.setColor(color);
    }

    public void setBlackPieceColor(int color) {
        blackPaint.setColor(color);
    }
}
