/*
 * Builds a FEN string from a Board's getters: piece placement, side to move, castling letters, en
 * passant square and the two move counters, joined by single spaces. Each field comes from its own
 * helper, and generatePositionOnly reuses the first four without the counters. Nothing on the
 * board is changed.
 */
package io.fensarel.chess.util;

import io.fensarel.chess.model.Board;
import io.fensarel.chess.model.Move;
import io.fensarel.chess.model.PieceColor;
import io.fensarel.chess.model.PieceType;

public class FENGenerator {

    public static String generate(Board board) {
        StringBuilder sb = new StringBuilder();

        sb.append(piecePlacement(board));
        sb.append(' ');
        sb.append(board.getSideToMove().isWhite() ? 'w' : 'b');
        sb.append(' ');
        sb.append(castlingAvailability(board));
        sb.append(' ');
        sb.append(enPassantTarget(board));
        sb.append(' ');
        sb.append(board.getHalfmoveClock());
        sb.append(' ');
        sb.append(board.getFullmoveNumber());

        return sb.toString();
    }

    private static String piecePlacement(Board board) {
        StringBuilder sb = new StringBuilder();

        // Row 0 is emitted first, matching FEN's rule that the top rank, rank 8, comes first.
        for (int row = 0; row < Board.BOARD_SIZE; row++) {
            int emptyCount = 0;
            for (int col = 0; col < Board.BOARD_SIZE; col++) {
                int square = Board.square(row, col);
                PieceType type = board.getPieceType(square);
                PieceColor color = board.getPieceColor(square);

                // Empty squares are counted and written as one digit before the next piece or at
                // the row end; a row with only a piece at col 3 gives "3", the piece letter, then
                // "4".
                if (type == null) {
                    emptyCount++;
                } else {
                    if (emptyCount > 0) {
                        sb.append(emptyCount);
                        emptyCount = 0;
                    }
                    sb.append(type.toFenChar(color));
                }
            }
            if (emptyCount > 0) {
                sb.append(emptyCount);
            }
            // The literal 7 assumes an eight-row board; with no slash after the last row the
            // result has eight groups.
            if (row < 7) {
                sb.append('/');
            }
        }

        return sb.toString();
    }

    private static String castlingAvailability(Board board) {
        StringBuilder sb = new StringBuilder();

        // A moved king drops both letters of its color, whatever its rooks' flags say.
        if (!board.hasWhiteKingMoved()) {
            if (!board.hasWhiteKingsideRookMoved())
                sb.append('K');
            if (!board.hasWhiteQueensideRookMoved())
                sb.append('Q');
        }

        if (!board.hasBlackKingMoved()) {
            if (!board.hasBlackKingsideRookMoved())
                sb.append('k');
            if (!board.hasBlackQueensideRookMoved())
                sb.append('q');
        }

        // FEN requires "-" when neither side may castle.
        return sb.length() > 0 ? sb.toString() : "-";
    }

    private static String enPassantTarget(Board board) {
        int ep = board.getEnPassantTarget();
        // Any negative value means no en passant square.
        if (ep < 0) return "-";
        return Move.squareName(ep);
    }

    /**
     * Leaves out the halfmove clock and fullmove number, so positions that differ only in those
     * counters give the same string.
     */
    public static String generatePositionOnly(Board board) {
        return piecePlacement(board) + " " +
               (board.getSideToMove().isWhite() ? "w" : "b") + " " +
               castlingAvailability(board) + " " +
               enPassantTarget(board);
    }

    public static String startingPosition() {
        return "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
    }
}
