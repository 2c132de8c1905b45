/*
 * Modal dialog whose padding, fonts and size follow the current screen's scale factor, with styles
 * taken from the game's dialog skin. The constructor takes its parent from the game's current
 * screen, so it must be built while that screen is a CometBaseScreen. Showing the dialog turns on
 * the parent's dim overlay and hiding it turns the overlay off, so the overlay follows the dialog.
 * Static helpers build and show fixed messages with a single OK button.
 */
package com.altarex.comet.screen.dialogs;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.altarex.comet.CometGame;
import com.altarex.comet.screen.CometBaseScreen;
import com.altarex.comet.util.CometConfigDebug;

public class CometDefaultDialog extends Dialog {

    private final CometGame cometGame;
    private final CometBaseScreen parentScreen;

    public CometDefaultDialog(CometGame cometGameParam, String title) {
        super(title, cometGameParam.texManager.dialogSkin);
        this.cometGame = cometGameParam;
        // The cast requires the current screen to extend CometBaseScreen; all sizing in this class
        // reads that screen's screenSizeFactor.
        this.parentScreen = (CometBaseScreen) cometGameParam.getScreen();

        // 60 layout units of top padding, e.g. 135 at factor 2.25.
        this.padTop(60f * this.parentScreen.screenSizeFactor);
        this.getButtonTable().defaults().height(40f * this.parentScreen.screenSizeFactor);

        // Modal, so it takes input from the actors behind it; it cannot be moved or resized, so it
        // stays where show() places it.
        this.setModal(true);
        this.setMovable(false);
        this.setResizable(false);

        if (CometConfigDebug.is_DEBUG_ALL_TABLES()) {
            this.debug();
        }
    }

    @Override
    public CometDefaultDialog text(String mainContentText) {
        // Uses the skin's label style named title-text; the label wraps inside a 400-unit-wide
        // cell and its font is scaled to 0.8 times the factor.
        Label label = new Label(mainContentText, this.cometGame.texManager.dialogSkin, "title-text");
        label.setWrap(true);
        label.setAlignment(Align.center);
        label.setFontScale(0.8f * this.parentScreen.screenSizeFactor);

        this.getContentTable().add(label).width(400f * this.parentScreen.screenSizeFactor).center();

        return this;
    }

    @Override
    public Dialog button(String text) {
        // Each button overload reapplies the padding to every cell, including buttons added
        // earlier.
        super.button(text);
        this.fixButtonsPadding();
        return this;
    }

    @Override
    public Dialog button(Button button) {
        super.button(button);
        this.fixButtonsPadding();
        return this;
    }

    /**
     * Example: at factor 2 the table gets 16 units of padding and each cell 20 on the left and
     * right; expand spreads the buttons across the row.
     */
    private void fixButtonsPadding() {
        this.getButtonTable().pad(8f * this.parentScreen.screenSizeFactor);
        Array<Cell> buttons = this.getButtonTable().getCells();
        for (Cell b : buttons) {
            b.padLeft(this.parentScreen.screenSizeFactor * 10).padRight(this.parentScreen.screenSizeFactor * 10);
            b.expand();
        }
    }

    /**
     * Adds a skin-styled button with the caller's listener; it goes through button(Button), so the
     * padding is applied as well.
     */
    public CometDefaultDialog button(String buttonText, InputListener listener) {
        TextButton button = new TextButton(buttonText, this.cometGame.texManager.dialogSkin);
        button.addListener(listener);
        this.button(button);
        return this;
    }

    /**
     * Fixed preferred size of 440 x 300 layout units, e.g. 990 x 675 at factor 2.25.
     */
    @Override
    public float getPrefWidth() {
        return 440f * this.parentScreen.screenSizeFactor;
    }

    @Override
    public float getPrefHeight() {
        return 300f * this.parentScreen.screenSizeFactor;
    }

    /**
     * The overlay is switched on first, and the dialog is added to the stage after it, so it draws
     * above the overlay. An exception here is printed and the dialog is still shown.
     */
    @Override
    public Dialog show(Stage stage) {
        try {
            if (this.parentScreen != null && this.parentScreen.darkBkg != null) {
                this.parentScreen.darkBkg.setVisible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.show(stage);
    }

    @Override
    public void hide() {
        // The overlay is hidden before the superclass hide runs; an exception here is printed and
        // the hide still goes ahead.
        try {
            this.parentScreen.darkBkg.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.hide();
    }

    @Override
    public void hide(Action action) {
        try {
            this.parentScreen.darkBkg.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.hide(action);
    }

    /**
     * Each helper builds a new dialog for the current screen and shows it on the given stage. The
     * OK button has no listener, so pressing it only closes the dialog.
     */
    public static void showPerfectVictoryNeeded(CometGame cometGameParam, Stage mainStageParam) {
        CometDefaultDialog dialog = new CometDefaultDialog(cometGameParam, "Perfect Victory Needed");
        dialog.text("Before sending, you have to beat your scenario with a perfect score (3 stars).");
        dialog.button("OK");
        dialog.show(mainStageParam);
    }

    public static void showScenarioNotPlayableToPlay(CometGame cometGameParam, Stage mainStageParam) {
        CometDefaultDialog dialog = new CometDefaultDialog(cometGameParam, "Finish Your Scenario!");
        dialog.text("Before playing, you must finish your scenario with the minimum bodies (launch area and the 3 goals).");
        dialog.button("OK");
        dialog.show(mainStageParam);
    }

    public static void showScenarioNotPlayableToSubmit(CometGame cometGameParam, Stage mainStageParam) {
        CometDefaultDialog dialog = new CometDefaultDialog(cometGameParam, "Finish and Play Before!");
        dialog.text("Before sending, you have to finish creating the scenario and beat it!");
        dialog.button("OK");
        dialog.show(mainStageParam);
    }

}
