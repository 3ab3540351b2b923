/*
 * Round-trips FEN text through FENParser and FENGenerator, and checks that malformed text raises
 * IllegalArgumentException.
 */
package io.fensarel.chess.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import io.fensarel.chess.model.Board;
import io.fensarel.chess.model.PieceColor;

import org.junit.Test;

public class FENTest {

    @Test
    public void readsAndWritesEveryField() {
        // Partial castling rights and an en passant square both have to survive the round trip.
        String fen = "r3k2r/pp1b1ppp/8/2pP4/8/8/PP3PPP/R3K1NR w Qk c6 0 12";
        Board board = FENParser.parseToNewBoard(fen);
        assertEquals(fen, FENGenerator.generate(board));
        assertEquals(PieceColor.WHITE, board.getSideToMove());
        assertEquals("r3k2r/pp1b1ppp/8/2pP4/8/8/PP3PPP/R3K1NR w Qk c6",
                FENGenerator.generatePositionOnly(board));
        assertEquals(FENGenerator.startingPosition(), FENGenerator.generate(new Board()));
        // The clocks may be left out.
        assertEquals("8/8/8/8/8/8/8/K6k b - - 0 1",
                FENGenerator.generate(FENParser.parseToNewBoard("8/8/8/8/8/8/8/K6k b - -")));
    }

    @Test
    public void rejectsMalformedFields() {
        // Each entry breaks one thing: null, blank, a missing field, seven ranks, the letter x, a
        // rank of seven squares, side x, castling X, square e9, and clocks that are not numbers.
        String[] bad = {
            null, " ", "8/8/8/8/8/8/8/K6k w -",
            "8/8/8/8/8/8/K6k w - - 0 1",
            "8/8/8/8/8/8/8/K6x w - - 0 1",
            "8/8/8/8/8/8/8/K5k w - - 0 1",
            "8/8/8/8/8/8/8/K6k x - - 0 1",
            "8/8/8/8/8/8/8/K6k w X - 0 1",
            "8/8/8/8/8/8/8/K6k w - e9 0 1",
            "8/8/8/8/8/8/8/K6k w - - a 1",
            "8/8/8/8/8/8/8/K6k w - - 0 b",
        };
        for (String fen : bad) {
            assertThrows(fen, IllegalArgumentException.class, () -> FENParser.parseToNewBoard(fen));
        }
    }
}
