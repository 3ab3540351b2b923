package io.fensarel.chess.ai;

import io.fensarel.chess.model.Board;
import io.fensarel.chess.model.Move;
import io.fensarel.chess.model.PieceColor;

import java.util.List;

/**
 * Chess AI engine using iterative-deepening negamax with alpha-beta pruning,
 * move ordering, quiescence search, and time limits.
 */
public class ChessAI {

    private final Evaluator  evaluator;
    private final MoveOrderer moveOrderer;

    private int  maxDepth;
    private long timeLimitMs;
    private long nodesSearched;
    private long startTime;
    private volatile boolean cancelled;
    private int  lastSearchDepth;
    private long lastSearchTimeMs;

    // ── Constructor ───────────────────────────────────────────────────────────

    public ChessAI() { this(4, 5000); }
    public ChessAI(int depth) { this(depth, 5000); }
    public ChessAI(int depth, long timeLimitMs) {
        this.maxDepth    = depth;
        this.timeLimitMs = timeLimitMs;
        this.evaluator   = new Evaluator();
        this.moveOrderer = new MoveOrderer();
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Find the best move for the current side to move.
     * Uses iterative deepening from depth 1 up to maxDepth.
     *
     * @param board current board position
     * @return best move, or null if no legal moves
     */
    public Move findBestMove(Board board) {
        // Per-search state is reset so the time limit and stats cover only this call.
        nodesSearched = 0;
        startTime     = System.currentTimeMillis();
        cancelled     = false;
        lastSearchDepth  = 0;

        // The search plays and undoes moves on a copy, so the caller's board is left as it was.
        Board copy = board.copy();
        Move bestMove = null;

        for (int depth = 1; depth <= maxDepth && !cancelled && !isTimeUp(); depth++) {
            int bestScore = Integer.MIN_VALUE;
            Move currentBest = null;

            List<Move> moves = copy.getAllLegalMoves();
            if (moves.isEmpty()) break;

            List<Move> ordered = moveOrderer.order(copy, moves, 0);
            for (Move move : ordered) {
                if (cancelled || isTimeUp()) break;
                copy.makeMove(move);
                // Bounds are one inside the int range so negating them cannot overflow.
                int score = -negamax(copy, depth - 1, Integer.MIN_VALUE + 1, Integer.MAX_VALUE - 1);
                copy.undoLastMove();
                if (score > bestScore) {
                    bestScore = score;
                    currentBest = move;
                }
            }
            // A depth cut short by time or cancel is thrown away; the best move from the last
            // finished depth is kept.
            if (currentBest != null && !isTimeUp() && !cancelled) {
                bestMove = currentBest;
                lastSearchDepth = depth;
            }
            // If a forced mate is found, stop early
            if (bestScore > 29000 || bestScore < -29000) break;
        }
        lastSearchTimeMs = System.currentTimeMillis() - startTime;
        return bestMove;
    }

    // ── Core search ───────────────────────────────────────────────────────────

    /**
     * Negamax with alpha-beta pruning.
     */
    private int negamax(Board board, int depth, int alpha, int beta) {
        nodesSearched++;
        // Returns 0 when cut off; such scores come from an incomplete search and are only trusted
        // through the check at the root.
        if (cancelled || isTimeUp()) return 0;

        if (depth == 0) {
            return quiescence(board, alpha, beta, 4);
        }

        List<Move> moves = board.getAllLegalMoves();
        if (moves.isEmpty()) {
            // Check for mate
            if (board.isInCheck(board.getSideToMove())) {
                // Mates at higher remaining depth are worse for the mated side, so shorter mates
                // score higher, e.g. depth 2 gives -30002.
                return -30000 - depth; // prefer faster mates
            }
            return 0; // stalemate
        }

        // Move ordering
        List<Move> ordered = moveOrderer.order(board, moves, maxDepth - depth);

        int localBest = Integer.MIN_VALUE + 1;

        for (Move move : ordered) {
            if (cancelled || isTimeUp()) break;
            board.makeMove(move);
            int score = -negamax(board, depth - 1, -beta, -alpha);
            board.undoLastMove();

            if (score > localBest) localBest = score;
            if (score > alpha)     alpha     = score;
            if (alpha >= beta) {
                // Quiet moves that cause a cutoff are remembered so they are tried first at the
                // same ply in later searches.
                moveOrderer.recordKiller(move, maxDepth - depth);
                break;
            }
        }
        return localBest;
    }

    /**
     * Quiescence search — only evaluates captures to avoid horizon effect.
     */
    private int quiescence(Board board, int alpha, int beta, int depth) {
        nodesSearched++;
        if (cancelled || isTimeUp()) return 0;

        int standPat = evaluator.evaluate(board);
        // Negamax convention: evaluate from perspective of side to move
        if (board.getSideToMove() == PieceColor.BLACK) standPat = -standPat;

        if (standPat >= beta) return beta;
        if (standPat > alpha) alpha = standPat;

        // Stops capture chains after four plies past the main search.
        if (depth == 0) return standPat;

        List<Move> moves = board.getAllLegalMoves();
        for (Move move : moves) {
            if (!move.isCapture()) continue;
            board.makeMove(move);
            int score = -quiescence(board, -beta, -alpha, depth - 1);
            board.undoLastMove();

            if (score >= beta) return beta;
            if (score > alpha) alpha = score;
        }
        return alpha;
    }

    private boolean isTimeUp() {
        return System.currentTimeMillis() - startTime > timeLimitMs;
    }

    public void cancel() { this.cancelled = true; }
    /**
     * Clamped to 1..8; e.g. 12 becomes 8.
     */
    public void setMaxDepth(int depth)          { this.maxDepth = Math.max(1, Math.min(8, depth)); }
    public void setTimeLimit(long ms)           { this.timeLimitMs = ms; }
    public long getNodesSearched()              { return nodesSearched; }
    public int  getLastSearchDepth()            { return lastSearchDepth; }
    public long getLastSearchTimeMs()           { return lastSearchTimeMs; }
    public int  getMaxDepth()                   { return maxDepth; }
    public long getTimeLimitMs()                { return timeLimitMs; }
}
