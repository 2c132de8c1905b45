/*
 * Builds a modal help panel explaining the speed boost and wormhole powerups; it is centred on
 * screen and starts hidden. The constructor lays out, top to bottom, a shadowed title, a wrapped
 * general explanation spanning two columns, one image-and-text row per powerup and a close button.
 * The close button plays a click sound and hides the panel, while the back action hides it
 * silently. While visible the panel reports that it captures all clicks; while hidden it does not.
 */
package com.altarex.comet.screen.match;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.type.CometBodyType;
import com.altarex.comet.model.type.CometSoundType;
import com.altarex.comet.screen.CometScreenMatch;
import com.altarex.comet.screen.match.baseelems.CometHudPanelElem;
import com.altarex.comet.util.CometConfigDebug;
import com.altarex.comet.util.LabelWithShadow;

public class CometHudPanelHelpPowerup extends CometHudPanelElem {

    private final Table blockBodyContentsTable;
    private final Label powerupSpeedLabel;
    private final Label powerupWormholeLabel;
    private final TextButton btnClosePanel;

    public CometHudPanelHelpPowerup(CometGame cometGameParam, final CometScreenMatch cometScreenMatchParam) {
        // The base size of 390×560 goes to the parent, and setSize then applies the screen scale;
        // e.g. a factor of 2 gives 780×1120.
        super(cometGameParam, cometScreenMatchParam, 0f, 0f, 390, 560);
        if (CometConfigDebug.is_DEBUG_ALL_TABLES()) {
            this.debug();
        }

        final float panelSizeX = 390 * cometScreenMatchParam.screenSizeFactor;
        final float panelSizeY = 560 * cometScreenMatchParam.screenSizeFactor;
        setSize(panelSizeX, panelSizeY);

        final Sprite bkgSprite = new Sprite(cometGameParam.texManager.commonDialogBkg);
        bkgSprite.setSize(panelSizeX, panelSizeY);
        // A 0.8 grey tint slightly darkens the dialog background texture.
        bkgSprite.setColor(0.8f, 0.8f, 0.8f, 1.0f);

        setBackground(new SpriteDrawable(bkgSprite));

        // Line 1: The panel Title
        final Label.LabelStyle labelTitleStyle = new Label.LabelStyle();
        labelTitleStyle.font = cometGameParam.texManager.fontBebasWhiteBig;
        labelTitleStyle.fontColor = Color.WHITE;
        final LabelWithShadow titleLabelWithShadow = new LabelWithShadow(
                "Power Ups", labelTitleStyle, Color.BLACK,
                panelSizeX, 30 * cometScreenMatchParam.screenSizeFactor, 1.2f * cometScreenMatchParam.screenSizeFactor,
                2 * cometScreenMatchParam.screenSizeFactor, -2 * cometScreenMatchParam.screenSizeFactor
        );
        this.add(titleLabelWithShadow).padTop(20 * cometScreenMatchParam.screenSizeFactor).expandX().center().row();

        // Each powerup row is a 100-unit image plus a 225-unit label, 325 in total, which fits
        // inside the 355-unit block.
        final float blockWidth = 355 * cometScreenMatchParam.screenSizeFactor;
        final float labelWidth = 225 * cometScreenMatchParam.screenSizeFactor;

        blockBodyContentsTable = new Table();

        // expand lets this block take the vertical space left between the title and the close
        // button.
        this.add(blockBodyContentsTable).width(355 * cometScreenMatchParam.screenSizeFactor).expand().row();

        final Label.LabelStyle blackLabelStyle = new Label.LabelStyle();
        blackLabelStyle.font = cometGameParam.texManager.fontBebasWhiteSmall;
        blackLabelStyle.fontColor = Color.WHITE;

        final LabelWithShadow blackGeneralHelpWithShadow = new LabelWithShadow(
                "When you pick up a bonus ring, you unlock one charge of powerup to use during that launch. " +
                "Remember: the powerups are not carried over to another launch!",
                blackLabelStyle, Color.BLACK,
                panelSizeX - (20 * cometScreenMatchParam.screenSizeFactor), 80 * cometScreenMatchParam.screenSizeFactor,
                1.1f * cometScreenMatchParam.screenSizeFactor, 1.0f * cometScreenMatchParam.screenSizeFactor,
                -1.0f * cometScreenMatchParam.screenSizeFactor
        );
        // Wrap is set on both labels of the shadow pair so the text and its shadow break at the
        // same points.
        blackGeneralHelpWithShadow.whiteLabel.setWrap(true);
        blackGeneralHelpWithShadow.blackLabel.setWrap(true);

        // colspan(2) makes the general text span both the image and the label columns of the rows
        // below.
        blockBodyContentsTable.add(blackGeneralHelpWithShadow).colspan(2).width(blockWidth).expand()
                .padRight(10 * cometScreenMatchParam.screenSizeFactor)
                .padLeft(10 * cometScreenMatchParam.screenSizeFactor)
                .center().row();

        final Image powerupSpeedImage = new Image(cometGameParam.texManager.matchHudPowerUpSpeedBkg1);
        powerupSpeedImage.setSize(100 * cometScreenMatchParam.screenSizeFactor, 100 * cometScreenMatchParam.screenSizeFactor);

        powerupSpeedLabel = new Label("Speed Boost:\nDrag to choose the direction " +
                                          "and intensity to boost the Comet", blackLabelStyle);
        powerupSpeedLabel.setWrap(true);
        powerupSpeedLabel.setAlignment(Align.center);
        powerupSpeedLabel.setFontScale(1.0f * cometScreenMatchParam.screenSizeFactor);

        blockBodyContentsTable.add(powerupSpeedImage).size(100 * cometScreenMatchParam.screenSizeFactor, 100 * cometScreenMatchParam.screenSizeFactor).center();
        // Labels get a fixed 150-unit height and fixed width, so the wrapped, centred text always
        // occupies the same box beside each image.
        blockBodyContentsTable.add(powerupSpeedLabel).height(150 * cometScreenMatchParam.screenSizeFactor).width(labelWidth).expand().center().row();

        // A frame from the FINAL_GOAL body animation, taken in looping mode, serves as the
        // wormhole picture.
        final TextureRegion wormholeFrame = cometGameParam.texManager.getAnimationForBody(CometBodyType.FINAL_GOAL, 1).getKeyFrame(1, true);
        final Image powerupWormholeImage = new Image(wormholeFrame);
        powerupWormholeImage.setSize(100 * cometScreenMatchParam.screenSizeFactor, 100 * cometScreenMatchParam.screenSizeFactor);

        powerupWormholeLabel = new Label("Grow Wormhole:\nTouch the Wormhole to make it stronger, attracting the Comet faster",
                                         blackLabelStyle);
        powerupWormholeLabel.setWrap(true);
        powerupWormholeLabel.setAlignment(Align.center);
        powerupWormholeLabel.setFontScale(1.0f * cometScreenMatchParam.screenSizeFactor);

        blockBodyContentsTable.add(powerupWormholeImage).size(100 * cometScreenMatchParam.screenSizeFactor, 100 * cometScreenMatchParam.screenSizeFactor).center();
        blockBodyContentsTable.add(powerupWormholeLabel).height(150 * cometScreenMatchParam.screenSizeFactor).width(labelWidth).expand().center().row();

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = cometGameParam.texManager.fontBebasWhiteBig;
        final Sprite buttonBkgSprite = new Sprite(cometGameParam.texManager.commonTempButtonBkg);
        buttonBkgSprite.setSize(60 * cometScreenMatchParam.screenSizeFactor, 30 * cometScreenMatchParam.screenSizeFactor);
        buttonBkgSprite.setColor(0.2f, 0.2f, 0.2f, 1);
        // Only the up state is set, so the button looks the same when pressed.
        textButtonStyle.up = new SpriteDrawable(buttonBkgSprite);

        btnClosePanel = new TextButton("Close", textButtonStyle);
        btnClosePanel.getLabel().setFontScale(1.0f * cometScreenMatchParam.screenSizeFactor);
        btnClosePanel.setSize(60 * cometScreenMatchParam.screenSizeFactor, 30 * cometScreenMatchParam.screenSizeFactor);

        // ATTACH LISTENERS
        btnClosePanel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                handleCloseButtonPressed();
            }
        });

        // Inside the table, the cell width of 150 scaled units governs the button's laid-out
        // width.
        this.add(btnClosePanel).padBottom(15 * cometScreenMatchParam.screenSizeFactor)
            .width(150 * cometScreenMatchParam.screenSizeFactor).expandX();

        this.setZIndex(7);
        updateElemPosition();

        // Starts hidden; it appears only once some other code makes it visible.
        this.setVisible(false);
    }

    protected void handleCloseButtonPressed() {
        cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);

        // Hiding the panel also turns isCapturingAllClicks to false, so clicks reach the rest of
        // the HUD again.
        this.setVisible(false);
    }

    @Override
    public void updateElemPosition() {
        final float xPos = (cometScreenMatch.getScreenWidth() - this.getWidth()) / 2;
        // Centres the panel both horizontally and vertically on the screen.
        final float yPos = (cometScreenMatch.getScreenHeight() - this.getHeight()) / 2;
        this.setPosition(xPos, yPos);
    }

    @Override
    public boolean isCapturingAllClicks() {
        return this.isVisible();
    }

    @Override
    public void onBackPressed() {
        // Hides the panel like the close button does, but without the click sound.
        setVisible(false);
    }
}
