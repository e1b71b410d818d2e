/*
 * Carries the outcome of one reveal move and the fields it newly opened.
 */
package de.uniwue.jpp.mineswueper;

import java.util.List;

public class RevealFieldsResult {
    /**
     * Board returns FOUND_MINE if any opened field holds a mine, FIELD_NOT_REVEALED if none opened
     * or a multi-click was refused, and FIELDS_REVEALED otherwise.
     */
    public enum RevealFieldState { FIELD_NOT_REVEALED, FIELDS_REVEALED, FOUND_MINE }

    private final RevealFieldState state;
    private final List<Field> revealedFields;

    public RevealFieldsResult(RevealFieldState state, List<Field> revealedFields) {
        this.state = state;
        this.revealedFields = revealedFields;
    }

    public RevealFieldState getState() {
        return state;
    }

    /**
     * The fields this move newly revealed.
     */
    public List<Field> getRevealedFields() {
        return revealedFields;
    }
}
