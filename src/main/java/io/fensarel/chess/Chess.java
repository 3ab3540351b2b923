package io.fensarel.chess;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.util.YailList;

import io.fensarel.chess.ai.ChessAI;
import io.fensarel.chess.model.Board;
import io.fensarel.chess.model.Move;
import io.fensarel.chess.model.PieceColor;
import io.fensarel.chess.model.PieceType;
import io.fensarel.chess.util.FENGenerator;
import io.fensarel.chess.util.FENParser;
import io.fensarel.chess.view.ChessBoardView;

import java.util.ArrayList;
import java.util.List;

/**
 * App Inventor component that owns one Board, an optional on-screen ChessBoardView and a ChessAI,
 * and turns board changes into block events.
 */
public class Chess extends AndroidNonvisibleComponent {

    private final Context context;
    private final Activity activity;

    // ── Engine components ─────────────────────────────────────────────────────

    private Board          board;
    private ChessBoardView boardView;
    private ChessAI        chessAI;

    // ── Configuration ─────────────────────────────────────────────────────────

    private int   lightSquareColor   = Color.parseColor("#F0D9B5");
    private int   darkSquareColor    = Color.parseColor("#8B4513");
    private int   selectedSquareColor= Color.parseColor("#00CC00");
    private int   legalMoveColor     = Color.parseColor("#000000");
    private int   lastMoveColor      = Color.parseColor("#FFCC00");
    private int   checkColor         = Color.RED;
    private boolean playAgainstAI   = false;
    private int   aiDepth           = 4;
    private int   aiSide            = 0;  // 0=black, 1=white, 2=none
    /**
     * AI results are computed on a worker thread and posted back through this handler, so board
     * changes and events happen on the main thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    // AI busy flag
    private volatile boolean aiThinking = false;

    // Raised whenever the position changes outside the AI's own move, so that a search started
    // before that knows its reply is stale.
    private int positionVersion = 0;

    // Perspective / isometric
    private float perspectiveAngle = 0.0f;

    // Promoted piece selection
    private int promotionChoice = 0;

    // ── Constructor ───────────────────────────────────────────────────────────

    public Chess(ComponentContainer container) {
        super(container.$form());
        this.context  = container.$context();
        this.activity = container.$context();
        this.board    = new Board();
        // The engine starts at depth 4 with a 5000 ms limit; AIDepth later changes only the depth.
        this.chessAI  = new ChessAI(aiDepth, 5000);
    }

    // ── Component initialization ──────────────────────────────────────────────

    /**
     * Initialize the chess board view inside the given container.
     */
    public void InitializeView(AndroidViewComponent container) {
        // Colors are copied from the current fields here, so setters called before InitializeView
        // still take effect.
        boardView = new ChessBoardView(context, null);
        boardView.setBoard(board);
        boardView.setCallback(viewCallback);
        boardView.setLightSquareColor(lightSquareColor);
        boardView.setDarkSquareColor(darkSquareColor);
        boardView.setSelectedColor(selectedSquareColor);
        boardView.setCheckColor(checkColor);
        boardView.setPerspectiveAngle(perspectiveAngle);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        ((ViewGroup) container.getView()).addView(boardView, params);
    }

    // ── Game lifecycle ────────────────────────────────────────────────────────

    public void ResetGame() {
        board.resetToStartingPosition();
        if (boardView != null) {
            boardView.setBoard(board);
            boardView.setLastMove(null);
        }
        OnGameReset();
        positionChanged();
    }

    public void LoadFEN(String fen) {
        try {
            // Parsed into a new board, so a FEN rejected partway leaves the position as it was.
            board = FENParser.parseToNewBoard(fen);
            if (boardView != null) {
                boardView.setBoard(board);
                boardView.setLastMove(null);
            }
            positionChanged();
        } catch (IllegalArgumentException e) {
            // Silently ignore invalid FEN
        }
    }

    public String GetFEN() {
        return FENGenerator.generate(board);
    }

    // Against the AI, the AI's reply is undone together with the player's move
    public boolean UndoMove() {
        if (board.getMoveCount() == 0) return false;
        // Against the AI, two plies are undone so the player is back on their own turn; with only
        // one move played, just that one is undone.
        if (playAgainstAI && aiSide != 2 && board.getMoveCount() >= 2) {
            board.undoLastMove();
            board.undoLastMove();
        } else {
            board.undoLastMove();
        }
        if (boardView != null) {
            boardView.setBoard(board);
            // The highlight moves back to the move that is now last, or is cleared once the
            // history is empty.
            Move lastMove = board.getMoveCount() > 0
                    ? board.getMoveHistory().get(board.getMoveCount() - 1) : null;
            boardView.setLastMove(lastMove);
        }
        positionChanged();
        return true;
    }

    public void PromotePawnTo(int pieceType) {
        this.promotionChoice = pieceType;
        // The view redoes the promotion it last played or showed with this piece.
        if (boardView != null) boardView.completePromotion(pieceType);
        positionChanged();
    }

    // ── Turn & State ──────────────────────────────────────────────────────────

    public boolean IsBlackTurn() {
        return board.getSideToMove() == PieceColor.BLACK;
    }

    public boolean IsKingInCheck() {
        return board.isInCheck(board.getSideToMove());
    }

    public boolean IsCheckmate() {
        return board.isCheckmate();
    }

    public boolean IsStalemate() {
        return board.isStalemate();
    }

    public boolean IsDraw() {
        // True if any of the three draw rules holds; stalemate is reported separately by
        // IsStalemate.
        return board.isDrawByRepetition()
                || board.isDrawByFiftyMoveRule()
                || board.isInsufficientMaterial();
    }

    public String GetLastMove() {
        if (board.getMoveCount() == 0) return "";
        Move m = board.getMoveHistory().get(board.getMoveCount() - 1);
        // Coordinate form, e.g. e2 to e4 gives "e2e4"; the promotion piece is not included.
        return Move.squareName(m.from) + Move.squareName(m.to);
    }

    public YailList GetGameState() {
        // Flat key/value list: "sideToMove", "white" or "black", "isCheck", true or false, and so
        // on, seven pairs in all.
        List<Object> state = new ArrayList<>();
        state.add("sideToMove"); state.add(board.getSideToMove().isWhite() ? "white" : "black");
        state.add("isCheck"); state.add(board.isInCheck(board.getSideToMove()));
        state.add("isCheckmate"); state.add(board.isCheckmate());
        state.add("isStalemate"); state.add(board.isStalemate());
        state.add("halfmoveClock"); state.add(board.getHalfmoveClock());
        state.add("fullmoveNumber"); state.add(board.getFullmoveNumber());
        state.add("fen"); state.add(FENGenerator.generate(board));
        return YailList.makeList(state);
    }

    // ── AI Configuration ──────────────────────────────────────────────────────

    public boolean PlayAgainstAI() { return playAgainstAI; }

    public void PlayAgainstAI(boolean value) {
        this.playAgainstAI = value;
        triggerAIIfNeeded();
    }

    public int AIDepth() { return aiDepth; }

    public void AIDepth(int depth) {
        // Clamped to 1..6 here even though ChessAI itself accepts up to 8; e.g. 10 becomes 6 and 0
        // becomes 1.
        this.aiDepth = Math.max(1, Math.min(6, depth));
        if (chessAI != null) chessAI.setMaxDepth(aiDepth);
    }

    public int AISide() { return aiSide; }

    /**
     * Clamped to 0..2: 0 means the AI plays black, 1 white, 2 it never moves.
     */
    public void AISide(int side) {
        this.aiSide = Math.max(0, Math.min(2, side));
        triggerAIIfNeeded();
    }

    // ── Appearance Configuration ──────────────────────────────────────────────

    public void LightSquareColor(int color) {
        this.lightSquareColor = color;
        if (boardView != null) boardView.setLightSquareColor(color);
    }
    public int LightSquareColor() { return lightSquareColor; }

    public void DarkSquareColor(int color) {
        this.darkSquareColor = color;
        if (boardView != null) boardView.setDarkSquareColor(color);
    }
    public int DarkSquareColor() { return darkSquareColor; }

    public void SelectedSquareColor(int color) {
        this.selectedSquareColor = color;
        if (boardView != null) boardView.setSelectedColor(color);
    }
    public int SelectedSquareColor() { return selectedSquareColor; }

    public float PerspectiveAngle() { return perspectiveAngle; }

    public void PerspectiveAngle(float angle) {
        this.perspectiveAngle = angle;
        if (boardView != null) boardView.setPerspectiveAngle(angle);
    }

    // ── Piece query ───────────────────────────────────────────────────────────

    public String GetPieceAt(int row, int col) {
        // Out-of-range coordinates give the same "EMPTY" as an empty square rather than an error.
        if (!Board.isValidRowCol(row, col)) return "EMPTY";
        int sq = Board.square(row, col);
        PieceColor color = board.getPieceColor(sq);
        PieceType pt     = board.getPieceType(sq);
        if (color == null || pt == null) return "EMPTY";
        // Enum names joined, e.g. "WHITE_KNIGHT".
        return color.name() + "_" + pt.name();
    }

    // ── Manual move (engine or user) ──────────────────────────────────────────

    public boolean MakeMove(int fromRow, int fromCol, int toRow, int toCol) {
        if (!Board.isValidRowCol(fromRow, fromCol) || !Board.isValidRowCol(toRow, toCol)) {
            return false;
        }
        int from = Board.square(fromRow, fromCol);
        int to   = Board.square(toRow, toCol);
        // Only a piece of the side to move can move; an empty square has no moves to look up.
        if (board.getPieceColor(from) != board.getSideToMove()) return false;

        // Find matching legal move
        List<Move> legal = board.getLegalMoves(from);
        PieceType promotion = new PieceType[]{
                PieceType.QUEEN, PieceType.ROOK, PieceType.BISHOP, PieceType.KNIGHT
        }[Math.max(0, Math.min(3, promotionChoice))];
        Move found = null;
        for (Move m : legal) {
            // A promotion is to the piece PromotePawnTo chose, the queen until then.
            if (m.to == to && (m.promotionPiece == null || m.promotionPiece == promotion)) {
                found = m;
                break;
            }
        }
        if (found == null) return false;

        executeMove(found);
        return true;
    }

    // ── Events ────────────────────────────────────────────────────────────────

    public void OnPieceMoved(int fromRow, int fromCol, int toRow, int toCol) {
        EventDispatcher.dispatchEvent(this, "OnPieceMoved", fromRow, fromCol, toRow, toCol);
    }

    public void OnCheck(boolean isKingInCheckBlack) {
        EventDispatcher.dispatchEvent(this, "OnCheck", isKingInCheckBlack);
    }

    public void OnCheckMate(boolean isCheckmateBlack) {
        EventDispatcher.dispatchEvent(this, "OnCheckMate", isCheckmateBlack);
    }

    public void OnStalemate() {
        EventDispatcher.dispatchEvent(this, "OnStalemate");
    }

    public void OnDraw(String reason) {
        EventDispatcher.dispatchEvent(this, "OnDraw", reason);
    }

    public void OnPawnPromoted(boolean isWhitePawn) {
        EventDispatcher.dispatchEvent(this, "OnPawnPromoted", isWhitePawn);
    }

    public void OnGameReset() {
        EventDispatcher.dispatchEvent(this, "OnGameReset");
    }

    public void OnAIMove(int fromRow, int fromCol, int toRow, int toCol) {
        EventDispatcher.dispatchEvent(this, "OnAIMove", fromRow, fromCol, toRow, toCol);
    }

    // ── Internal callback from ChessBoardView ─────────────────────────────────

    private final ChessBoardView.Callback viewCallback = new ChessBoardView.Callback() {
        @Override
        public void onPieceMoved(int from, int to, String algebraic) {
            // Moves made by touch are applied by the view itself, which also reports the game's
            // state once this returns; this only reports them and then lets the AI reply.
            OnPieceMoved(Board.row(from), Board.col(from),
                         Board.row(to), Board.col(to));
            triggerAIIfNeeded();
        }

        @Override
        public void onCheck(boolean isBlackKing) {
            OnCheck(isBlackKing);
        }

        @Override
        public void onCheckMate(boolean isBlackKing) {
            OnCheckMate(isBlackKing);
        }

        @Override
        public void onStalemate() {
            OnStalemate();
        }

        @Override
        public void onDraw(String reason) {
            OnDraw(reason);
        }

        @Override
        public void onPawnPromotion(int from, int to, boolean isWhitePawn) {
            OnPawnPromoted(isWhitePawn);
        }
    };

    // ── Move execution ────────────────────────────────────────────────────────

    private void executeMove(Move move) {
        board.makeMove(move);
        if (boardView != null) {
            boardView.setBoard(board);
            boardView.setLastMove(move);
        }
        OnPieceMoved(Board.row(move.from), Board.col(move.from),
                     Board.row(move.to),   Board.col(move.to));
        checkGameState();
        // Blocks may move while the AI searches, which makes its reply stale.
        positionChanged();
    }

    /**
     * Drops the reply of a search still running, which belongs to the old position, and lets the
     * AI move if the new position is its turn; with a search running that waits for it to stop.
     */
    private void positionChanged() {
        positionVersion++;
        chessAI.cancel();
        triggerAIIfNeeded();
    }

    private void triggerAIIfNeeded() {
        // The busy flag stops a second search from starting while one is still running.
        if (!playAgainstAI || aiSide == 2 || aiThinking || board.isGameOver()) return;

        PieceColor aiTurn = (aiSide == 0) ? PieceColor.BLACK : PieceColor.WHITE;
        // The AI only starts when it is its turn; after its own move, the side to move is the
        // player's.
        if (board.getSideToMove() != aiTurn) return;

        aiThinking = true;
        // Touch is turned off so the player cannot change the board while the worker thread
        // searches it.
        if (boardView != null) boardView.setTouchEnabled(false);
        final int searchedVersion = positionVersion;
        // Copied here, so the worker never reads the board while the main thread changes it.
        final Board searched = board.copy();

        new Thread(() -> {
            // Runs off the main thread, on the copy.
            Move bestMove = chessAI.findBestMove(searched);
            uiHandler.post(() -> {
                aiThinking = false;
                if (boardView != null) boardView.setTouchEnabled(true);
                // A stale reply is dropped, and the AI searches the new position if it is its turn.
                if (searchedVersion != positionVersion) {
                    triggerAIIfNeeded();
                    return;
                }
                if (bestMove != null && !board.isGameOver()) {
                    board.makeMove(bestMove);
                    OnAIMove(Board.row(bestMove.from), Board.col(bestMove.from),
                             Board.row(bestMove.to),   Board.col(bestMove.to));
                    if (boardView != null) {
                        boardView.setBoard(board);
                        boardView.setLastMove(bestMove);
                    }
                    // Not followed by triggerAIIfNeeded, so when the player's side is empty of
                    // moves only checkGameState reports the end.
                    checkGameState();
                }
            });
        }).start();
    }

    private void checkGameState() {
        PieceColor side = board.getSideToMove();
        // Order matters: mate before stalemate before draws before plain check, so at most one
        // event fires per move, and a draw that ends the game (as by perpetual check) is reported.
        if (board.isCheckmate()) {
            // The side to move is the one that was mated, so true means black lost.
            OnCheckMate(side.isBlack());
        } else if (board.isStalemate()) {
            OnStalemate();
        } else if (board.isDrawByRepetition()) {
            OnDraw("threefold repetition");
        } else if (board.isDrawByFiftyMoveRule()) {
            OnDraw("50-move rule");
        } else if (board.isInsufficientMaterial()) {
            OnDraw("insufficient material");
        } else if (board.isInCheck(side)) {
            OnCheck(side.isBlack());
        }
    }
}
