/*
 * Lists four move kinds; Move.hashCode multiplies the ordinal, so reordering changes hashes.
 */
package io.fensarel.chess.model;

public enum MoveType {
    NORMAL,
    CASTLING,
    EN_PASSANT,
    PROMOTION
}
