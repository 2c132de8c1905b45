/*
 * Base for the game's screens. It builds a scene2d stage on a pixel-sized ScreenViewport. In
 * show() it derives a scale factor from the stage size, lets the subclass fill the stage through
 * showInner(), and then adds a hidden dimming image that dialogs switch on. A toast banner is
 * built lazily on the first toast, and two static fields keep the last toast's text and time
 * across screen changes, so a toast shown within 2 s of a switch appears again on the new screen.
 * The constructor also sets or clears the static match-screen instance by screen type.
 */
package com.altarex.comet.screen;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.type.CometScreenType;
import com.altarex.comet.screen.dialogs.CometDefaultDialog;
import com.altarex.comet.util.CometConfigDebug;

public abstract class CometBaseScreen implements Screen {

    /**
     * Scale relative to a 480 x 800 layout. It stays 1 until show() recomputes it, so sizes
     * computed before show() use 1.
     */
    public float screenSizeFactor = 1;

    public final Stage mainStage;

    /**
     * closeShowingDialogIfOpen() hides and clears this dialog; null when no dialog is tracked.
     */
    public CometDefaultDialog currentShowingDialog = null;
    /**
     * Translucent overlay created in show(); dialogs toggle its visibility. It is null until
     * show() has run.
     */
    public Image darkBkg;
    private Table toastContainer;
    private Label toastLabel;

    protected final CometGame cometGame;

    public final CometScreenType screenType;

    public CometBaseScreen(CometGame cometGameParam, CometScreenType screenTypeParam) {
        this.cometGame = cometGameParam;
        this.screenType = screenTypeParam;

        // ScreenViewport maps one world unit to one pixel, so the stage's width and height equal
        // the window size in pixels.
        this.mainStage = new Stage(new ScreenViewport());

        if (CometConfigDebug.is_DEBUG_ALL_TABLES()) {
            this.mainStage.setDebugTableUnderMouse(true);
        } else {
            this.mainStage.setDebugAll(false);
        }

        //turn static instances on/off
        switch (screenTypeParam) {
            // Splash and main menu clear the static match reference, a MATCH screen registers
            // itself, and any other type leaves it as it was.
            case SPLASH:
                CometScreenMatch._INSTANCE = null;
                break;
            case MAIN_MENU:
                CometScreenMatch._INSTANCE = null;
                break;
            case MATCH:
                // The cast requires a MATCH screen to be a CometScreenMatch, or it throws
                // ClassCastException.
                CometScreenMatch._INSTANCE = (CometScreenMatch) this;
                break;
            default:
                break;
        }

    }

    /**
     * Final, so every screen runs the same order: the scale factor is set first because
     * showInner() sizes things with it, then the subclass content is added, then the overlay,
     * which goes last so it sits above that content.
     */
    @Override
    public final void show() {
        // Example: a 1080 x 1920 stage gives min(1920/800, 1080/480) = min(2.4, 2.25) = 2.25;
        // taking the smaller ratio keeps a scaled 480 x 800 layout inside the screen.
        this.screenSizeFactor = Math.min(getScreenHeight() / 800f, getScreenWidth() / 480f);

        this.showInner();

        this.darkBkg = new Image(cometGame.texManager.commonBlackBkg);
        // The overlay is 120% of the screen and is shifted back by 10% on each axis, so it
        // overhangs every edge by a tenth of the screen.
        this.darkBkg.setSize(getScreenWidth() * 1.2f, getScreenHeight() * 1.2f);
        this.darkBkg.setPosition(-getScreenWidth() * 0.1f, -getScreenHeight() * 0.1f);
        // Keeps the image's own RGB tint and sets alpha to 0.85.
        this.darkBkg.setColor(this.darkBkg.getColor().r, this.darkBkg.getColor().g, this.darkBkg.getColor().b, 0.85f);
        this.darkBkg.toFront();
        this.darkBkg.setVisible(false);
        this.mainStage.addActor(this.darkBkg);

        // Repeats the previous screen's toast if it was shown less than 2000 ms ago with non-empty
        // text; the repeat restarts the full 2.6 s run and stamps a new time.
        if (CometBaseScreen.lastShownToastMs + 2000 > System.currentTimeMillis() && CometBaseScreen.lastShownToastText != null && CometBaseScreen.lastShownToastText.length() > 0) {
            this.showToast(CometBaseScreen.lastShownToastText);
        }
    }

    /**
     * Stage height truncated to whole pixels, so the ratios in show() are computed from integers.
     */
    public int getScreenHeight() {
        return (int) this.mainStage.getHeight();
    }

    public int getScreenWidth() {
        return (int) this.mainStage.getWidth();
    }

    /**
     * Called from show() after screenSizeFactor is set and before the overlay is added.
     */
    public abstract void showInner();

    public abstract boolean onBackPressed();

    public abstract void onIapPurchaseUpdated();

    public abstract void onGamesApiSignIn();

    public abstract void onGamesApiSignOut();

    /**
     * Static, so the last toast outlives the screen that showed it; show() reads these fields on
     * the next screen.
     */
    private static long lastShownToastMs;
    private static String lastShownToastText;

    public boolean onMenuKeyPressed() {
        return false;
    }

    /**
     * Fades in for 0.3 s, holds for 2 s, fades out for 0.3 s, then hides: 2.6 s in all. Each call
     * replaces the sequence still running on the same container.
     */
    public void showToast(final String toastText) {
        this.createToastIfNeeded();

        // Set on every call, placing the toast 20 scaled units above the bottom of the stage.
        this.toastContainer.setY(20 * this.screenSizeFactor);
        this.toastLabel.setText(toastText);
        this.toastContainer.setVisible(true);
        // The height follows the wrapped text: the label's preferred height plus 20 scaled units.
        this.toastContainer.setHeight(this.toastLabel.getPrefHeight() + 20 * this.screenSizeFactor);
        // Without this, an earlier sequence's final step could hide the new toast before its own
        // hold ends.
        this.toastContainer.clearActions();
        this.toastContainer.addAction(Actions.sequence(Actions.fadeIn(0.3f), Actions.delay(2.0F), Actions.fadeOut(0.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                CometBaseScreen.this.toastContainer.setVisible(false);
            }
        })));

        // Stamped after the toast starts, so a screen shown within the next 2 s repeats this text.
        CometBaseScreen.lastShownToastMs = System.currentTimeMillis();
        CometBaseScreen.lastShownToastText = toastText;
    }

    public int getBannerHeight() {
        return 0;
    }

    private void createToastIfNeeded() {
        // Built once per screen instance on the first toast. Width, position and font scale come
        // from the stage size and factor at that moment and are not updated later.
        if (this.toastContainer == null) {
            // Example: a 1080-wide stage gives a 972-wide toast centred with 54 on each side; the
            // label gets 94% of that, 913.68.
            float toastWidth = this.mainStage.getWidth() * .9f;

            this.toastContainer = new Table();
            this.toastContainer.setTouchable(Touchable.disabled);

            Sprite containerBkgSprite = new Sprite(cometGame.texManager.commonToastBkg);
            containerBkgSprite.setSize(toastWidth, 50 * this.screenSizeFactor);

            SpriteDrawable containerBkg = new SpriteDrawable(containerBkgSprite);
            this.toastContainer.setBackground(containerBkg);
            this.toastContainer.setSize(toastWidth, 50 * this.screenSizeFactor);
            this.toastContainer.setPosition((this.mainStage.getWidth() - toastWidth) / 2, 20f * this.screenSizeFactor);
            this.mainStage.addActor(this.toastContainer);
            // A high z-index keeps the toast above actors that were added to the stage before it.
            this.toastContainer.setZIndex(98);

            Label.LabelStyle labelStyle = new Label.LabelStyle();
            labelStyle.font = cometGame.texManager.fontBebasWhiteBig;
            labelStyle.fontColor = Color.WHITE;

            float labelWidth = toastWidth * .94f;
            this.toastLabel = new Label("", labelStyle);
            this.toastLabel.setTouchable(Touchable.disabled);
            this.toastLabel.setAlignment(Align.center);
            this.toastLabel.setFontScale(this.screenSizeFactor * 0.65f);
            this.toastLabel.setWrap(true);
            this.toastLabel.setWidth(labelWidth);

            this.toastContainer.add(this.toastLabel).width(labelWidth).fill().expand();
        }
    }

    /**
     * Returns true only when a tracked dialog was visible and has now been closed. The overlay is
     * hidden and the reference cleared, so a second call returns false.
     */
    public boolean closeShowingDialogIfOpen() {
        boolean dialogClosed = false;
        if (this.currentShowingDialog != null && this.currentShowingDialog.isVisible()) {
            this.currentShowingDialog.hide();
            this.currentShowingDialog.setVisible(false);
            this.currentShowingDialog.remove();
            this.currentShowingDialog = null;
            this.darkBkg.setVisible(false);
            dialogClosed = true;
        }
        return dialogClosed;
    }
}
