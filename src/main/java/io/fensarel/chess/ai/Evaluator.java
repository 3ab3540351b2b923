/*
 * Adds each occupied square's base value for a White piece and subtracts it for a Black one,
 * skipping empty squares, so a positive total means White is ahead.
 */
package io.fensarel.chess.ai;

import io.fensarel.chess.model.Board;
import io.fensarel.chess.model.PieceType;

/**
 * Static evaluation: the material balance in centipawns, from White's side.
 */
public class Evaluator {

    public int evaluate(Board board) {
        int score = 0;
        for (int sq = 0; sq < Board.TOTAL_SQUARES; sq++) {
            PieceType type = board.getPieceType(sq);
            if (type == null) continue;
            score += board.getPieceColor(sq).isWhite() ? type.baseValue : -type.baseValue;
        }
        return score;
    }
}
