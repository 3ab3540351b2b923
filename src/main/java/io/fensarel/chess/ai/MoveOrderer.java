package io.fensarel.chess.ai;

import io.fensarel.chess.model.Board;
import io.fensarel.chess.model.Move;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders moves for alpha-beta search to improve pruning efficiency.
 */
public class MoveOrderer {

    /**
     * Two killer slots per ply for plies 0..15; deeper plies get no killer bonus.
     */
    private final Move[][] killerMoves = new Move[16][2]; // [ply][slot]

    // ── Public API ────────────────────────────────────────────────────────────

    public List<Move> order(Board board, List<Move> moves, int ply) {
        List<Move> ordered = new ArrayList<>(moves);
        // Sorts by descending score, so promotions (8000+) rank above killers (5000/4000) and
        // captures rank by victim value.
        ordered.sort((a, b) -> Integer.compare(moveScore(b, ply), moveScore(a, ply)));
        return ordered;
    }

    private int moveScore(Move m, int ply) {
        int score = 0;

        // Captures ordered by victim value
        if (m.capturedType != null) {
            // Ten times the victim's baseValue, so higher-value captures are tried first.
            score += 10 * m.capturedType.baseValue;  // capture bonus
        }

        // Promotion bonus
        if (m.promotionPiece != null) {
            score += 8000 + m.promotionPiece.baseValue;
        }

        // Killer moves (quiet moves that caused beta cutoff)
        if (ply >= 0 && ply < killerMoves.length) {
            Move k0 = killerMoves[ply][0];
            Move k1 = killerMoves[ply][1];
            if (k0 != null && k0.equals(m))      score += 5000;
            else if (k1 != null && k1.equals(m)) score += 4000;
        }

        return score;
    }

    /**
     * Record a quiet move that caused a beta cutoff at the given ply.
     */
    public void recordKiller(Move m, int ply) {
        if (ply < 0 || ply >= killerMoves.length) return;
        // Captures are ordered by victim value already, so only quiet moves are stored.
        if (m.isCapture()) return;
        // The older killer moves to slot 1 and the new one takes slot 0; adding the same move
        // twice fills both slots with it.
        killerMoves[ply][1] = killerMoves[ply][0];
        killerMoves[ply][0] = m;
    }

    /** Clear killer move table. */
    public void clear() {
        for (int i = 0; i < killerMoves.length; i++) {
            killerMoves[i][0] = null;
            killerMoves[i][1] = null;
        }
    }
}
