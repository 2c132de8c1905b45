/*
 * Draws a layered starfield behind the match and moves it with the match camera and with touches.
 * On the first draw it fills a list of random stars and sorts them by plane. Each frame, drawSky
 * pushes the background camera back 1000 units per plane for the first five planes, draws that
 * plane's stars in its own batch pass, and then restores the camera. Touch events record the
 * player comet's position in background-space coordinates and a press time. getTouchDisplacement
 * uses both to compute an offset that grows over the first second of a press.
 */
package com.altarex.comet.manager;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector3;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.entity.CometBody;
import com.altarex.comet.model.entity.bkgspace.CometBackgroundStar;
import com.altarex.comet.model.entity.bkgspace.CometBackgroundStarImageDef;
import com.altarex.comet.model.entity.bkgspace.CometBackgroundStarImageType;
import com.altarex.comet.model.type.CometTouchType;
import com.altarex.comet.screen.CometScreenMatch;
import com.altarex.comet.util.CometConfigDebug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class CometBackgroundSpaceManager {

    /**
     * Sets both the number of stars created and the initial capacity of the list.
     */
    public static final int MAX_STARS_PER_BATCH = 1000;
    public static final int NUM_DISTANCE_LAYERS = 10;

    private final CometGame cometGame;

    public CometBackgroundSpaceManager(CometGame cometGame) {
        super();
        this.cometGame = cometGame;
    }

    /**
     * Scratch vector reused by every touch update, so no vector is allocated per event.
     */
    private final Vector3 tempScreenToCameraCoords = new Vector3();

    public final List<CometBackgroundStar> starsList = new ArrayList<CometBackgroundStar>(MAX_STARS_PER_BATCH);
    /**
     * Seeded from the clock, so each run produces a different starfield.
     */
    private final Random rand = new Random(System.currentTimeMillis());

    private void populateStars() {
        for (int i = 0; i < MAX_STARS_PER_BATCH; i++) {
            CometBackgroundStarImageType starTypePack = CometBackgroundStarImageType.getRandomStarType(rand);
            CometBackgroundStarImageDef starImageDef = cometGame.texManager.getRandomBackgroundImageDefFromType(starTypePack, rand);

            // Stars fill a 1500 by 1500 square, and their depth is 0 to 999.
            float initialPosX = rand.nextFloat() * 1500.0f;
            float initialPosY = rand.nextFloat() * 1500.0f;
            int starDistanceZ = rand.nextInt(1000);
            // Gives a size of 0.5 to 1.5 times the type's multiplier; for example, 0.8 with a
            // multiplier of 2 gives 2.6.
            float sizeMultiplier = (0.5f + rand.nextFloat()) * starTypePack.sizeMultiplier;
            float initialRotation = 360.0f * rand.nextFloat();
            starsList.add(new CometBackgroundStar(cometGame, initialPosX, initialPosY, starDistanceZ, initialRotation, starImageDef, sizeMultiplier));
        }

        // Sorting by plane lets drawBackgroundSpace stop scanning once it has passed the requested
        // plane.
        Collections.sort(starsList, new Comparator<CometBackgroundStar>() {
            @Override
            public int compare(CometBackgroundStar o1, CometBackgroundStar o2) {
                return o1.planeNumberFromDistance - o2.planeNumberFromDistance;
            }
        });
    }

    public void drawSky(Batch batch, CometScreenMatch cometScreenMatch) {
        if(CometConfigDebug.is_DISABLE_SKY_DRAW()) return;

        // Saved so the camera depth can be restored after the per-plane offsets.
        float skyCameraZ = cometScreenMatch.cameraBackgroundSpace.position.z;

        // Computed once per frame, so every plane uses the same press-time factor.
        updateTouchDisplacementFactor();

        for (int plane = 0; plane < NUM_DISTANCE_LAYERS - 5; plane++) {
            // Depth grows by 1000 per plane; for example, plane 2 with a base of 10 gives 2010.
            cometScreenMatch.cameraBackgroundSpace.position.z = plane * 1000 + skyCameraZ;

            // The combined matrix must be refreshed after moving the camera, or the batch would
            // project with the previous plane's depth.
            cometScreenMatch.cameraBackgroundSpace.update();
            batch.setProjectionMatrix(cometScreenMatch.cameraBackgroundSpace.combined);

            batch.begin();
            drawBackgroundSpace(batch, plane, cometScreenMatch);
            batch.end();
        }

        // Puts the camera back to its saved depth so later users of it see it unchanged.
        cometScreenMatch.cameraBackgroundSpace.position.z = skyCameraZ;
        cometScreenMatch.cameraBackgroundSpace.update();
    }

    private void drawBackgroundSpace(Batch batch, int planeNum, CometScreenMatch cometScreenMatch) {
        // Fills the list lazily on the first draw; nothing here clears it, so this happens once.
        if (starsList.size() == 0) {
            populateStars();
        }

        // stars are sorted by plane, so stop once past the requested plane
        boolean hasDrawn = false;
        // A plane with no stars never sets hasDrawn, so the whole list is scanned.
        for (CometBackgroundStar star : starsList) {
            if (star.planeNumberFromDistance == planeNum) {
                star.draw(batch, cometScreenMatch);
                hasDrawn = true;
            } else if (hasDrawn) {
                break;
            }
        }
    }

    private float lastTouchDownSpaceX;
    private float lastTouchDownSpaceY;
    private long lastTouchDownSpaceMs;
    private float touchDisplacementTimeFactor;

    /**
     * Records the player comet's position, not the touch point. It projects the comet's world
     * position to the screen through the match camera, flips y, and unprojects through the
     * background camera.
     */
    public void updateSpaceTouchInfo(CometTouchType touchType) {
        CometScreenMatch cometScreenMatch = CometScreenMatch._INSTANCE;
        if(cometScreenMatch == null) return;

        CometBody playerComet = cometGame.currentMatch.getPlayerComet();
        tempScreenToCameraCoords.x = playerComet.currentPosX;
        tempScreenToCameraCoords.y = playerComet.currentPosY;
        tempScreenToCameraCoords.z = 0;
        cometScreenMatch.cameraMatch.project(tempScreenToCameraCoords);

        // libGDX project returns y measured from the bottom, while unproject expects y measured
        // from the top.
        tempScreenToCameraCoords.y = cometScreenMatch.getScreenHeight() - tempScreenToCameraCoords.y;
        tempScreenToCameraCoords.z = 0;
        cometScreenMatch.cameraBackgroundSpace.unproject(tempScreenToCameraCoords);

        lastTouchDownSpaceX = tempScreenToCameraCoords.x;
        lastTouchDownSpaceY = tempScreenToCameraCoords.y;

        // Other touch types only refresh the position and leave the press timer unchanged.
        if(touchType == CometTouchType.TOUCH_DOWN) {
            lastTouchDownSpaceMs = System.currentTimeMillis();
        }
        if(touchType == CometTouchType.TOUCH_UP) {
            lastTouchDownSpaceMs = 0;
        }
    }


    /**
     * Gives 0 when no press is active, and otherwise ramps linearly to 1 over one second; for
     * example, 250 ms gives 0.25.
     */
    private void updateTouchDisplacementFactor() {
        if(lastTouchDownSpaceMs == 0) {
            touchDisplacementTimeFactor = 0;
            return;
        }

        long deltaMs = System.currentTimeMillis() - lastTouchDownSpaceMs;
        if(deltaMs > 1000) {
            deltaMs = 1000;
        }
        touchDisplacementTimeFactor = deltaMs / 1000f;
    }

    /** Get the distance displacement from the original star position, so it seems static after the camera move */
    public float getDistanceDisplacement(float pos, boolean isHoriz, float distanceZ, CometScreenMatch cometScreenMatch) {
        float delta;
        // Uses the vertical axis unless isHoriz is set. The result is -(2 × distanceZ) × delta /
        // 1500; for example, distanceZ 500, camera 750 and pos 600 give -100.
        delta = cometScreenMatch.cameraBackgroundSpace.position.y - pos;
        if (isHoriz) {
            delta = cometScreenMatch.cameraBackgroundSpace.position.x - pos;
        }
        return -((distanceZ) * (2)) * (delta / 1500.0f);
    }

    public float getTouchDisplacement(float pos, boolean isHoriz) {
        float touchDisplacement = 0;

        if(!CometConfigDebug.IS_TOUCH_SPACE_DISPLACEMENT_DISABLED()) {

            // Despite its name, this local holds the stored y coordinate when isHoriz is false.
            float lastTouchDownSpaceX = isHoriz ? this.lastTouchDownSpaceX : this.lastTouchDownSpaceY;

            // Distance from the touch point, normalized by the 1500-unit field and capped at 1.
            float touchDisplacementDistanceFactor = Math.abs(lastTouchDownSpaceX - pos) / 1500.0f;
            if (touchDisplacementDistanceFactor < 0f) {
                touchDisplacementDistanceFactor = 0f;
            }
            if (touchDisplacementDistanceFactor > 1f) {
                touchDisplacementDistanceFactor = 1f;
            }

            // The magnitude is at most 200; for example, a time factor of 0.5 and a distance of
            // 300 (factor 0.2) give 20.
            touchDisplacement = touchDisplacementTimeFactor * touchDisplacementDistanceFactor * 200;

            // The offset is negative when pos lies beyond the touch coordinate, and positive
            // otherwise.
            if(lastTouchDownSpaceX < pos) {
                touchDisplacement *= -1f;
            }
        }

        return touchDisplacement;
    }


    /**
     * Does nothing while no match screen exists. resynchBackgroundStarsCamera then replaces the
     * position and zoom set here.
     */
    public void initializeCamera() {
        CometScreenMatch cometScreenMatch = CometScreenMatch._INSTANCE;
        if(cometScreenMatch == null) return;

        cometScreenMatch.cameraBackgroundSpace.position.x = 750.0f;
        cometScreenMatch.cameraBackgroundSpace.position.y = 750.0f;
        cometScreenMatch.cameraBackgroundSpace.zoom = 0.19999999f;
        cometScreenMatch.cameraBackgroundSpace.update();

        // resynch with the match camera
        resynchBackgroundStarsCamera(cometScreenMatch);
    }


    /** Simulates the parallax effect on the background stars,
     * making them move slower than the comet and camera match. */
    public void resynchBackgroundStarsCamera(CometScreenMatch cometScreenMatch) {
        // calculate the zoom factor
        float matchZoomFactor = (cometScreenMatch.cameraMatch.zoom - 3.0f) / 7.0f;

        // Match zoom 3 gives 1.0 and match zoom 10 gives 1.4; for example, 6.5 gives 1.2. Values
        // outside that range are not clamped.
        float backgroundZoom = 1.0f + (0.39999998f * matchZoomFactor); // 1.0 to 1.4
        cometScreenMatch.cameraBackgroundSpace.zoom = backgroundZoom;

        // Match positions from 0 to 12000 map to 375 to 1125; for example, x 6000 gives 750.
        // Positions beyond that range extrapolate.
        float matchXFactor = cometScreenMatch.cameraMatch.position.x / 12000.0f;
        float matchYFactor = cometScreenMatch.cameraMatch.position.y / 12000.0f;
        cometScreenMatch.cameraBackgroundSpace.position.x = 375.0f + (750.0f * matchXFactor);
        cometScreenMatch.cameraBackgroundSpace.position.y = 375.0f + (750.0f * matchYFactor);
        cometScreenMatch.cameraBackgroundSpace.update();
    }


}
