/*
 * Drives Board through flood reveals, multi-clicks, flag toggles and both game ends. JUnit creates
 * a fresh instance, and so a fresh board, for each test.
 */
package de.uniwue.jpp.mineswueper;

import static de.uniwue.jpp.mineswueper.RevealFieldsResult.RevealFieldState.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Boards of 5x3 cells with one mine in the middle:
 * <pre>
 * . 1 1 1 .
 * . 1 * 1 .
 * . 1 1 1 .
 * </pre>
 */
class BoardTest {
    private final Board board = new Board(5, 3, Set.of(new Coordinate(2, 1)));

    @Test
    void floodOpeningStopsAtNumbersAndSkipsFlags() {
        board.flagField(new Coordinate(0, 2));
        // The flood starts at (0,0), where zero counts in column 0 spread it to column 1, whose
        // count of 1 stops it. Flagged (0,2) is skipped, which leaves 5 cells.
        RevealFieldsResult result = board.revealFields(new Coordinate(0, 0));
        assertEquals(FIELDS_REVEALED, result.getState());
        assertEquals(5, result.getRevealedFields().size());
        for(Field f : result.getRevealedFields()) {
            assertTrue(f.getCoordinate().getX() < 2);
            assertEquals(f.getCoordinate().getX(), f.getNeighbourMineCount());
        }
        // A flagged cell and an already revealed cell both open nothing.
        assertEquals(FIELD_NOT_REVEALED, board.revealFields(new Coordinate(0, 2)).getState());
        assertEquals(FIELD_NOT_REVEALED, board.revealFields(new Coordinate(0, 0)).getState());
    }

    @Test
    void multiClickNeedsAsManyFlagsAsTheCount() {
        board.revealFields(new Coordinate(1, 1));
        // There are no flags yet around (1,1), so 0 flags differ from its count of 1; (3,1) is
        // refused because it is still hidden.
        assertEquals(FIELD_NOT_REVEALED, board.revealMultiClickFields(new Coordinate(1, 1)).getState());
        assertEquals(FIELD_NOT_REVEALED, board.revealMultiClickFields(new Coordinate(3, 1)).getState());
        board.flagField(new Coordinate(2, 1));
        RevealFieldsResult result = board.revealMultiClickFields(new Coordinate(1, 1));
        assertEquals(FIELDS_REVEALED, result.getState());
        // The eight neighbours of (1,1), minus the flagged mine, give 7. (0,0) spreads, but its
        // neighbours are already open or queued.
        assertEquals(7, result.getRevealedFields().size());
    }

    @Test
    void multiClickWithAWrongFlagHitsTheMine() {
        board.revealFields(new Coordinate(1, 1));
        board.flagField(new Coordinate(1, 0));
        // One flag matches the count, so the multi-click opens (2,1) and its mine.
        RevealFieldsResult result = board.revealMultiClickFields(new Coordinate(1, 1));
        assertEquals(FOUND_MINE, result.getState());
        assertTrue(result.getRevealedFields().stream().anyMatch(Field::hasMine));
    }

    @Test
    void flagsToggleOnHiddenCellsOnly() {
        board.flagField(new Coordinate(0, 0));
        assertEquals(0, board.getRemainingMines());
        board.flagField(new Coordinate(0, 1));
        // Two flags on one mine give 1 - 2 = -1.
        assertEquals(-1, board.getRemainingMines());
        board.flagField(new Coordinate(0, 0));
        assertEquals(0, board.getRemainingMines());
        board.revealFields(new Coordinate(4, 0));
        // The flood from (4,0) opened that cell, so this flag is ignored.
        board.flagField(new Coordinate(4, 0));
        assertEquals(0, board.getRemainingMines());
    }

    @Test
    void winTakesNoMoreMoves() {
        board.revealFields(new Coordinate(0, 0));
        board.revealFields(new Coordinate(4, 0));
        board.revealFields(new Coordinate(2, 0));
        assertFalse(board.hasWon());
        board.revealFields(new Coordinate(2, 2));
        // The two floods open 12 cells, and (2,0) and (2,2) are the last 2 of the 14 mine-free
        // ones.
        assertTrue(board.hasWon());
        board.flagField(new Coordinate(2, 1));
        assertEquals(1, board.getRemainingMines());
        // After the win, flags are ignored, and a reveal opens nothing, even on the mine, so the
        // win stands.
        assertEquals(FIELD_NOT_REVEALED, board.revealFields(new Coordinate(2, 1)).getState());
        assertTrue(board.hasWon());
    }

    @Test
    void lossTakesNoMoreMoves() {
        assertEquals(FOUND_MINE, board.revealFields(new Coordinate(2, 1)).getState());
        // The loss blocks later reveals and flags, and hasWon stays false.
        assertEquals(FIELD_NOT_REVEALED, board.revealFields(new Coordinate(0, 0)).getState());
        board.flagField(new Coordinate(0, 0));
        assertEquals(1, board.getRemainingMines());
        assertFalse(board.hasWon());
    }
}
