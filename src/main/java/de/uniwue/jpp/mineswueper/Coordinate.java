package de.uniwue.jpp.mineswueper;

import java.util.Objects;

/**
 * A cell position: x is the column (0 to width-1), y the row. Equal by value.
 */
public class Coordinate {
    private final int x, y;

    public Coordinate(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Coordinate && ((Coordinate)o).x == x && ((Coordinate)o).y == y;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y);
    }
}
