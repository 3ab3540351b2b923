/*
 * Formats a Move in standard algebraic notation, either in full with disambiguation and check or
 * mate marks, or in short form without them. Both read the moving piece from the board, so the
 * board must hold the position before the move. toAlgebraic briefly plays the move on the board to
 * test for check and mate, then undoes it. disambiguation scans the board's legal moves for
 * another piece of the same kind and color reaching the same square.
 */
package io.fensarel.chess.util;

import io.fensarel.chess.model.Board;
import io.fensarel.chess.model.Move;
import io.fensarel.chess.model.MoveType;
import io.fensarel.chess.model.PieceColor;
import io.fensarel.chess.model.PieceType;

public class Notation {

    public static String toAlgebraic(Board board, Move move) {
        // A castling move is named only by its target column: col 6 (the g file) gives kingside,
        // any other gives queenside.
        if (move.type == MoveType.CASTLING) {
            int col = Board.col(move.to);
            return col == 6 ? "O-O" : "O-O-O";
        }

        PieceType piece = board.getPieceType(move.from);
        StringBuilder sb = new StringBuilder();

        if (piece != PieceType.PAWN) {
            sb.append(pieceTypeLetter(piece));
            sb.append(disambiguation(board, move));
        }

        // Pawn captures start with the origin file letter, so a pawn taking from e4 to d5 reads
        // "exd5".
        if (move.isCapture()) {
            if (piece == PieceType.PAWN) {
                sb.append((char) ('a' + Board.col(move.from)));
            }
            sb.append('x');
        }

        sb.append(Move.squareName(move.to));

        if (move.type == MoveType.PROMOTION && move.promotionPiece != null) {
            sb.append('=');
            sb.append(pieceTypeLetter(move.promotionPiece));
        }

        // makeMove must come before the checks and undoLastMove after them, or the board is left
        // one move ahead; checkmate is tested first since a mate is also a check.
        board.makeMove(move);
        if (board.isCheckmate()) {
            sb.append('#');
        } else if (board.isInCheck(board.getSideToMove())) {
            sb.append('+');
        }
        board.undoLastMove();

        return sb.toString();
    }

    /**
     * Skips disambiguation and the check suffix, so the board is only read, never moved.
     */
    public static String toShortNotation(Board board, Move move) {
        if (move.type == MoveType.CASTLING) {
            int col = Board.col(move.to);
            return col == 6 ? "O-O" : "O-O-O";
        }

        StringBuilder sb = new StringBuilder();
        PieceType piece = board.getPieceType(move.from);

        if (piece != PieceType.PAWN) {
            sb.append(pieceTypeLetter(piece));
        }

        if (move.isCapture()) {
            if (piece == PieceType.PAWN) {
                sb.append((char) ('a' + Board.col(move.from)));
            }
            sb.append('x');
        }

        sb.append(Move.squareName(move.to));

        if (move.type == MoveType.PROMOTION && move.promotionPiece != null) {
            sb.append('=');
            sb.append(pieceTypeLetter(move.promotionPiece));
        }

        return sb.toString();
    }

    private static String disambiguation(Board board, Move move) {
        PieceType piece = board.getPieceType(move.from);
        PieceColor color = board.getPieceColor(move.from);
        boolean ambiguous = false;
        boolean sameFile = false;
        boolean sameRank = false;
        int fromCol = Board.col(move.from);
        int fromRow = Board.row(move.from);

        for (Move m : board.getAllLegalMoves()) {
            // Only moves by a second piece of the same type and color to the same target count;
            // with knights on b1 and f1 both reaching d2, the files differ and "b" is added.
            if (m.from != move.from && m.to == move.to &&
                board.getPieceType(m.from) == piece &&
                board.getPieceColor(m.from) == color) {
                int mCol = Board.col(m.from);
                int mRow = Board.row(m.from);
                ambiguous = true;
                if (mCol == fromCol) sameFile = true;
                if (mRow == fromRow) sameRank = true;
            }
        }

        if (!ambiguous) return "";

        // The file where it tells them apart, else the rank, else both.
        StringBuilder sb = new StringBuilder();
        if (!sameFile || sameRank) sb.append((char) ('a' + fromCol));
        // With rooks on a1 and a5 both reaching a3, only sameFile is set, so the rank alone gives
        // "1".
        if (sameFile) sb.append(8 - fromRow);
        return sb.toString();
    }

    private static char pieceTypeLetter(PieceType type) {
        return switch (type) {
            case KING -> 'K';
            case QUEEN -> 'Q';
            case ROOK -> 'R';
            case BISHOP -> 'B';
            case KNIGHT -> 'N';
            // PAWN and any other unlisted type fall through to '?'.
            default -> '?';
        };
    }
}
