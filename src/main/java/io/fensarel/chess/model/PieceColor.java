package io.fensarel.chess.model;

/**
 * The two sides. Board encodes a piece as color.ordinal()*6 + type.ordinal(), so WHITE stays
 * first.
 */
public enum PieceColor {
    /**
     * The order is part of the encoding: White's pieces get codes 0 to 5 and Black's get 6 to 11.
     */
    WHITE,
    BLACK;

    public boolean isWhite() {
        return this == WHITE;
    }

    public boolean isBlack() {
        return this == BLACK;
    }

    public PieceColor opposite() {
        return this == WHITE ? BLACK : WHITE;
    }
}
