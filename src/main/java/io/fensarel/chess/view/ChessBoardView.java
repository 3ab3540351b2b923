package io.fensarel.chess.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import io.fensarel.chess.model.Board;
import io.fensarel.chess.model.Move;
import io.fensarel.chess.model.MoveType;
import io.fensarel.chess.model.PieceColor;
import io.fensarel.chess.model.PieceType;

import java.util.List;

/**
 * Custom View that renders a chess board in 3D perspective
 * and handles touch input for piece selection and movement.
 */
public class ChessBoardView extends View {

    // ── callback interface ───────────────────────────────────────────────────

    /** Callbacks from the view to its host. */
    public interface Callback {
        /** Called when a move is made successfully. */
        void onPieceMoved(int from, int to, String notation);

        /** Called when a pawn needs promotion. */
        void onPawnPromotion(int from, int to, boolean isWhite);

        /** Called when checkmate occurs. */
        void onCheckMate(boolean blackIsCheckMated);

        /** Called on stalemate. */
        void onStalemate();

        /** Called on draw by rule. */
        void onDraw(String reason);

        /** Called when the king is in check. */
        void onCheck(boolean blackInCheck);
    }

    // ── rendering components ─────────────────────────────────────────────────

    private final BoardRenderer boardRenderer;
    private final PieceRenderer pieceRenderer;

    // ── state ────────────────────────────────────────────────────────────────

    private Board board;
    private final PerspectiveTransform perspective;
    private Callback callback;
    private Matrix perspectiveMatrix;

    private int selectedSquare = -1;
    private List<Move> legalMovesForSelected;
    private Move lastMove;
    private boolean touchEnabled = true;
    // True while executeMove hands a move on; it reports the game's state itself afterwards.
    private boolean handingOn;
    private float tileSize;

    // ── constructors ─────────────────────────────────────────────────────────

    public ChessBoardView(Context context) {
        this(context, null);
    }

    public ChessBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        boardRenderer = new BoardRenderer();
        pieceRenderer = new PieceRenderer();
        perspective = new PerspectiveTransform();
    }

    // ── public API ───────────────────────────────────────────────────────────

    public void setBoard(Board board) {
        this.board = board;
        this.selectedSquare = -1;
        this.legalMovesForSelected = null;
        this.lastMove = null;
        invalidate();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Set the perspective tilt angle (0–30 degrees). */
    public void setPerspectiveAngle(float degrees) {
        perspective.setTiltAngle(degrees);
        perspective.invalidate();
        invalidate();
    }

    public void setLastMove(Move move) {
        this.lastMove = move;
        invalidate();
    }

    /** Enable / disable user touch input. */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    // ── colour setters ───────────────────────────────────────────────────────

    public void setLightSquareColor(int color) {
        boardRenderer.setLightSquareColor(color);
        invalidate();
    }

    public void setDarkSquareColor(int color) {
        boardRenderer.setDarkSquareColor(color);
        invalidate();
    }

    public void setSelectedColor(int color) {
        boardRenderer.setSelectedColor(color);
        invalidate();
    }

    public void setCheckColor(int color) {
        boardRenderer.setCheckColor(color);
        invalidate();
    }

    // ── measurement ──────────────────────────────────────────────────────────

    @Override
    protected void onMeasure(int w, int h) {
        // The height is forced to equal the width, keeping the board square, so one tileSize
        // serves both axes.
        int size = MeasureSpec.getSize(w);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // One eighth of the width per square, e.g. a 800px view gives 100px tiles. The cached
        // perspective matrix is dropped because it depends on the width.
        tileSize = w / 8f;
        perspective.invalidate();
    }

    // ── drawing ──────────────────────────────────────────────────────────────

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (board == null) return;

        // Compute perspective matrix for current size
        int viewW = getWidth();
        // Returns the cached matrix unless the width or tilt changed; this call also refreshes the
        // inverse used by onTouchEvent.
        perspectiveMatrix = perspective.getPerspectiveMatrix(viewW);

        // Apply perspective transform
        canvas.save();
        // Everything drawn until restore is warped into the trapezoid; board, highlights and
        // pieces must stay between save and restore.
        canvas.concat(perspectiveMatrix);

        // Draw board squares
        boardRenderer.drawBoard(canvas, tileSize);

        // Find king in check
        int kingInCheckSquare = -1;
        // Only the side to move can be in check, so only its king gets the outline.
        if (board.isInCheck(board.getSideToMove())) {
            kingInCheckSquare = board.findKing(board.getSideToMove());
        }

        // Draw highlights
        boardRenderer.drawHighlights(canvas, tileSize,
                selectedSquare, legalMovesForSelected,
                lastMove, kingInCheckSquare);

        // Draw pieces
        pieceRenderer.drawAllPieces(canvas, board, tileSize);

        canvas.restore();
    }

    // ── touch handling ───────────────────────────────────────────────────────

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN selects or moves; returning true for other actions still consumes the
        // gesture so later events keep arriving.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (board == null) {
            return true;
        }
        if (!touchEnabled) {
            return true;
        }

        // Inverse-transform touch coordinates into board space
        float[] boardCoords = perspective.screenToBoard(event.getX(), event.getY());
        float bx = boardCoords[0];
        float by = boardCoords[1];

        // Rounded down, so a point left of or above the board gives -1 and is rejected below.
        int row = (int) Math.floor(by / tileSize);
        int col = (int) Math.floor(bx / tileSize);

        if (!Board.isValidRowCol(row, col)) {
            return true;
        }

        int clickedSquare = Board.square(row, col);

        handleSquareTap(clickedSquare);
        return true;
    }

    private void handleSquareTap(int square) {
        // A first tap only selects a piece of the side to move; empty squares and enemy pieces are
        // ignored.
        if (selectedSquare == -1) {
            // Nothing selected — try to select a piece
            PieceColor pc = board.getPieceColor(square);
            if (pc != null && pc == board.getSideToMove()) {
                selectedSquare = square;
                legalMovesForSelected = board.getLegalMoves(square);
                invalidate();
            }
        } else {
            // Something selected — try to move to clicked square
            Move move = findMoveByTarget(legalMovesForSelected, square);
            if (move != null) {
                executeMove(move);
            } else {
                // Check if clicking another own piece (re-select)
                PieceColor pc = board.getPieceColor(square);
                if (pc != null && pc == board.getSideToMove()) {
                    selectedSquare = square;
                    legalMovesForSelected = board.getLegalMoves(square);
                } else {
                    selectedSquare = -1;
                    legalMovesForSelected = null;
                }
                invalidate();
            }
        }
    }

    private void executeMove(Move move) {
        // lastMove is recorded before the board changes so completePromotion can find and redo it.
        this.lastMove = move;
        board.makeMove(move);
        selectedSquare = -1;
        legalMovesForSelected = null;
        invalidate();

        // Notify callback; a promotion first, so its piece is chosen before the AI replies.
        if (callback != null) {
            handingOn = true;
            if (move.type == MoveType.PROMOTION) {
                callback.onPawnPromotion(move.from, move.to, board.getPieceColor(move.to).isWhite());
            }
            // Notation is built after makeMove, so the piece is read from its destination square
            // and check is tested for the opponent.
            String notation = generateSimpleNotation(move);
            callback.onPieceMoved(move.from, move.to, notation);
            handingOn = false;
        }

        checkGameState();
    }

    private void checkGameState() {
        if (callback == null) return;
        PieceColor current = board.getSideToMove();

        // Checkmate is tested before stalemate, and draws before plain check, since a draw (as by
        // perpetual check) ends the game, so only the most decisive result is reported.
        if (board.isCheckmate()) {
            callback.onCheckMate(current.isBlack());
        } else if (board.isStalemate()) {
            callback.onStalemate();
        } else if (board.isDrawByRepetition()) {
            callback.onDraw("threefold repetition");
        } else if (board.isDrawByFiftyMoveRule()) {
            callback.onDraw("50-move rule");
        } else if (board.isInsufficientMaterial()) {
            callback.onDraw("insufficient material");
        } else if (board.isInCheck(current)) {
            callback.onCheck(current.isBlack());
        }
    }

    /** Call this after the player chooses a promotion piece. */
    public void completePromotion(int promotionChoice) {
        // Only a promotion that was just played can be redone; otherwise the call does nothing.
        if (lastMove == null || lastMove.type != MoveType.PROMOTION) return;

        // Undo the temporary move
        board.undoLastMove();

        // Re-create with correct promotion piece
        PieceType promoted = new PieceType[]{
                PieceType.QUEEN, PieceType.ROOK, PieceType.BISHOP, PieceType.KNIGHT
        }[Math.max(0, Math.min(3, promotionChoice))];

        PieceType played = lastMove.promotionPiece;
        Move promotionMove = Move.promotion(
            lastMove.from, lastMove.to, promoted, lastMove.capturedType);
        lastMove = promotionMove;
        board.makeMove(promotionMove);
        invalidate();
        // Chosen later, as from a dialog, another piece's check or mate is reported here.
        if (!handingOn && promoted != played) checkGameState();
    }

    // ── helpers ──────────────────────────────────────────────────────────────

    private Move findMoveByTarget(List<Move> moves, int target) {
        if (moves == null) return null;
        for (Move m : moves) {
            if (m.to == target) return m;
        }
        return null;
    }

    private String generateSimpleNotation(Move move) {
        if (move.type == MoveType.CASTLING) {
            // Castling is named by where the king lands: column 6 is the king side, anything else
            // the queen side.
            return Board.col(move.to) == 6 ? "O-O" : "O-O-O";
        }
        StringBuilder sb = new StringBuilder();
        // A promoted piece stands on the target square, but the move is the pawn's.
        PieceType pt = move.promotionPiece != null ? PieceType.PAWN : board.getPieceType(move.to);

        if (pt != PieceType.PAWN) {
            sb.append(pt.toFenChar(PieceColor.WHITE));
        }
        if (move.isCapture()) {
            if (pt == PieceType.PAWN) {
                // Pawn captures lead with the source file, e.g. a pawn from e4 taking on d5 gives
                // "exd5".
                sb.append(Move.squareName(move.from).charAt(0));
            }
            sb.append("x");
        }
        sb.append(Move.squareName(move.to));
        if (move.promotionPiece != null) {
            sb.append("=").append(move.promotionPiece.toFenChar(PieceColor.WHITE));
        }
        if (board.isInCheck(board.getSideToMove())) {
            sb.append(board.isCheckmate() ? "#" : "+");
        }
        return sb.toString();
    }
}
