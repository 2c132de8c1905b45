/*
 * Builds a fixed-size clickable tile for one official scenario, showing its sequence number, the
 * player's success rate and up to three stars. The stats come from the locally stored play data
 * for the scenario's id. All sizes scale with the main menu's screenSizeFactor, so the tile grows
 * or shrinks with the screen. Touching anywhere on the tile forwards the scenario info to the
 * button callback as a LEFT_BUTTON_PLAY press; the tile itself starts nothing.
 */
package com.altarex.comet.screen.mainmenu.scenario;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.entity.CometScenarioEditSlotInfo;
import com.altarex.comet.model.entity.rawdef.CometScenarioPlayDataRaw;
import com.altarex.comet.model.type.CometMenuScenarioButtonType;
import com.altarex.comet.screen.CometScreenMainMenu;
import com.altarex.comet.screen.match.CometHudPanelMatchEnd;
import com.altarex.comet.util.CometConfigDebug;

public class CometMenuScenarioToastOfficial extends Table {

    private final CometGame cometGame;
    private CometScreenMainMenu mainMenu;
    private final CometScenarioEditSlotInfo scenarioInfo;
    private final CometMenuScenarioButtonCallback buttonCallback;
    private final int scenarioSeqNumber;

    public CometMenuScenarioToastOfficial(final CometGame cometGame, final CometScreenMainMenu mainMenu, final CometScenarioEditSlotInfo scenarioInfo, final CometMenuScenarioButtonCallback buttonCallback, final int scenarioSeqNumber) {
        super();
        this.cometGame = cometGame;
        this.mainMenu = mainMenu;
        this.scenarioInfo = scenarioInfo;
        this.buttonCallback = buttonCallback;
        this.scenarioSeqNumber = scenarioSeqNumber;

        // Debug outlines are drawn only when the global debug flag is on; layout is unchanged
        // either way.
        if(CometConfigDebug.is_DEBUG_ALL_TABLES()) {
            debug();
        }

        // Base size is 124 by 132 units; with a factor of 1.5 the tile becomes 186 by 198.
        final float iconWidth = 124f * mainMenu.screenSizeFactor;
        final float iconHeight = 132f * mainMenu.screenSizeFactor;
        this.setSize(iconWidth, iconHeight);

        // The background sprite is sized to the same width and height so it fills the whole tile
        // instead of keeping its texture size.
        final Sprite bkgSprite = new Sprite(cometGame.texManager.mainMenuOfficialScenarioToast);
        bkgSprite.setSize(iconWidth, iconHeight);
        this.setBackground(new SpriteDrawable(bkgSprite));

        //scenario number
        final Label.LabelStyle labelScenarioNumberStyle = new Label.LabelStyle();
        labelScenarioNumberStyle.font  = cometGame.texManager.fontBebasWhiteBig;
        labelScenarioNumberStyle.fontColor = Color.WHITE;
        // The label shows the sequence number passed by the caller, not the scenario id.
        final Label scenarioNumLabel = new Label("" + scenarioSeqNumber, labelScenarioNumberStyle);
        scenarioNumLabel.setAlignment(Align.center);
        scenarioNumLabel.setFontScale(1.3f * mainMenu.screenSizeFactor);

        //success string
        final CometScenarioPlayDataRaw playData = cometGame.databaseManager.getScenarioPlayData(scenarioInfo.getScenarioId());
        int playerSuccessThousandth = 0;
        // Guarding on launches avoids dividing by zero; a scenario never launched shows a
        // thousandth of 0. Example: 3 victories over 8 launches gives 1000 * 3 / 8 = 375, the
        // float product truncated to int.
        if(playData.worldLaunches > 0) {
            playerSuccessThousandth = (int)(1000f * playData.getWorldTotalVictories() / playData.worldLaunches);
        }
        // Formatting of the thousandth is delegated to the match-end panel's helper, so the menu
        // and the match-end screen show the rate the same way.
        final String playerSuccessString = CometHudPanelMatchEnd.buildSuccessStringFromThousandth(playerSuccessThousandth);

        final Label.LabelStyle labelSuccessRate = new Label.LabelStyle();
        labelSuccessRate.font  = cometGame.texManager.fontBebasWhiteSmall;
        labelSuccessRate.fontColor = Color.WHITE;
        final Label scenarioSuccessRateLabel = new Label(playerSuccessString + " Success", labelSuccessRate);
        scenarioSuccessRateLabel.setFontScale(0.96f * mainMenu.screenSizeFactor);
        scenarioSuccessRateLabel.setAlignment(Align.center);

        //stars
        final Table tableWithStars = new Table();
        final int numFilledStars = playData.getNumStars();
        // Exactly three star slots are always drawn. Slot i is filled when i is below the star
        // count, so 2 stars gives filled, filled, empty; a count of 0 or less leaves all three
        // empty, and more than 3 fills all three.
        for(int i = 0; i < 3; i++) {
            final TextureAtlas.AtlasRegion starTexture;
            if(i >= numFilledStars) {
                starTexture = cometGame.texManager.commonStarEmpty;
            }
            else {
                starTexture = cometGame.texManager.commonStarFilled;
            }

            final float starSize = 30f * mainMenu.screenSizeFactor;
            final Image starImage = new Image(starTexture);
            starImage.setSize(starSize, starSize);
            tableWithStars.add(starImage).size(starSize).padLeft(2f * mainMenu.screenSizeFactor).padRight(2f * mainMenu.screenSizeFactor);
        }

        this.center();
        // Row heights are fractions of the tile height (0.05, 0.37, 0.16, 0.27, 0.15) that add up
        // to 1.0, so the rows fill the tile exactly. The first and last rows hold empty tables
        // that act only as top and bottom spacing.
        this.row().width(iconWidth).height(0.05f * iconHeight);
        this.add(new Table());
        this.row().width(iconWidth).height(0.37f * iconHeight);
        this.add(scenarioNumLabel);
        this.row().width(iconWidth).height(0.16f * iconHeight);
        this.add(scenarioSuccessRateLabel);
        this.row().width(iconWidth).height(0.27f * iconHeight);
        this.add(tableWithStars);
        this.row().width(iconWidth).height(0.15f * iconHeight);
        this.add(new Table());

        // The click reports the scenario info as a play request; what happens next is decided by
        // the callback's owner.
        this.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                buttonCallback.handleButtonPress(scenarioInfo, CometMenuScenarioButtonType.LEFT_BUTTON_PLAY);
            }
        });
    }
}
