/*
 * Builds one row in a scenario list for a single scenario, with a left info cell and a square play
 * icon, all scaled by the menu's screenSizeFactor. What the row shows depends on the slot type:
 * official scenarios get only the icon, and downloaded ones get a play count and success rate. The
 * player's own scenarios get a title plus edit, delete and submit buttons, unless the raw
 * definition marks them submitted. Every press goes to the scenario button callback with this
 * row's info and a button type. The info cell is added before the icon, so a click listener on the
 * whole row, when present, keeps the icon from getting its own listener.
 */
package com.altarex.comet.screen.mainmenu.scenario;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.entity.CometScenarioEditSlotInfo;
import com.altarex.comet.model.entity.rawdef.CometScenarioRawDef;
import com.altarex.comet.model.type.CometMenuScenarioButtonType;
import com.altarex.comet.model.type.CometScenarioEditSlotInfoType;
import com.altarex.comet.screen.CometScreenMainMenu;
import com.altarex.comet.util.CometConfigDebug;

public class CometMenuScenarioToastCustom extends Table {

    /**
     * Same base dimensions as the category slot, but here the scaled width is not capped to the
     * screen.
     */
    public static final float WIDTH = 430;
    private static final float HEIGHT = 120;
    private static final float PLAY_ICON_WIDTH = 85;

    private final CometGame cometGame;
    private final CometScreenMainMenu mainMenu;
    private final CometScenarioEditSlotInfo scenarioInfo;
    private final CometMenuScenarioButtonCallback buttonCallback;

    public CometMenuScenarioToastCustom(CometGame cometGame, CometScreenMainMenu mainMenu, CometScenarioEditSlotInfo scenarioInfo, CometMenuScenarioButtonCallback buttonCallback) {

        this.cometGame = cometGame;
        this.mainMenu = mainMenu;
        this.scenarioInfo = scenarioInfo;
        this.buttonCallback = buttonCallback;

        if (CometConfigDebug.is_DEBUG_ALL_TABLES()) {
            debug();
        }

        // Width and height are simply the base size times screenSizeFactor; for example, a factor
        // of 1.5 gives 645 x 180.
        setSize(mainMenu.screenSizeFactor * WIDTH, mainMenu.screenSizeFactor * HEIGHT);

        // Every slot type uses the easy-category art, because there is no difficulty switch here.
        TextureAtlas.AtlasRegion categLevelTexture = cometGame.texManager.mainMenuCategEasy;

        Sprite bkgSprite = new Sprite(categLevelTexture);
        bkgSprite.setSize(mainMenu.screenSizeFactor * WIDTH, mainMenu.screenSizeFactor * HEIGHT);
        setBackground(new SpriteDrawable(bkgSprite));

        // Column 0 stretches and column 1 has the fixed icon width. For OFFICIAL_NOT_EDITABLE only
        // the icon is added, so it sits in column 0 and takes that column's defaults.
        row().expandY();
        columnDefaults(0).expandX();
        columnDefaults(1).width(PLAY_ICON_WIDTH * mainMenu.screenSizeFactor).padRight(20 * mainMenu.screenSizeFactor);

        left();

        CometScenarioEditSlotInfoType slotType = scenarioInfo.getSlotType();
        // In each case the info is added before the icon, which matters because addRightPlayIcon
        // checks whether the row already has a listener.
        switch (slotType) {
            case OFFICIAL_NOT_EDITABLE:
                addRightPlayIcon(false);
                break;

            case MY_SCENARIO_EDITABLE:
                addLeftInfoMyScenario();
                addRightPlayIcon(true);
                break;

            case DOWNLOADED_SCENARIO_NOT_PLAYED:
            case DOWNLOADED_SCENARIO_PLAYED:
                addLeftInfoDownloadedScenario();
                addRightPlayIcon(false);
                break;
        }

    }

    /**
     * Only MY_SCENARIO_EDITABLE passes true, so only the player's own scenarios are checked for
     * playability and greyed out when they fail.
     */
    private void addRightPlayIcon(final boolean checkIfPlayable) {

        Image playImage = new Image(cometGame.texManager.mainMenuBtnCategPlay);
        if (checkIfPlayable) {
            boolean isPlayable = cometGame.interMatchManager.isScenarioPlayable(scenarioInfo.getScenarioId());
            // The grey tint is visual only: a click listener may still be attached below, and the
            // callback decides what a press on an unplayable scenario does.
            if (!isPlayable) {
                playImage.setColor(0.6f, 0.6f, 0.6f, 1f);
            }
        }

        playImage.setSize(PLAY_ICON_WIDTH * mainMenu.screenSizeFactor, PLAY_ICON_WIDTH * mainMenu.screenSizeFactor);

        // The table layout sizes the icon from the cell's prefSize; the image's own setSize would
        // be overridden when the table lays out.
        add(playImage).prefSize(PLAY_ICON_WIDTH * mainMenu.screenSizeFactor, PLAY_ICON_WIDTH * mainMenu.screenSizeFactor);

        // A row that plays on a click anywhere already takes the icon's clicks.
        if (getListeners().size == 0) playImage.addListener(new ClickListener() {
            // Reports the same LEFT_BUTTON_PLAY as the row listeners, so the callback sees one
            // press type whichever part was clicked.
            public void clicked(InputEvent event, float x, float y) {
                buttonCallback.handleButtonPress(scenarioInfo, CometMenuScenarioButtonType.LEFT_BUTTON_PLAY);
            }
        });

    }

    /**
     * Builds a nested table placed in column 0. Submitted scenarios get a read-only name with a
     * whole-row play listener, and editable ones get a clickable title with three action buttons.
     */
    private void addLeftInfoMyScenario() {

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = cometGame.texManager.fontBebasWhiteBig;
        labelStyle.fontColor = Color.WHITE;

        final Table tableScenarioInfo = new Table();

        // The raw definition is looked up by scenario id only to read its isSubmittedLocked flag.
        CometScenarioRawDef scenarioRawData = cometGame.interMatchManager.getScenarioRawDef(scenarioInfo.getScenarioId());
        if (scenarioRawData.isSubmittedLocked) {

            Label labelScenarioName = new Label(scenarioInfo.getScenarioName(), labelStyle);
            labelScenarioName.setFontScale(0.80f * mainMenu.screenSizeFactor);

            // Submitted scenarios have no edit buttons; the whole slot reacts to a click
            setTouchable(Touchable.enabled);
            // Added before addRightPlayIcon runs, so the play icon gets no listener of its own and
            // this row listener handles clicks on it.
            addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    handleButtonPress(CometMenuScenarioButtonType.LEFT_BUTTON_PLAY);
                }
            });

            labelScenarioName.setAlignment(Align.center);
            tableScenarioInfo.add(labelScenarioName).fill().expand();


        } else {

            // Playability is checked here to dim the submit button, and checked again in
            // addRightPlayIcon to dim the play icon.
            boolean isPlayable = cometGame.interMatchManager.isScenarioPlayable(scenarioInfo.getScenarioId());

            Label scenarioTitleLabel = new Label(scenarioInfo.getScenarioName(), labelStyle);
            scenarioTitleLabel.setFontScale(0.80f * mainMenu.screenSizeFactor);
            scenarioTitleLabel.setAlignment(Align.center);
            // Only the title plays on click in this branch; the row itself has no listener, so the
            // buttons below can report their own types.
            scenarioTitleLabel.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    handleButtonPress(CometMenuScenarioButtonType.LEFT_BUTTON_PLAY);
                }
            });

            // Spans three columns so the title sits above the edit, delete and submit buttons laid
            // out in the next row.
            tableScenarioInfo.add(scenarioTitleLabel).expand().fill().colspan(3);
            tableScenarioInfo.row();

            ImageButton editButton = createSmallBtnIcon(cometGame.texManager.mainMenuBtnEdit, CometMenuScenarioButtonType.RIGHT_BUTTON_EDIT, false);
            ImageButton deleteButton = createSmallBtnIcon(cometGame.texManager.mainMenuBtnDelete, CometMenuScenarioButtonType.RIGHT_BUTTON_DELETE, false);
            // Submit is dimmed when the scenario is not playable, but createSmallBtnIcon still
            // attaches its listener, so the press still reaches the callback.
            ImageButton sendButton = createSmallBtnIcon(cometGame.texManager.mainMenuBtnSend, CometMenuScenarioButtonType.RIGHT_BUTTON_SUBMIT, !isPlayable);

            // Each button expands horizontally, which spreads the three evenly, with outer padding
            // only on the first and the last.
            tableScenarioInfo.add(editButton).padBottom(12 * mainMenu.screenSizeFactor).padLeft(10 * mainMenu.screenSizeFactor).expandX();
            tableScenarioInfo.add(deleteButton).padBottom(12 * mainMenu.screenSizeFactor).expandX();
            tableScenarioInfo.add(sendButton).padBottom(12 * mainMenu.screenSizeFactor).padRight(10 * mainMenu.screenSizeFactor).expandX();

        }

        add(tableScenarioInfo).fill().expand();

    }

    /**
     * Builds a small icon button at a base size of 33 x 43.8 that reports buttonType through
     * handleButtonPress. isDisabled only darkens the sprite to 0.4 grey and leaves the listener in
     * place.
     */
    private ImageButton createSmallBtnIcon(TextureAtlas.AtlasRegion btnTex, final CometMenuScenarioButtonType buttonType, boolean isDisabled) {

        Sprite btnSprite = new Sprite(btnTex);
        btnSprite.setSize(mainMenu.screenSizeFactor * 33, mainMenu.screenSizeFactor * 43.8f);
        if (isDisabled) {
            btnSprite.setColor(0.4f, 0.4f, 0.4f, 1f);
        }

        ImageButton btnImage = new ImageButton(new SpriteDrawable(btnSprite));
        btnImage.setSize(mainMenu.screenSizeFactor * 33, mainMenu.screenSizeFactor * 43.8f);

        btnImage.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                handleButtonPress(buttonType);
            }
        });

        return btnImage;

    }

    /**
     * Forwards a press with this row's own scenario info; every listener in the row except the
     * play icon's reaches the callback through here.
     */
    public void handleButtonPress(CometMenuScenarioButtonType buttonType) {
        buttonCallback.handleButtonPress(scenarioInfo, buttonType);
    }

    private void addLeftInfoDownloadedScenario() {

        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = cometGame.texManager.fontBebasWhiteBig;
        buttonStyle.up = new SpriteDrawable(new Sprite(cometGame.texManager.commonTempButtonBkg));

        // The rate comes in tenths of a percent. For example, 87 splits into 8 and 7 and prints
        // 8.7%, while 456 gives 45 and prints 45% because values of 10% or more drop the decimal
        // digit; 1000 prints 100%.
        int successThousandth = scenarioInfo.getSuccessRateThousandth();
        int successInteger = successThousandth / 10;
        int successDecimal = successThousandth % 10;
        String successString = (successInteger >= 10 ? successInteger : successInteger + "." + successDecimal) + "%";

        final Table tableScenarioInfo = new Table();


        Label.LabelStyle labelStyleBig = new Label.LabelStyle();
        labelStyleBig.font = cometGame.texManager.fontBebasWhiteBig;
        labelStyleBig.fontColor = Color.WHITE;
        Label downloadedScenarioName = new Label(scenarioInfo.getScenarioName(), labelStyleBig);
        downloadedScenarioName.setFontScale(0.80f * mainMenu.screenSizeFactor);

        Label.LabelStyle labelStyleSmall = new Label.LabelStyle();
        labelStyleSmall.font = cometGame.texManager.fontBebasWhiteSmall;
        labelStyleSmall.fontColor = Color.WHITE;
        // The count is followed by a plus sign, so a count of 120 reads 120+ times played.
        Label downloadedNumberTimesPlayed = new Label(scenarioInfo.getNumberOfTimesPlayed() + "+ times played", labelStyleSmall);
        downloadedNumberTimesPlayed.setFontScale(0.99f * mainMenu.screenSizeFactor);
        Label downloadedSuccessRate = new Label(successString + " success rate", labelStyleSmall);
        downloadedSuccessRate.setFontScale(0.99f * mainMenu.screenSizeFactor);

        // The name spans the three columns of the next row, where the play count takes two columns
        // and the success rate takes the third.
        tableScenarioInfo.add(downloadedScenarioName).colspan(3).padBottom(8 * mainMenu.screenSizeFactor);
        tableScenarioInfo.row();
        tableScenarioInfo.add(downloadedNumberTimesPlayed).colspan(2);
        tableScenarioInfo.add(downloadedSuccessRate);

        add(tableScenarioInfo).fill().expand();

        // The whole row plays on click, and because this listener exists before addRightPlayIcon
        // runs, the icon adds no listener of its own.
        setTouchable(Touchable.enabled);
        addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                handleButtonPress(CometMenuScenarioButtonType.LEFT_BUTTON_PLAY);
            }
        });

    }

}
