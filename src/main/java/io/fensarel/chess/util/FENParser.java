/*
 * Parses a FEN string into an existing Board, or into a fresh one via parseToNewBoard. parse
 * splits the text on whitespace, resets and empties the board, then applies each field in FEN
 * order through one helper each. Castling starts with every right marked lost and the letters
 * restore them, with king flags fixed up afterwards. Every bad field raises
 * IllegalArgumentException, but fields parsed before it have already been written to the board.
 */
package io.fensarel.chess.util;

import io.fensarel.chess.model.Board;
import io.fensarel.chess.model.PieceColor;
import io.fensarel.chess.model.PieceType;

public class FENParser {

    public static void parse(String fen, Board board) {
        if (fen == null || fen.trim().isEmpty())
            throw new IllegalArgumentException("FEN string is null or empty");

        // Trimming then splitting on "\\s+" lets any run of spaces or tabs separate fields.
        String[] parts = fen.trim().split("\\s+");
        // Four fields are required, so the later length checks for fields 1 to 3 always pass; the
        // halfmove and fullmove fields are optional and, if absent, keep whatever the reset left.
        if (parts.length < 4)
            throw new IllegalArgumentException("FEN must have at least 4 fields, got: " + parts.length);

        // The reset runs before clearBoard removes every piece, so non-piece state comes from the
        // reset while only the FEN's pieces end up on the board.
        board.resetToStartingPosition();
        clearBoard(board);

        parsePiecePlacement(parts[0], board);

        if (parts.length > 1)
            parseActiveColor(parts[1], board);

        if (parts.length > 2)
            parseCastling(parts[2], board);

        if (parts.length > 3)
            parseEnPassant(parts[3], board);

        if (parts.length > 4) {
            try {
                // The number is not range-checked, so a negative clock is accepted; only
                // non-numeric text is rejected, rewrapped so callers see one exception type.
                setHalfmoveClock(board, Integer.parseInt(parts[4]));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid halfmove clock: " + parts[4]);
            }
        }

        if (parts.length > 5) {
            try {
                setFullmoveNumber(board, Integer.parseInt(parts[5]));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid fullmove number: " + parts[5]);
            }
        }
    }

    /**
     * Builds the board, fills it with parse and returns it; any parse error propagates and no
     * board is returned.
     */
    public static Board parseToNewBoard(String fen) {
        Board board = new Board();
        parse(fen, board);
        return board;
    }

    private static void parsePiecePlacement(String placement, Board board) {
        // Ranks are split on "/", and index 0 is rank 8, which maps straight to board row 0.
        String[] ranks = placement.split("/");
        if (ranks.length != 8)
            throw new IllegalArgumentException("Piece placement must have 8 ranks, got: " + ranks.length);

        for (int row = 0; row < 8; row++) {
            int col = 0;
            for (char c : ranks[row].toCharArray()) {
                // Digits skip that many columns; for "3P4", col goes 0 to 3, the pawn lands at col
                // 3, col becomes 4, then 4 more make 8.
                if (c >= '1' && c <= '8') {
                    col += c - '0';
                } else {
                    PieceType type = PieceType.fromFenChar(c);
                    if (type == null)
                        throw new IllegalArgumentException("Invalid piece character: " + c);

                    PieceColor color = Character.isUpperCase(c) ? PieceColor.WHITE : PieceColor.BLACK;
                    board.setPiece(row, col, color, type);
                    col++;
                }
            }
            // The total is checked only after the whole rank is read, so a rank must add up to
            // exactly eight squares.
            if (col != 8)
                throw new IllegalArgumentException("Rank " + (8 - row) + " has " + col + " squares, expected 8");
        }
    }

    private static void parseActiveColor(String active, Board board) {
        // Lowercasing lets "W" and "B" through as well.
        switch (active.toLowerCase()) {
            case "w" -> board.setSideToMove(PieceColor.WHITE);
            case "b" -> board.setSideToMove(PieceColor.BLACK);
            default -> throw new IllegalArgumentException("Invalid active color: " + active);
        }
    }

    private static void parseCastling(String castling, Board board) {
        // true means a right is lost; each letter below flips one rook flag back to false.
        setAllCastlingLost(board);

        if (castling.equals("-")) return;

        // A repeated letter just clears the same flag again; an unknown one throws after the
        // earlier letters are applied.
        for (char c : castling.toCharArray()) {
            switch (c) {
                case 'K' -> setWhiteKingsideRookMoved(board, false);
                case 'Q' -> setWhiteQueensideRookMoved(board, false);
                case 'k' -> setBlackKingsideRookMoved(board, false);
                case 'q' -> setBlackQueensideRookMoved(board, false);
                default -> throw new IllegalArgumentException("Invalid castling character: " + c);
            }
        }

        // A king counts as unmoved when either rook of its color keeps its right; for "Kq" both
        // kings end unmoved, with white's queenside and black's kingside rooks still marked moved.
        if (!board.hasWhiteKingsideRookMoved() || !board.hasWhiteQueensideRookMoved())
            setWhiteKingMoved(board, false);
        if (!board.hasBlackKingsideRookMoved() || !board.hasBlackQueensideRookMoved())
            setBlackKingMoved(board, false);
    }

    private static void parseEnPassant(String epStr, Board board) {
        // -1 is the no-target value, matching the generator's negative check.
        if (epStr.equals("-")) {
            board.setEnPassantTarget(-1);
            return;
        }
        if (epStr.length() != 2)
            throw new IllegalArgumentException("Invalid en passant square: " + epStr);

        char file = epStr.charAt(0);
        char rank = epStr.charAt(1);

        if (file < 'a' || file > 'h' || rank < '1' || rank > '8')
            throw new IllegalArgumentException("Invalid en passant square: " + epStr);

        int col = file - 'a';
        // For "e3", col is 4 and row is 8 - 3 = 5.
        int row = 8 - (rank - '0');
        board.setEnPassantTarget(Board.square(row, col));
    }

    private static void clearBoard(Board board) {
        for (int sq = 0; sq < Board.TOTAL_SQUARES; sq++) {
            board.removePiece(sq);
        }
    }

    private static void setHalfmoveClock(Board board, int value) {
        board.setHalfmoveClock(value);
    }

    private static void setFullmoveNumber(Board board, int value) {
        board.setFullmoveNumber(value);
    }

    /**
     * Passes six true flags: both kings and all four rooks marked as moved.
     */
    private static void setAllCastlingLost(Board board) {
        board.setCastlingState(true, true, true, true, true, true);
    }

    /**
     * Board exposes only a combined castling setter, so each single-flag helper rereads the other
     * five flags and writes all six back.
     */
    private static void setWhiteKingMoved(Board board, boolean value) {
        board.setCastlingState(value, board.hasBlackKingMoved(),
            board.hasWhiteKingsideRookMoved(), board.hasWhiteQueensideRookMoved(),
            board.hasBlackKingsideRookMoved(), board.hasBlackQueensideRookMoved());
    }

    private static void setBlackKingMoved(Board board, boolean value) {
        board.setCastlingState(board.hasWhiteKingMoved(), value,
            board.hasWhiteKingsideRookMoved(), board.hasWhiteQueensideRookMoved(),
            board.hasBlackKingsideRookMoved(), board.hasBlackQueensideRookMoved());
    }

    private static void setWhiteKingsideRookMoved(Board board, boolean value) {
        board.setCastlingState(board.hasWhiteKingMoved(), board.hasBlackKingMoved(),
            value, board.hasWhiteQueensideRookMoved(),
            board.hasBlackKingsideRookMoved(), board.hasBlackQueensideRookMoved());
    }

    private static void setWhiteQueensideRookMoved(Board board, boolean value) {
        board.setCastlingState(board.hasWhiteKingMoved(), board.hasBlackKingMoved(),
            board.hasWhiteKingsideRookMoved(), value,
            board.hasBlackKingsideRookMoved(), board.hasBlackQueensideRookMoved());
    }

    private static void setBlackKingsideRookMoved(Board board, boolean value) {
        board.setCastlingState(board.hasWhiteKingMoved(), board.hasBlackKingMoved(),
            board.hasWhiteKingsideRookMoved(), board.hasWhiteQueensideRookMoved(),
            value, board.hasBlackQueensideRookMoved());
    }

    private static void setBlackQueensideRookMoved(Board board, boolean value) {
        board.setCastlingState(board.hasWhiteKingMoved(), board.hasBlackKingMoved(),
            board.hasWhiteKingsideRookMoved(), board.hasWhiteQueensideRookMoved(),
            board.hasBlackKingsideRookMoved(), value);
    }
}
