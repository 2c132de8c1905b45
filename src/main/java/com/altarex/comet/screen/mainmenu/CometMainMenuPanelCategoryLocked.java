/*
 * Builds a dialog panel that explains why the selected scenario category is locked and lists the
 * ways to unlock it. The constructor first runs updateAndCalculateData, which looks up the
 * category and its prerequisite categories in the database manager and stores them with completion
 * percentages in fields. If the normal-goal prerequisite is not found, the constructor returns
 * before adding any widgets. Otherwise it stacks rows for the title, the count of options, each
 * prerequisite, a purchase offer and a close button. Both buttons play a click sound and then hand
 * control to the main menu screen or the game's target menu state.
 */
package com.altarex.comet.screen.mainmenu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.altarex.comet.CometGame;
import com.altarex.comet.manager.CometErrorManager;
import com.altarex.comet.model.entity.rawdef.CometScenarioCategoryRawDef;
import com.altarex.comet.model.type.CometBodyType;
import com.altarex.comet.model.type.CometMainMenuState;
import com.altarex.comet.model.type.CometSoundType;
import com.altarex.comet.screen.CometScreenMainMenu;
import com.altarex.comet.util.CometConfigDebug;

import java.util.Random;

/**
 * Everything shown is built once in the constructor, so the texts reflect the data at construction
 * time and are not refreshed afterwards.
 */
public class CometMainMenuPanelCategoryLocked extends Table {

    private final CometGame cometGame;
    private final CometScreenMainMenu screenMainMenu;
    private CometScenarioCategoryRawDef refCategoryDef;
    private CometScenarioCategoryRawDef normalGoalPreReqCategDef;
    private CometScenarioCategoryRawDef challengePreReqCategDef;
    /**
     * Number of unlock options shown in the heading: 2 without a challenge prerequisite, 3 with
     * one.
     */
    private int totalGoals;
    /**
     * Percentages come from the inter-match manager and are shown as integers followed by "%
     * complete".
     */
    private int normalGoalPercentComplete;
    private int challengeGoalPercentComplete;
    private Label titleLabel;
    private Label youHaveOptionsLabel;
    private Label normalPreReqLabel;
    private Label challengePreReqLabel;
    private Label unlockLevelsIapLabel;
    private TextButton buyIapButton;
    private TextButton closeButton;

    public CometMainMenuPanelCategoryLocked(CometGame cometGameParam, CometScreenMainMenu screenMainMenuParam) {
        cometGame = cometGameParam;
        screenMainMenu = screenMainMenuParam;

        if(CometConfigDebug.is_DEBUG_ALL_TABLES()) {
            debug();
        }

        updateAndCalculateData();
        // Without the categories the data setup asked for PLAY_HOME, and the panel stays empty.
        if (normalGoalPreReqCategDef == null) {
            return;
        }

        Label.LabelStyle labelStyleBig = new Label.LabelStyle();
        labelStyleBig.font = cometGameParam.texManager.fontBebasWhiteBig;
        labelStyleBig.fontColor = Color.WHITE;

        Label.LabelStyle labelStyleSmall = new Label.LabelStyle();
        labelStyleSmall.font = cometGameParam.texManager.fontBebasWhiteSmall;
        labelStyleSmall.fontColor = Color.WHITE;


        // Design sizes are multiplied by the screen size factor; with a factor of 1.5 the panel is
        // 645 by 825.
        float panelWidth = 430 * screenMainMenu.screenSizeFactor;
        float panelHeight = 550 * screenMainMenu.screenSizeFactor;
        setSize(panelWidth, panelHeight);

        // Starts entirely left of the origin. With a factor of 1 the x position is -700 - 430 =
        // -1130, so the right edge sits at -700 until something moves the panel.
        setPosition(-700 - panelWidth, 0);

        // The sprite is sized to the panel so the background drawable covers the whole table.
        Sprite bkgSprite = new Sprite(cometGameParam.texManager.commonDialogBkg);
        bkgSprite.setSize(panelWidth, panelHeight);
        setBackground(new SpriteDrawable(bkgSprite));

        titleLabel = new Label(refCategoryDef.categoryName + " is Locked!", labelStyleBig);
        titleLabel.setFontScale(1.1f * screenMainMenuParam.screenSizeFactor);
        add(titleLabel).expandX().center().height(50 * screenMainMenuParam.screenSizeFactor).padTop(15 * screenMainMenuParam.screenSizeFactor).padBottom(15 * screenMainMenuParam.screenSizeFactor).row();

        youHaveOptionsLabel = new Label("You have " + totalGoals + " ways to unlock it:", labelStyleBig);
        youHaveOptionsLabel.setFontScale(0.8f * screenMainMenuParam.screenSizeFactor);
        add(youHaveOptionsLabel).expandX().center().left().height(50 * screenMainMenuParam.screenSizeFactor).pad(15 * screenMainMenuParam.screenSizeFactor).row();

        // Seeded with the current time and shared by the three planet icons, so their rotations
        // differ between builds of the panel.
        Random rand = new Random(System.currentTimeMillis());

        Table normalPreReqTable = new Table();
        // Calling row() first lets these height and padding settings act as defaults for every
        // cell added to this row.
        normalPreReqTable.row().prefHeight(40 * screenMainMenuParam.screenSizeFactor).padTop(10 * screenMainMenuParam.screenSizeFactor).padBottom(10 * screenMainMenuParam.screenSizeFactor);
        normalPreReqTable.left();

        Image planetImage = buildPlanetImage(rand);
        normalPreReqTable.add(planetImage).padLeft(15 * screenMainMenu.screenSizeFactor).size(22 * screenMainMenu.screenSizeFactor);

        Label labelNormalPreReqPart1 = new Label("Get ", labelStyleSmall);
        labelNormalPreReqPart1.setFontScale(1.1f * screenMainMenuParam.screenSizeFactor);
        normalPreReqTable.add(labelNormalPreReqPart1).padLeft(20 * screenMainMenuParam.screenSizeFactor);

        Image starImage = new Image(cometGameParam.texManager.commonStarFilled);
        starImage.setSize(22 * screenMainMenu.screenSizeFactor, 22 * screenMainMenu.screenSizeFactor);
        normalPreReqTable.add(starImage).size(22 * screenMainMenu.screenSizeFactor).padLeft(4 * screenMainMenu.screenSizeFactor).padRight(4 * screenMainMenu.screenSizeFactor);

        normalPreReqLabel = new Label(" on " + normalGoalPreReqCategDef.categoryName + " (" + normalGoalPercentComplete + "% complete)", labelStyleSmall);
        normalPreReqLabel.setFontScale(1.1f * screenMainMenuParam.screenSizeFactor);
        normalPreReqTable.add(normalPreReqLabel);
        add(normalPreReqTable).fillX().row();

        // The challenge row appears only when updateAndCalculateData found a challenge category.
        // It shows three stars where the normal row shows one.
        if(challengePreReqCategDef != null) {
            Table challengePreReqTable = new Table();
            challengePreReqTable.row().prefHeight(40 * screenMainMenuParam.screenSizeFactor).padTop(10 * screenMainMenuParam.screenSizeFactor).padBottom(10 * screenMainMenuParam.screenSizeFactor);
            challengePreReqTable.left();

            planetImage = buildPlanetImage(rand);
            challengePreReqTable.add(planetImage).padLeft(15 * screenMainMenu.screenSizeFactor).size(22 * screenMainMenu.screenSizeFactor);

            Label challengePreReqPart1 = new Label("Or get ", labelStyleSmall);
            challengePreReqPart1.setFontScale(1.1f * screenMainMenuParam.screenSizeFactor);
            challengePreReqTable.add(challengePreReqPart1).padLeft(20 * screenMainMenuParam.screenSizeFactor);

            // Left padding on the first star and right padding on the third keep the three stars
            // grouped as one block between the text labels.
            challengePreReqTable.add(new Image(cometGameParam.texManager.commonStarFilled)).size(22 * screenMainMenu.screenSizeFactor).padLeft(4 * screenMainMenu.screenSizeFactor);
            challengePreReqTable.add(new Image(cometGameParam.texManager.commonStarFilled)).size(22 * screenMainMenu.screenSizeFactor);
            challengePreReqTable.add(new Image(cometGameParam.texManager.commonStarFilled)).size(22 * screenMainMenu.screenSizeFactor).padRight(4 * screenMainMenu.screenSizeFactor);

            challengePreReqLabel = new Label(" on " + challengePreReqCategDef.categoryName + " (" + challengeGoalPercentComplete + "% complete)", labelStyleSmall);
            challengePreReqLabel.setFontScale(1.1f * screenMainMenuParam.screenSizeFactor);
            challengePreReqTable.add(challengePreReqLabel);
            add(challengePreReqTable).fillX().row();
        }

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = cometGameParam.texManager.fontBebasWhiteBig;
        Sprite textButtonBkgSprite = new Sprite(cometGameParam.texManager.commonTempButtonBkg);
        // The colour multiplies the texture, darkening the button background to 30% brightness
        // while keeping it opaque.
        textButtonBkgSprite.setColor(0.3f, 0.3f, 0.3f, 1f);
        textButtonStyle.up = new SpriteDrawable(textButtonBkgSprite);

        Table unlockLevelsIapTable = new Table();
        unlockLevelsIapTable.row().prefHeight(40 * screenMainMenuParam.screenSizeFactor).padTop(10 * screenMainMenuParam.screenSizeFactor).padBottom(20 * screenMainMenuParam.screenSizeFactor).center();

        planetImage = buildPlanetImage(rand);
        unlockLevelsIapTable.add(planetImage).padLeft(15 * screenMainMenu.screenSizeFactor).padRight(15 * screenMainMenu.screenSizeFactor).size(22 * screenMainMenu.screenSizeFactor);

        unlockLevelsIapLabel = new Label("Or unlock ALL LEVELS, remove all ads, and also support us!", labelStyleSmall);
        // Wrapping needs a fixed width to break against; the cell width of 245 times the factor
        // below provides it.
        unlockLevelsIapLabel.setWrap(true);
        unlockLevelsIapLabel.setFontScale(1.1f * screenMainMenuParam.screenSizeFactor);
        unlockLevelsIapTable.add(unlockLevelsIapLabel).width(245 * screenMainMenuParam.screenSizeFactor);

        buyIapButton = new TextButton("Get It!", textButtonStyle);
        buyIapButton.getLabel().setFontScale(1.0f * screenMainMenuParam.screenSizeFactor);

        // A click plays the button sound, then leaves the purchase flow to the main menu screen.
        buyIapButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
                screenMainMenu.handlePressedPurchaseUnlockLevels();
            }
        });

        // This second scale, 0.9 times the factor, replaces the 1.0 set just after the button was
        // created.
        buyIapButton.getLabel().setFontScale(0.9f * screenMainMenuParam.screenSizeFactor);
        unlockLevelsIapTable.add(buyIapButton).expandX().left().width(100 * screenMainMenuParam.screenSizeFactor).height(40 * screenMainMenuParam.screenSizeFactor).padLeft(10 * screenMainMenuParam.screenSizeFactor);

        add(unlockLevelsIapTable).fillX().row();

        Table closeButtonTable = new Table();
        closeButtonTable.row().prefHeight(80 * screenMainMenuParam.screenSizeFactor).padTop(60 * screenMainMenuParam.screenSizeFactor).padBottom(20 * screenMainMenuParam.screenSizeFactor);
        closeButton = new TextButton("CLOSE", textButtonStyle);
        closeButton.getLabel().setFontScale(1.0f * screenMainMenuParam.screenSizeFactor);

        // Closing only requests PLAY_HOME from the game; the panel does not remove itself.
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
                cometGame.setTargetMainMenuState(CometMainMenuState.PLAY_HOME);
            }
        });

        closeButtonTable.add(closeButton).prefWidth(200 * screenMainMenuParam.screenSizeFactor).prefHeight(55 * screenMainMenuParam.screenSizeFactor);
        add(closeButtonTable).fillX().row();

    }

    /**
     * Uses the first texture frame of a random planet-type body. The origin is set at the centre
     * so the random rotation of 0 to 359 degrees turns the icon in place. The table cells also
     * force the icon to a 22-unit square.
     */
    private Image buildPlanetImage(Random rand) {
        Image planetImage = new Image(cometGame.texManager.getRandomPlanetImage(CometBodyType.PLANET).planetTexFrames.get(0));
        planetImage.setSize(22 * screenMainMenu.screenSizeFactor, 22 * screenMainMenu.screenSizeFactor);
        planetImage.setOrigin(planetImage.getWidth() / 2, planetImage.getHeight() / 2);
        planetImage.setRotation(rand.nextInt(360));
        return planetImage;
    }

    /**
     * Fills the category fields, the goal count and the percentages. On a bad selection or a
     * failed lookup it requests the PLAY_HOME state and returns early, leaving later fields unset.
     * The constructor reads normalGoalPreReqCategDef afterwards to decide whether to build the
     * panel.
     */
    private void updateAndCalculateData() {
        int refCategoryId = cometGame.selectedCategoryId;
        // An id of zero or less is treated as having no category selected.
        if (refCategoryId <= 0) {
            cometGame.setTargetMainMenuState(CometMainMenuState.PLAY_HOME);
            return;
        }

        refCategoryDef = cometGame.databaseManager.getCategoryById(refCategoryId);
        // A locked category must name a positive prerequisite category id. Otherwise the problem
        // is logged with the reference id and the menu is sent home.
        if(refCategoryDef == null || refCategoryDef.neededGoalCategId <= 0) {
            CometErrorManager.logHandledException("PANEL_LOCKED_CATEG_REF_CATEG_NOT_FOUND", "RefCateg["+refCategoryId+"]");
            cometGame.setTargetMainMenuState(CometMainMenuState.PLAY_HOME);
            return;
        }
        // This result is not checked here; if it is null, the constructor's check stops the panel
        // from being built.
        normalGoalPreReqCategDef = cometGame.databaseManager.getCategoryById(refCategoryDef.neededGoalCategId);
        // Cleared first so that, without a challenge prerequisite, the constructor sees null and
        // skips the challenge row.
        challengePreReqCategDef = null;

        boolean hasChallengePreReq = refCategoryDef.neededChallengeCategId > 0;

        // The base of 2 counts the normal-goal prerequisite and the purchase offer, which are
        // always listed.
        totalGoals = 2;
        if(hasChallengePreReq) {
            // If this lookup fails, PLAY_HOME is requested and the method returns. The normal
            // category is already set, so the constructor still builds the panel without the
            // challenge row and the heading still says 2 ways.
            challengePreReqCategDef = cometGame.databaseManager.getCategoryById(refCategoryDef.neededChallengeCategId);
            if(challengePreReqCategDef == null) {
                CometErrorManager.logHandledException("PANEL_LOCKED_CATEG_CHALLENGE_NOT_FOUND", "RefCateg["+refCategoryId+"] ChallengeCateg["+refCategoryDef.neededChallengeCategId+"]");
                cometGame.setTargetMainMenuState(CometMainMenuState.PLAY_HOME);
                return;
            }
            // For example, neededChallengeCategId 5 resolving to a category makes the heading read
            // "You have 3 ways to unlock it:".
            totalGoals++;
        }
        normalGoalPercentComplete = cometGame.interMatchManager.calculateGoalPercentComplete(normalGoalPreReqCategDef, false);
        // The challenge definition is passed here even when it is null because the category has no
        // challenge prerequisite. The resulting value is shown only when the challenge row is
        // built.
        challengeGoalPercentComplete = cometGame.interMatchManager.calculateGoalPercentComplete(challengePreReqCategDef, true);
    }

}
