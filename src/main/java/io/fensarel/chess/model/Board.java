package io.fensarel.chess.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * 8x8 chess board using a single byte array.
 * <p>
 * Encoding:
 * <ul>
 *   <li>0-5  = white pieces (PAWN, KNIGHT, BISHOP, ROOK, QUEEN, KING)</li>
 *   <li>6-11 = black pieces (PAWN, KNIGHT, BISHOP, ROOK, QUEEN, KING)</li>
 *   <li>-1   = empty square</li>
 * </ul>
 * <p>
 * Board indices follow: row 0 = rank 8 (black's back rank), row 7 = rank 1 (white's back rank).
 * Column 0 = file a, column 7 = file h.
 * Square (0,0) = a8 (top-left), square (7,7) = h1 (bottom-right).
 * <p>
 * This class holds the chess game state including piece positions,
 * castling rights, en passant targets, and move counters.
 */
public class Board {

    /** Number of rows and columns on the chess board. */
    public static final int BOARD_SIZE = 8;
    /** Total number of squares on the board. */
    public static final int TOTAL_SQUARES = 64;

    /** The raw piece encoding data for all 64 squares. */
    private final byte[] board;

    /** Which color is to move. */
    private PieceColor sideToMove;
    /** Number of half-moves since the last capture or pawn advance (for fifty-move rule). */
    private int halfmoveClock;
    /** Starts at 1, increments after each Black move. */
    private int fullmoveNumber;

    /** True if white's king has ever moved (castling disabled). */
    private boolean whiteKingMoved;
    /** True if black's king has ever moved (castling disabled). */
    private boolean blackKingMoved;
    /** True if white's kingside rook (h1) has ever moved. */
    private boolean whiteKingsideRookMoved;
    /** True if white's queenside rook (a1) has ever moved. */
    private boolean whiteQueensideRookMoved;
    /** True if black's kingside rook (h8) has ever moved. */
    private boolean blackKingsideRookMoved;
    /** True if black's queenside rook (a8) has ever moved. */
    private boolean blackQueensideRookMoved;

    /** Target square for en passant capture, or -1 if none. */
    private int enPassantTarget;

    /** Move history for undo - list of applied moves. */
    private final List<Move> moveHistory;

    /** State snapshots for undo - stores complete board state before each move. */
    private final List<MoveState> stateHistory;

    // --- Board Hashing (used in repetition detection) ---

    // Zobrist keys: one random long per piece type and square, plus one for side-to-move.
    // XOR hashing keeps the board hash incremental (change is O(1) for a move).
    private static final long[][] ZOBRIST_PIECES = new long[12][TOTAL_SQUARES];

    /**
     * This key is XORed in on every turn change, so the same pieces with Black to move hash
     * differently from White to move.
     */
    private static final long ZOBRIST_SIDE_TO_MOVE;

    /**
     * makeMove updates this value in place; undoLastMove takes it back from positionHistory.
     */
    private long positionHash;

    /**
     * This list holds one hash for the starting position plus one per move made (a copy starts
     * with those of its original), so it is never empty after a reset.
     */
    private final List<Long> positionHistory;

    /**
     * Knight move offsets - all valid L-shaped hops from any square.
     * Used by the move generator during knight move generation and by
     * {@link #isSquareAttacked(int, PieceColor)} to detect knight attacks.
     * Eight entries for every possible combination of ±1 and ±2 offsets.
     */
    private static final int[][] KNIGHT_OFFSETS = {
            {-2, -1}, {-2, 1}, {-1, -2}, {-1, 2},
            {1, -2},  {1, 2},  {2, -1},  {2, 1}
    };
    /** Bishop movement directions - four diagonals (±row, ±col). */
    private static final int[][] BISHOP_DIRECTIONS = {{-1, -1}, {-1, 1}, {1, -1}, {1, 1}};
    /** Rook movement directions - four orthogonals (±1 row or ±1 col only). */
    private static final int[][] ROOK_DIRECTIONS = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
    /** Queen movement directions combining all diagonal and orthogonal steps. */
    private static final int[][] QUEEN_DIRECTIONS = {
            {-1, -1}, {-1, 0}, {-1, 1},
            {0, -1},           {0, 1},
            {1, -1},  {1, 0},  {1, 1}
    };
    /** One square in any of the eight directions - kings can only move one step at a time. */
    private static final int[][] KING_OFFSETS = {
            {-1, -1}, {-1, 0}, {-1, 1},
            {0, -1},           {0, 1},
            {1, -1},  {1, 0},  {1, 1}
    };

    static {
        // Initialize Zobrist keys with a deterministic seed
        Random random = new Random(12345L);
        // The fixed seed gives the same keys, and so the same hash for a position, on every run.
        for (int i = 0; i < 12; i++) {
            for (int j = 0; j < TOTAL_SQUARES; j++) {
                // The first index is the encoded piece byte (0-11) and the second is the square
                // (0-63), so a board byte indexes this table directly.
                ZOBRIST_PIECES[i][j] = random.nextLong();
            }
        }
        ZOBRIST_SIDE_TO_MOVE = random.nextLong();
    }

    /**
     * Initializes a new board and sets the starting position.
     * All internal state (castling rights, move history, hash) is initialized
     * to their default values via {@link #resetToStartingPosition()}.
     */
    public Board() {
        // The array and lists must exist before resetToStartingPosition fills and clears them.
        this.board = new byte[TOTAL_SQUARES];
        this.moveHistory = new ArrayList<>();
        this.stateHistory = new ArrayList<>();
        this.positionHistory = new ArrayList<>();
        resetToStartingPosition();
    }

    // ========================================================================
    // Setup
    // ========================================================================

    /**
     * Resets the board to the standard starting position.
     * <p>
     * Sets up all 32 pieces in their initial squares, resets castling rights,
     * clears en passant target, resets move counters, clears all history,
     * and computes the initial position hash for repetition detection.
     */
    public void resetToStartingPosition() {
        // -1 marks an empty square; filling first leaves rows 2-5 empty.
        Arrays.fill(board, (byte) -1);

        // Black pieces (top rows: 0-1) - black occupies rows 0-1, white rows 6-7
        setPiece(0, 0, PieceColor.BLACK, PieceType.ROOK);
        setPiece(0, 1, PieceColor.BLACK, PieceType.KNIGHT);
        setPiece(0, 2, PieceColor.BLACK, PieceType.BISHOP);
        setPiece(0, 3, PieceColor.BLACK, PieceType.QUEEN);
        setPiece(0, 4, PieceColor.BLACK, PieceType.KING);
        setPiece(0, 5, PieceColor.BLACK, PieceType.BISHOP);
        setPiece(0, 6, PieceColor.BLACK, PieceType.KNIGHT);
        setPiece(0, 7, PieceColor.BLACK, PieceType.ROOK);
        for (int c = 0; c < BOARD_SIZE; c++) setPiece(1, c, PieceColor.BLACK, PieceType.PAWN);

        // White pieces (bottom rows: 6-7)
        for (int c = 0; c < BOARD_SIZE; c++) setPiece(6, c, PieceColor.WHITE, PieceType.PAWN);
        setPiece(7, 0, PieceColor.WHITE, PieceType.ROOK);
        setPiece(7, 1, PieceColor.WHITE, PieceType.KNIGHT);
        setPiece(7, 2, PieceColor.WHITE, PieceType.BISHOP);
        setPiece(7, 3, PieceColor.WHITE, PieceType.QUEEN);
        setPiece(7, 4, PieceColor.WHITE, PieceType.KING);
        setPiece(7, 5, PieceColor.WHITE, PieceType.BISHOP);
        setPiece(7, 6, PieceColor.WHITE, PieceType.KNIGHT);
        setPiece(7, 7, PieceColor.WHITE, PieceType.ROOK);

        // Game state
        sideToMove = PieceColor.WHITE;
        whiteKingMoved = false;
        blackKingMoved = false;
        whiteKingsideRookMoved = false;
        whiteQueensideRookMoved = false;
        blackKingsideRookMoved = false;
        blackQueensideRookMoved = false;
        enPassantTarget = -1;
        halfmoveClock = 0;
        fullmoveNumber = 1;

        // Clear history
        moveHistory.clear();
        stateHistory.clear();

        // Compute initial hash
        positionHash = 0;
        // Only piece keys are combined. The side-to-move key is left out while White is to move,
        // and each turn change adds or removes it.
        for (int i = 0; i < TOTAL_SQUARES; i++) {
            byte piece = board[i];
            if (piece != -1) {
                positionHash ^= ZOBRIST_PIECES[piece][i];
            }
        }
        // The starting hash is the first entry, so it counts toward repetition and remains after
        // every move is undone.
        positionHistory.clear();
        positionHistory.add(positionHash);
    }

    // ========================================================================
    // Board Hash
    // ========================================================================

    /**
     * Toggles a piece's contribution to the position hash.
     * Since XOR is its own inverse, calling this twice with the same parameters
     * cancels the original contribution. Used to efficiently update the hash
     * when pieces are placed, removed, or moved.
     *
     * @param square the square index (0-63) where the piece is located
     * @param piece  the encoded piece value (0-5 for white, 6-11 for black)
     */
    private void togglePiece(int square, byte piece) {
        // piece must be 0-11; -1 for an empty square would index out of range.
        positionHash ^= ZOBRIST_PIECES[piece][square];
    }

    /**
     * Toggles the side-to-move contribution to the position hash.
     * Called when the turn switches from one color to the other.
     */
    private void toggleSideToMove() {
        positionHash ^= ZOBRIST_SIDE_TO_MOVE;
    }

    /**
     * Returns the current Zobrist-style board hash.
     * This hash identifies the board position and is used for
     * threefold-repetition detection.
     *
     * @return the long hash value representing the current position
     */
    public long getPositionHash() {
        return positionHash;
    }

    // ========================================================================
    // Coordinate Helpers
    // ========================================================================

    /**
     * Converts a square index (0-63) to its row.
     * Rows go from 0 (rank 8) at top to 7 (rank 1) at bottom.
     *
     * @param square the square index
     * @return the row (0-7)
     */
    public static int row(int square) { return square / BOARD_SIZE; }
    /**
     * Converts a square index (0-63) to its column.
     * Columns go from 0 (file a) on left to 7 (file h) on right.
     *
     * @param square the square index
     * @return the column (0-7)
     */
    public static int col(int square) { return square % BOARD_SIZE; }
    /**
     * Converts row and column coordinates to a square index (0-63).
     *
     * @param row the row (0-7)
     * @param col the column (0-7)
     * @return the square index (0-63)
     */
    public static int square(int row, int col) { return row * BOARD_SIZE + col; }
    /**
     * Checks whether a square index is within the valid range (0-63).
     *
     * @param square the square index to validate
     * @return true if the index is between 0 and 63 inclusive
     */
    public static boolean isValidSquare(int square) { return square >= 0 && square < TOTAL_SQUARES; }
    /**
     * Checks whether row and column coordinates are within the valid range (0-7 each).
     *
     * @param row the row index
     * @param col the column index
     * @return true if both row and column are between 0 and 7 inclusive
     */
    public static boolean isValidRowCol(int row, int col) {
        // Checking row and column separately rejects steps that wrap around a file edge, which a
        // single index range check would miss.
        return row >= 0 && row < BOARD_SIZE && col >= 0 && col < BOARD_SIZE;
    }

    // ========================================================================
    // Piece Access
    // ========================================================================

    /**
     * Gets the encoded piece at a square.
     *
     * @param square the square index (0-63)
     * @return the encoded piece byte (-1 for empty, 0-5 for white, 6-11 for black)
     */
    public byte getPiece(int square) { return board[square]; }

    /**
     * Sets a piece on the board, encoding it with the {@link io.fensarel.chess.model.PieceColor}
     * and {@link io.fensarel.chess.model.PieceType}.
     *
     * @param square the square index (0-63)
     * @param color  the piece color
     * @param type   the piece type
     */
    public void setPiece(int square, PieceColor color, PieceType type) {
        // White pieces: 0=Pawn, 1=Knight, 2=Bishop, 3=Rook, 4=Queen, 5=King
        // Black pieces: 6=Pawn, 7=Knight, 8=Bishop, 9=Rook, 10=Queen, 11=King
        board[square] = (byte) (color.ordinal() * 6 + type.ordinal());
    }
    /**
     * Convenience overload: sets a piece by row and column.
     *
     * @param r the row
     * @param c the column
     * @param color the piece color
     * @param type the piece type
     */
    public void setPiece(int r, int c, PieceColor color, PieceType type) { setPiece(square(r, c), color, type); }
    /**
     * Sets a raw encoded piece byte at a square (bypasses the
     * {@link io.fensarel.chess.model.PieceColor}/{@link io.fensarel.chess.model.PieceType}
     * encoding convention).
     *
     * @param square the square index (0-63)
     * @param piece  the encoded piece byte
     */
    public void setPieceEncoded(int square, byte piece) { board[square] = piece; }
    /**
     * Removes the piece at a square, making it empty (-1).
     *
     * @param square the square index (0-63)
     */
    public void removePiece(int square) { board[square] = -1; }
    /**
     * Checks whether a square is empty.
     *
     * @param square the square index (0-63)
     * @return true if the square contains no piece (-1)
     */
    public boolean isEmpty(int square) { return board[square] == -1; }

    /**
     * Returns the {@link PieceType} of the piece on a square.
     * <p>
     * The encoding places white pieces (colors 0) at bytes 0-5,
     * and black pieces (color 1) at bytes 6-11, so {@code piece % 6}
     * maps to PieceType ordinals.
     *
     * @param square the square index (0-63)
     * @return the {@link PieceType}, or null if the square is empty
     */
    public PieceType getPieceType(int square) {
        byte piece = board[square];
        if (piece == -1) return null;
        // Example: byte 9 gives 9 % 6 = 3, which is ROOK with PieceType in PAWN..KING order.
        return PieceType.values()[piece % 6];
    }

    /**
     * Returns the {@link PieceColor} of the piece on a square.
     * <p>
     * Bytes 0-5 are white (color 0), bytes 6-11 are black (color 1).
     * {@code piece / 6} maps to PieceColor ordinals.
     *
     * @param square the square index (0-63)
     * @return the {@link PieceColor}, or null if the square is empty
     */
    public PieceColor getPieceColor(int square) {
        byte piece = board[square];
        if (piece == -1) return null;
        // Example: byte 9 gives 9 / 6 = 1, which is BLACK; bytes 0-5 give 0, which is WHITE.
        return PieceColor.values()[piece / 6];
    }

    /**
     * Encodes a piece color and type into a byte.
     * Static utility method that produces the same encoding as
     * {@link #setPiece(int, PieceColor, PieceType)}.
     *
     * @param color the piece color
     * @param type  the piece type
     * @return the encoded piece byte (0-5 for white, 6-11 for black)
     */
    public static byte encodePiece(PieceColor color, PieceType type) {
        // This relies on PieceColor order WHITE, BLACK and PieceType order PAWN, KNIGHT, BISHOP,
        // ROOK, QUEEN, KING. Example: a black rook is 1*6+3 = 9.
        return (byte) (color.ordinal() * 6 + type.ordinal());
    }

    // ========================================================================
    // Board Copying
    // ========================================================================

    /**
     * Creates a deep copy of the board.
     * <p>
     * Copies the piece array and all game state (turn, counters, castling
     * rights, en passant), the position hash and the positions seen, so
     * repetition counts those played before the copy. The move history is
     * NOT copied - moves made before the copy can't be undone on it.
     *
     * @return a new Board instance with the same state
     */
    public Board copy() {
        Board copy = new Board();
        // The squares are copied into the new board's own array, so moves on one board don't
        // change the other.
        System.arraycopy(this.board, 0, copy.board, 0, TOTAL_SQUARES);
        copy.sideToMove = this.sideToMove;
        copy.halfmoveClock = this.halfmoveClock;
        copy.fullmoveNumber = this.fullmoveNumber;
        copy.whiteKingMoved = this.whiteKingMoved;
        copy.blackKingMoved = this.blackKingMoved;
        copy.whiteKingsideRookMoved = this.whiteKingsideRookMoved;
        copy.whiteQueensideRookMoved = this.whiteQueensideRookMoved;
        copy.blackKingsideRookMoved = this.blackKingsideRookMoved;
        copy.blackQueensideRookMoved = this.blackQueensideRookMoved;
        copy.enPassantTarget = this.enPassantTarget;
        copy.positionHash = this.positionHash;
        copy.positionHistory.clear();
        copy.positionHistory.addAll(this.positionHistory);
        return copy;
    }

    // ========================================================================
    // Move Generation
    // ========================================================================

    /**
     * Generates all pseudo-legal moves for a given color.
     * "Pseudo-legal" means the moves are generated without filtering for
     * whether the move would leave the player in check.
     * <p>
     * The calling code should filter the result using
     * {@link #isLegalMove(Move)} to get fully legal moves.
     *
     * @param color the color to generate moves for
     * @return a list of all pseudo-legal moves for that color
     */
    public List<Move> generatePseudoLegalMoves(PieceColor color) {
        // 30 is only a starting capacity; the list grows as needed.
        List<Move> moves = new ArrayList<>(30);

        for (int square = 0; square < TOTAL_SQUARES; square++) {
            // For a non-null color this skips empty squares and the other side's pieces.
            if (getPieceColor(square) != color) continue;

            PieceType type = getPieceType(square);
            switch (type) {
                case PAWN -> generatePawnMoves(square, color, moves);
                case KNIGHT -> generateKnightMoves(square, color, moves);
                case BISHOP -> generateSlidingMoves(square, color, BISHOP_DIRECTIONS, moves);
                case ROOK -> generateSlidingMoves(square, color, ROOK_DIRECTIONS, moves);
                case QUEEN -> generateSlidingMoves(square, color, QUEEN_DIRECTIONS, moves);
                case KING -> generateKingMoves(square, color, moves);
            }
        }

        return moves;
    }

    /**
     * Generates pseudo-legal moves for a pawn.
     * Handles all pawn move types: single push, double push, capture,
     * capture-promotion, push-promotion, and en passant.
     *
     * @param square the source square index
     * @param color  the pawn's color
     * @param moves  the list to add generated moves to
     */
    private void generatePawnMoves(int square, PieceColor color, List<Move> moves) {
        int r = row(square);
        int c = col(square);

        // White moves toward row 0 (rank 8), so its step is -1; Black moves toward row 7.
        int direction = color.isWhite() ? -1 : 1;
        int startRow = color.isWhite() ? 6 : 1;
        int promotionRow = color.isWhite() ? 0 : 7;

        // Single push forward (only if the destination square is empty)
        int to = square(r + direction, c);
        // isValidSquare guards the push. A pawn never sits on its promotion row, since it is
        // replaced on arrival.
        if (isValidSquare(to) && isEmpty(to)) {
            if (r + direction == promotionRow) {
                // Promotion - generate all four promotion options
                PieceType[] promotions = {PieceType.QUEEN, PieceType.ROOK, PieceType.BISHOP, PieceType.KNIGHT};
                for (PieceType promo : promotions) {
                    // Quiet promotions pass null as the captured type, which is how they differ
                    // from capture-promotions.
                    moves.add(Move.promotion(square, to, promo, null));
                }
            } else {
                moves.add(Move.normal(square, to));
            }

            // Double push (only from the starting row)
            if (r == startRow) {
                // The double push sits inside the single-push branch, so a piece on the first
                // square blocks both. From row 6 or row 1 the target (row 4 or row 3) is always on
                // the board.
                int doubleTo = square(r + 2 * direction, c);
                if (isEmpty(doubleTo)) {
                    moves.add(Move.normal(square, doubleTo));
                }
            }
        }


        // Pawn captures (diagonal attacks)
        int[] leftRight = {-1, 1};
        for (int dx : leftRight) {
            int targetCol = c + dx;
            // This skips the missing diagonal for pawns on the a- or h-file.
            if (!isValidRowCol(r + direction, targetCol)) continue;

            int targetSquare = square(r + direction, targetCol);
            PieceColor targetColor = getPieceColor(targetSquare);

            // Capture enemy piece
            if (targetColor != null && targetColor != color) {
                if (r + direction == promotionRow) {
                    PieceType capturedType = getPieceType(targetSquare);
                    PieceType[] promotions = {PieceType.QUEEN, PieceType.ROOK, PieceType.BISHOP, PieceType.KNIGHT};
                    for (PieceType promo : promotions) {
                        moves.add(Move.promotion(square, targetSquare, promo, capturedType));
                    }
                } else {
                    moves.add(Move.capture(square, targetSquare, getPieceType(targetSquare)));
                }
            }

            // En passant capture
            if (targetSquare == enPassantTarget) {
                // The target is the square a double-pushed pawn skipped, so it holds no piece and
                // the capture branch above doesn't also add a move for it.
                moves.add(Move.enPassant(square, targetSquare));
            }
        }
    }

    /**
     * Generates pseudo-legal moves for a knight.
     * Uses {@link #KNIGHT_OFFSETS} for the eight possible L-shaped relative positions.
     *
     * @param square the source square index
     * @param color  the knight's color
     * @param moves  the list to add generated moves to
     */
    private void generateKnightMoves(int square, PieceColor color, List<Move> moves) {
        int r = row(square);
        int c = col(square);

        for (int[] offset : KNIGHT_OFFSETS) {
            int targetRow = r + offset[0];
            int targetCol = c + offset[1];
            if (!isValidRowCol(targetRow, targetCol)) continue;

            int targetSquare = square(targetRow, targetCol);
            PieceColor targetColor = getPieceColor(targetSquare);

            // This lets empty squares and enemy pieces through; a square with an own piece gives
            // no move.
            if (targetColor == null || targetColor != color) {
                if (targetColor != null) {
                    moves.add(Move.capture(square, targetSquare, getPieceType(targetSquare)));
                } else {
                    moves.add(Move.normal(square, targetSquare));
                }
            }
        }
    }

    /**
     * Generates pseudo-legal moves for sliding pieces (bishop, rook, queen).
     * Slides in the given directions until it hits a piece or the board edge.
     *
     * @param square     the source square index
     * @param color      the piece's color
     * @param directions the direction array (bishop, rook, or queen directions)
     * @param moves      the list to add generated moves to
     */
    private void generateSlidingMoves(int square, PieceColor color, int[][] directions, List<Move> moves) {
        int r = row(square);
        int c = col(square);

        for (int[] dir : directions) {
            int targetRow = r;
            int targetCol = c;

            // Slide in this direction until we hit a piece or the board edge
            while (true) {
                targetRow += dir[0];
                targetCol += dir[1];
                // Leaving the board ends this direction; an empty square keeps the slide going.
                if (!isValidRowCol(targetRow, targetCol)) break;

                int targetSquare = square(targetRow, targetCol);
                PieceColor targetColor = getPieceColor(targetSquare);

                if (targetColor == null) {
                    moves.add(Move.normal(square, targetSquare));
                } else {
                    // Enemy piece - capture it, but can't go further
                    if (targetColor != color) {
                        moves.add(Move.capture(square, targetSquare, getPieceType(targetSquare)));
                    }
                    // Own piece - can't capture, can't go further
                    break;
                }
            }
        }
    }

    /**
     * Generates pseudo-legal moves for the king.
     * Handles regular one-step king moves plus castling opportunities.
     * Uses {@link #KING_OFFSETS} for the eight possible adjacent squares.
     *
     * @param square the king's square index
     * @param color  the king's color
     * @param moves  the list to add generated moves to
     */
    private void generateKingMoves(int square, PieceColor color, List<Move> moves) {
        int r = row(square);
        int c = col(square);

        // Regular king moves (one step in any direction)
        for (int[] offset : KING_OFFSETS) {
            int targetRow = r + offset[0];
            int targetCol = c + offset[1];
            if (!isValidRowCol(targetRow, targetCol)) continue;

            int targetSquare = square(targetRow, targetCol);
            PieceColor targetColor = getPieceColor(targetSquare);

            if (targetColor == null || targetColor != color) {
                if (targetColor != null) {
                    moves.add(Move.capture(square, targetSquare, getPieceType(targetSquare)));
                } else {
                    moves.add(Move.normal(square, targetSquare));
                }
            }
        }

        // Castling (only if the king is in its starting position - this check is done
        // inside generateCastlingMoves, which verifies king hasn't moved before adding)
        generateCastlingMoves(square, color, moves);
    }

    /**
     * Generates pseudo-legal castling moves for the king.
     * <p>
     * Castling is only available if:
     * <ul>
     *   <li>The king has not moved yet (tracked flags)</li>
     *   <li>The relevant rook has not moved yet</li>
     *   <li>The squares the king passes through are not attacked</li>
     *   <li>The king is not currently in check</li>
     * </ul>
     * The standard column 4 is the king's starting file.
     *
     * @param square the king's current square index
     * @param color  the king's color
     * @param moves  the list to add generated castling moves to
     */
    private void generateCastlingMoves(int square, PieceColor color, List<Move> moves) {
        // King must not have moved
        if (color.isWhite() && whiteKingMoved) return;
        if (color.isBlack() && blackKingMoved) return;

        int backRank = color.isWhite() ? 7 : 0;
        // The flags alone aren't enough, because they can be set through setCastlingState. The
        // king must also stand on the e-file of its own back rank: row 7 for White, row 0 for
        // Black.
        if (row(square) != backRank || col(square) != 4) return;

        // Can't castle while in check
        if (isSquareAttacked(square, color.opposite())) return;

        // Kingside castling
        boolean kingsideRookMoved = color.isWhite() ? whiteKingsideRookMoved : blackKingsideRookMoved;
        // This checks only that a rook stands on the h-file corner; the square at column 7 must
        // hold it.
        if (!kingsideRookMoved && getPieceType(square(backRank, 7)) == PieceType.ROOK) {
            if (isEmpty(square(backRank, 5)) && isEmpty(square(backRank, 6))) {
                // The king crosses f and ends on g, so neither may be attacked.
                if (!isSquareAttacked(square(backRank, 5), color.opposite()) &&
                    !isSquareAttacked(square(backRank, 6), color.opposite())) {
                    moves.add(Move.castling(square, square(backRank, 6)));
                }
            }
        }

        // Queenside castling
        boolean queensideRookMoved = color.isWhite() ? whiteQueensideRookMoved : blackQueensideRookMoved;
        if (!queensideRookMoved && getPieceType(square(backRank, 0)) == PieceType.ROOK) {
            // Queenside needs b, c and d empty, because the rook passes b.
            if (isEmpty(square(backRank, 1)) && isEmpty(square(backRank, 2)) && isEmpty(square(backRank, 3))) {
                // Only d and c are tested for attacks. The king crosses d and lands on c but never
                // touches b.
                if (!isSquareAttacked(square(backRank, 3), color.opposite()) &&
                    !isSquareAttacked(square(backRank, 2), color.opposite())) {
                    moves.add(Move.castling(square, square(backRank, 2)));
                }
            }
        }
    }

    // ========================================================================
    // Check & Attack Detection
    // ========================================================================

    /**
     * Checks if a square is attacked by any piece of the given color.
     * Used for castling validation and check detection.
     * <p>
     * Checks four categories of attackers:
     * <ol>
     *   <li>Knights using L-shaped offsets</li>
     *   <li>Pawns using diagonal attack directions</li>
     *   <li>Kings using adjacent one-step moves</li>
     *   <li>Sliding pieces (bishops, rooks, queens) along their rays</li>
     * </ol>
     *
     * @param square the square to check for attack
     * @param color  the color of the potential attackers
     * @return true if any piece of the given color attacks the square
     */
    public boolean isSquareAttacked(int square, PieceColor color) {
        int r = row(square);
        int c = col(square);

        // Check knight attacks
        for (int[] offset : KNIGHT_OFFSETS) {
            int tr = r + offset[0], tc = c + offset[1];
            if (isValidRowCol(tr, tc)) {
                int s = square(tr, tc);
                if (getPieceColor(s) == color && getPieceType(s) == PieceType.KNIGHT) {
                    return true;
                }
            }
        }

        // Check pawn attacks (an attacking pawn sits one row behind the square, from its own side)
        int pawnDir = color.isWhite() ? 1 : -1;
        int[] leftRight = {-1, 1};
        for (int dx : leftRight) {
            // An attacking pawn stands one row toward its own side. Example: for White, pawnDir is
            // +1, so a square on row 5 (rank 3) is attacked from row 6 (rank 2), one column either
            // way.
            int tr = r + pawnDir, tc = c + dx;
            if (isValidRowCol(tr, tc)) {
                int s = square(tr, tc);
                if (getPieceColor(s) == color && getPieceType(s) == PieceType.PAWN) {
                    return true;
                }
            }
        }

        // Check king attacks
        for (int[] offset : KING_OFFSETS) {
            int tr = r + offset[0], tc = c + offset[1];
            if (isValidRowCol(tr, tc)) {
                int s = square(tr, tc);
                if (getPieceColor(s) == color && getPieceType(s) == PieceType.KING) {
                    return true;
                }
            }
        }

        // Check sliding piece attacks (bishop, rook, queen) along their rays
        for (int[] dir : BISHOP_DIRECTIONS) {
            int tr = r, tc = c;
            while (true) {
                tr += dir[0]; tc += dir[1];
                if (!isValidRowCol(tr, tc)) break;
                int s = square(tr, tc);
                PieceColor pc = getPieceColor(s);
                // The step happens at the top of the loop, so continuing moves on to the next
                // square along the ray.
                if (pc == null) continue; // empty square - keep sliding
                if (pc == color) {
                    PieceType pt = getPieceType(s);
                    if (pt == PieceType.BISHOP || pt == PieceType.QUEEN) return true;
                }
                // The first piece met ends the ray whatever its color; a piece behind it is
                // shielded.
                break; // hit a piece (any color) - can't slide further
            }
        }

        // Queens are caught by both the diagonal loop above and this orthogonal loop.
        for (int[] dir : ROOK_DIRECTIONS) {
            int tr = r, tc = c;
            while (true) {
                tr += dir[0]; tc += dir[1];
                if (!isValidRowCol(tr, tc)) break;
                int s = square(tr, tc);
                PieceColor pc = getPieceColor(s);
                if (pc == null) continue;
                if (pc == color) {
                    PieceType pt = getPieceType(s);
                    if (pt == PieceType.ROOK || pt == PieceType.QUEEN) return true;
                }
                break;
            }
        }

        return false;
    }

    /**
     * Checks if the given color's king is currently in check.
     * Finds the king's position and then checks if it is attacked.
     *
     * @param color the color to check for check
     * @return true if the king is in check
     */
    public boolean isInCheck(PieceColor color) {
        int kingSquare = findKing(color);
        // A board with no king of this color never counts as in check, so it can't be checkmate
        // either.
        if (kingSquare == -1) return false; // king not on the board
        return isSquareAttacked(kingSquare, color.opposite());
    }

    /**
     * Finds the square index of the king for the given color.
     * Scans the board linearly for the encoded king piece.
     *
     * @param color the color of the king to find
     * @return the square index (0-63) of the king, or -1 if not found
     */
    public int findKing(PieceColor color) {
        byte king = encodePiece(color, PieceType.KING);
        for (int i = 0; i < TOTAL_SQUARES; i++) {
            // The first matching square is returned; a second king of the same color would be
            // ignored.
            if (board[i] == king) return i;
        }
        return -1;
    }

    // ========================================================================
    // Legal Move Filtering
    // ========================================================================

    /**
     * Returns all legal moves for the piece at the given square.
     * Filters pseudo-legal moves to only those that don't leave the king in check.
     *
     * @param square the source square index
     * @return a list of legal moves originating from that square
     */
    public List<Move> getLegalMoves(int square) {
        // The square must hold a piece. For an empty square the color is null, empty squares are
        // not skipped in generation, and switching on their null type throws NullPointerException.
        List<Move> pseudoLegal = generatePseudoLegalMoves(getPieceColor(square));
        List<Move> legal = new ArrayList<>();

        for (Move move : pseudoLegal) {
            // All moves of that color are generated, and only those starting on the square are
            // checked for legality.
            if (move.from != square) continue;
            if (isLegalMove(move)) {
                legal.add(move);
            }
        }

        return legal;
    }

    /**
     * Returns all legal moves for the side currently to move.
     * Generates all pseudo-legal moves then filters out those that leave the
     * king in check.
     *
     * @return a list of all legal moves for the current turn
     */
    public List<Move> getAllLegalMoves() {
        List<Move> pseudoLegal = generatePseudoLegalMoves(sideToMove);
        List<Move> legal = new ArrayList<>();

        for (Move move : pseudoLegal) {
            if (isLegalMove(move)) {
                legal.add(move);
            }
        }

        return legal;
    }

    /**
     * Checks if a pseudo-legal move would leave the moving player in check.
     * Performs a temporary board mutation (saving and restoring state) and then
     * checks if the moving side's king is in check afterward.
     *
     * @param move the pseudo-legal move to validate
     * @return true if the move doesn't leave the king in check
     */
    private boolean isLegalMove(Move move) {
        // Save state for restoration after the temporary move
        byte[] tempBoard = new byte[TOTAL_SQUARES];
        // The whole array is saved because a temporary move can change up to four squares: source,
        // destination, en passant pawn and castling rook.
        System.arraycopy(board, 0, tempBoard, 0, TOTAL_SQUARES);
        PieceColor tempSideToMove = sideToMove;
        int tempEnPassantTarget = enPassantTarget;

        // Execute the move temporarily, without touching the hash or history
        byte piece = board[move.from];
        // The hash and histories are not touched, so restoring the array below is enough to undo
        // this trial move.
        board[move.to] = piece;
        board[move.from] = -1;

        // Handle en passant capture temporarily
        if (move.type == MoveType.EN_PASSANT) {
            // This uses the same captured-square rule as makeMove: the pawn is on the source row
            // and the destination column.
            int capturedSquare = square(row(move.from), col(move.to));
            board[capturedSquare] = -1;
        }

        // Handle castling rook movement temporarily (king-side or queen-side)
        if (move.type == MoveType.CASTLING) {
            int rookFrom, rookTo;
            // Column 6 (g-file) means kingside with the rook going h to f; otherwise the king went
            // to c and the rook goes a to d.
            if (col(move.to) == 6) { // kingside - rook moves from h to f
                rookFrom = square(row(move.from), 7);
                rookTo = square(row(move.from), 5);
            } else { // queenside - rook moves from a to d
                rookFrom = square(row(move.from), 0);
                rookTo = square(row(move.from), 3);
            }
            board[rookTo] = board[rookFrom];
            board[rookFrom] = -1;
        }

        // Handle promotion temporarily - replace pawn with promoted piece
        if (move.type == MoveType.PROMOTION && move.promotionPiece != null) {
            // The promoted piece is encoded with sideToMove, and the king checked below is also
            // sideToMove's. A move is therefore judged as a move of the side to move, whatever the
            // piece's color.
            board[move.to] = encodePiece(sideToMove, move.promotionPiece);
        }

        // Check if move leaves own king in check
        boolean inCheck = isInCheck(sideToMove);

        // Restore original state
        System.arraycopy(tempBoard, 0, board, 0, TOTAL_SQUARES);
        // The trial move never changes these two fields; restoring them keeps every saved value
        // the same as before the call.
        this.sideToMove = tempSideToMove;
        this.enPassantTarget = tempEnPassantTarget;

        return !inCheck;
    }

    // ========================================================================
    // Move Execution
    // ========================================================================

    /**
     * Executes a move on the board and updates all game state.
     * Also updates the position hash, move history, state history,
     * and position history for repetition detection.
     *
     * @param move the move to execute
     * @return a snapshot of the pre-move state for undo
     */
    public MoveState makeMove(Move move) {
        // Save current state for undo
        MoveState state = new MoveState(
                whiteKingMoved, blackKingMoved,
                whiteKingsideRookMoved, whiteQueensideRookMoved,
                blackKingsideRookMoved, blackQueensideRookMoved,
                enPassantTarget, halfmoveClock, -1, -1, -1
        );

        // Handle en passant capture before applying the move (need current board state)
        int enPassantCapturedSquare = -1;
        int castlingRookFrom = -1;
        int castlingRookTo = -1;

        // The en passant pawn sits beside the source, on the mover's row and the destination's
        // column. Example: a white pawn e5 (row 3, col 4) takes on d6 (row 2, col 3), removing the
        // pawn at row 3, col 3, which is d5.
        if (move.type == MoveType.EN_PASSANT) {
            enPassantCapturedSquare = square(row(move.from), col(move.to));
            // Remove the captured pawn
            togglePiece(enPassantCapturedSquare, board[enPassantCapturedSquare]);
            removePiece(enPassantCapturedSquare);
        }

        // Handle castling rook movement before applying king move
        if (move.type == MoveType.CASTLING) {
            if (col(move.to) == 6) { // kingside - rook moves h -> f
                castlingRookFrom = square(row(move.from), 7);
                castlingRookTo = square(row(move.from), 5);
            } else { // queenside - rook moves a -> d
                castlingRookFrom = square(row(move.from), 0);
                castlingRookTo = square(row(move.from), 3);
            }
            // The rook's key leaves its corner and is added on its new square, and the rook is
            // moved before the king.
            byte rook = board[castlingRookFrom];
            togglePiece(castlingRookFrom, rook);
            togglePiece(castlingRookTo, rook);
            board[castlingRookTo] = rook;
            board[castlingRookFrom] = -1;
        }

        // Move the piece (updating hash)
        byte piece = board[move.from];
        togglePiece(move.from, piece);

        // Handle capture (not en passant, which was already handled above)
        if (move.isCapture() && move.type != MoveType.EN_PASSANT) {
            // This must run before the destination is overwritten below, while board[move.to]
            // still holds the captured piece. En passant is left out because its pawn is not on
            // move.to and was already removed above.
            togglePiece(move.to, board[move.to]);
        }

        board[move.to] = piece;
        togglePiece(move.to, piece);
        board[move.from] = -1;

        // Handle promotion
        if (move.type == MoveType.PROMOTION && move.promotionPiece != null) {
            // sideToMove is still the mover here, because the turn switches only further down.
            byte promotedPiece = encodePiece(sideToMove, move.promotionPiece);
            // Undo the pawn hash contribution, apply the promoted piece's hash
            togglePiece(move.to, piece); // undo pawn
            togglePiece(move.to, promotedPiece); // apply promoted
            board[move.to] = promotedPiece;
        }

        // Update king/rook moved flags for castling rights tracking
        PieceType type = getPieceType(move.to);
        // type is read from the destination after promotion, so a pawn that promotes is seen here
        // as its new piece.
        if (type == PieceType.KING) {
            if (sideToMove.isWhite()) whiteKingMoved = true;
            else blackKingMoved = true;
        }

        // Handle rook moves/captures for castling rights
        if (move.from == square(7, 0) || move.to == square(7, 0)) // a1
            whiteQueensideRookMoved = true;
        // As with a1 above, any move from or to a corner square marks that rook as moved. This
        // covers the rook leaving and a piece being captured on the corner, and it also applies to
        // any other piece using that square.
        if (move.from == square(7, 7) || move.to == square(7, 7)) // h1
            whiteKingsideRookMoved = true;
        if (move.from == square(0, 0) || move.to == square(0, 0)) // a8
            blackQueensideRookMoved = true;
        if (move.from == square(0, 7) || move.to == square(0, 7)) // h8
            blackKingsideRookMoved = true;

        // Update en passant target
        if (type == PieceType.PAWN && Math.abs(row(move.to) - row(move.from)) == 2) {
            // The target is the square the pawn skipped, the midpoint of its two rows. Example: e2
            // (row 6) to e4 (row 4) gives row 5, col 4, which is e3, square 5*8+4 = 44.
            enPassantTarget = square((row(move.from) + row(move.to)) / 2, col(move.from));
        } else {
            // Any other move ends the chance, so the target lasts for one reply only.
            enPassantTarget = -1;
        }

        // Update halfmove clock (resets on pawn move or capture for fifty-move rule); a promotion
        // is a pawn move, though type already reads the new piece.
        if (type == PieceType.PAWN || move.type == MoveType.PROMOTION || move.isCapture()) {
            // Pawn moves and captures restart the count toward the fifty-move draw.
            halfmoveClock = 0;
        } else {
            halfmoveClock++;
        }

        // Update fullmove number (increments after Black's move)
        if (sideToMove == PieceColor.BLACK) fullmoveNumber++;

        // Switch turn (updating hash)
        toggleSideToMove();
        sideToMove = sideToMove.opposite();

        // Add to position history for repetition detection
        positionHistory.add(positionHash);

        // Record move and state in history for undo support
        MoveState fullState = new MoveState(
                state.whiteKingMoved, state.blackKingMoved,
                state.whiteKingsideRookMoved, state.whiteQueensideRookMoved,
                state.blackKingsideRookMoved, state.blackQueensideRookMoved,
                state.enPassantTarget, state.halfmoveClock,
                enPassantCapturedSquare, castlingRookFrom, castlingRookTo
        );
        // Move and snapshot are appended at the same time, so index i in both lists refers to the
        // same move.
        moveHistory.add(move);
        stateHistory.add(fullState);

        // The returned snapshot has -1 for the en passant and castling rook squares. Only the copy
        // stored in stateHistory carries them, and undoLastMove reads that copy.
        return state;
    }

    /**
     * Undoes the last move, restoring the board to the state before it.
     * <p>
     * Restores piece positions (including en passant captures and castling),
     * all game state flags, and removes the position from repetition history.
     */
    public void undoLastMove() {
        // With no moves recorded, undo does nothing.
        if (moveHistory.isEmpty()) return;

        // moveHistory, stateHistory and positionHistory (after the entries it starts with) grow
        // together in makeMove, so all three are popped together to stay aligned.
        Move lastMove = moveHistory.remove(moveHistory.size() - 1);
        MoveState state = stateHistory.remove(stateHistory.size() - 1);
        positionHistory.remove(positionHistory.size() - 1);
        // The hash is taken from the previous history entry, not rebuilt by reversing toggles. The
        // starting entry added on reset is never popped, because every makeMove adds one entry for
        // undo to remove.
        positionHash = positionHistory.get(positionHistory.size() - 1);

        // Undo the turn switch
        sideToMove = sideToMove.opposite();
        // sideToMove is the side that made the undone move again. fullmoveNumber is lowered only
        // when that side was Black, mirroring the increment in makeMove.
        if (sideToMove == PieceColor.BLACK) fullmoveNumber--;

        // Restore the moved piece at source square
        if (lastMove.type == MoveType.PROMOTION) {
            // A promoted piece goes back as a pawn of the side that moved, since the destination
            // now holds the promoted piece, not the pawn.
            byte pawn = encodePiece(sideToMove, PieceType.PAWN);
            board[lastMove.from] = pawn;
        } else {
            // This runs before the destination square is cleared or refilled below, because it
            // reads the moved piece from there.
            board[lastMove.from] = board[lastMove.to];
        }

        // Restore captured piece
        if (lastMove.type == MoveType.EN_PASSANT) {
            board[lastMove.to] = -1;
            // After en passant the destination was empty before the move; the captured pawn, of
            // the other color, goes back beside the source on its row.
            board[state.enPassantCapturedSquare] = encodePiece(sideToMove.opposite(), PieceType.PAWN);
        } else if (lastMove.isCapture()) {
            // The captured piece is rebuilt from the move's capturedType with the opponent's
            // color, because the board itself no longer holds it.
            board[lastMove.to] = encodePiece(sideToMove.opposite(), lastMove.capturedType);
        } else {
            board[lastMove.to] = -1;
        }

        // Undo castling rook movement
        if (lastMove.type == MoveType.CASTLING) {
            // The rook squares come from the snapshot stored by makeMove; the move itself does not
            // carry them.
            board[state.castlingRookFrom] = board[state.castlingRookTo];
            board[state.castlingRookTo] = -1;
        }

        // Restore game state flags and counters
        whiteKingMoved = state.whiteKingMoved;
        // All flags and counters come back from the snapshot; fullmoveNumber is adjusted
        // separately above.
        blackKingMoved = state.blackKingMoved;
        whiteKingsideRookMoved = state.whiteKingsideRookMoved;
        whiteQueensideRookMoved = state.whiteQueensideRookMoved;
        blackKingsideRookMoved = state.blackKingsideRookMoved;
        blackQueensideRookMoved = state.blackQueensideRookMoved;
        enPassantTarget = state.enPassantTarget;
        halfmoveClock = state.halfmoveClock;
    }

    // ========================================================================
    // Game State Checks
    // ========================================================================

    /**
     * Checks if the current side to move is in checkmate.
     *
     * @return true if the king is in check and no legal moves exist
     */
    public boolean isCheckmate() {
        // The legal-move search runs only when the side to move is in check.
        return isInCheck(sideToMove) && getAllLegalMoves().isEmpty();
    }

    /**
     * Checks if the current side to move is in stalemate.
     *
     * @return true if the king is NOT in check but no legal moves exist
     */
    public boolean isStalemate() {
        return !isInCheck(sideToMove) && getAllLegalMoves().isEmpty();
    }

    /**
     * Checks if the game is over for any reason.
     * Covers checkmate, stalemate, fifty-move rule, threefold repetition,
     * and insufficient material.
     *
     * @return true if the game is over
     */
    public boolean isGameOver() {
        // The checks run in this order and stop at the first true one. The first two each generate
        // all legal moves.
        return isCheckmate() || isStalemate() || isDrawByFiftyMoveRule()
                || isDrawByRepetition() || isInsufficientMaterial();
    }

    /**
     * Checks the fifty-move draw rule.
     * The halfmove clock tracks 100+ half-moves without pawn advance or capture.
     *
     * @return true if the fifty-move rule condition is met
     */
    public boolean isDrawByFiftyMoveRule() {
        // 100 half-moves equal 50 moves by each side.
        return halfmoveClock >= 100; // 50 moves each = 100 half-moves
    }

    /**
     * Checks for threefold repetition.
     * Scans the position history backwards for the current hash,
     * drawing if the same position occurs three or more times.
     *
     * @return true if the current position has occurred 3+ times
     */
    public boolean isDrawByRepetition() {
        // The current position is the last entry itself, so it counts once. Two earlier matches
        // make three.
        long currentHash = positionHash;
        int count = 0;
        for (int i = positionHistory.size() - 1; i >= 0; i--) {
            // Only hashes are compared; castling rights and en passant targets are not part of the
            // match.
            if (positionHistory.get(i) == currentHash) {
                count++;
                if (count >= 3) return true;
            }
        }
        return false;
    }

    /**
     * Checks for insufficient material to checkmate.
     * Detects king vs king, king + bishop vs king, and king + knight vs king.
     *
     * @return true if neither side has sufficient material to deliver checkmate
     */
    public boolean isInsufficientMaterial() {
        // Piece counts include the kings
        int whitePieces = 0, blackPieces = 0;
        boolean whiteBishop = false, blackBishop = false;
        boolean whiteKnight = false, blackKnight = false;

        for (int i = 0; i < TOTAL_SQUARES; i++) {
            PieceColor color = getPieceColor(i);
            PieceType type = getPieceType(i);
            if (color == null) continue;

            if (color.isWhite()) {
                // Every white piece, king included, is counted. 1 means a lone king, and 2 means
                // the king plus one other piece.
                whitePieces++;
                // The flags show whether that one other piece is a minor piece. Example: king and
                // bishop against a lone king gives white 2 with whiteBishop, black 1, so the
                // result is true.
                if (type == PieceType.BISHOP) whiteBishop = true;
                if (type == PieceType.KNIGHT) whiteKnight = true;
            } else {
                blackPieces++;
                if (type == PieceType.BISHOP) blackBishop = true;
                if (type == PieceType.KNIGHT) blackKnight = true;
            }
        }

        // King vs King
        if (whitePieces == 1 && blackPieces == 1) return true;
        // King vs King + bishop or knight
        if (whitePieces == 1 && blackPieces == 2 && (blackBishop || blackKnight)) return true;
        // King + bishop or knight vs King
        if (blackPieces == 1 && whitePieces == 2 && (whiteBishop || whiteKnight)) return true;

        // Any other mix is treated as enough material, including a bishop on each side.
        return false;
    }

    // ========================================================================
    // Accessors
    // ========================================================================

    /** Gets whose turn it is to move. */
    public PieceColor getSideToMove() { return sideToMove; }
    /** Sets whose turn it is to move. */
    public void setSideToMove(PieceColor sideToMove) { this.sideToMove = sideToMove; }

    /** Gets the en passant target square, or -1 if none. */
    public int getEnPassantTarget() { return enPassantTarget; }
    /** Sets the en passant target square. */
    public void setEnPassantTarget(int square) { this.enPassantTarget = square; }

    /** Gets the halfmove clock value (for fifty-move rule). */
    public int getHalfmoveClock() { return halfmoveClock; }
    /** Sets the halfmove clock value. */
    public void setHalfmoveClock(int clock) { this.halfmoveClock = clock; }
    /** Gets the fullmove number. */
    public int getFullmoveNumber() { return fullmoveNumber; }
    /** Sets the fullmove number. */
    public void setFullmoveNumber(int number) { this.fullmoveNumber = number; }

    /** Sets all castling rights flags at once. */
    public void setCastlingState(boolean whiteKing, boolean blackKing,
                                   boolean whiteKingside, boolean whiteQueenside,
                                   boolean blackKingside, boolean blackQueenside) {
        // Each argument is a "moved" flag, so true removes that castling option and false allows
        // it.
        this.whiteKingMoved = whiteKing;
        this.blackKingMoved = blackKing;
        this.whiteKingsideRookMoved = whiteKingside;
        this.whiteQueensideRookMoved = whiteQueenside;
        this.blackKingsideRookMoved = blackKingside;
        this.blackQueensideRookMoved = blackQueenside;
    }

    /** Returns true if white's king has moved. */
    public boolean hasWhiteKingMoved() { return whiteKingMoved; }
    /** Returns true if black's king has moved. */
    public boolean hasBlackKingMoved() { return blackKingMoved; }
    /** Returns true if white's kingside rook has moved. */
    public boolean hasWhiteKingsideRookMoved() { return whiteKingsideRookMoved; }
    /** Returns true if white's queenside rook has moved. */
    public boolean hasWhiteQueensideRookMoved() { return whiteQueensideRookMoved; }
    /** Returns true if black's kingside rook has moved. */
    public boolean hasBlackKingsideRookMoved() { return blackKingsideRookMoved; }
    /** Returns true if black's queenside rook has moved. */
    public boolean hasBlackQueensideRookMoved() { return blackQueensideRookMoved; }

    /**
     * Returns a reference to the raw piece array.
     * Use with caution - mutable. Prefer getPiece/setPiece for safe access.
     *
     * @return the internal piece encoding array (64 bytes)
     */
    public byte[] getRawBoard() { return board; }

    /**
     * Returns the internal, mutable move history list.
     *
     * @return a list of all moves played since the game started
     */
    public List<Move> getMoveHistory() { return moveHistory; }

    /**
     * Returns the number of moves in the current game's history.
     *
     * @return the move count
     */
    public int getMoveCount() { return moveHistory.size(); }
}
