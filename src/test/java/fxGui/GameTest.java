/*
 * TestFX tests that start the real JavaFX game, operate it with clicks, menus and keys, and check
 * what it shows. The header is the first child of the Minesweeper node, read by index: counter
 * text at 0, smiley button at 1, clock text at 2. The board is read from a canvas snapshot sampled
 * once per 40 pixel cell, and clicks are aimed at the same grid. ApplicationExtension calls the
 * @Start method before each test, so every test begins on a new game.
 */
package fxGui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.MenuBar;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;
import org.testfx.service.query.PointQuery;
import org.testfx.util.WaitForAsyncUtils;

/**
 * One test a job of the running program, read off the placeholder colours of the cells.
 */
@ExtendWith(ApplicationExtension.class)
class GameTest {
    /**
     * These are compared for exact equality with getArgb results from cells, so they must match
     * the colours the game draws.
     */
    private static final int HIDDEN = 0xFFB0B0B0, REVEALED = 0xFFF0F0F0, MINE = 0xFFFF0000, FLAG = 0xFF00A0FF;

    @Start
    void start(Stage stage) throws Exception {
        new Game().start(stage);
    }

    private HBox header(FxRobot r) {
        return (HBox)r.lookup((Node n) -> n instanceof Minesweeper).queryAs(Minesweeper.class).getChildren().get(0);
    }

    private Canvas canvas(FxRobot r) {
        return r.lookup((Node n) -> n instanceof Canvas).queryAs(Canvas.class);
    }

    private String counter(FxRobot r) {
        return ((Text)header(r).getChildren().get(0)).getText();
    }

    private String clock(FxRobot r) {
        return ((Text)header(r).getChildren().get(2)).getText();
    }

    private String smiley(FxRobot r) {
        String url = ((ImageView)((Button)header(r).getChildren().get(1)).getGraphic()).getImage().getUrl();
        // Keeps only the file name after the last slash, so asserts compare names like
        // smiley1-11.png wherever the image was loaded from.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private Image snapshot(FxRobot r) throws Exception {
        // A canvas snapshot has to be taken on the FX application thread; asyncFx runs it there,
        // and get blocks the test until the image is ready.
        return WaitForAsyncUtils.asyncFx(() -> canvas(r).snapshot(null, null)).get();
    }

    /** The colour of each 40 pixel cell, read off near its top left corner, away from the digits. */
    private int[][] cells(FxRobot r) throws Exception {
        Image image = snapshot(r);
        // The grid size is the image size in whole 40 pixel cells; for example, a 640 pixel wide
        // canvas gives 16 columns.
        int[][] cells = new int[(int)image.getWidth() / 40][(int)image.getHeight() / 40];
        for(int x = 0; x < cells.length; x++) {
            for(int y = 0; y < cells[x].length; y++) {
                // Samples 5 pixels in from the cell's top left corner; for example, cell (2,1)
                // reads pixel (85,45).
                cells[x][y] = image.getPixelReader().getArgb(x * 40 + 5, y * 40 + 5);
            }
        }
        return cells;
    }

    /**
     * Returns [x, y] pairs column by column, so get(0) is the match with the smallest x, then the
     * smallest y.
     */
    private List<int[]> find(FxRobot r, int colour) throws Exception {
        int[][] cells = cells(r);
        List<int[]> found = new ArrayList<>();
        for(int x = 0; x < cells.length; x++) {
            for(int y = 0; y < cells[x].length; y++) {
                if(cells[x][y] == colour) {
                    found.add(new int[]{x, y});
                }
            }
        }
        return found;
    }

    private PointQuery cell(FxRobot r, int... xy) {
        // Offsets from the canvas's top left corner to the cell centre, so cell (1,1) is at
        // (60,60). The varargs take either two ints or a pair from find.
        return r.point(canvas(r)).atPosition(Pos.TOP_LEFT).atOffset(new Point2D(xy[0] * 40 + 20, xy[1] * 40 + 20));
    }

    private void custom(FxRobot r, String button, String... values) {
        r.clickOn("Game").clickOn("Custom");
        List<String> prompts = List.of("width", "height", "mine count");
        for(TextField field : r.lookup(".text-field").queryAllAs(TextField.class)) {
            // Each field is matched by its prompt text, so values come in the order width, height,
            // mine count. An unknown prompt gives index -1 and throws.
            r.clickOn(field).write(values[prompts.indexOf(field.getPromptText())]);
        }
        r.clickOn(button);
        // Xvfb has no window manager to hand the focus back to the window when the dialog closes.
        r.interact(() -> canvas(r).getScene().getWindow().requestFocus());
    }

    private void assertClockStopped(FxRobot r) {
        String time = clock(r);
        // The 1200 ms wait is longer than a second, so a clock still counting would show a
        // different value.
        r.sleep(1200);
        assertEquals(time, clock(r));
    }

    @Test
    void startsOnABeginnerGame(FxRobot r) throws Exception {
        assertEquals("Minesweeper", ((Stage)canvas(r).getScene().getWindow()).getTitle());
        assertEquals(81, find(r, HIDDEN).size());
        assertEquals("010", counter(r));
        assertEquals("000", clock(r));
        assertEquals("smiley1-11.png", smiley(r));
    }

    @Test
    void firstClickRevealsTheCountAndStartsTheClock(FxRobot r) throws Exception {
        custom(r, "OK", "3", "3", "1");
        r.clickOn(cell(r, 1, 1));
        // On a 3x3 board every cell neighbours the centre, so the centre opens alone with a count
        // of 1 and 8 cells stay hidden.
        assertEquals(REVEALED, cells(r)[1][1]);
        assertEquals(8, find(r, HIDDEN).size());
        Image image = snapshot(r);
        boolean digit = false;
        for(int i = 0; i < 1600; i++) {
            // Walks the 1600 pixels of the centre cell, with x = 40 + i % 40 and y = 40 + i / 40
            // (i = 41 gives (41,41)). Any pixel below half brightness counts as the drawn digit.
            digit |= image.getPixelReader().getColor(40 + i % 40, 40 + i / 40).getBrightness() < 0.5;
        }
        assertTrue(digit);
        // Polls until the clock reads 002, so the clock must have started with the first click.
        WaitForAsyncUtils.waitFor(4, TimeUnit.SECONDS, () -> clock(r).equals("002"));
        assertEquals("smiley1-11.png", smiley(r));
    }

    @Test
    void flagsToggleAndLowerTheCounter(FxRobot r) throws Exception {
        custom(r, "OK", "3", "3", "1");
        r.clickOn(cell(r, 1, 1)).clickOn(cell(r, 0, 0), MouseButton.SECONDARY);
        assertEquals(FLAG, cells(r)[0][0]);
        assertEquals("000", counter(r));
        r.sleep(800).clickOn(cell(r, 0, 0), MouseButton.SECONDARY);
        assertEquals(HIDDEN, cells(r)[0][0]);
        assertEquals("001", counter(r));
        r.sleep(800).clickOn(cell(r, 0, 0), MouseButton.SECONDARY).clickOn(cell(r, 0, 1), MouseButton.SECONDARY);
        // Two flags against one mine push the counter below zero, shown as -01.
        assertEquals("-01", counter(r));
        r.clickOn(cell(r, 0, 0));
        // A primary click on a flagged cell leaves the flag in place.
        assertEquals(FLAG, cells(r)[0][0]);
    }

    @Test
    void multiClickRevealsTheOtherNeighbours(FxRobot r) throws Exception {
        r.clickOn("View").clickOn("Show Mines");
        custom(r, "OK", "3", "3", "1");
        r.clickOn(cell(r, 1, 1));
        // With Show Mines on, find locates the mine. Flagging it lets the double click on the
        // centre open the other 7 cells, 8 in all.
        r.clickOn(cell(r, find(r, MINE).get(0)), MouseButton.SECONDARY);
        r.doubleClickOn(cell(r, 1, 1), MouseButton.PRIMARY);
        assertEquals(8, find(r, REVEALED).size());
        assertEquals(1, find(r, FLAG).size());
    }

    @Test
    void revealingAMineLosesAndShowsEveryMine(FxRobot r) throws Exception {
        r.clickOn("View").clickOn("Show Mines");
        custom(r, "OK", "3", "3", "2");
        r.clickOn(cell(r, 1, 1));
        List<int[]> mines = find(r, MINE);
        r.clickOn(cell(r, mines.get(0)), MouseButton.SECONDARY).clickOn(cell(r, mines.get(1)));
        assertEquals("smiley3-11.png", smiley(r));
        assertEquals(2, find(r, MINE).size());
        assertClockStopped(r);
        int[] free = find(r, HIDDEN).get(0);
        r.clickOn(cell(r, free)).clickOn(cell(r, find(r, HIDDEN).get(1)), MouseButton.SECONDARY);
        // After the loss the click and the flag do nothing. 6 cells stay hidden (9 minus the
        // centre and the 2 mines), and the counter stays at 2 - 1.
        assertEquals(6, find(r, HIDDEN).size());
        assertEquals("001", counter(r));
    }

    @Test
    void revealingTheLastFreeCellWins(FxRobot r) throws Exception {
        r.clickOn("View").clickOn("Show Mines");
        custom(r, "OK", "3", "3", "1");
        r.clickOn(cell(r, 1, 1));
        for(int[] free : find(r, HIDDEN)) {
            // The mine is drawn in MINE colour, not HIDDEN, so this loop opens only the free
            // cells.
            r.clickOn(cell(r, free));
        }
        assertEquals("smiley-11.png", smiley(r));
        assertClockStopped(r);
        r.clickOn(cell(r, find(r, MINE).get(0)), MouseButton.SECONDARY);
        // A flag after the win is ignored, so the counter still shows 1.
        assertEquals("001", counter(r));
        assertEquals(1, find(r, MINE).size());
    }

    @Test
    void aFirstClickThatWinsEndsTheGame(FxRobot r) throws Exception {
        custom(r, "OK", "2", "1", "1");
        // On a 2x1 board with one mine, the first click opens the only free cell and wins at once.
        r.clickOn(cell(r, 0, 0));
        assertEquals("smiley-11.png", smiley(r));
        r.clickOn(cell(r, 1, 0));
        assertEquals(HIDDEN, cells(r)[1][0]);
    }

    @Test
    void theSmileyStartsAFreshGame(FxRobot r) throws Exception {
        r.clickOn(cell(r, 4, 4));
        WaitForAsyncUtils.waitFor(3, TimeUnit.SECONDS, () -> clock(r).equals("001"));
        r.clickOn(".button");
        assertEquals(81, find(r, HIDDEN).size());
        assertEquals("010", counter(r));
        assertEquals("smiley1-11.png", smiley(r));
        // The new game's clock stays at 000 until its first click.
        assertClockStopped(r);
        assertEquals("000", clock(r));
        r.clickOn(cell(r, 4, 4));
        assertEquals(REVEALED, cells(r)[4][4]);
        WaitForAsyncUtils.waitFor(3, TimeUnit.SECONDS, () -> clock(r).equals("001"));
    }

    @Test
    void newGameByMenuAndF2(FxRobot r) throws Exception {
        r.clickOn(cell(r, 4, 4));
        Text discardedClock = (Text)header(r).getChildren().get(2);
        r.push(KeyCode.F2);
        assertEquals(81, find(r, HIDDEN).size());
        String time = discardedClock.getText();
        r.sleep(1200);
        // The clock node from before F2 must stop changing, so the discarded game's clock no
        // longer runs.
        assertEquals(time, discardedClock.getText());
        r.clickOn(cell(r, 4, 4)).clickOn("Game").clickOn("New Game (F2)");
        assertEquals(81, find(r, HIDDEN).size());
        assertEquals("000", clock(r));
    }

    @Test
    void levelsChangeTheBoardAndTheWindow(FxRobot r) {
        r.clickOn("Game").clickOn("Intermediate");
        assertEquals(640, canvas(r).getWidth());
        assertEquals("040", counter(r));
        r.clickOn("Game").clickOn("Expert");
        assertEquals(1200, canvas(r).getWidth());
        assertEquals(640, canvas(r).getHeight());
        assertEquals("099", counter(r));
        assertTrue(canvas(r).getScene().getWindow().getWidth() >= 1200);
    }

    @Test
    void aRejectedCustomLevelKeepsTheGameAndTheLevel(FxRobot r) {
        r.clickOn("Game").clickOn("Intermediate");
        RadioMenuItem intermediate = (RadioMenuItem)r.lookup(".menu-bar").queryAs(MenuBar.class).getMenus().get(0).getItems().get(3);
        custom(r, "Cancel", "3", "3", "1");
        custom(r, "OK", "x", "3", "1");
        // Cancel, a width that is not a number, and 9 mines on 9 cells must each leave the
        // Intermediate game and its selection.
        custom(r, "OK", "3", "3", "9");
        assertTrue(intermediate.isSelected());
        assertEquals("040", counter(r));
        assertEquals(640, canvas(r).getWidth());
    }

    @Test
    void zoomResizesTheCells(FxRobot r) {
        r.clickOn("View").clickOn("75%");
        // At 75%, the 9 beginner columns take 270 pixels, 30 each.
        assertEquals(270, canvas(r).getWidth());
    }

    @Test
    void showMinesDrawsTheMinesFromTheFirstClick(FxRobot r) throws Exception {
        r.clickOn("View").clickOn("Show Mines").clickOn(cell(r, 4, 4));
        List<int[]> mines = find(r, MINE);
        assertEquals(10, mines.size());
        // Flagging and then unflagging a mine leaves it drawn as a mine.
        r.clickOn(cell(r, mines.get(0)), MouseButton.SECONDARY).sleep(800).clickOn(cell(r, mines.get(0)), MouseButton.SECONDARY);
        assertEquals(10, find(r, MINE).size());
        r.clickOn("View").clickOn("Show Mines").clickOn(cell(r, 4, 4));
        // With Show Mines off again, no cell draws in MINE colour.
        assertEquals(0, find(r, MINE).size());
    }
}
