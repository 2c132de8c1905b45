/*
 * Draws one background star sprite for the match screen, placed by depth, with optional blinking
 * and animation. Each draw call first checks whether the star is on screen, at most every 400 ms.
 * Only a visible star gets its position and size recomputed, at most every 100 ms, from the
 * background space manager's distance and touch displacement. The star is then drawn centred on
 * that position with its fixed rotation. The two throttles share the current rectangle fields:
 * culling reads whatever the last parameter pass wrote.
 */
package com.altarex.comet.model.entity.bkgspace;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.altarex.comet.CometGame;
import com.altarex.comet.screen.CometScreenMatch;

import java.util.Random;

public class CometBackgroundStar {

    /**
     * planeNumberFromDistance divides distanceZ by this step and truncates, e.g. distanceZ 450
     * gives plane 2.
     */
    private static final float DISTANCE_PER_STEP = 200;
    /**
     * One generator shared by every star; only blink types draw from it, for their size and
     * position jitter.
     */
    public static final Random rand = new Random(System.currentTimeMillis());
    /**
     * Starts at 0, so the first draw always runs the culling test.
     */
    private long lastRecalcCullingMs;

    private long lastRecalcStarParamsMs;
    /**
     * Only the blink branch changes this factor and the two displacements, so other types keep
     * factor 1 and zero jitter.
     */
    private float randBlinkSizeFactor = 1;
    private float randDisplacementX;
    private float randDisplacementY;

    /**
     * Advances only while the star is visible and animated, so a culled animation resumes where it
     * stopped.
     */
    private float stateTime = 0;

    private final CometGame cometGame;

    private final float initialPosX;
    private final float initialPosY;
    public final float distanceZ;
    public final float rotation;
    public final CometBackgroundStarImageDef starImageDef;
    public final float sizeMultiplier;
    public final int planeNumberFromDistance;
    private final int regionWidth;
    private final int regionHeight;

    private float currentPosXWithDisplacement;
    private float currentPosYWithDisplacement;
    private float currentWidth;
    private float currentHeight;

    public boolean currentCullingInvisible = false;
    private final Animation<TextureRegion> animation;

    public CometBackgroundStar(CometGame cometGame, float initialPosX, float initialPosY, float distanceZ, float rotation, CometBackgroundStarImageDef starImageDef, float sizeMultiplier) {
        this.cometGame = cometGame;
        this.initialPosX = initialPosX;
        this.initialPosY = initialPosY;
        this.distanceZ = distanceZ;
        this.rotation = rotation;
        this.starImageDef = starImageDef;
        this.sizeMultiplier = sizeMultiplier;

        this.planeNumberFromDistance = (int)(distanceZ / DISTANCE_PER_STEP);

        this.regionWidth = starImageDef.atlasRegion.getRegionWidth();
        this.regionHeight = starImageDef.atlasRegion.getRegionHeight();
        // Until the first parameter pass these initial values form the rectangle that the first
        // culling test uses: the initial position, and 0.2 scale without sizeMultiplier.
        this.currentPosXWithDisplacement = initialPosX;
        this.currentPosYWithDisplacement = initialPosY;
        this.currentWidth = regionWidth * 0.2f;
        this.currentHeight = regionHeight * 0.2f;

        // Each frame lasts 0.3 s; draw reads animation only when isAnimated is true, so the null
        // for other types is never dereferenced.
        if (this.starImageDef.imageType.isAnimated) {
            animation = new Animation(0.3f, cometGame.texManager.getBackgroundStarAnimationFrames(starImageDef.imageType));
        } else {
            animation = null;
        }
    }

    private void recalculateStarParams(CometScreenMatch cometScreenMatch) {
        // Throttles recomputation to once per 100 ms; the zero start value makes the first visible
        // draw compute at once.
        if (lastRecalcStarParamsMs + 100 <= System.currentTimeMillis()) {

            lastRecalcStarParamsMs = System.currentTimeMillis();

            if (starImageDef.imageType.isBlink) {
                // Size factor falls in [0.9, 1.1) and each displacement in [-0.1, 0.1), so a blink
                // star jitters slightly in size and place.
                randBlinkSizeFactor = 0.9f + (0.2f * rand.nextFloat());
                randDisplacementX = -0.1f + (0.2f * rand.nextFloat());
                randDisplacementY = -0.1f + (0.2f * rand.nextFloat());
            }

            // Distance displacement is taken from the fixed initial position each time, so offsets
            // are not accumulated; touch displacement then uses the shifted position.
            float posX = initialPosX + randDisplacementX + (cometGame.backgroundSpaceManager.getDistanceDisplacement(initialPosX, true, distanceZ, cometScreenMatch));
            float posY = initialPosY + randDisplacementY + (cometGame.backgroundSpaceManager.getDistanceDisplacement(initialPosY, false, distanceZ, cometScreenMatch));
            float touchDisplacementX = cometGame.backgroundSpaceManager.getTouchDisplacement(posX, true);
            float touchDisplacementY = cometGame.backgroundSpaceManager.getTouchDisplacement(posY, false);

            // Nebulae move one seventh as much under touch, e.g. a touch offset of 14 becomes 2.
            if (starImageDef.imageType == CometBackgroundStarImageType.NEBULA_PACK) {
                touchDisplacementX /= 7;
                touchDisplacementY /= 7;
            }

            // E.g. region 64 px, sizeMultiplier 1.5 and blink factor 1 give 0.3, so the drawn
            // width is 19.2 px.
            float sizeReductionFactor = 0.2f * sizeMultiplier * randBlinkSizeFactor;

            currentPosXWithDisplacement = posX + touchDisplacementX;
            currentPosYWithDisplacement = posY + touchDisplacementY;
            currentWidth = regionWidth * sizeReductionFactor;
            currentHeight = regionHeight * sizeReductionFactor;
        }
    }

    public void draw(Batch batch, CometScreenMatch cometScreenMatch) {
        // Culling runs before the parameter pass, so it judges the rectangle from the previous
        // pass, which may be up to 400 ms old.
        recalculateCulling(cometScreenMatch);
        if (!currentCullingInvisible) {
            recalculateStarParams(cometScreenMatch);

            TextureRegion currentFrame = starImageDef.atlasRegion;
            if (starImageDef.imageType.isAnimated) {
                stateTime += Gdx.graphics.getDeltaTime();
                currentFrame = animation.getKeyFrame(stateTime, true);
            }

            // Batch.draw places the region by its lower-left corner, so half the size is
            // subtracted to centre it; the origin at half size makes rotation turn about the
            // centre.
            float posX = currentPosXWithDisplacement - currentWidth / 2;
            float posY = currentPosYWithDisplacement - currentHeight / 2;

            batch.draw(
                    //texture
                    currentFrame,
                    posX,         // world position x
                    posY,         // world position y
                    currentWidth / 2,                  // origin x
                    currentHeight / 2,                 // origin y
                    currentWidth,                       // width x
                    currentHeight,                    // height y
                    1,                               // scale x
                    1,                               // scale y
                    rotation);
        }
    }

    private void recalculateCulling(CometScreenMatch cometScreenMatch) {
        // Runs at most every 400 ms; in between, currentCullingInvisible keeps its last value.
        if (lastRecalcCullingMs + 400 <= System.currentTimeMillis()) {
            lastRecalcCullingMs = System.currentTimeMillis();

            //evaluates if the star is inside the camera's visible range

            boolean isCornerAInside = cometScreenMatch.cameraBackgroundSpace.frustum.pointInFrustum(
                    currentPosXWithDisplacement - currentWidth / 2, currentPosYWithDisplacement - currentHeight / 2, 0);
            // Only the lower-left and upper-right corners are tested; the star counts as visible
            // if either lies inside the camera frustum.
            boolean isCornerBInside = cometScreenMatch.cameraBackgroundSpace.frustum.pointInFrustum(
                    currentPosXWithDisplacement + currentWidth / 2, currentPosYWithDisplacement + currentHeight / 2, 0);

            if (!isCornerAInside && !isCornerBInside) {
                currentCullingInvisible = true;
            } else {
                currentCullingInvisible = false;
            }
        }
    }

}
