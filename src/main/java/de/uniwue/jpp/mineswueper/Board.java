package de.uniwue.jpp.mineswueper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The state of one game: which cells are revealed or flagged. Once a mine is revealed or the game
 * is won, it takes no more reveals or flags.
 */
public class Board {
    private final int width, height;
    private final Field[][] fields;
    private final List<Field> mines = new ArrayList<>();
    private final Set<Coordinate> revealed = new HashSet<>();
    private final Set<Coordinate> flagged = new HashSet<>();
    private boolean lost = false;

    public Board(int width, int height, Set<Coordinate> mines) {
        this.width = width;
        this.height = height;
        fields = new Field[width][height];
        for(int i = 0; i < width; i++) {
            for(int j = 0; j < height; j++) {
                Coordinate c = new Coordinate(i, j);
                int count = (int)neighbours(c).stream().filter(mines::contains).count();
                fields[i][j] = new Field(c, mines.contains(c), count);
                if(mines.contains(c)) {
                    this.mines.add(fields[i][j]);
                }
            }
        }
    }

    /**
     * Reveals a hidden, unflagged cell; one with no mine around opens its neighbours in turn.
     */
    public RevealFieldsResult revealFields(Coordinate c) {
        return reveal(List.of(c));
    }

    /**
     * On a revealed cell whose neighbours carry as many flags as its count, reveals the other
     * hidden neighbours.
     */
    public RevealFieldsResult revealMultiClickFields(Coordinate c) {
        List<Coordinate> around = neighbours(c);
        if(!revealed.contains(c) || around.stream().filter(flagged::contains).count() != field(c).getNeighbourMineCount()) {
            return new RevealFieldsResult(RevealFieldsResult.RevealFieldState.FIELD_NOT_REVEALED, List.of());
        }
        return reveal(around);
    }

    private RevealFieldsResult reveal(List<Coordinate> start) {
        List<Field> result = new ArrayList<>();
        boolean foundMine = false;
        Deque<Coordinate> todo = new ArrayDeque<>(isOver() ? List.of() : start);
        while(!todo.isEmpty()) {
            Coordinate c = todo.pop();
            if(flagged.contains(c) || !revealed.add(c)) {
                continue;
            }
            Field f = field(c);
            result.add(f);
            foundMine |= f.hasMine();
            if(!f.hasMine() && f.getNeighbourMineCount() == 0) {
                todo.addAll(neighbours(c));
            }
        }
        lost |= foundMine;
        RevealFieldsResult.RevealFieldState state = foundMine ? RevealFieldsResult.RevealFieldState.FOUND_MINE
                : result.isEmpty() ? RevealFieldsResult.RevealFieldState.FIELD_NOT_REVEALED : RevealFieldsResult.RevealFieldState.FIELDS_REVEALED;
        return new RevealFieldsResult(state, result);
    }

    /**
     * Toggles the flag on a hidden cell.
     */
    public void flagField(Coordinate c) {
        if(isOver() || revealed.contains(c)) {
            return;
        }
        if(!flagged.remove(c)) {
            flagged.add(c);
        }
    }

    /**
     * Mines less flags; below zero when more cells are flagged than hold mines.
     */
    public int getRemainingMines() {
        return mines.size() - flagged.size();
    }

    public boolean hasWon() {
        return !lost && revealed.size() == width*height - mines.size();
    }

    public List<Field> getMines() {
        return mines;
    }

    private boolean isOver() {
        return lost || hasWon();
    }

    private Field field(Coordinate c) {
        return fields[c.getX()][c.getY()];
    }

    private List<Coordinate> neighbours(Coordinate c) {
        List<Coordinate> result = new ArrayList<>();
        for(int i = Math.max(0, c.getX()-1); i <= Math.min(width-1, c.getX()+1); i++) {
            for(int j = Math.max(0, c.getY()-1); j <= Math.min(height-1, c.getY()+1); j++) {
                if(i != c.getX() || j != c.getY()) {
                    result.add(new Coordinate(i, j));
                }
            }
        }
        return result;
    }
}
