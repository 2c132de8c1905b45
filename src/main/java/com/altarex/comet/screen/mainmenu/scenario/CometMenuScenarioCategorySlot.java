/*
 * Builds one tappable category row for the main menu's scenario list. The row has a background
 * chosen by the category's difficulty, an info cell on the left and a square play icon on the
 * right. Sizes are base values multiplied by the menu's screenSizeFactor, with the width capped at
 * 90% of the screen. The info cell depends on the slot type, and locked official categories also
 * show how far the player is toward unlocking them, computed from their prerequisite categories. A
 * locked slot is tinted dark on both its background and its icon, and any click on the row goes to
 * the category callback with the slot info.
 */
package com.altarex.comet.screen.mainmenu.scenario;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.entity.CometScenarioCategorySlotInfo;
import com.altarex.comet.model.entity.rawdef.CometScenarioCategoryRawDef;
import com.altarex.comet.model.type.CometScenarioCategoryDifficultyType;
import com.altarex.comet.screen.CometScreenMainMenu;
import com.altarex.comet.util.CometConfigDebug;

public class CometMenuScenarioCategorySlot extends Table {

    /**
     * Base width before scaling by screenSizeFactor; the constructor may shrink the scaled value
     * so it fits the screen.
     */
    public static final float WIDTH = 430;
    /**
     * Base height, scaled by screenSizeFactor but never clamped, so a capped width changes the
     * slot's aspect ratio.
     */
    private static final float HEIGHT = 120;

    /**
     * Serves as both the width and the height of the play icon, and as the fixed width of the
     * table's second column.
     */
    private static final float PLAY_ICON_WIDTH = 85;

    private final CometGame cometGame;
    private final CometScreenMainMenu mainMenu;
    private final CometScenarioCategorySlotInfo categorySlotInfo;
    private final CometScenarioCategoryButtonCallback buttonCallback;

    /**
     * Everything is built here from the info as it stands at construction: textures and data
     * managers come from the game, and screenSizeFactor and screen width come from the main menu.
     */
    public CometMenuScenarioCategorySlot(CometGame cometGame, CometScreenMainMenu cometScreenMainMenu, CometScenarioCategorySlotInfo categorySlotInfoParam, CometScenarioCategoryButtonCallback buttonCallbackParam) {

        this.cometGame = cometGame;
        this.mainMenu = cometScreenMainMenu;
        this.categorySlotInfo = categorySlotInfoParam;
        this.buttonCallback = buttonCallbackParam;

        if (CometConfigDebug.is_DEBUG_ALL_TABLES()) {
            debug();
        }

        // Example: with screenSizeFactor 2 the desired size is 860 x 240; on an 800-wide screen
        // the width drops to 720 while the height stays 240.
        float desiredWidth = WIDTH * mainMenu.screenSizeFactor;
        float desiredHeight = HEIGHT * mainMenu.screenSizeFactor;
        if (desiredWidth > cometScreenMainMenu.getScreenWidth() * 0.90f) {
            desiredWidth = 0.90f * cometScreenMainMenu.getScreenWidth();
        }

        setSize(desiredWidth, desiredHeight);

        // Easy art is the starting value and OTHERS shares it; the switch replaces it only for
        // MEDIUM and HARD. The difficulty must be non-null, because switching on a null enum
        // throws NullPointerException.
        TextureAtlas.AtlasRegion categLevelTexture = cometGame.texManager.mainMenuCategEasy;
        CometScenarioCategoryDifficultyType difficultyType = categorySlotInfo.getCategoryDifficulty();
        switch (difficultyType) {
            case OTHERS:
            case EASY:
                categLevelTexture = cometGame.texManager.mainMenuCategEasy;
                break;
            case MEDIUM:
                categLevelTexture = cometGame.texManager.mainMenuCategMedium;
                break;
            case HARD:
                categLevelTexture = cometGame.texManager.mainMenuCategHard;
                break;
        }

        // The sprite is sized to the same scaled dimensions as the table, so the background fills
        // the whole slot.
        Sprite bkgSprite = new Sprite(categLevelTexture);
        bkgSprite.setSize(desiredWidth, desiredHeight);
        // Locked slots get the same dark tint that addRightPlayIcon gives the play icon.
        if (categorySlotInfo.isLocked()) {
            bkgSprite.setColor(0.35f, 0.45f, 0.45f, 1f);
        }
        setBackground(new SpriteDrawable(bkgSprite));

        // Column defaults apply by index, so the info cell must be added before the icon. Column 0
        // then stretches across the free width, and column 1 is fixed to the scaled icon width
        // plus right padding.
        row().expandY();
        columnDefaults(0).expandX();
        columnDefaults(1).width(PLAY_ICON_WIDTH * mainMenu.screenSizeFactor).padRight(20 * mainMenu.screenSizeFactor);

        left();
        addCategInfo();
        addRightPlayIcon();


        // The click reaches the callback whether or not the slot is locked, so the callback is
        // where a locked category has to be handled.
        setTouchable(Touchable.enabled);
        addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                buttonCallback.handleButtonPress(categorySlotInfo);
            }
        });

    }

    /**
     * Adds the left cell for the slot type: official categories get a name plus optional unlock
     * progress, and the other two types get a fixed centred title.
     */
    private void addCategInfo() {

        switch (categorySlotInfo.getCategorySlotType()) {
            case OFFICIAL_CATEGORY:
                addOfficialCategoryInfo();
                break;
            case MY_SCENARIOS:
                addMyScenariosInfo();
                break;
            case DOWNLOADED_SCENARIOS:
                addDownloadedScenariosInfo();
                break;
        }

    }

    /**
     * Adds the right-hand cell; the table layout sizes the icon from the cell's prefSize, not from
     * the image's own setSize.
     */
    private void addRightPlayIcon() {

        Image playImage = new Image(cometGame.texManager.mainMenuBtnCategPlay);

        playImage.setSize(PLAY_ICON_WIDTH * mainMenu.screenSizeFactor, PLAY_ICON_WIDTH * mainMenu.screenSizeFactor);
        if (categorySlotInfo.isLocked()) {
            playImage.setColor(0.35f, 0.45f, 0.45f, 1f);
        }

        add(playImage).prefSize(PLAY_ICON_WIDTH * mainMenu.screenSizeFactor, PLAY_ICON_WIDTH * mainMenu.screenSizeFactor);

    }

    /**
     * The title is scaled to 0.90, which is smaller than the 1.0 used for official category names.
     */
    private void addMyScenariosInfo() {

        Label.LabelStyle labelTitleStyle = new Label.LabelStyle();
        labelTitleStyle.font = cometGame.texManager.fontBebasWhiteBig;
        labelTitleStyle.fontColor = Color.WHITE;
        Label createScenarioTitleText = new Label("My Scenarios", labelTitleStyle);
        createScenarioTitleText.setFontScale(0.90f * mainMenu.screenSizeFactor);
        createScenarioTitleText.setAlignment(Align.center);
        add(createScenarioTitleText).fill();

    }

    private void addDownloadedScenariosInfo() {

        Label.LabelStyle labelTitleStyle = new Label.LabelStyle();
        labelTitleStyle.font = cometGame.texManager.fontBebasWhiteBig;
        labelTitleStyle.fontColor = Color.WHITE;
        Label createScenarioTitleText = new Label("Downloaded Scenarios", labelTitleStyle);
        createScenarioTitleText.setFontScale(0.90f * mainMenu.screenSizeFactor);
        createScenarioTitleText.setAlignment(Align.center);
        add(createScenarioTitleText).fill();

    }

    /**
     * Builds a nested table in column 0 so that the name and the unlock percentage can stack as
     * two rows inside one cell.
     */
    private void addOfficialCategoryInfo() {

        Label.LabelStyle labelTitleStyle = new Label.LabelStyle();
        labelTitleStyle.font = cometGame.texManager.fontBebasWhiteBig;
        labelTitleStyle.fontColor = Color.WHITE;

        final Table scenarioNameAndPercent = new Table();
        add(scenarioNameAndPercent).fill().expand();

        Label createScenarioTitleText = new Label(categorySlotInfo.getCategoryName(), labelTitleStyle);
        createScenarioTitleText.setFontScale(1f * mainMenu.screenSizeFactor);
        createScenarioTitleText.setAlignment(Align.center);
        scenarioNameAndPercent.add(createScenarioTitleText).fillX().expandX().row();

        // Progress is shown only for locked categories; unlocked ones show just the name.
        if (categorySlotInfo.isLocked()) {

            // Reads the category's prerequisites. The goal category is always looked up, while the
            // challenge category is looked up only when its id is positive and otherwise stays
            // null.
            CometScenarioCategoryRawDef refCategoryDef = cometGame.databaseManager.getCategoryById(categorySlotInfo.getCategoryId());
            CometScenarioCategoryRawDef normalGoalPreReqCategDef = cometGame.databaseManager.getCategoryById(refCategoryDef.neededGoalCategId);
            CometScenarioCategoryRawDef challengePreReqCategDef = null;
            if (refCategoryDef.neededChallengeCategId > 0) {
                challengePreReqCategDef = cometGame.databaseManager.getCategoryById(refCategoryDef.neededChallengeCategId);
            }

            int normalGoalPercentComplete = cometGame.interMatchManager.calculateGoalPercentComplete(normalGoalPreReqCategDef, false);
            int challengeGoalPercentComplete = cometGame.interMatchManager.calculateGoalPercentComplete(challengePreReqCategDef, true);


            // A prerequisite id of zero or below contributes 0, whatever the calculation above
            // returned.
            if (refCategoryDef.neededGoalCategId <= 0) {
                normalGoalPercentComplete = 0;
            }
            if (refCategoryDef.neededChallengeCategId <= 0) {
                challengeGoalPercentComplete = 0;
            }

            // The better of the two paths counts: goal 40% and challenge 75% gives 75% Unlocked,
            // and with no challenge id, goal 40% gives 40% Unlocked.
            int percentUnlocked = Math.max(normalGoalPercentComplete, challengeGoalPercentComplete);

            // At 0% no progress row is added, so the slot shows only the category name.
            if (percentUnlocked > 0) {
                Label percentUnlockedLabel = new Label(percentUnlocked + "% Unlocked", labelTitleStyle);
                percentUnlockedLabel.setFontScale(0.80f * mainMenu.screenSizeFactor);
                percentUnlockedLabel.setAlignment(Align.center);
                percentUnlockedLabel.setWidth(50f);
                // Lands in the nested table's second row, below the name, because the name's cell
                // ended its row.
                scenarioNameAndPercent.add(percentUnlockedLabel).padTop(5f * mainMenu.screenSizeFactor);
            }

        }

    }

}
