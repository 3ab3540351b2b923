/*
 * Holds an immutable record of six castling flags, an en passant target, a halfmove clock, an en
 * passant captured square and a pair of castling rook squares. Every field is final and set only
 * through the one constructor, so a changed value needs a new instance.
 */
package io.fensarel.chess.model;

public final class MoveState {
    public final boolean whiteKingMoved;
    public final boolean blackKingMoved;
    public final boolean whiteKingsideRookMoved;
    public final boolean whiteQueensideRookMoved;
    public final boolean blackKingsideRookMoved;
    public final boolean blackQueensideRookMoved;
    public final int enPassantTarget;
    public final int halfmoveClock;
    public final int enPassantCapturedSquare;
    public final int castlingRookFrom;
    public final int castlingRookTo;

    /**
     * All eleven values are positional, and six booleans sit side by side, so callers must pass
     * them in exactly the field order shown, since swapped flags would compile without complaint.
     */
    public MoveState(boolean whiteKingMoved, boolean blackKingMoved,
                     boolean whiteKingsideRookMoved, boolean whiteQueensideRookMoved,
                     boolean blackKingsideRookMoved, boolean blackQueensideRookMoved,
                     int enPassantTarget, int halfmoveClock,
                     int enPassantCapturedSquare, int castlingRookFrom, int castlingRookTo) {
        this.whiteKingMoved = whiteKingMoved;
        this.blackKingMoved = blackKingMoved;
        this.whiteKingsideRookMoved = whiteKingsideRookMoved;
        this.whiteQueensideRookMoved = whiteQueensideRookMoved;
        this.blackKingsideRookMoved = blackKingsideRookMoved;
        this.blackQueensideRookMoved = blackQueensideRookMoved;
        this.enPassantTarget = enPassantTarget;
        this.halfmoveClock = halfmoveClock;
        this.enPassantCapturedSquare = enPassantCapturedSquare;
        this.castlingRookFrom = castlingRookFrom;
        this.castlingRookTo = castlingRookTo;
    }
}
