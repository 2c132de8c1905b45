/*
 * Builds and runs the end-of-match panel: it slides in from the right edge when a match finishes
 * and shows the result title, the stars earned, the player's and the world's launch and success
 * figures, and up to three action buttons below the panel. onMatchStateChanged snapshots the
 * finished match into a MatchEndPanelData, which is kept in the static currentShowingData, and
 * fills the labels and star images from it. Each draw call then repositions the title, buttons and
 * dark overlays relative to the panel's current X, steps the slide animation toward destAnimPosX,
 * and may open a rating dialog or an interstitial once the panel has come to rest.
 */
package com.altarex.comet.screen.match;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.entity.CometMatchFinishedData;
import com.altarex.comet.model.entity.rawdef.CometScenarioPlayDataRaw;
import com.altarex.comet.model.entity.rawdef.CometScenarioRawDef;
import com.altarex.comet.model.type.CometMatchFinishedMode;
import com.altarex.comet.model.type.CometMatchState;
import com.altarex.comet.model.type.CometScenarioIdType;
import com.altarex.comet.model.type.CometSoundType;
import com.altarex.comet.screen.CometScreenMatch;
import com.altarex.comet.screen.dialogs.CometDefaultDialog;
import com.altarex.comet.screen.match.baseelems.CometHudPanelElem;
import com.altarex.comet.util.CometConfigDebug;

/**
 * Title, buttons and overlays are separate actors positioned from this panel's X and Y on every
 * draw, so they move with the slide.
 */
public class CometHudPanelMatchEnd extends CometHudPanelElem {

    /**
     * Static, so the last shown snapshot outlives this instance; showMatchEndPanelManually and the
     * title logic read it, and any code using it must handle null.
     */
    public static MatchEndPanelData currentShowingData = null;
    /**
     * Static last X of the slide; the sentinel -999999 means nothing has been recorded yet, and
     * the constructor tests for it with a -5000 threshold.
     */
    private static float lastPosX = -999999;

    /**
     * Three star slots; index 0 is the filled image and index 1 the empty one, stacked in one
     * Group so that only one is made visible at a time.
     */
    private final Image[][] matchStarsImages = new Image[3][2];
    /**
     * Slide speed in pixels per second, for example about 25 pixels per frame at 60 frames per
     * second.
     */
    private static final float MOVE_X_PER_SECOND = 1500f;
    /**
     * Same filled/empty layout as matchStarsImages, but smaller, for the player's best result on
     * this scenario.
     */
    private final Image[][] bestStarsImages = new Image[3][2];

    /**
     * Cached scenario definition and play data for custom player scenarios, reloaded by
     * updateCustomPlayerScenRawDataIfNeeded.
     */
    private CometScenarioRawDef lastCustomPlayerScenarioRawData;
    private CometScenarioPlayDataRaw lastCustomPlayerScenarioPlayData;
    private long lastSavedCustomPlayerScenInfoMs;
    /**
     * Token the cache was loaded for; it stays null after a load in which either value was null,
     * so the next check reloads.
     */
    private String lastSavedCustomPlayerScenRawDataToken;

    /**
     * Target X of the slide; it is either getVisiblePosX or getInvisiblePosX, and
     * updateAnimationPosition moves getX toward it.
     */
    private int destAnimPosX = 0;
    private MatchEndPanelData lastMatchEndPanelData = null;
    /**
     * Set when a finished match is shown and cleared on first use, so a rating or ad prompt is
     * tried at most once per match end.
     */
    private boolean flagCanShowInterstitialOrRateGame = false;

    /**
     * Last title variant written to the labels (0 none, 1 to 3 victory by stars, 4 crashed, 5
     * drifted), so that setText runs only when the variant changes.
     */
    private int currentResultLabelState = 0;
    public final Image titleResultCrashedImage;
    public final Table titleResultLabelBoundingTable;

    private final Label titleResultWhiteLabel;
    private final Label titleResultBlackShadowLabel;
    private final Table blockTitleStarsTable;
    public final Table blockYouBackgroundGrey;
    private final Table blockYouFullWidthTable;
    private final Group blockYouGroup;
    private final Table blockYouLeftTable;
    private final Table blockYouRightTable;
    private final Label youLaunchesLabel;
    private final Label youSuccessLabel;
    private final Table blockWorldFullWidthTable;
    private final Table blockWorldLeftTable;
    private final Table blockWorldRightTable;
    private final Label worldLaunchesLabel;
    private final Label worldSuccessLabel;
    public final ImageButton btnExitMatch;
    public final ImageButton btnPlayAgain;
    public final ImageButton btnNextMatch;
    public final ImageButton btnSubmitScenario;
    private ImageButton leftButton;
    private ImageButton centerButton;
    private ImageButton rightButton;

    public final Table blackWithAlphaYouBehindBar;
    public final Table blackWithAlphaFullScreen;

    public CometHudPanelMatchEnd(final CometGame cometGame, final CometScreenMatch cometScreenMatch) {
        // Panel is 350 by 480 units times screenSizeFactor, so it scales with the screen.
        super(cometGame, cometScreenMatch, 0, 50, 100, 100);

        float panelWidth = 350 * cometScreenMatch.screenSizeFactor;
        float panelHeight = 480 * cometScreenMatch.screenSizeFactor;
        //background
        Sprite bkgSprite = new Sprite(cometGame.texManager.commonDialogBkg);
        // The background sprite is sized to the panel so the drawable fills it.
        bkgSprite.setSize(panelWidth, panelHeight);
        setBackground(new SpriteDrawable(bkgSprite));

        setSize(panelWidth, panelHeight);

        // Starts off screen to the right; if an earlier instance recorded a slide position, that X
        // replaces it so the panel continues from where it was.
        setPosition(getInvisiblePosX(), getPosY());

        if (lastPosX <= -5000) {
            lastPosX = getX();
        } else {
            setX(lastPosX);
        }

        // The first target is the hidden position, so nothing slides in until a match finishes.
        destAnimPosX = getInvisiblePosX();

        if (CometConfigDebug.is_DEBUG_ALL_TABLES()) this.debug();

        //labels styles
        LabelStyle labelBigFontStyle = new LabelStyle();
        labelBigFontStyle.font = cometGame.texManager.fontBebasWhiteBig;
        labelBigFontStyle.fontColor = Color.WHITE;
        LabelStyle labelBigFontBlackShadowStyle = new LabelStyle();
        labelBigFontBlackShadowStyle.font = cometGame.texManager.fontBebasWhiteBig;
        labelBigFontBlackShadowStyle.fontColor = Color.BLACK;
        LabelStyle labelSmallFontStyle = new LabelStyle();
        labelSmallFontStyle.font = cometGame.texManager.fontBebasWhiteSmall;
        labelSmallFontStyle.fontColor = Color.WHITE;

        //crashed title image
        titleResultCrashedImage = new Image(cometGame.texManager.matchHudMatchEndCrashed);
        // The crashed image replaces the text title on a crash defeat; it is positioned in
        // updateTitleDetachedImages, not by the table layout.
        titleResultCrashedImage.setSize(144 * cometScreenMatch.screenSizeFactor, 131.4f * cometScreenMatch.screenSizeFactor);

        titleResultLabelBoundingTable = new Table();
        titleResultLabelBoundingTable.setSize(160 * cometScreenMatch.screenSizeFactor, 30 * cometScreenMatch.screenSizeFactor);
        if (CometConfigDebug.is_DEBUG_ALL_TABLES()) titleResultLabelBoundingTable.debug();


        // The title is drawn twice, black behind white, to make a drop shadow; both labels always
        // get the same text.
        titleResultWhiteLabel = new Label("VICTORY!", labelBigFontStyle);
        titleResultWhiteLabel.setFontScale(1.15f * cometScreenMatch.screenSizeFactor);
        titleResultWhiteLabel.setAlignment(Align.center);
        titleResultWhiteLabel.setSize(160 * cometScreenMatch.screenSizeFactor, 30 * cometScreenMatch.screenSizeFactor);

        titleResultBlackShadowLabel = new Label("VICTORY!", labelBigFontBlackShadowStyle);
        titleResultBlackShadowLabel.setFontScale(1.15f * cometScreenMatch.screenSizeFactor);
        titleResultBlackShadowLabel.setAlignment(Align.center);
        titleResultBlackShadowLabel.setSize(160 * cometScreenMatch.screenSizeFactor, 30 * cometScreenMatch.screenSizeFactor);

        Group hintTextGroupForBlackShadowFont = new Group();
        hintTextGroupForBlackShadowFont.setSize(160 * cometScreenMatch.screenSizeFactor, 30 * cometScreenMatch.screenSizeFactor);
        // Offset of 2 right and 2 down, so the black copy shows as a shadow under the white one.
        hintTextGroupForBlackShadowFont.setPosition(2f * cometScreenMatch.screenSizeFactor, -2f * cometScreenMatch.screenSizeFactor);

        Group hintTextGroupForWhiteFont = new Group();
        hintTextGroupForWhiteFont.setSize(160 * cometScreenMatch.screenSizeFactor, 30 * cometScreenMatch.screenSizeFactor);
        hintTextGroupForWhiteFont.setPosition(0, 0);

        hintTextGroupForBlackShadowFont.addActor(titleResultBlackShadowLabel);
        hintTextGroupForWhiteFont.addActor(titleResultWhiteLabel);

        Group masterTextGroup = new Group();
        masterTextGroup.setBounds(0, 0, 160 * cometScreenMatch.screenSizeFactor, 30 * cometScreenMatch.screenSizeFactor);
        masterTextGroup.addActor(hintTextGroupForBlackShadowFont);
        masterTextGroup.addActor(hintTextGroupForWhiteFont);

        // Only the bounding table is moved later; the two groups inside keep their local offsets.
        titleResultLabelBoundingTable.setHeight(titleResultWhiteLabel.getHeight());
        titleResultLabelBoundingTable.add(masterTextGroup);

        //match result, stars
        blockTitleStarsTable = new Table();
        if (CometConfigDebug.is_DEBUG_ALL_TABLES()) blockTitleStarsTable.debug();
        blockTitleStarsTable.setSize(getWidth(), 120 * cometScreenMatch.screenSizeFactor);
        // First row of the panel: the three result stars.
        add(blockTitleStarsTable).expandX().height(120 * cometScreenMatch.screenSizeFactor).padTop(34 * cometScreenMatch.screenSizeFactor).center().row();
        for (int i = 0; i < 3; i++) {
            matchStarsImages[i][0] = new Image(cometGame.texManager.commonStarFilled);
            matchStarsImages[i][1] = new Image(cometGame.texManager.commonStarEmpty);

            float starIconSize = 80 * cometScreenMatch.screenSizeFactor;
            matchStarsImages[i][0].setSize(starIconSize, starIconSize);
            matchStarsImages[i][1].setSize(starIconSize, starIconSize);
            Group starGroup = new Group();
            starGroup.addActor(matchStarsImages[i][0]);
            starGroup.addActor(matchStarsImages[i][1]);

            Cell<Group> addedCell = blockTitleStarsTable.add(starGroup);
            addedCell.prefSize(starIconSize, starIconSize).padLeft(9 * cometScreenMatch.screenSizeFactor).padRight(9 * cometScreenMatch.screenSizeFactor);
            // The middle star gets top padding and the outer ones bottom padding, so the centre
            // star sits lower and the three form a shallow arc.
            if (i == 1) {
                addedCell.padTop(27 * cometScreenMatch.screenSizeFactor);
            } else {
                addedCell.padBottom(27 * cometScreenMatch.screenSizeFactor);
            }
        }

        //your data
        Sprite blockYouBackgroundGreySprite = new Sprite(cometGame.texManager.commonGreyAlphaHorizRect);
        blockYouBackgroundGreySprite.setSize(getWidth(), 130 * cometScreenMatch.screenSizeFactor);
        // Tints the grey strip to opaque black under the player block.
        blockYouBackgroundGreySprite.setColor(0, 0, 0, 1);
        blockYouBackgroundGrey = new Table();
        blockYouBackgroundGrey.setBackground(new SpriteDrawable(blockYouBackgroundGreySprite));
        blockYouBackgroundGrey.setSize(getWidth(), 130 * cometScreenMatch.screenSizeFactor);

        blockYouFullWidthTable = new Table();
        blockYouFullWidthTable.setSize(getWidth(), 120 * cometScreenMatch.screenSizeFactor);
        blockYouGroup = new Group();
        blockYouGroup.addActor(blockYouBackgroundGrey);
        blockYouGroup.addActor(blockYouFullWidthTable);


        // The group stacks the black strip and the player table at the same origin;
        // updateBlackAlphaBehindBars reads their Y to line up the wide bar.
        add(blockYouGroup).height(120 * cometScreenMatch.screenSizeFactor).padTop(14 * cometScreenMatch.screenSizeFactor).fillX().expand().row();
        blockYouLeftTable = new Table();
        blockYouFullWidthTable.add(blockYouLeftTable).width(100 * cometScreenMatch.screenSizeFactor);
        Image youImage = new Image(cometGame.texManager.matchHudMatchEndIconYou);
        youImage.setSize(64 * cometScreenMatch.screenSizeFactor, 66.4f * cometScreenMatch.screenSizeFactor);
        blockYouLeftTable.add(youImage).center().prefSize(64 * cometScreenMatch.screenSizeFactor, 66.4f * cometScreenMatch.screenSizeFactor).row();
        Label youLabel = new Label("YOU", labelSmallFontStyle);
        youLabel.setFontScale(1.2f * cometScreenMatch.screenSizeFactor);
        blockYouLeftTable.add(youLabel).row();
        blockYouRightTable = new Table();
        if (CometConfigDebug.is_DEBUG_ALL_TABLES()) blockYouRightTable.debug();
        blockYouFullWidthTable.add(blockYouRightTable).expand().fill();
        Table youBestFullRow = new Table();
        Label yourBestLabel = new Label("YOUR BEST:", labelSmallFontStyle);
        yourBestLabel.setFontScale(1.2f * cometScreenMatch.screenSizeFactor);
        youBestFullRow.add(yourBestLabel).padRight(10 * cometScreenMatch.screenSizeFactor).expand();
        for (int i = 0; i < 3; i++) {
            bestStarsImages[i][0] = new Image(cometGame.texManager.commonStarFilled);
            bestStarsImages[i][1] = new Image(cometGame.texManager.commonStarEmpty);

            bestStarsImages[i][0].setSize(40 * cometScreenMatch.screenSizeFactor, 40 * cometScreenMatch.screenSizeFactor);
            bestStarsImages[i][1].setSize(40 * cometScreenMatch.screenSizeFactor, 40 * cometScreenMatch.screenSizeFactor);

            Group starGroup = new Group();
            starGroup.addActor(bestStarsImages[i][0]);
            starGroup.addActor(bestStarsImages[i][1]);
            youBestFullRow.add(starGroup).prefSize(40 * cometScreenMatch.screenSizeFactor, 40 * cometScreenMatch.screenSizeFactor);
        }
        // The best-stars row spans both columns, so launches and success share the row below it.
        blockYouRightTable.add(youBestFullRow).colspan(2).expand().row();

        youLaunchesLabel = new Label("", labelSmallFontStyle);
        youLaunchesLabel.setFontScale(1.0f * cometScreenMatch.screenSizeFactor);
        // Launches and success texts are set later in updatePanelElementsForCurrentDataAndShow.
        blockYouRightTable.add(youLaunchesLabel).expand().center();
        youSuccessLabel = new Label("", labelSmallFontStyle);
        youSuccessLabel.setFontScale(1.0f * cometScreenMatch.screenSizeFactor);
        blockYouRightTable.add(youSuccessLabel).expand().center();

        //world data
        blockWorldFullWidthTable = new Table();
        // Bottom padding leaves room for the buttons, which are centred on the panel's lower edge.
        add(blockWorldFullWidthTable).height(120 * cometScreenMatch.screenSizeFactor).padTop(10 * cometScreenMatch.screenSizeFactor).padBottom(35 * cometScreenMatch.screenSizeFactor).fillX().expand().row();
        blockWorldLeftTable = new Table();
        blockWorldFullWidthTable.add(blockWorldLeftTable).width(100 * cometScreenMatch.screenSizeFactor);
        Image worldImage = new Image(cometGame.texManager.matchHudMatchEndIconWorld);
        worldImage.setSize(64 * cometScreenMatch.screenSizeFactor, 66.4f * cometScreenMatch.screenSizeFactor);
        blockWorldLeftTable.add(worldImage).center().prefSize(64 * cometScreenMatch.screenSizeFactor, 66.4f * cometScreenMatch.screenSizeFactor).row();
        Label worldLabel = new Label("WORLD", labelSmallFontStyle);
        worldLabel.setFontScale(1.2f * cometScreenMatch.screenSizeFactor);
        blockWorldLeftTable.add(worldLabel).row();
        blockWorldRightTable = new Table();
        if (CometConfigDebug.is_DEBUG_ALL_TABLES()) blockWorldRightTable.debug();
        blockWorldFullWidthTable.add(blockWorldRightTable).expand().fill();

        worldLaunchesLabel = new Label("", labelSmallFontStyle);
        worldLaunchesLabel.setFontScale(1.0f * cometScreenMatch.screenSizeFactor);
        blockWorldRightTable.add(worldLaunchesLabel).expand().center();
        worldSuccessLabel = new Label("", labelSmallFontStyle);
        worldSuccessLabel.setFontScale(1.0f * cometScreenMatch.screenSizeFactor);
        blockWorldRightTable.add(worldSuccessLabel).expand().center();


        //buttons
        Sprite exitMatchSprite = new Sprite(cometGame.texManager.matchHudMatchEndBtnExit);
        exitMatchSprite.setSize(100 * cometScreenMatch.screenSizeFactor, 104 * cometScreenMatch.screenSizeFactor);
        btnExitMatch = new ImageButton(new SpriteDrawable(exitMatchSprite));
        btnExitMatch.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                handleButtonPressed(MatchEndButtonType.EXIT_MATCH);
            }

        });

        Sprite playAgainSprite = new Sprite(cometGame.texManager.matchHudMatchEndBtnPlayAgain);
        // The play-again button is drawn 1.2 times larger than the other buttons.
        playAgainSprite.setSize(100.00001f * 1.2f * cometScreenMatch.screenSizeFactor, 107 * 1.2f * cometScreenMatch.screenSizeFactor);
        btnPlayAgain = new ImageButton(new SpriteDrawable(playAgainSprite));
        btnPlayAgain.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                handleButtonPressed(MatchEndButtonType.PLAY_AGAIN);
            }

        });

        Sprite nextMatchSprite = new Sprite(cometGame.texManager.matchHudMatchEndBtnNext);
        nextMatchSprite.setSize(100 * cometScreenMatch.screenSizeFactor, 104 * cometScreenMatch.screenSizeFactor);
        btnNextMatch = new ImageButton(new SpriteDrawable(nextMatchSprite));
        btnNextMatch.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                handleButtonPressed(MatchEndButtonType.NEXT_MATCH);
            }

        });

        Sprite submitScenarioSprite = new Sprite(cometGame.texManager.matchHudMatchEndBtnSubmit);
        submitScenarioSprite.setSize(100 * cometScreenMatch.screenSizeFactor, 104 * cometScreenMatch.screenSizeFactor);
        btnSubmitScenario = new ImageButton(new SpriteDrawable(submitScenarioSprite));
        btnSubmitScenario.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                handleButtonPressed(MatchEndButtonType.SUBMIT_MATCH);
            }

        });
        // Default layout is exit on the left and play again in the centre, with no right button
        // until data is shown.
        leftButton = btnExitMatch;
        centerButton = btnPlayAgain;
        rightButton = null;

        //screen alpha background
        Sprite blackWithAlphaYouBehindBarSprite = new Sprite(cometGame.texManager.commonGreyAlphaHorizRect);
        blackWithAlphaYouBehindBarSprite.setSize(cometScreenMatch.getScreenWidth(), 130 * cometScreenMatch.screenSizeFactor);
        // Screen-wide bar at 0.8 alpha that extends the player block's dark strip past the panel
        // edges.
        blackWithAlphaYouBehindBarSprite.setColor(0, 0, 0, 0.8f);
        blackWithAlphaYouBehindBar = new Table();
        blackWithAlphaYouBehindBar.setBackground(new SpriteDrawable(blackWithAlphaYouBehindBarSprite));
        blackWithAlphaYouBehindBar.setSize(cometScreenMatch.getScreenWidth(), 130 * cometScreenMatch.screenSizeFactor);

        Sprite blackWithAlphaFullScreenSprite = new Sprite(cometGame.texManager.commonGreyAlphaHorizRect);
        blackWithAlphaFullScreenSprite.setSize(cometScreenMatch.getScreenWidth(), cometScreenMatch.getScreenHeight());
        // Full-screen dimmer at 0.9 alpha, shown only while the panel is heading to or resting at
        // the visible position.
        blackWithAlphaFullScreenSprite.setColor(0, 0, 0, 0.9f);
        blackWithAlphaFullScreen = new Table();
        blackWithAlphaFullScreen.setBackground(new SpriteDrawable(blackWithAlphaFullScreenSprite));
        blackWithAlphaFullScreen.setSize(cometScreenMatch.getScreenWidth(), cometScreenMatch.getScreenHeight());

        setZIndex(9);
        // Sets the Y and places the separate actors once, before the first draw.
        updateElemPosition();
    }

    /**
     * Routes all four button clicks; presses are ignored while the panel is hidden.
     */
    protected void handleButtonPressed(MatchEndButtonType btnType) {
        if (!isVisible()) return;
        cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
        switch (btnType) {
            case NEXT_MATCH:
                // Starts the next official scenario after the current one's id.
                cometScreenMatch.startNextOfficialMatch(cometGame.currentMatch.scenarioId);
                break;
            case EXIT_MATCH:
                cometScreenMatch.exitMatchScreen();
                break;
            case SUBMIT_MATCH:
                // If the custom scenario is not yet submittable (no three-star victory, or
                // locked), a dialog explains this; otherwise its token is queued for server
                // submission and the match screen is left.
                if (!isCustomMatchSubmittableMode(true)) {
                    //show dialog
                    CometDefaultDialog.showPerfectVictoryNeeded(cometGame, cometScreenMatch.mainStage);
                } else {
                    //submit to online db
                    cometGame.apiManager.pendingSubmitToServerScenarioToken = cometGame.currentMatch.scenarioId.scenToken;
                    cometScreenMatch.exitMatchScreen();
                }
                break;
            case PLAY_AGAIN:
                // Restarts the match and sets a flag on the match screen; onBackPressed restarts
                // the match but does not set this flag.
                cometGame.interMatchManager.restartMatch(true);
                cometScreenMatch.hasPressedRestartMatchBtn = true;
                break;

        }
    }

    /**
     * Brings back the last results panel, but only if a snapshot exists and the match is in the
     * body placing state.
     */
    public void showMatchEndPanelManually() {
        if (currentShowingData == null) return;
        // Outside that state the call does nothing.
        if (cometGame.currentMatch.getMatchState() != CometMatchState.PLACING_BODIES) return;
        updatePanelElementsForCurrentDataAndShow();
    }

    @Override
    public void updateElemPosition() {
        // Y centres the panel in the height below the top bars, and the separate actors are
        // re-placed to follow it.
        setY(getPosY());
        updateButtonsDetachedImages();
        updateTitleDetachedImages();
        updateBlackAlphaBehindBars();
    }

    /**
     * For example, a screen height of 1920, top bars of 200 and a panel height of 480 give
     * (1920-200-480)/2 = 620.
     */
    private float getPosY() {
        return (cometScreenMatch.getScreenHeight() - cometScreenMatch.getTopBarsHeight() - getHeight()) / 2f;
    }

    /**
     * True only when the panel sits exactly at the visible X, so clicks are not taken while it
     * slides.
     */
    public boolean isClickable() {
        return getX() == getVisiblePosX();
    }

    /**
     * Centres the panel horizontally, with the result truncated to an int; for example a 1080
     * screen and a 350 panel give 365.
     */
    private int getVisiblePosX() {
        return (int) ((cometScreenMatch.getScreenWidth() - getWidth()) / 2f);
    }

    /**
     * Just past the right screen edge, plus 30 scaled units, so no part of the panel shows.
     */
    private int getInvisiblePosX() {
        return (int) (cometScreenMatch.getScreenWidth() + (30 * cometScreenMatch.screenSizeFactor));
    }

    @Override
    public boolean isCapturingAllClicks() {
        // While the panel rests on screen it takes every click.
        return isClickable();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        updateTitleDetachedImages();
        updateButtonsDetachedImages();
        updateBlackAlphaBehindBars();
        updateAnimationPosition();
        showInterstitialOrRateGameIfApplicable();
    }

    /**
     * Left, centre and right buttons are centred at 18%, 50% and 82% of the panel width, and
     * vertically on the panel's bottom edge.
     */
    private void updateButtonsDetachedImages() {
        //positions
        if (leftButton != null) {
            float leftX = getX() + (getWidth() * 0.18f) - leftButton.getWidth() / 2f;
            float leftY = getY() - leftButton.getHeight() / 2;
            leftButton.setPosition(leftX, leftY);
        }
        if (centerButton != null) {
            float leftX = getX() + (getWidth() * 0.5f) - centerButton.getWidth() / 2f;
            float leftY = getY() - centerButton.getHeight() / 2;
            centerButton.setPosition(leftX, leftY);
        }

        // Both optional right-hand buttons are hidden each frame, then only the one chosen as
        // rightButton is shown again.
        btnSubmitScenario.setVisible(false);
        btnNextMatch.setVisible(false);


        if (rightButton != null) {
            float leftX = getX() + (getWidth() * 0.82f) - rightButton.getWidth() / 2f;
            float leftY = getY() - rightButton.getHeight() / 2;
            rightButton.setPosition(leftX, leftY);
            rightButton.setVisible(true);
        }

    }

    /**
     * The overlays follow destAnimPosX, not the current X, so they appear as soon as the slide-in
     * starts and vanish as soon as the slide-out starts.
     */
    private void updateBlackAlphaBehindBars() {
        boolean isVisibleNow = destAnimPosX == getVisiblePosX();
        blackWithAlphaYouBehindBar.setVisible(isVisibleNow);
        blackWithAlphaFullScreen.setVisible(isVisibleNow);

        if (isVisibleNow) {
            // This is 0 when the panel is centred; during the slide the bar moves by the same
            // offset as the panel.
            float posX = getX() - (cometScreenMatch.getScreenWidth() - getWidth()) / 2f;
            // Adds the group's and the strip's local Y to the panel Y so the wide bar lines up
            // with the black strip under the player block.
            float posY = getY() + blockYouGroup.getY() + blockYouBackgroundGrey.getY();
            blackWithAlphaYouBehindBar.setPosition(posX, posY);
        }
    }

    /**
     * Picks the title from the snapshot; with no snapshot or no mode, both the crashed image and
     * the label are hidden.
     */
    private void updateTitleDetachedImages() {

        int newLabelState = 0;
        String labelString = "";
        boolean crashedVisible = false;
        boolean labelVisible = false;
        if (currentShowingData != null && currentShowingData.matchEndMode != null) {
            switch (currentShowingData.matchEndMode) {
                case VICTORY:
                    // Stars choose the text: 0 or 1 gives "Victory", 2 gives "Great!", and 3 or
                    // more gives "Perfect!!".
                    if (currentShowingData.matchStars <= 1) {
                        labelString = "Victory";
                        newLabelState = 1;
                    } else if (currentShowingData.matchStars <= 2) {
                        labelString = "Great!";
                        newLabelState = 2;
                    } else {
                        labelString = "Perfect!!";
                        newLabelState = 3;
                    }

                    labelVisible = true;
                    break;
                case DEFEAT_DRIFTING:
                    newLabelState = 5;
                    labelString = "Drifted...";
                    labelVisible = true;
                    break;
                case DEFEAT_CRASHED:
                    newLabelState = 4;
                    crashedVisible = true;
                    break;
            }
        }
        titleResultCrashedImage.setVisible(crashedVisible);
        titleResultLabelBoundingTable.setVisible(labelVisible);

        // The text is changed only when the variant changes, instead of on every frame.
        if (newLabelState != currentResultLabelState) {
            titleResultWhiteLabel.setText(labelString);
            titleResultBlackShadowLabel.setText(labelString);

            currentResultLabelState = newLabelState;
        }

        // The crashed image is centred, shifted 14 scaled units left, and placed 64 scaled units
        // below the panel top, so it overlaps the top edge.
        float crashedImageX = getX() + (getWidth() - titleResultCrashedImage.getWidth()) / 2f - (14 * cometScreenMatch.screenSizeFactor);
        float crashedImageY = getY() + (getHeight()) - (64 * cometScreenMatch.screenSizeFactor);
        titleResultCrashedImage.setPosition(crashedImageX, crashedImageY);

        // The label table is centred horizontally, 49 scaled units below the panel top.
        float labelResultX = getX() + (getWidth() - titleResultLabelBoundingTable.getWidth()) / 2f;
        float labelResultY = getY() + (getHeight()) - (49 * cometScreenMatch.screenSizeFactor);
        titleResultLabelBoundingTable.setPosition(labelResultX, labelResultY);

    }

    /**
     * Runs from draw. Once the panel rests on screen after a match ends, the flag is cleared
     * first, then a rating dialog is tried, and only if none is shown an interstitial.
     */
    private void showInterstitialOrRateGameIfApplicable() {
        if (isCapturingAllClicks() && getX() == getVisiblePosX() && flagCanShowInterstitialOrRateGame) {
            flagCanShowInterstitialOrRateGame = false;
            if (showRateGameIfApplicable()) {
                return;
            }
            if (showInterstitialIfApplicable()) {
                return;
            }
        }
    }

    /**
     * The ads manager decides whether an interstitial is due and reports whether one was shown.
     */
    private boolean showInterstitialIfApplicable() {
        return cometGame.adsManager.showInterstitialIfApplicable();
    }

    /**
     * Returns true when the rating dialog was opened, which stops the interstitial for this match
     * end.
     */
    private boolean showRateGameIfApplicable() {
        if (!isAskForRatingPending()) return false;
        cometScreenMatch.showRateGameDialog();
        return true;
    }

    /**
     * A debug switch forces the prompt; otherwise it is never shown after rating is finished or
     * before 120 lifetime launches.
     */
    private boolean isAskForRatingPending() {
        if (CometConfigDebug.is_DEBUG_FORCE_SHOW_RATING()) return true;

        if (cometGame.prefsManager.isRatingFinished()) return false;

        int minLaunchesToInitRate = 120;
        if (cometGame.prefsManager.getTotalCountOfCometLaunches() < minLaunchesToInitRate) {
            return false; //dont show rating yet for initial players
        }

        //ask not before 2 days from last remind me later, if the user said 3 times remind me later, then wait 4 days
        long delayForRemindMeLaterMs = 1000 * 60 * 60 * 24 * 2;
        // The wait after "remind me later" is 2 days (172,800,000 ms), doubled to 4 days once the
        // count is above 2.
        if (cometGame.prefsManager.getRemindMeLaterCount() > 2) {
            delayForRemindMeLaterMs = delayForRemindMeLaterMs * 2;
        }
        long lastRemindMeLaterMs = cometGame.prefsManager.getRateLastRemindMeLater();
        // Blocks while the last reminder time plus the wait is still in the future.
        if (lastRemindMeLaterMs + delayForRemindMeLaterMs > System.currentTimeMillis()) return false;

        return true;
    }

    /**
     * In the scenario editor, or in any state other than finished, the panel slides out; when
     * finished, it snapshots the results, shows them, and arms the one-time prompt.
     */
    public void onMatchStateChanged() {
        if (cometGame.currentMatch.isScenarioEditor) {
            destAnimPosX = getInvisiblePosX();
        } else if (cometGame.currentMatch.getMatchState() != CometMatchState.FINISHED) {
            destAnimPosX = getInvisiblePosX();
        } else {
            // The snapshot must be built before it is published to the static field and read by
            // the label update.
            buildShowingData();
            currentShowingData = lastMatchEndPanelData;
            updatePanelElementsForCurrentDataAndShow();
            flagCanShowInterstitialOrRateGame = true;
        }
    }

    /**
     * Sets the slide target and fills every label, star and button choice from currentShowingData,
     * which must not be null here.
     */
    private void updatePanelElementsForCurrentDataAndShow() {
        destAnimPosX = getVisiblePosX();

        //world data
        worldLaunchesLabel.setText("LAUNCHES: " + convertWorldLaunchesNumberToText(currentShowingData.worldNumLaunches));
        worldSuccessLabel.setText("SUCCESS: " + currentShowingData.worldSuccessThousandthString);

        //your data
        youLaunchesLabel.setText("LAUNCHES: " + currentShowingData.playerNumLaunches);
        youSuccessLabel.setText("SUCCESS: " + currentShowingData.playerSuccessThousandthString);
        //best stars
        for (int i = 0; i < 3; i++) {
            // Slot i is filled when i is less than the star count; for example 2 stars give
            // filled, filled, empty.
            boolean isFullStar = i < currentShowingData.playerBestStars;
            bestStarsImages[i][0].setVisible(isFullStar);
            bestStarsImages[i][1].setVisible(!isFullStar);
        }
        //match stars
        for (int i = 0; i < 3; i++) {
            boolean isFullStar = i < currentShowingData.matchStars;
            matchStarsImages[i][0].setVisible(isFullStar);
            matchStarsImages[i][1].setVisible(!isFullStar);
        }

        // The button layout is reset each time, so a right button chosen for an earlier result
        // does not remain.
        leftButton = btnExitMatch;
        centerButton = btnPlayAgain;
        rightButton = null;


        // An official victory offers the next match; a custom player scenario that is not locked
        // offers submit instead.
        if (isNextOfficialMatchMode()) {
            rightButton = btnNextMatch;
        } else if (isCustomMatchSubmittableMode(false)) {
            rightButton = btnSubmitScenario;

            // The submit button stays visible but is dimmed to 40% brightness when there is no
            // three-star victory yet; its click then shows the explanation dialog.
            float colorWithDarken = 1f;
            boolean isSubmittable = isCustomMatchSubmittableMode(true);
            if (!isSubmittable) colorWithDarken = 0.4f;
            btnSubmitScenario.getImage().setColor(colorWithDarken, colorWithDarken, colorWithDarken, 1f);
        }
    }

    /**
     * Up to 1000 prints the exact number (1000 stays "1000"); below a million it prints whole
     * thousands, for example 1500 as "1 K"; above that, whole millions, for example 2,500,000 as
     * "2 M".
     */
    private String convertWorldLaunchesNumberToText(int worldNumLaunches) {
        String text = "";
        if (worldNumLaunches <= 1000) {
            text = worldNumLaunches + "";
        } else if (worldNumLaunches < 1000000) {
            int numLaunchesKs = worldNumLaunches / 1000;
            text = numLaunchesKs + " K";
        } else {
            int numLaunchesMillions = worldNumLaunches / 1000000;
            text = numLaunchesMillions + " M";
        }
        return text;
    }

    /**
     * Moves toward the target by at most the speed times the frame time, capped at the remaining
     * distance so the panel does not overshoot.
     */
    private void updateAnimationPosition() {
        float timeElapsedSeconds = Gdx.graphics.getDeltaTime();
        // Positive delta means moving right, toward the hidden side; negative means sliding in.
        float deltaX = destAnimPosX - getX();
        //check if anims
        if (deltaX != 0) {
            float maxMoveX = timeElapsedSeconds * MOVE_X_PER_SECOND;
            float actualMoveX = Math.min(maxMoveX, Math.abs(deltaX));
            if (deltaX < 0) actualMoveX = -actualMoveX;
            setX(getX() + actualMoveX);
            // Saved to the static field so a newly built panel resumes from this X.
            lastPosX = getX();
        }
    }

    /**
     * Only custom player scenarios qualify, and only if both cached records load and the scenario
     * is not locked; with checkThreeStars the player must also have at least one three-star
     * victory.
     */
    private boolean isCustomMatchSubmittableMode(boolean checkThreeStars) {
        if (cometGame.currentMatch.scenarioId.type != CometScenarioIdType.CUSTOM_PLAYER) return false;
        // Refreshes the cache first, so the answer reflects data at most about one second old.
        updateCustomPlayerScenRawDataIfNeeded();
        if (lastCustomPlayerScenarioRawData == null || lastCustomPlayerScenarioPlayData == null) return false;
        if (lastCustomPlayerScenarioRawData.isSubmittedLocked) return false;
        if (checkThreeStars) {
            return lastCustomPlayerScenarioPlayData.playerCountVictoryThreeStars > 0;
        } else {
            return true;
        }
    }

    /**
     * Reloads when the token differs from the cached one or when 1000 ms have passed since the
     * last load.
     */
    private void updateCustomPlayerScenRawDataIfNeeded() {
        if (lastSavedCustomPlayerScenRawDataToken != cometGame.currentMatch.scenarioId.scenToken || lastSavedCustomPlayerScenInfoMs + 1000 <= System.currentTimeMillis()) {
            lastSavedCustomPlayerScenInfoMs = System.currentTimeMillis();
            // The token is cleared before loading and set again only when both records load, so a
            // failed load leaves the cache marked stale.
            lastSavedCustomPlayerScenRawDataToken = null;
            lastCustomPlayerScenarioRawData = cometGame.interMatchManager.getScenarioRawDef(cometGame.currentMatch.scenarioId);
            lastCustomPlayerScenarioPlayData = cometGame.interMatchManager.getScenarioPlayData(cometGame.currentMatch.scenarioId);
            if (lastCustomPlayerScenarioRawData != null && lastCustomPlayerScenarioPlayData != null) {
                lastSavedCustomPlayerScenRawDataToken = cometGame.currentMatch.scenarioId.scenToken;
            }
        }
    }

    /**
     * Reads currentShowingData, so it must run after a snapshot has been published.
     */
    private boolean isNextOfficialMatchMode() {
        return cometGame.currentMatch.scenarioId.type == CometScenarioIdType.OFFICIAL && currentShowingData.matchEndMode == CometMatchFinishedMode.VICTORY;
    }

    /**
     * Converts tenths of a percent to text: 73 gives "7.3%", while values from 100 up drop the
     * decimal, so 457 gives "45%".
     */
    public static String buildSuccessStringFromThousandth(int playerSuccessThousandth) {
        int playerSuccessInteger = playerSuccessThousandth / 10;
        int playerSuccessDecimal = playerSuccessThousandth % 10;
        return (playerSuccessInteger >= 10 ? playerSuccessInteger : playerSuccessInteger + "." + playerSuccessDecimal) + "%";
    }

    /**
     * Flushes the database cache and recalculates the live play data before reading the figures,
     * so the snapshot includes the match that just ended.
     */
    private void buildShowingData() {
        destAnimPosX = getVisiblePosX();

        cometGame.databaseManager.launchTryFlushCache();

        cometGame.currentMatch.recalculateLivePlayData();
        CometMatchFinishedData matchFinishedData = cometGame.currentMatch.finished;
        // Copies the finished mode and stars together with the player's and the world's counters
        // into an immutable snapshot.
        lastMatchEndPanelData = new MatchEndPanelData(matchFinishedData.matchEndMode, matchFinishedData.numStars, cometGame.currentMatch.playerBestStars, cometGame.currentMatch.playerTries, cometGame.currentMatch.playerVic1Star
                , cometGame.currentMatch.playerVic2Star, cometGame.currentMatch.playerVic3Star, cometGame.currentMatch.worldTries, cometGame.currentMatch.worldSuccessThousandth);
    }

    /**
     * Back restarts the match, the same way as the play-again button.
     */
    @Override
    public void onBackPressed() {
        cometGame.interMatchManager.restartMatch(true);
    }

    public enum MatchEndButtonType {
        NEXT_MATCH,
        EXIT_MATCH,
        SUBMIT_MATCH,
        PLAY_AGAIN
    }

    /**
     * Immutable snapshot of one match end; the success texts are computed once in the constructor.
     */
    public class MatchEndPanelData {

        private final CometMatchFinishedMode matchEndMode;
        private final int matchStars;
        private final int playerBestStars;
        private final int playerNumLaunches;
        private final int playerNumVic1Star;
        private final int playerNumVic2Star;
        private final int playerNumVic3Star;
        private final int worldNumLaunches;
        private final int worldSuccessThousandth;
        private final int playerSuccessThousandth;
        private final String worldSuccessThousandthString;
        private final String playerSuccessThousandthString;

        /**
         * The player's success is the total victories of any star count divided by launches, in
         * tenths of a percent.
         */
        public MatchEndPanelData(CometMatchFinishedMode matchEndMode, int matchStars, int playerBestStars, int playerNumLaunches, int playerNumVic1Star, int playerNumVic2Star, int playerNumVic3Star, int worldNumLaunches, int worldSuccessThousandth) {
            this.matchEndMode = matchEndMode;
            this.matchStars = matchStars;
            this.playerBestStars = playerBestStars;
            this.playerNumLaunches = playerNumLaunches;
            this.playerNumVic1Star = playerNumVic1Star;
            this.playerNumVic2Star = playerNumVic2Star;
            this.playerNumVic3Star = playerNumVic3Star;
            this.worldNumLaunches = worldNumLaunches;
            this.worldSuccessThousandth = worldSuccessThousandth;

            // For example 10 + 12 + 8 = 30 victories over 120 launches gives 1000 * 30 / 120 =
            // 250, shown as "25%".
            int playerTotalVictories = (playerNumVic1Star + playerNumVic2Star + playerNumVic3Star);
            int playerSuccessThousandth = 0;
            // With no launches the rate stays 0, which avoids division by zero and shows "0.0%".
            if (playerNumLaunches > 0) {
                playerSuccessThousandth = (int) (1000f * playerTotalVictories / (float) playerNumLaunches);
            }
            this.playerSuccessThousandth = playerSuccessThousandth;
            // Both display strings are formatted once here and reused on every later show.
            worldSuccessThousandthString = buildSuccessStringFromThousandth(worldSuccessThousandth);
            playerSuccessThousandthString = buildSuccessStringFromThousandth(playerSuccessThousandth);
        }
    }
}
