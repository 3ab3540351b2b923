package io.fensarel.chess.model;

/**
 * Piece kinds in the order Board's encoding and PieceRenderer's glyph table rely on.
 */
public enum PieceType {
    /**
     * The order must match FEN_CHARS: PAWN at 0 is 'P', and KING at 5 is 'K'.
     */
    PAWN(100),
    KNIGHT(320),
    BISHOP(330),
    ROOK(500),
    QUEEN(900),
    // Never captured, and both sides have one, so it adds nothing to the material balance.
    KING(0);

    /** FEN letters by ordinal: N for the knight, since K is the king. */
    private static final String FEN_CHARS = "PNBRQK";

    /** Value in centipawns. */
    public final int baseValue;

    PieceType(int baseValue) {
        this.baseValue = baseValue;
    }

    /** Capital for White, lower case for Black. */
    public char toFenChar(PieceColor color) {
        char c = FEN_CHARS.charAt(ordinal());
        return color.isWhite() ? c : Character.toLowerCase(c);
    }

    /** The type a FEN letter names in either case, or null for a character that names no piece. */
    public static PieceType fromFenChar(char c) {
        // Upper-casing first lets both 'n' and 'N' give KNIGHT. Any other character finds index -1
        // and so gives null.
        int index = FEN_CHARS.indexOf(Character.toUpperCase(c));
        return index < 0 ? null : values()[index];
    }
}
