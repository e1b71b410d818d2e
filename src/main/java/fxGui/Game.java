/*
 * Runs the JavaFX window: a menu bar above a StackPane that holds one Minesweeper view at a time.
 * Every setting change (level, custom level, scale, Show Mines), the New Game item and the F2 key
 * call rebuildGame. That method swaps in a fresh view built from the shared fields selectedLevel,
 * cellSize and debug. The start method must assign primaryStage and minesweeper before the first
 * rebuildGame, because rebuildGame uses both.
 */
package fxGui;

import de.uniwue.jpp.mineswueper.Level;

import java.util.Optional;

import javafx.application.Application;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

public class Game extends Application {
    /**
     * Holds the current game view; rebuildGame replaces its only child.
     */
    private StackPane minesweeper;
    /**
     * This is the level used by the next rebuild. It starts at beginner, which matches the toggle
     * selected in start.
     */
    private Level selectedLevel = Level.getBeginner();
    /**
     * This is the level toggle to restore when the custom dialog yields nothing. It is kept up to
     * date by the selection listener.
     */
    private Toggle lastSelected;
    /**
     * When true, new views show the mine positions once the board exists.
     */
    private boolean debug = false;
    private Stage primaryStage;
    /**
     * Pixel size of one cell: 40 at 100%, and the scale listener recomputes it.
     */
    private int cellSize = 40;

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(Stage stage) throws Exception {
       primaryStage = stage;

        Menu game = new Menu("Game");

        MenuItem newGame = new MenuItem("New Game (F2)");
        // The handler reads the minesweeper field when it fires, so it sees the pane assigned
        // later in start.
        newGame.setOnAction(event -> rebuildGame(minesweeper));

        ToggleGroup level = new ToggleGroup();
        // Saves the previous selection on every change. Example: with Beginner selected, clicking
        // Custom moves the selection to Custom and sets lastSelected to Beginner, so cancelling
        // the dialog can reselect Beginner.
        level.selectedToggleProperty().addListener((obs, old, n) -> {
            if(old != null) {
                lastSelected = old;
            }
        });

        RadioMenuItem beginner = new RadioMenuItem("Beginner");
        beginner.setToggleGroup(level);
        beginner.setOnAction(event -> {
            selectedLevel = Level.getBeginner();
            rebuildGame(minesweeper);
        });
        RadioMenuItem intermediate = new RadioMenuItem("Intermediate");
        intermediate.setToggleGroup(level);
        intermediate.setOnAction(event -> {
            selectedLevel = Level.getIntermediate();
            rebuildGame(minesweeper);
        });
        RadioMenuItem expert = new RadioMenuItem("Expert");
        expert.setToggleGroup(level);
        expert.setOnAction(event -> {
            selectedLevel = Level.getExpert();
            rebuildGame(minesweeper);
        });
        RadioMenuItem custom = new RadioMenuItem("Custom");
        custom.setToggleGroup(level);
        custom.setOnAction(event -> {
            // This call blocks until the dialog closes.
            Optional<Level> customLevel = customLevel();
            if(!customLevel.isPresent()) {
                // An empty result means the dialog was cancelled or the input was invalid. The
                // previous level item is reselected and the running game stays as it is.
                lastSelected.setSelected(true);
                return;
            }

            selectedLevel = customLevel.get();
            // The Custom item now matches the game, so a later cancelled dialog keeps it selected.
            lastSelected = custom;
            rebuildGame(minesweeper);
        });

        // The old value is null here, so lastSelected stays unset until the user changes the
        // level.
        level.selectToggle(beginner);
        game.getItems().addAll(newGame, new SeparatorMenuItem(), beginner, intermediate, expert, custom);

        Menu view = new Menu("View");

        RadioMenuItem showMines = new RadioMenuItem("Show Mines");
        showMines.setOnAction(event -> {
            // The debug flag takes the item's selected state after the click, and the board is
            // rebuilt so the new view uses it.
            debug = showMines.isSelected();
            rebuildGame(minesweeper);
        });


        // Scale factor that the listener turns into cellSize. Example: 1.5 gives (int)(1.5*40) =
        // 60, and 0.75 gives 30.
        DoubleProperty scale = new SimpleDoubleProperty(1);
        scale.addListener(observable -> {
            cellSize = (int)(scale.get()*40);
            rebuildGame(minesweeper);
        });

        ToggleGroup scaleGroup = new ToggleGroup();
        RadioMenuItem s50 = new RadioMenuItem("50%");
        s50.setToggleGroup(scaleGroup);
        s50.setOnAction(event -> scale.setValue(0.5));
        RadioMenuItem s75 = new RadioMenuItem("75%");
        s75.setToggleGroup(scaleGroup);
        s75.setOnAction(event -> scale.setValue(0.75));
        RadioMenuItem s100 = new RadioMenuItem("100%");
        s100.setToggleGroup(scaleGroup);
        s100.setOnAction(event -> scale.setValue(1));
        RadioMenuItem s150 = new RadioMenuItem("150%");
        s150.setToggleGroup(scaleGroup);
        s150.setOnAction(event -> scale.setValue(1.5));
        RadioMenuItem s200 = new RadioMenuItem("200%");
        s200.setToggleGroup(scaleGroup);
        s200.setOnAction(event -> scale.setValue(2));

        // This only marks 100% to match the initial scale of 1; no rebuild happens here.
        s100.setSelected(true);
        view.getItems().addAll(s50,s75,s100,s150,s200,new SeparatorMenuItem(),showMines);

        MenuBar menuBar = new MenuBar(game,view);

        stage.setTitle("Minesweeper");

        minesweeper = new StackPane();
        BorderPane root = new BorderPane(minesweeper);
        root.setTop(menuBar);
        BorderPane.setMargin(minesweeper,new Insets(10));

        Scene scene = new Scene(root);
        // F2 does the same as the New Game menu item.
        scene.setOnKeyPressed(keyEvent -> {
            if(keyEvent.getCode().equals(KeyCode.F2)) {
               rebuildGame(minesweeper);
            }
        });
        stage.setScene(scene);
        // Builds the first board once the scene and the pane exist.
        rebuildGame(minesweeper);

        stage.setResizable(false);
        stage.show();
    }

    /**
     * Shows a modal dialog asking for width, height and mine count. It returns an empty Optional
     * on cancel, on any non-integer field, or when the mine count is not below the number of
     * cells. Example: 9x9 with 81 mines gives 81 > 81, which is false, so the result is empty; 80
     * mines is accepted.
     */
    private Optional<Level> customLevel() {
        Dialog<Level> dialog = new Dialog<>();
        dialog.setTitle("Custom Level");
        dialog.setHeaderText("Select properties for custom level");

        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 150, 10, 10));

        TextField width = new TextField();
        width.setPromptText("width");
        TextField height = new TextField();
        height.setPromptText("height");
        TextField mineCount = new TextField();
        mineCount.setPromptText("mine count");

        grid.add(new Label("Width:"), 0, 0);
        grid.add(width, 1, 0);
        grid.add(new Label("Height:"), 0, 1);
        grid.add(height, 1, 1);
        grid.add(new Label("Mine count:"), 0, 2);
        grid.add(mineCount, 1, 2);

        dialog.getDialogPane().setContent(grid);

        dialog.setResultConverter(dialogButton -> {
            if(dialogButton.getButtonData().isCancelButton()) {
                // A null result makes showAndWait return an empty Optional.
                return null;
            }
            try {
                Level level = new Level(Integer.parseInt(width.getText()), Integer.parseInt(height.getText()), Integer.parseInt(mineCount.getText()));
                return level.getHeight()*level.getWidth() > level.getMineCount() ? level : null;
            } catch(NumberFormatException e) {
                return null;
            }
        });

        return dialog.showAndWait();
    }

    private void rebuildGame(StackPane root) {
        // Removing the old view takes it out of the scene, and its scene listener then cancels its
        // clock.
        root.getChildren().clear();
        root.getChildren().add(new Minesweeper(selectedLevel, cellSize, debug));
        // The window is hidden and shown again after the board is swapped.
        primaryStage.hide();
        primaryStage.show();
    }
}
