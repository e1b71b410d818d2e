/*
 * Builds a board with mines placed at random cells, with the first clicked cell never given a
 * mine. The generate method passes the size and the set built by generateMines to the Board
 * constructor.
 */
package fxGui;

import de.uniwue.jpp.mineswueper.Board;
import de.uniwue.jpp.mineswueper.Coordinate;

import java.util.HashSet;
import java.util.Random;

public class BoardGenerator {
    private final Random random = new Random();

    public Board generate(int width, int height, int numberOfMines, Coordinate firstClick) {
        return new Board(width, height, generateMines(width, height, numberOfMines, firstClick));
    }

    private HashSet<Coordinate> generateMines(int width, int height, int numberOfMines, Coordinate firstClick) {
        HashSet<Coordinate> generated = new HashSet<>();

        // The loop needs numberOfMines below width*height, because one cell is always kept free.
        // The custom-level dialog in Game enforces this.
        while(generated.size() < numberOfMines) {
            Coordinate curr = new Coordinate(random.nextInt(width), random.nextInt(height));
            // Draws a new random cell for as long as the candidate equals the first click or is
            // already in the set.
            while(curr.equals(firstClick) || generated.contains(curr)) {
                curr = new Coordinate(random.nextInt(width), random.nextInt(height));
            }
            generated.add(curr);
        }

        return generated;
    }

}
