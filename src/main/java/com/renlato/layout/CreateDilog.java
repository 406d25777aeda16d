/*
 * A CreateDilog builds a BorderPane root in its own scene, with a WindowButtons bar on top that
 * holds the title label and, unless suppressed, a close button. Pressing the bar records the
 * pointer offset and dragging moves the window by it. putWinTitle, putCenter and putFoot fill the
 * bar, the center and the bottom from a RenlatoDilog's layout methods. A caller normally puts
 * content and then calls showAndWait, which blocks until the close button or the content hides the
 * stage.
 */
package com.renlato.layout;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.log4j.Logger;

/**
 * Undecorated, fixed-size dialog owned by the given stage. It has its own title bar that can be
 * dragged and can show a close button, and RenlatoDilog objects fill the center and foot.
 */
public class CreateDilog extends Stage {
    private Logger logger = Logger.getLogger(this.getClass());
    private Stage stage;

    /**
     * Always this dialog itself; getInstance returns it.
     */
    private CreateDilog instance;
    private BorderPane borderPane_root;
    private WindowButtons toolBar;
    private boolean isHiddenCloseBtn = false;
    /**
     * Static, so all dialogs share one offset pair; a press always resets it before the drag that
     * uses it.
     */
    private static double xOffset = 0;
    private static double yOffset = 0;

    public CreateDilog(Stage showStage) {
	initStyle(StageStyle.UNDECORATED);
	setResizable(false);
	initOwner(showStage);
	stage = showStage;
	this.instance = this;
	init();
    }
    public CreateDilog(Stage showStage,boolean isHiddenCloseBtn) {
		initStyle(StageStyle.UNDECORATED);
		setResizable(false);
		initOwner(showStage);
		stage = showStage;
		this.instance = this;
		// Set before init(), because the WindowButtons constructor reads this flag to decide
		// whether to add the close button.
		this.isHiddenCloseBtn=isHiddenCloseBtn;
		init();
	    }

    public CreateDilog getInstance() {
	return instance;
    }

    private void init() {
	borderPane_root = new BorderPane();
	setScene(new Scene(borderPane_root));
	borderPane_root.setStyle(
		"-fx-background-color: white;-fx-background-radius: 10;-fx-border-color: #cddaea;-fx-border-radius: 5;");
	toolBar = new WindowButtons();
	toolBar.setStyle("-fx-background-color: #6699cc;");
	borderPane_root.setTop(toolBar);
	// drag the undecorated window by its title bar
	toolBar.setOnMousePressed(new EventHandler<MouseEvent>() {
	    @Override
	    public void handle(MouseEvent event) {
		// Example: with the window at x=100 and a press at screen x=130, xOffset is -30. Dragging
		// to 200 then sets x to 170, keeping the pointer 30 px inside the bar.
		xOffset = getX() - event.getScreenX();
		yOffset = getY() - event.getScreenY();
	    }
	});
	toolBar.setOnMouseDragged(new EventHandler<MouseEvent>() {
	    @Override
	    public void handle(MouseEvent event) {
		setX(event.getScreenX() + xOffset);
		setY(event.getScreenY() + yOffset);
	    }
	});

    }

    /**
     * Call once per dialog: each call adds the same label to the bar again, and JavaFX rejects a
     * node added twice to one parent.
     */
    public void putWinTitle(String title) {
	toolBar.setWinTitle(title);
    }

    // CENTER
    public void putCenter(RenlatoDilog centerGrid) {
	// layoutCenter() is called on every put, so a later call replaces the center with a freshly
	// built node.
	borderPane_root.setCenter(centerGrid.layoutCenter());
    }
    // FOOT
    public void putFoot(RenlatoDilog gridPaneButton) {
	borderPane_root.setBottom(gridPaneButton.layoutFoot());
    }
    class WindowButtons extends AnchorPane {
	private Label title;

	public WindowButtons() {
	    setPrefSize(400, 50);
	    Button closeBtn = new Button("X");
	    closeBtn.setStyle("-fx-background-color: transparent");
	    closeBtn.setOnAction(new EventHandler<ActionEvent>() {
		@Override
		public void handle(ActionEvent event) {
		    // Resolves to the enclosing CreateDilog's hide(), which closes the dialog and lets
		    // showAndWait return.
		    hide();
		}
	    });
	    closeBtn.setOnMouseEntered(new EventHandler<Event>() {
		@Override
		public void handle(Event event) {
		    closeBtn.setStyle("-fx-background-color: #d4d0c8");
		}
	    });
	    closeBtn.setOnMouseExited(new EventHandler<Event>() {
		@Override
		public void handle(Event event) {
		    closeBtn.setStyle("-fx-background-color: transparent");
		}
	    });

	    // With the button hidden, the dialog can only close when code calls hide(), as
	    // AutoStartH4LJDilog does with its instance.
	    if (! isHiddenCloseBtn) {
	    	HBox panel = new HBox();
			panel.getChildren().addAll(closeBtn);
			getChildren().add(panel);
			AnchorPane.setTopAnchor(panel, 0.0);
			AnchorPane.setRightAnchor(panel, 0.0);
		}

	    title = new Label("");
	    title.setFont(Font.font("黑体", FontWeight.BOLD, 14));
	    title.setTextFill(Color.WHITE);
	    title.setPrefWidth(400);
	    title.setWrapText(true);
	}

	public void setWinTitle(String windowtitle) {
	    title.setText(windowtitle);
	    // Index 0 keeps the 400-wide label behind the close button, which it would otherwise cover.
	    getChildren().add(0, title);
	    AnchorPane.setTopAnchor(title, 10.0);
	    AnchorPane.setLeftAnchor(title, 20.0);

	}
    }
}
