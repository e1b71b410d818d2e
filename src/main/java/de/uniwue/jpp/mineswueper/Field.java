/*
 * Immutable data for one cell: its position, whether it holds a mine and the mine count around it.
 * Board builds one per cell up front and returns them from reveals and getMines.
 */
package de.uniwue.jpp.mineswueper;

public class Field {
    private final Coordinate coordinate;
    private final boolean mine;
    private final int neighbourMineCount;

    public Field(Coordinate coordinate, boolean mine, int neighbourMineCount) {
        this.coordinate = coordinate;
        this.mine = mine;
        this.neighbourMineCount = neighbourMineCount;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public boolean hasMine() {
        return mine;
    }

    /**
     * Mines among the up to 8 cells around this one.
     */
    public int getNeighbourMineCount() {
        return neighbourMineCount;
    }
}
