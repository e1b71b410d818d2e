/*
 * Holds a board size and mine count. The three presets give 9x9 with 10 mines, 16x16 with 40 and,
 * width first, 30x16 with 99. The constructor stores the values without checking them.
 */
package de.uniwue.jpp.mineswueper;

public class Level {
    private final int width, height, mineCount;

    public Level(int width, int height, int mineCount) {
        this.width = width;
        this.height = height;
        this.mineCount = mineCount;
    }

    public static Level getBeginner() {
        return new Level(9, 9, 10);
    }

    public static Level getIntermediate() {
        return new Level(16, 16, 40);
    }

    public static Level getExpert() {
        return new Level(30, 16, 99);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getMineCount() {
        return mineCount;
    }
}
