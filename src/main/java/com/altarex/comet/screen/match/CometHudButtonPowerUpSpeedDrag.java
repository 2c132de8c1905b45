/*
 * Implements a HUD control, centred at the bottom of the match screen, for aiming a speed boost by
 * touching and dragging. Touch down and drag turn the touch point into an angle and a 0–100 power
 * measured from the control's centre, and store them in two fields. Touch up reads those fields to
 * fire the boost through the intra-match manager while the match is flying. During body placement,
 * a release near the centre opens the power-up help instead. Each draw tints the two
 * counter-rotating background images, shows the help icon only during placement, draws the aim
 * arrow and advances a randomly wandering rotation.
 */
package com.altarex.comet.screen.match;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.type.CometMatchState;
import com.altarex.comet.model.type.CometPowerUpType;
import com.altarex.comet.screen.CometScreenMatch;
import com.altarex.comet.screen.match.baseelems.CometHudElem;

import java.util.Random;

public class CometHudButtonPowerUpSpeedDrag extends Table implements CometHudElem {

    private final CometGame cometGame;
    private final CometScreenMatch cometScreenMatch;

    private final Image powerupBkg1;
    private final Image powerupBkg2;
    private final Image powerupHelpIcon;

    private final ShapeRenderer vectorShapeRenderer;

    /**
     * Last aimed direction in whole degrees (-180..180 from atan2) and power in percent (0..100).
     * Zero power means "no aim": drawForceVector skips it and processTouchUp will not fire a
     * boost.
     */
    private int lastTouchDragAngleDeg;
    private int lastTouchDragPowerPercent;

    /**
     * Drives the occasional random changes to the background spin speed.
     */
    private final Random rand = new Random(System.currentTimeMillis());
    private float rotationDeg = 0;
    /**
     * Spin state of the backgrounds; the velocity is kept within ±60 degrees per second by
     * updateImageRotation.
     */
    private float rotationVelocityDegPerSecond = 10;

    public CometHudButtonPowerUpSpeedDrag(CometGame cometGameParam, final CometScreenMatch cometScreenMatchParam) {
        cometGame = cometGameParam;
        cometScreenMatch = cometScreenMatchParam;

        // Base size of 200 is scaled to the screen, e.g. a factor of 1.5 gives a 300×300 control.
        final float elemSize = 200 * cometScreenMatchParam.screenSizeFactor;
        setSize(elemSize, elemSize);

        // CREATE ELEM PARTS
        powerupBkg1 = new Image(cometGameParam.texManager.matchHudPowerUpSpeedBkg1);
        powerupBkg2 = new Image(cometGameParam.texManager.matchHudPowerUpSpeedBkg2);
        powerupHelpIcon = new Image(cometGameParam.texManager.matchHudBtnHelp);
        powerupHelpIcon.setVisible(false);

        // SETUP ELEM PARTS
        powerupBkg1.setSize(elemSize, elemSize);
        powerupBkg2.setSize(elemSize, elemSize);
        // The help icon is 40% of the control, centred over the backgrounds.
        powerupHelpIcon.setSize(elemSize * 0.4f, elemSize * 0.4f);

        powerupBkg1.setPosition(elemSize / 2, elemSize / 2, Align.center);
        powerupBkg2.setPosition(elemSize / 2, elemSize / 2, Align.center);
        powerupHelpIcon.setPosition(elemSize / 2, elemSize / 2, Align.center);

        // Origin at the centre so setRotation spins each image about its middle rather than its
        // lower-left corner.
        powerupBkg1.setOrigin(elemSize / 2, elemSize / 2);
        powerupBkg2.setOrigin(elemSize / 2, elemSize / 2);

        powerupHelpIcon.setColor(0.45f, 0.45f, 0.45f, 0.9f);

        // ADD TO STAGE
        final Group imageOverlayGroup = new Group();
        // Add order is draw order: Bkg2 at the back, Bkg1 over it, the help icon on top.
        imageOverlayGroup.addActor(powerupBkg2);
        imageOverlayGroup.addActor(powerupBkg1);
        imageOverlayGroup.addActor(powerupHelpIcon);

        add(imageOverlayGroup).expand().fill();
        updateElemPosition();

        vectorShapeRenderer = new ShapeRenderer();

        // ADD LISTENERS
        this.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                boolean shouldConsumeEvent;
                // Returning false declines the touch, so this listener gets no drag or up events
                // for it while a modal panel is open.
                if (cometScreenMatch.hasModalPanelOpen()) {
                    shouldConsumeEvent = false;
                } else {
                    // Computed before super so a plain tap without dragging already has an angle
                    // and power.
                    recalculateAngleAndPower(x, y);
                    shouldConsumeEvent = super.touchDown(event, x, y, pointer, button);
                }
                return shouldConsumeEvent;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (!cometScreenMatch.hasModalPanelOpen()) {
                    recalculateAngleAndPower(x, y);
                    super.touchDragged(event, x, y, pointer);
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (!cometScreenMatch.hasModalPanelOpen()) {
                    super.touchUp(event, x, y, pointer, button);
                    // processTouchUp reads the values left by the last drag, so the reset below
                    // must come after it; the reset also hides the arrow.
                    processTouchUp(x, y);

                    lastTouchDragAngleDeg = 0;
                    lastTouchDragPowerPercent = 0;
                }
            }
        });

    }

    @Override
    public boolean isCapturingAllClicks() {
        return false;
    }

    @Override
    public void updateElemPosition() {
        // Horizontally centred, 5 scaled units above the bottom edge.
        setX((cometScreenMatch.getScreenWidth() - getWidth()) / 2);
        setY(5 * cometScreenMatch.screenSizeFactor);
    }

    /**
     * Zeroes both aim fields unless a match exists, is unfinished, is in SIMULATING_FLY and posY
     * is below 65% of the screen height. Otherwise it derives angle and power from the touch point
     * relative to the control's centre.
     */
    private void recalculateAngleAndPower(float posX, float posY) {
        if (cometGame.currentMatch == null) {
            lastTouchDragAngleDeg = 0;
            lastTouchDragPowerPercent = 0;
        } else if (cometGame.currentMatch.isFinished()) {
            lastTouchDragAngleDeg = 0;
            lastTouchDragPowerPercent = 0;
        } else {
            final CometMatchState matchState = cometGame.currentMatch.getMatchState();
            if (matchState != CometMatchState.SIMULATING_FLY) {
                lastTouchDragAngleDeg = 0;
                lastTouchDragPowerPercent = 0;
            } else if (posY >= cometScreenMatch.getScreenHeight() * 0.65f) {
                // NOT ACTIVATED ON THE AREA WHERE THE BODY CAN BE PLACED!!!!
                lastTouchDragAngleDeg = 0;
                lastTouchDragPowerPercent = 0;
            } else {
                final float targetHintRadius = getWidth() / 2;

                final float x1 = getWidth() / 2;
                final float y1 = getHeight() / 2;
                final float x2 = posX;
                final float y2 = posY;
                final float deltaX = x2 - x1;
                final float deltaY = y2 - y1;
                // Power is the distance from the centre over half the width. For example, with
                // width 200 a touch at (150,100) gives delta (50,0), distance 50 and radius 100,
                // so power is 0.5, or 50%.
                final double powerFactor = Math.abs(Math.sqrt((deltaX * deltaX) + (deltaY * deltaY)) / targetHintRadius);

                final float powerFactorCapped;
                // Drags beyond the control's radius are capped at full power, i.e. 100%.
                if (powerFactor > 1.0f) {
                    powerFactorCapped = 1.0f;
                } else {
                    powerFactorCapped = (float) powerFactor;
                }

                // Angle 0 points right and 90 points up in y-up coordinates; the int cast
                // truncates toward zero. For example, delta (50,50) gives 45.
                final double angleRad = Math.atan2(deltaY, deltaX);
                final double angleDeg = Math.toDegrees(angleRad);

                lastTouchDragAngleDeg = (int) (angleDeg);
                lastTouchDragPowerPercent = (int) (powerFactorCapped * 100);
            }
        }
    }

    /**
     * Acts only on an existing, unfinished match. In PLACING_BODIES it may open help; in
     * SIMULATING_FLY it uses one boost if powerups are available and the aim has nonzero power; in
     * other states it does nothing.
     */
    private void processTouchUp(float posX, float posY) {
        if (cometGame.currentMatch != null && !cometGame.currentMatch.isFinished()) {
            final CometMatchState matchState = cometGame.currentMatch.getMatchState();
            if (matchState != CometMatchState.SIMULATING_FLY) {
                if (matchState == CometMatchState.PLACING_BODIES) {
                    final float targetHintRadius = getWidth() / 2;

                    final float x1 = getWidth() / 2;
                    final float y1 = getHeight() / 2;
                    final float x2 = posX;
                    final float y2 = posY;
                    final float deltaX = x2 - x1;
                    final float deltaY = y2 - y1;
                    final double powerFactor = Math.abs(Math.sqrt((deltaX * deltaX) + (deltaY * deltaY)) / targetHintRadius);

                    // With width 200 the radius is 100, so help opens only for releases within 60
                    // units of the centre.
                    if ((float) powerFactor <= 0.6f) {
                        cometScreenMatch.showHelpForPowerUp();
                    }
                }
            } else if (cometGame.currentMatch.hasAvailablePowerups && lastTouchDragPowerPercent != 0) {
                cometGame.intraMatchManager.usePowerUp(CometPowerUpType.BOOST_SPEED, lastTouchDragAngleDeg, lastTouchDragPowerPercent);
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Backgrounds are drawn full colour only when powerups are available and bodies are not
        // being placed; otherwise they are greyed to half brightness.
        boolean activateParts = cometGame.currentMatch.hasAvailablePowerups;
        boolean showHelpIcon = false;
        if (cometGame.currentMatch.getMatchState() == CometMatchState.PLACING_BODIES) {
            activateParts = false;
            showHelpIcon = true;
        }

        if (activateParts) {
            powerupBkg1.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            powerupBkg2.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        } else {
            powerupBkg1.setColor(0.5f, 0.5f, 0.5f, 1.0f);
            powerupBkg2.setColor(0.5f, 0.5f, 0.5f, 1.0f);
        }

        powerupHelpIcon.setVisible(showHelpIcon);

        // The rotation is updated after the children have already been drawn, so the new angle
        // shows on the next frame.
        drawForceVector(batch);
        updateImageRotation();
    }

    private void updateImageRotation() {
        // About a 5% chance per frame to shift the velocity by a random amount from -20 to +20,
        // since nextInt(41) yields 0..40.
        if (rand.nextInt(100) < 5) {
            rotationVelocityDegPerSecond = rotationVelocityDegPerSecond - 20 + rand.nextInt(41);
        }

        if (rotationVelocityDegPerSecond > 60) {
            rotationVelocityDegPerSecond = 60;
        }

        if (rotationVelocityDegPerSecond < -60) {
            rotationVelocityDegPerSecond = -60;
        }

        // Slow spins are doubled, e.g. 8 becomes 16, pushing the speed toward at least 20; a
        // velocity of exactly 0 stays 0 until a random shift.
        if (Math.abs(rotationVelocityDegPerSecond) < 20) {
            rotationVelocityDegPerSecond = rotationVelocityDegPerSecond * 2;
        }

        // Scaled by frame delta so spin speed is independent of frame rate; one wrap correction
        // per frame suffices because each step is small.
        rotationDeg += rotationVelocityDegPerSecond * Gdx.graphics.getDeltaTime();

        if (rotationDeg < 0) {
            rotationDeg += 360f;
        }

        if (rotationDeg > 360) {
            rotationDeg -= 360f;
        }

        powerupBkg1.setRotation(rotationDeg);
        // Bkg2 turns by the same amount in the opposite direction.
        powerupBkg2.setRotation(-rotationDeg);
    }

    private void drawForceVector(Batch batch) {
        boolean shouldDraw;

        if (lastTouchDragPowerPercent <= 0 || cometGame.currentMatch == null) {
            shouldDraw = false;
        } else {
            shouldDraw = cometGame.currentMatch.getMatchState() == CometMatchState.SIMULATING_FLY;
        }

        if (shouldDraw) {

            // The sprite batch is ended so the ShapeRenderer can draw, then restarted afterwards
            // so the rest of the stage keeps drawing with it.
            batch.end();

            double angleRad = Math.toRadians(lastTouchDragAngleDeg);

            // Arrow length grows with power up to half the width, e.g. width 200 at 50% gives 50.
            float vectorSize = getWidth() / 2 * (lastTouchDragPowerPercent / 100f);

            // VECTOR BODY
            float vectorStartX = getX() + (getWidth() / 2);
            float vectorStartY = getY() + (getHeight() / 2);
            float vectorEndX = (float) (vectorStartX + (Math.cos(angleRad) * vectorSize));
            float vectorEndY = (float) (vectorStartY + (Math.sin(angleRad) * vectorSize));

            // VECTOR HEAD
            double arrowAngleLeft = Math.toRadians(lastTouchDragAngleDeg + 180 + 30);
            double arrowAngleRight = Math.toRadians(lastTouchDragAngleDeg + 180 - 30);
            float vectorPoint1X = (float) (vectorEndX + (Math.cos(arrowAngleLeft) * vectorSize * 0.25f));
            float vectorPoint1Y = (float) (vectorEndY + (Math.sin(arrowAngleLeft) * vectorSize * 0.25f));
            float vectorPoint2X = (float) (vectorEndX + (Math.cos(arrowAngleRight) * vectorSize * 0.25f));
            float vectorPoint2Y = (float) (vectorEndY + (Math.sin(arrowAngleRight) * vectorSize * 0.25f));

            vectorShapeRenderer.setColor(Color.BLUE);
            // Uses the stage camera's projection so the arrow is drawn in stage units.
            vectorShapeRenderer.setProjectionMatrix(cometScreenMatch.mainStage.getCamera().combined);

            // The line width is set on the GL context and is not restored here.
            Gdx.gl20.glLineWidth(3);
            vectorShapeRenderer.begin(ShapeRenderer.ShapeType.Line);

            vectorShapeRenderer.line(vectorStartX, vectorStartY, vectorPoint1X, vectorPoint1Y);
            vectorShapeRenderer.line(vectorStartX, vectorStartY, vectorPoint2X, vectorPoint2Y);
            vectorShapeRenderer.line(vectorEndX, vectorEndY, vectorPoint1X, vectorPoint1Y);
            vectorShapeRenderer.line(vectorEndX, vectorEndY, vectorPoint2X, vectorPoint2Y);

            vectorShapeRenderer.end();

            batch.begin();
        }

    }
}
