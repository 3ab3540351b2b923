/*
 * Represents one move as origin and destination square indices, a kind from MoveType, an optional
 * promotion piece and an optional captured piece type. The static factories are the only way to
 * build one: each fills in the kind and leaves the unused piece fields null. Squares run 0..63
 * with row 0 printed as rank 8, which squareName, toString and the FEN and notation code all rely
 * on.
 */
package io.fensarel.chess.model;

public final class Move {
    public final int from;
    public final int to;
    public final MoveType type;
    public final PieceType promotionPiece;
    public final PieceType capturedType;

    private Move(int from, int to, MoveType type, PieceType promotionPiece, PieceType capturedType) {
        this.from = from;
        this.to = to;
        this.type = type;
        this.promotionPiece = promotionPiece;
        this.capturedType = capturedType;
    }

    public static Move normal(int from, int to) {
        return new Move(from, to, MoveType.NORMAL, null, null);
    }

    public static Move capture(int from, int to, PieceType capturedType) {
        return new Move(from, to, MoveType.NORMAL, null, capturedType);
    }

    public static Move enPassant(int from, int to) {
        return new Move(from, to, MoveType.EN_PASSANT, null, PieceType.PAWN);
    }

    public static Move castling(int from, int to) {
        return new Move(from, to, MoveType.CASTLING, null, null);
    }

    /**
     * Unlike capture, this keeps MoveType.PROMOTION even when a piece is taken, so isCapture
     * depends on captured being non-null.
     */
    public static Move promotion(int from, int to, PieceType promPiece, PieceType captured) {
        return new Move(from, to, MoveType.PROMOTION, promPiece, captured);
    }

    public boolean isCapture() {
        return capturedType != null;
    }

    /**
     * A capture-promotion is excluded twice, but a plain promotion is also not quiet because of
     * the type test.
     */
    public boolean isQuiet() {
        return !isCapture() && type != MoveType.PROMOTION;
    }

    public String fromSquare() {
        return squareName(from);
    }

    public String toSquare() {
        return squareName(to);
    }

    /**
     * Row 0 is the top rank, so 8 - row gives the rank digit. For example, square 52 gives col 4
     * and row 6, which is "e2".
     */
    public static String squareName(int square) {
        int col = square % 8;
        int row = square / 8;
        return "" + (char)('a' + col) + (8 - row);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Move)) return false;
        Move m = (Move) o;
        // capturedType is left out of equals and hashCode alike, so capture(a, b, X) and normal(a,
        // b) compare equal and hash the same.
        return from == m.from && to == m.to && type == m.type && promotionPiece == m.promotionPiece;
    }

    @Override
    public int hashCode() {
        // from and to stay below 64, so from*64+to fills 0..4095 and the type ordinal lifts it
        // past that range, the promotion piece past that. For example, e2e4 as NORMAL gives
        // 52*64+36 = 3364.
        return from * 64 + to + type.ordinal() * 4096
                + (promotionPiece == null ? 0 : (promotionPiece.ordinal() + 1) * 4096 * 4);
    }

    @Override
    public String toString() {
        // The promotion piece prints by its enum name, so a queen promotion from 52 to 4 reads
        // "e2e8=" followed by that name.
        return fromSquare() + toSquare() + 
               (promotionPiece != null ? "=" + promotionPiece : "") +
               (type == MoveType.CASTLING ? " (castle)" : "") +
               (type == MoveType.EN_PASSANT ? " (e.p.)" : "");
    }
}
