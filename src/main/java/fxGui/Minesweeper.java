/*
 * Provides one Minesweeper round as a VBox: a header with the remaining-mine counter, a smiley
 * reset button and a clock, above a canvas of tile images. No Board exists until the first click.
 * handleClick then generates one that keeps the clicked cell mine-free, starts the clock and
 * reveals that cell. Later clicks go to Board reveal, multi-reveal or flag calls. doRevealing
 * paints the results and calls endGame on a mine or a win. The smiley button runs cleanup and sets
 * firstClick again, so the next click creates a fresh board.
 */
package fxGui;

import de.uniwue.jpp.mineswueper.Board;
import de.uniwue.jpp.mineswueper.Coordinate;
import de.uniwue.jpp.mineswueper.Field;
import de.uniwue.jpp.mineswueper.Level;
import de.uniwue.jpp.mineswueper.RevealFieldsResult;

import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class Minesweeper extends VBox {
    private final Image mine = new Image("images/mine-11.png");
    /**
     * tileE is painted on revealed cells without a mine, and tileN on covered cells.
     */
    private final Image tileE = new Image("images/tile-11.png");
    private final Image tileN = new Image("images/tile2-11.png");
    private final Image flag = new Image("images/flag-11.png");
    private final ImageView lost = new ImageView(new Image("images/smiley3-11.png"));
    private final ImageView won = new ImageView(new Image("images/smiley-11.png"));
    private final ImageView neutral = new ImageView(new Image("images/smiley1-11.png"));
    private final Text remainingMines = new Text("000");
    private final Text clock = new Text("000");
    /**
     * Pixel side of one square cell; it sizes the canvas and maps clicks back to cells.
     */
    private final double cellSize;
    private final int wWidth, wHeight, numberOfMines;
    private final Button smileyButton = new Button();
    private GraphicsContext context;
    /**
     * A daemon timer. Once cancelled it cannot schedule again, so cleanup replaces it.
     */
    private Timer timer = new Timer(true);
    /**
     * This stays null until the first click of a round.
     */
    private Board board;
    /**
     * Seconds elapsed; it is only changed inside Platform.runLater on the FX thread.
     */
    private int time = 0;
    /**
     * Set by endGame, it stops doRevealing from checking for a win after the game is over.
     */
    private boolean finished = false;
    private boolean firstClick = true;

    public Minesweeper(Level lvl, int cellSize, boolean debug) {
        wHeight = lvl.getHeight();
        wWidth = lvl.getWidth();
        numberOfMines = lvl.getMineCount();
        this.cellSize = cellSize;
        smileyButton.setOnMouseClicked(e -> {
            // The firstClick flag is set after cleanup, so the next canvas click generates a new
            // board.
            cleanup();
            firstClick = true;
        });
        // A rebuild drops this view from the scene; its clock thread then ends with it.
        sceneProperty().addListener((obs, old, n) -> {
            if(n == null) {
                timer.cancel();
            }
        });
        init(debug);
    }

    private void cleanup() {
        try {
            timer.cancel();
        } catch(Exception e) {}

        // purge drops the cancelled tasks before a new timer takes over.
        timer.purge();
        timer = new Timer(true);
        // The canvas is cleared and then repainted with covered tiles. The old board stays in
        // place until the next first click replaces it.
        context.clearRect(0,0,context.getCanvas().getWidth(),context.getCanvas().getHeight());
        createBoard(wWidth, wHeight);
        time = 0;
        finished = false;
        remainingMines.setText(format(numberOfMines));
        clock.setText(format(0));
        smileyButton.setGraphic(neutral);
    }

    private void init(boolean debug) {
        // Example: a 9x9 level at cellSize 40 gives a 360x360 canvas.
        Canvas c = new Canvas(wWidth*cellSize,wHeight*cellSize);
        // The debug flag is fixed for this view; Game builds a new view when it changes.
        c.setOnMouseClicked(e -> handleClick(e, debug));
        context = c.getGraphicsContext2D();
        context.setTextAlign(TextAlignment.CENTER);
        context.setFont(Font.font(null, FontWeight.BOLD, 0.5*cellSize));
        createBoard(wWidth,wHeight);

        getChildren().addAll(createHeader(numberOfMines),c);
        setAlignment(Pos.CENTER);
        setSpacing(20);
        autosize();
    }

    private void schedule() {
        // The first tick runs at once, so the clock shows 001 at the first click and then adds one
        // each second.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the timer thread, so the counter and the label are updated on
                // the FX thread.
                Platform.runLater(()-> clock.setText(format(++time)));
            }
        }, 0, 1000);
    }

    private void drawImage(Image image, double x, double y) {
        // Turns cell indices into pixels. Example: cell (2,3) at 40 becomes a 40x40 image at
        // (80,120).
        context.drawImage(image, x*cellSize, y*cellSize, cellSize, cellSize);
    }

    private void drawText(String text, double x, double y) {
        // The text is centered horizontally in the cell with its baseline at three quarters of the
        // cell height. Example: cell (2,3) at 40 puts it at (100,150).
        context.fillText(text,(x+0.5)*cellSize,(y+0.75)*cellSize);
    }

    private void doRevealing(RevealFieldsResult result) {
        if(result.getState() == RevealFieldsResult.RevealFieldState.FIELD_NOT_REVEALED) { return; }
        // After endGame the revealed fields are still painted, so the cell that was hit shows its
        // mine.
        if(result.getState() == RevealFieldsResult.RevealFieldState.FOUND_MINE) {
            endGame(true);
        }
        for(Field f : result.getRevealedFields()) {
            drawImage(f.hasMine() ? mine : tileE, f.getCoordinate().getX(), f.getCoordinate().getY());
            // Cells with no neighbouring mines stay blank.
            if(f.getNeighbourMineCount() != 0) {
                drawText(""+f.getNeighbourMineCount(),f.getCoordinate().getX(), f.getCoordinate().getY());
            }
        }

        // The finished check stops a loss from also being scored as a win.
        if (!finished && board.hasWon()) {
            endGame(false);
        }
    }

    private void endGame(boolean gameLost) {
        timer.cancel();
        finished = true;
        if(gameLost) {
            // Paints every entry of board.getMines, using the mine image wherever hasMine is true.
            for(Field f : board.getMines()) {
                drawImage(f.hasMine() ? mine : tileE, f.getCoordinate().getX(), f.getCoordinate().getY());
            }
        }
        smileyButton.setGraphic(gameLost ? lost : won);
    }

    private void createBoard(int width, int height) {
        for(int j = 0; j < height; j++) {
            for(int i = 0; i < width; i++) {
                drawImage(tileN, i, j);
            }
        }
    }

    private void handleClick(MouseEvent e, boolean debug) {
        // Maps a pixel to a cell by dividing by cellSize and truncating. Example: x=95 at 40 gives
        // column 2.
        Coordinate c = new Coordinate((int)(e.getX()/cellSize),(int)(e.getY()/cellSize));
        // A click exactly on the right or bottom edge maps to index wWidth or wHeight and is
        // ignored.
        if(c.getX() >= wWidth || c.getY() >= wHeight) { return; }

        // The board is generated with c as the mine-free cell. The same click then also goes
        // through the button checks below.
        if(firstClick) {
            board = new BoardGenerator().generate(wWidth, wHeight, numberOfMines, c);
            schedule();
            doRevealing(board.revealFields(c));
            firstClick = false;
            if(debug) {
                // In debug mode the mines are shown only now, because none exist before
                // generation.
                board.getMines().forEach(f -> drawImage(mine, f.getCoordinate().getX(), f.getCoordinate().getY()));
            }
        }

        // A double click uses multi-reveal whatever the button. JavaFX delivers the first click of
        // the pair with a count of 1, so that click is handled as a single click first.
        if(e.getClickCount() == 2) {
            doRevealing(board.revealMultiClickFields(c));
            return;
        }

        if(e.getButton() == MouseButton.PRIMARY) {
            doRevealing(board.revealFields(c));
            return;
        }
        if(e.getButton() == MouseButton.SECONDARY) {
            // The change in the remaining-mine count shows what flagField did. Example: 10 to 9
            // gives -1, so a flag was placed; a rise means the flag was removed; no change means
            // nothing is drawn.
            int curr = board.getRemainingMines();
            board.flagField(c);
            int diff = board.getRemainingMines()-curr;
            if(diff < 0) {
                drawImage(flag, c.getX(), c.getY());
            } else if(diff > 0) {
                // An unflagged cell goes back to the covered tile, or to the mine image in debug
                // mode.
                drawImage(debug && isMine(c) ? mine : tileN, c.getX(), c.getY());
            }
            Platform.runLater(()-> remainingMines.setText(format(board.getRemainingMines())));
        }
    }

    /**
     * Scans the mine list linearly, comparing coordinates.
     */
    private boolean isMine(Coordinate c) {
        for(Field f : board.getMines()) {
            if(f.getCoordinate().equals(c)) {
                return true;
            }
        }
        return false;
    }

    private HBox createHeader(int numberOfMines) {
        HBox header = new HBox();
        remainingMines.setText(format(numberOfMines));
        remainingMines.setFont(new Font(30));
        smileyButton.setGraphic(neutral);
        clock.setText(format(0));
        clock.setFont(new Font(30));
        header.getChildren().addAll(remainingMines, smileyButton, clock);
        header.setAlignment(Pos.CENTER);
        header.setSpacing(30);
        header.autosize();

        return header;
    }

    /**
     * Pads the number to three digits. Example: 7 gives "007", -1 gives "-01", and 1234 is left as
     * "1234".
     */
    private String format(int number) {
        return String.format("%03d",number);
    }
}
