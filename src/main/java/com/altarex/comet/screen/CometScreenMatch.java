/*
 * Runs one match screen, either a playable match or the scenario editor, on libGDX. showInner
 * creates the world cameras and routes input through a multiplexer, and onMatchStarted frames the
 * bodies and builds the scene2d HUD. Touches are stored by updateLastTouch, and
 * handleTouchDownOnScreen then hit-tests that stored touch-down point to start a comet drag, a
 * placement drag, a launch-area resize or a power-up. The move and finish methods then update or
 * drop the body held in draggingPlacementBody or draggingPlacementBodyForResize. Each render
 * advances camera, gravity and HUD counters, then draws the sky, the bodies, the particles, the
 * comet, the stage and the banner strip, in that order.
 */
package com.altarex.comet.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.altarex.comet.CometGame;
import com.altarex.comet.manager.CometErrorManager;
import com.altarex.comet.model.entity.CometBody;
import com.altarex.comet.model.entity.CometCurrentMatch;
import com.altarex.comet.model.entity.CometPowerUpActivation;
import com.altarex.comet.model.entity.CometScenarioId;
import com.altarex.comet.model.entity.rawdef.CometBodyRawDef;
import com.altarex.comet.model.entity.rawdef.CometBodyRawPlacement;
import com.altarex.comet.model.entity.rawdef.CometScenarioCategoryRawDef;
import com.altarex.comet.model.entity.rawdef.CometScenarioRawDef;
import com.altarex.comet.model.type.CometAdminMode;
import com.altarex.comet.model.type.CometBodyType;
import com.altarex.comet.model.type.CometCosmicPlacementType;
import com.altarex.comet.model.type.CometDragState;
import com.altarex.comet.model.type.CometMainMenuState;
import com.altarex.comet.model.type.CometMatchFinishedMode;
import com.altarex.comet.model.type.CometMatchState;
import com.altarex.comet.model.type.CometPowerUpType;
import com.altarex.comet.model.type.CometScenarioDefType;
import com.altarex.comet.model.type.CometScenarioIdType;
import com.altarex.comet.model.type.CometScreenType;
import com.altarex.comet.model.type.CometSoundType;
import com.altarex.comet.model.type.CometTouchType;
import com.altarex.comet.screen.dialogs.CometDefaultDialog;
import com.altarex.comet.screen.match.CometHudButtonMatchApproveScenario;
import com.altarex.comet.screen.match.CometHudButtonMatchCenterCamera;
import com.altarex.comet.screen.match.CometHudButtonMatchEditMatchBeingPlayed;
import com.altarex.comet.screen.match.CometHudButtonMatchExit;
import com.altarex.comet.screen.match.CometHudButtonMatchRejectScenario;
import com.altarex.comet.screen.match.CometHudButtonOpenMatchEndPanel;
import com.altarex.comet.screen.match.CometHudButtonOpenTutorial;
import com.altarex.comet.screen.match.CometHudButtonPowerUpSpeedDrag;
import com.altarex.comet.screen.match.CometHudPanelHelpPowerup;
import com.altarex.comet.screen.match.CometHudPanelMatchEnd;
import com.altarex.comet.screen.match.CometHudPanelTutorial;
import com.altarex.comet.screen.match.CometMatchGameInputHandler;
import com.altarex.comet.screen.match.baseelems.CometHudPanelElem;
import com.altarex.comet.screen.match.scenario.CometHudScenarioPlayMatchBeingEdited;
import com.altarex.comet.screen.match.scenario.CometHudScenarioTrashCan;
import com.altarex.comet.util.CometConfigDebug;

/**
 * Most match rules live in the game's managers; this screen turns touches into their calls, keeps
 * the HUD in step with the current match, and owns the world camera, the batch and the shape
 * renderer.
 */
public class CometScreenMatch extends CometBaseScreen {
    public static final float HUD_BOTTOM_BAR_COMET_INFO_CENTER_X = 600;
    public static CometScreenMatch _INSTANCE;

    /**
     * World camera for bodies, comet and effects; every screen-to-world conversion in this class
     * goes through its unproject, so its zoom and position set the scale of all hit tests.
     */
    public OrthographicCamera cameraMatch;
    /**
     * Second camera, recreated in showInner and updated each frame before drawing.
     */
    public OrthographicCamera cameraBackgroundSpace;

    private Image topCheckItemAvailableStarIcon;
    private Label topCheckItemAvailableStarsLabel;
    private Label topMatchSpeedLabel;
    private Label topCheckItemFixedStarsLabel;
    private Label topCheckItemFixedPlanetsLabel;
    private Label topCheckItemLaunchLabel;
    private Label topCheckItemIntermGoalLabel;
    private Label topCheckItemFinalGoalLabel;
    private Label topMatchYearsLabel;
    private Label topScenarioTitleLabel;
    private Table topTitleBar;
    public Table topSpeedAndPlacementsBar;
    public CometHudButtonOpenMatchEndPanel btnOpenMatchEndPanel;

    private CometHudScenarioTrashCan btnTrashCan;
    private CometHudButtonMatchExit btnExitMatch;
    private CometHudButtonPowerUpSpeedDrag btnPowerUpSpeedBoost;
    private CometHudButtonMatchEditMatchBeingPlayed btnEditMatchBeingPlayed;
    private CometHudButtonMatchCenterCamera btnCenterCamera;
    private CometHudScenarioPlayMatchBeingEdited btnPlayMatchBeingEdited;
    private CometHudButtonOpenTutorial btnOpenHelp;

    public CometHudPanelMatchEnd panelMatchEnd;
    private CometHudPanelTutorial panelTutorial;
    private CometHudPanelHelpPowerup panelPowerupHelp;

    private ShapeRenderer vectorShapeRenderer;
    /**
     * Scratch vector reused by every camera unproject that measures distances or bounds, so no
     * vector is allocated per touch or frame; its contents are only valid until the next unproject
     * that uses it.
     */
    private final Vector3 tempScreenToCameraCoords = new Vector3();
    /**
     * Separate scratch vector for converting drag positions of the comet, placements and the
     * resize corner from screen to world coordinates.
     */
    private final Vector3 tempLaunchCometDragPos = new Vector3();
    /**
     * Fill colour of the banner strip drawn in drawHudElements.
     */
    private final Color colorBannerBkg = new Color(0x5a5a5a77);

    //public variables
    public CometBody draggingPlacementBody = null;
    /**
     * Launch area being resized; set only when a touch lands on its resize corner and cleared by
     * handleFinishResizingPlacement, and moveDraggingCornerResizeTo expects it non-null.
     */
    public CometBody draggingPlacementBodyForResize = null;

    //private variables
    private boolean hasTriedToShowBanner = false;
    /**
     * Banner height in screen pixels, 0 when no banner is visible; drawHudElements fills it from
     * the top edge down and the top bars are laid out beneath it.
     */
    private int bottomBannerPanelHeight = 0;
    /**
     * Time the screen was last shown; both one-time dialogs wait 800 ms after it before checking
     * anything.
     */
    private long timeMatchScreenShownMs = 0;

    /**
     * Set on the first eligible check, so the star-placement dialog is considered once per screen
     * object even if nothing is shown.
     */
    private boolean hasAlreadyCheckedShowDialogAboutExtraPlacement = false;
    /**
     * Set once the multi-launch dialog is shown or the preferences report it was already shown,
     * ending all further checks.
     */
    private boolean hasShownMultiLauchDialog = false;

    /**
     * Public flag that, once true, makes the multi-launch dialog eligible on the next check.
     */
    public boolean hasPressedRestartMatchBtn = false;

    /**
     * One batch shared by sky, bodies, particle effects and comet; each draw pass sets the world
     * camera's projection on it, and dispose releases it.
     */
    private final SpriteBatch matchWorldBatch = new SpriteBatch();

    public CometScreenMatch(CometGame cometGame) {
        super(cometGame, CometScreenType.MATCH);
    }

    @Override
    public void showInner() {
        // Cameras are recreated on every show, so any zoom or position from an earlier match is
        // dropped.
        cameraMatch = new OrthographicCamera();
        cameraBackgroundSpace = new OrthographicCamera();
        // setToOrtho(false) sizes the viewport to the current window with y growing upward, which
        // the unproject-based pixel measurements below rely on.
        cameraMatch.setToOrtho(false);
        cameraBackgroundSpace.setToOrtho(false);

        // The main-menu texture pack is not used on this screen and is unloaded as soon as it is
        // entered.
        cometGame.texManager.unloadMainMenuUiPack();

        timeMatchScreenShownMs = System.currentTimeMillis();

        // Any drag left over from a previous screen is cancelled so handleTouchDownOnScreen
        // accepts new touches.
        cometGame.dragManager.setDragMode(CometDragState.NONE);
        // Starts at the galaxy centre (6000, 6000) at zoom 5, the same centre used by the
        // placement clamp and the empty-match framing; onMatchStarted then reframes to the actual
        // bodies.
        cameraMatch.position.x = 6000f;
        cameraMatch.position.y = 6000f;
        cameraMatch.zoom = 5f;

        cameraMatch.update();

        // Runs after cameraMatch is configured, which the background manager may read when it sets
        // up its own camera.
        cometGame.backgroundSpaceManager.initializeCamera();

        final CometMatchGameInputHandler cometInputHandler = new CometMatchGameInputHandler(cometGame, this);

        // Processors are asked in insertion order until one handles the event: back key first,
        // then the touch-state adapter, then the HUD stage, then zoom, then world input, so a HUD
        // actor that handles a touch keeps it from the zoom and world handlers.
        final InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(cometGame.backKeyHandler);
        multiplexer.addProcessor(cometInputHandler.updateTouchVariablesAdapter);//updating touch status variables
        multiplexer.addProcessor(mainStage);//other stuff that has processor in the stage (not related to camera)
        multiplexer.addProcessor(cometInputHandler.zoomAdapter);
        multiplexer.addProcessor(cometInputHandler);

        Gdx.input.setInputProcessor(multiplexer);

        // The static match-end data is cleared so the button that reopens the end panel stays
        // hidden until a new result is recorded; onMatchStateChanged shows it only when this is
        // non-null.
        CometHudPanelMatchEnd.currentShowingData = null;//clearing the data shown by the match end panel

        // false means a full start: the camera is always reframed and the HUD rebuilt.
        onMatchStarted(false);

        // Created after the HUD; render only uses it while a banner is visible, and dispose
        // releases it.
        vectorShapeRenderer = new ShapeRenderer();
    }

    /**
     * Clamps the zoom to the range from the device minimum up to 10, then updates the camera, the
     * world-per-pixel ratio and the background camera. For example, on a screen whose shorter side
     * is 1080 px the minimum is 3 × 480 / 1080 ≈ 1.33, so a request of 0.5 becomes 1.33 and a
     * request of 12 becomes 10. Because the minimum is applied second, it wins if it is ever above
     * 10.
     */
    public void updateMatchCameraZoom(float targetZoom) {
        if (targetZoom > 10f) {
            targetZoom = 10f;
        }
        float minZoomInOnDevice = getMinZoomInToDevice();
        if (targetZoom < minZoomInOnDevice) {
            targetZoom = minZoomInOnDevice;
        }

        cameraMatch.zoom = targetZoom;
        cameraMatch.update();
        updateWorldPerPixelRatio();
        cometGame.backgroundSpaceManager.resynchBackgroundStarsCamera(this);
    }

    /**
     * Minimum zoom scales with the shorter screen side so that the closest view shows about the
     * same world area on every device: 3 at 480 px, 2 at 720 px, about 1.33 at 1080 px.
     */
    private float getMinZoomInToDevice() {
        float consideredWidth = Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        float zoomScreenRatio = 480f / consideredWidth;

        return 3f * zoomScreenRatio;
    }

    /**
     * The screen coordinates passed in are not read; the hit tests use lastTouchDownWorldX/Y, so
     * updateLastTouch must have recorded this touch-down first. Nothing starts while another drag
     * is active. The checks short-circuit in a fixed priority: launch area (comet drag), then
     * movable placements, then the wormhole power-up. The result is true when one of them took the
     * touch.
     */
    public boolean handleTouchDownOnScreen(float screenPosX, float screenPosY) {
        // Refreshes the world-per-pixel ratio for the current zoom before any drag uses it.
        updateWorldPerPixelRatio();

        if (cometGame.dragManager.getDragMode() == CometDragState.NONE
                && (handleTouchOnLaunchAreaOnMatch()
                || handleTouchOnMovablePlacement()
                || handleTouchOnWormholePowerup())
                ) {
            return true;
        }

        return false;
    }

    /**
     * Only in a regular match, while the comet is flying and a power-up is available. A touch
     * inside any final-goal body, using the enlarged box from isPointInsideBody, spends a
     * GROW_WORMHOLE power-up; the search stops at the first goal hit.
     */
    private boolean handleTouchOnWormholePowerup() {
        if (cometGame.currentMatch.isScenarioEditor || cometGame.currentMatch.getMatchState() != CometMatchState.SIMULATING_FLY
                || !cometGame.currentMatch.hasAvailablePowerups) {
            return false;
        }

        for (CometBody body : cometGame.currentMatch.bodies) {
            if (body.bodyDef.bodyType == CometBodyType.FINAL_GOAL) {
                if (isPointInsideBody(lastTouchDownWorldX, lastTouchDownWorldY, body)) {
                    cometGame.intraMatchManager.usePowerUp(CometPowerUpType.GROW_WORMHOLE, 0, 0);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The editor can pick up any body at any time. A regular match allows it only while placing
     * bodies and only for bodies whose placement is not fixed. Bodies are tested in list order and
     * the first hit wins.
     */
    private boolean handleTouchOnMovablePlacement() {
        if (!cometGame.currentMatch.isScenarioEditor && cometGame.currentMatch.getMatchState() != CometMatchState.PLACING_BODIES) {
            return false;
        }

        for (CometBody body : cometGame.currentMatch.bodies) {

            // In the editor the launch area's resize corner is checked before its body area, so a
            // touch near that corner resizes instead of moving.
            if (cometGame.currentMatch.isScenarioEditor && body.bodyDef.bodyType == CometBodyType.LAUNCH) {
                if (handleStartResizingLaunchArea(body)) {
                    return true;
                }
            }

            if (isPointInsideBody(lastTouchDownWorldX, lastTouchDownWorldY, body)) {
                if (cometGame.currentMatch.isScenarioEditor || !body.placement.isFixed) {
                    handleStartDraggingExistingPlacement(body);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Always clears the previous resize target first. When the touch is near the corner it
     * switches the drag mode to resize and remembers the body, which moveDraggingCornerResizeTo
     * and handleFinishResizingPlacement then use.
     */
    private boolean handleStartResizingLaunchArea(CometBody body) {
        boolean shouldResize = false;

        if (body.bodyDef.bodyType == CometBodyType.LAUNCH) {
            draggingPlacementBodyForResize = null;
            if (isPointNearRectBodyResizeCorner(body, lastTouchDownWorldX, lastTouchDownWorldY)) {
                cometGame.dragManager.setDragMode(CometDragState.DRAGGING_HUD_BODY_RESIZE);
                draggingPlacementBodyForResize = body;
                shouldResize = true;
            }
        }

        return shouldResize;
    }

    /**
     * The resize handle is the corner at (x + width, y), the bottom-right one with y up. Its
     * radius is the world width of 30 screen pixels, measured by unprojecting x = 0 and x = 30; at
     * zoom 5 that is about 150 world units. The test is a square of that half-size around the
     * corner, so the handle keeps the same size on screen at every zoom.
     */
    private boolean isPointNearRectBodyResizeCorner(CometBody refBody, float worldTouchPosX, float worldTouchPosY) {
        final float cornerDeltaX = refBody.placement.getWidth();
        final float cornerDeltaY = 0.0f;

        tempScreenToCameraCoords.x = 0;
        tempScreenToCameraCoords.y = 0;
        cameraMatch.unproject(tempScreenToCameraCoords);
        float worldCoordX1 = tempScreenToCameraCoords.x;
        
        tempScreenToCameraCoords.x = 30;
        tempScreenToCameraCoords.y = 0;
        cameraMatch.unproject(tempScreenToCameraCoords);
        float worldCoordX2 = tempScreenToCameraCoords.x;

        final double dragCornerRadiusInWorldCoords = Math.abs(Math.abs(worldCoordX2) - Math.abs(worldCoordX1));

        return !(worldTouchPosX < refBody.currentPosX + cornerDeltaX - dragCornerRadiusInWorldCoords
                || worldTouchPosX > refBody.currentPosX + cornerDeltaX + dragCornerRadiusInWorldCoords
                || worldTouchPosY < refBody.currentPosY + cornerDeltaY - dragCornerRadiusInWorldCoords
                || worldTouchPosY > refBody.currentPosY + cornerDeltaY + dragCornerRadiusInWorldCoords);
    }

    /**
     * Regular matches only. Any touch on the launch area starts a comet drag, including during
     * flight, because handleStartDraggingComet restarts the match first when needed.
     */
    private boolean handleTouchOnLaunchAreaOnMatch() {
        if (cometGame.currentMatch.isScenarioEditor) {
            return false;
        }

        CometBody body = cometGame.currentMatch.getLaunchArea();
        if (body == null) {
            return false;
        }

        if (isPointInsideBody(lastTouchDownWorldX, lastTouchDownWorldY, body)) {
            handleStartDraggingComet();
            return true;
        }

        return false;
    }

    /**
     * Box test, not a true circle test. For circles the half-size is half the diameter, doubled
     * for planets and times 1.4 for other circles: with a diameter of 100 a planet answers within
     * ±100 of its centre and a star within ±70. Rectangles are anchored at their bottom-left
     * position, and launch areas get 70 extra world units on every side.
     */
    private boolean isPointInsideBody(float posX, float posY, CometBody refBody) {
        boolean isPointInside;

        if (refBody.bodyDef.bodyType.isCircle) {
            float diameterPixels = refBody.bodyDef.diameterPixels / 2f;
            if (refBody.bodyDef.bodyType == CometBodyType.PLANET) {
                diameterPixels *= 2f;
            } else {
                diameterPixels *= 1.4f;
            }

            isPointInside = !(posX < refBody.currentPosX - diameterPixels
                    || posX > refBody.currentPosX + diameterPixels
                    || posY < refBody.currentPosY - diameterPixels
                    || posY > refBody.currentPosY + diameterPixels);
        } else {
            float extraSize = 0f;
            if (refBody.bodyDef.bodyType == CometBodyType.LAUNCH) {
                extraSize = 70f;
            }

            isPointInside = !(posX < refBody.currentPosX - extraSize
                    || posX > refBody.currentPosX + refBody.placement.getWidth() + extraSize
                    || posY < refBody.currentPosY - extraSize
                    || posY > refBody.currentPosY + refBody.placement.getHeight() + extraSize);
        }

        return isPointInside;
    }


    /**
     * The HUD references are nulled before the stage is cleared so that later null-checked callers
     * such as onBannerHeightChanged skip elements the new layout does not create. One of the two
     * populate methods then fills the empty stage.
     */
    private void buildHudElements() {
        btnTrashCan = null;
        btnCenterCamera = null;
        btnExitMatch = null;
        btnEditMatchBeingPlayed = null;
        btnPlayMatchBeingEdited = null;
        panelMatchEnd = null;
        panelTutorial = null;
        panelPowerupHelp = null;
        btnPowerUpSpeedBoost = null;

        mainStage.clear();

        if (cometGame.currentMatch.isScenarioEditor) {
            populateHudElementsScenarioEditor();
        } else {
            populateHudElementsRegularMatch();
        }
    }

    /**
     * Only the right and bottom edges follow the finger; the left edge (oldX) and the top edge
     * (oldMaxY) stay put. Example: a 400×400 area at (1000, 1000) has a top edge of 1400; dragging
     * to world (1600, 900) gives width 600 and height 500, so the area becomes (1000, 900)–(1600,
     * 1400). A move that would make either side shorter than 200 is ignored, and the last valid
     * size stays.
     */
    public void moveDraggingCornerResizeTo(float screenPosX, float screenPosY) {
        tempLaunchCometDragPos.x = screenPosX;
        tempLaunchCometDragPos.y = screenPosY;
        cameraMatch.unproject(tempLaunchCometDragPos);

        final float worldX = tempLaunchCometDragPos.x;
        final float worldY = tempLaunchCometDragPos.y;

        final int oldX = (int) draggingPlacementBodyForResize.currentPosX;
        final int oldMaxX = (int) (draggingPlacementBodyForResize.currentPosX + draggingPlacementBodyForResize.placement.getWidth());
        final int oldY = (int) draggingPlacementBodyForResize.currentPosY;
        final int oldMaxY = (int) (draggingPlacementBodyForResize.currentPosY + draggingPlacementBodyForResize.placement.getHeight());

        final int newMaxX = (int) worldX;
        final int newMinY = (int) worldY;

        float width = newMaxX - oldX;
        float height = oldMaxY - newMinY;

        if (width < 200 || height < 200) {
            return;
        }

        draggingPlacementBodyForResize.placement.posStartX = oldX;
        draggingPlacementBodyForResize.placement.posStartY = newMinY;
        draggingPlacementBodyForResize.placement.posEndX = newMaxX;
        draggingPlacementBodyForResize.placement.posEndY = oldMaxY;

        draggingPlacementBodyForResize.currentPosX = oldX;
        draggingPlacementBodyForResize.currentPosY = newMinY;
    }

    /**
     * Converts screen input to world if needed and truncates it to whole units. The touch point is
     * then clamped to the square 2000–10000 (centre 6000 ± 4000) on both axes, and the stored grab
     * offset is added. The clamp applies to the touch point, before the offset. Example: a touch
     * at (2500, 12000) with offset (-20, 30) places the body at (2480, 10030).
     */
    public void moveDraggingPlacementTo(float posX, float posY, boolean isWorldCoords) {
        int worldStartX = (int) posX;
        int worldStartY = (int) posY;

        if (!isWorldCoords) {
            tempLaunchCometDragPos.x = posX;
            tempLaunchCometDragPos.y = posY;
            cameraMatch.unproject(tempLaunchCometDragPos);
            worldStartX = (int) tempLaunchCometDragPos.x;
            worldStartY = (int) tempLaunchCometDragPos.y;
        }

        final float galaxyCenter = 6000;

        final int minValidWorldPos = (int) (galaxyCenter - 4000f);
        final int maxValidWorldPos = (int) (galaxyCenter + 4000f);

        if (worldStartX < minValidWorldPos) {
            worldStartX = minValidWorldPos;
        }
        if (worldStartY < minValidWorldPos) {
            worldStartY = minValidWorldPos;
        }
        if (worldStartX > maxValidWorldPos) {
            worldStartX = maxValidWorldPos;
        }
        if (worldStartY > maxValidWorldPos) {
            worldStartY = maxValidWorldPos;
        }

        // Only rectangular bodies get a real end corner, start plus width and height; for circles
        // the end coordinates hold just the grab offset.
        int worldEndX = 0;
        int worldEndY = 0;
        if (!draggingPlacementBody.bodyDef.bodyType.isCircle) {
            worldEndX = (int) (worldStartX + draggingPlacementBody.placement.getWidth());
            worldEndY = (int) (worldStartY + draggingPlacementBody.placement.getHeight());
        }

        draggingPlacementBody.placement.posStartX = (int) (worldStartX + lastDraggingBodyDeltaFromCenterX);
        draggingPlacementBody.placement.posStartY = (int) (worldStartY + lastDraggingBodyDeltaFromCenterY);
        draggingPlacementBody.placement.posEndX = (int) (worldEndX + lastDraggingBodyDeltaFromCenterX);
        draggingPlacementBody.placement.posEndY = (int) (worldEndY + lastDraggingBodyDeltaFromCenterY);

        draggingPlacementBody.currentPosX = (worldStartX + lastDraggingBodyDeltaFromCenterX);
        draggingPlacementBody.currentPosY = (worldStartY + lastDraggingBodyDeltaFromCenterY);
    }

    /**
     * The drag position is always passed to the match manager. The comet body itself is only moved
     * when forcePosition is true, which also tells the background layer that the touch moved.
     */
    public void moveDraggingCometTo(float posX, float posY, boolean isWorldCoords, boolean forcePosition) {
        float worldX = posX;
        float worldY = posY;

        if (!isWorldCoords) {
            tempLaunchCometDragPos.x = posX;
            tempLaunchCometDragPos.y = posY;
            cameraMatch.unproject(tempLaunchCometDragPos);
            worldX = tempLaunchCometDragPos.x;
            worldY = tempLaunchCometDragPos.y;
        }

        cometGame.intraMatchManager.setPlayerCometDragPosition(worldX, worldY);

        CometBody playerComet = cometGame.currentMatch.getPlayerComet();
        if (forcePosition) {
            playerComet.currentPosX = worldX;
            playerComet.currentPosY = worldY;
            cometGame.backgroundSpaceManager.updateSpaceTouchInfo(CometTouchType.TOUCH_MOVE);
        }
    }

    /**
     * The timestamp makes centerCameraToMatchIfNeeded skip a recentering requested within the next
     * 100 ms. Dragging from any state other than placing bodies first restarts the match with its
     * placements kept. The comet is then put in drag state, its forces and velocity are cleared,
     * gravity is switched off while it is held, and it snaps to the touch point.
     */
    public void handleStartDraggingComet() {
        lastStartDragCometMs = System.currentTimeMillis();

        if (cometGame.currentMatch.getMatchState() != CometMatchState.PLACING_BODIES) {
            cometGame.interMatchManager.restartMatch(true);
        }

        cometGame.dragManager.setDragMode(CometDragState.DRAGGING_COMET);
        cometGame.currentMatch.setMatchState(CometMatchState.DRAGGING_COMET);
        cometGame.particleManager.stopExplosionEffectIfApplicable();
        cometGame.particleManager.stopAllTailEffectsIfApplicable();

        final CometBody playerComet = cometGame.currentMatch.getPlayerComet();
        playerComet.resetForceAndVelocity();
        playerComet.isPulledByGravity = false;

        moveDraggingCometTo(lastTouchDownWorldX, lastTouchDownWorldY, true, true);

        cometGame.backgroundSpaceManager.updateSpaceTouchInfo(CometTouchType.TOUCH_DOWN);
    }

    /**
     * A null body is ignored. The offset from the touch to the body's position is stored so the
     * body keeps its place relative to the finger: a body at (5000, 5000) touched at (5030, 4980)
     * gets offset (-30, 20), and the first move to the touch point leaves it at (5000, 5000).
     */
    public void handleStartDraggingExistingPlacement(CometBody refPlacement) {
        if (refPlacement != null) {
            cometGame.dragManager.setDragMode(CometDragState.DRAGGING_HUD_PLACEMENT);
            draggingPlacementBody = refPlacement;
            lastDraggingBodyDeltaFromCenterX = refPlacement.currentPosX - lastTouchDownWorldX;
            lastDraggingBodyDeltaFromCenterY = refPlacement.currentPosY - lastTouchDownWorldY;
            moveDraggingPlacementTo(lastTouchDownWorldX, lastTouchDownWorldY, true);
        }
    }

    /**
     * Zeroing the timestamp makes the next render refresh the top-bar counters at once instead of
     * waiting out the 600 ms throttle.
     */
    public void handleStartDraggingNewPlacement(CometBodyType bodyPlacementType) {
        if (cometGame.currentMatch.isScenarioEditor) {
            handleStartDragScenarioEditorNewPlacement(bodyPlacementType);
        } else {
            handleStartDragMatchAvailablePlacement(bodyPlacementType);
        }

        lastUpdateScenarioEditorRequisitesMs = 0;
    }

    /**
     * A new available placement starts centred on the touch, with a zero offset. If the manager
     * returns no body, nothing is moved, and particles are only reinitialised when a body was
     * added.
     */
    private void handleStartDragMatchAvailablePlacement(CometBodyType bodyPlacementType) {
        if (canCreateScenarioMatchBody(bodyPlacementType)) {
            cometGame.dragManager.setDragMode(CometDragState.DRAGGING_HUD_PLACEMENT);

            draggingPlacementBody = cometGame.intraMatchManager.addAvailablePlacementOfType(bodyPlacementType);

            if (draggingPlacementBody != null) {
                lastDraggingBodyDeltaFromCenterX = 0f;
                lastDraggingBodyDeltaFromCenterY = 0f;
                moveDraggingPlacementTo(lastTouchDownWorldX, lastTouchDownWorldY, true);

                cometGame.particleManager.initializeForMatch();
            }
        }
    }

    /**
     * Editor bodies are created directly at the touch point and then dragged with no offset.
     */
    private void handleStartDragScenarioEditorNewPlacement(CometBodyType bodyPlacementType) {
        if (canCreateScenarioEditorFixedBody(bodyPlacementType)) {
            cometGame.dragManager.setDragMode(CometDragState.DRAGGING_HUD_PLACEMENT);

            draggingPlacementBody = createScenarioPlacedFixedBody(bodyPlacementType, (int) lastTouchDownWorldX, (int) lastTouchDownWorldY);
            lastDraggingBodyDeltaFromCenterX = 0f;
            lastDraggingBodyDeltaFromCenterY = 0f;
            moveDraggingPlacementTo(lastTouchDownWorldX, lastTouchDownWorldY, true);
        }
    }

    /**
     * Each refusal is logged as a handled exception: one for a type that cannot be placed in a
     * match, one when the placed count of this type has reached the match's star-slot count. For
     * example, 2 slots with 2 placed returns false.
     */
    private boolean canCreateScenarioMatchBody(CometBodyType bodyType) {
        boolean canCreate = false;

        if (!bodyType.placeableInMatch) {
            CometErrorManager.logHandledException("PLACE_UNPLACEBLE_BODY_MATCH", "Body: " + bodyType);
        } else {
            int numPlaced = cometGame.intraMatchManager.getCountOfPlacedAvailablePlacements(bodyType);
            if (numPlaced < cometGame.currentMatch.numAvailStarPlacements) {
                canCreate = true;
            }

            if (!canCreate) {
                CometErrorManager.logHandledException("CANT_PLACE_BODY_NO_SLOTS");
            }
        }

        return canCreate;
    }

    /**
     * In the editor a type is limited only by its own maxCount of fixed placements.
     */
    private boolean canCreateScenarioEditorFixedBody(CometBodyType bodyType) {
        int placedQty = cometGame.intraMatchManager.getCountOfFixedPlacements(bodyType);
        return placedQty < bodyType.maxCount;
    }

    /**
     * Launch areas start as a 400×400 square whose bottom-left corner is the touch point; other
     * types start with an end of (0, 0). The body is appended to the match's body list, so hit
     * tests, overlap checks and drawing include it right away.
     */
    private CometBody createScenarioPlacedFixedBody(CometBodyType bodyType, int startX, int startY) {
        int endX = 0;
        int endY = 0;

        if (bodyType == CometBodyType.LAUNCH) {
            endX = (int) (startX + 400f);
            endY = (int) (startY + 400f);
        }

        CometBodyRawPlacement placement = new CometBodyRawPlacement(cometGame.currentMatch.scenarioId, bodyType, startX, startY, endX, endY, true);
        CometBodyRawDef bodyDef = cometGame.databaseManager.getBodyRawDef(bodyType);

        CometBody body = new CometBody(cometGame, bodyDef, placement);

        cometGame.currentMatch.bodies.add(body);

        return body;
    }

    /**
     * A resize that ends overlapping another body removes the whole launch area, with an error
     * sound, rather than restoring its old size. Resize state and drag mode are always reset.
     */
    public void handleFinishResizingPlacement() {
        boolean shouldKeepAtPosition = true;

        if (isPlacementOverlappingAnotherBody(draggingPlacementBodyForResize)) {
            shouldKeepAtPosition = false;
        }

        if (!shouldKeepAtPosition) {
            cometGame.soundManager.playSound(CometSoundType.ERROR_BODY_INVALID_POSITION);
            cometGame.intraMatchManager.removePlacedBody(draggingPlacementBodyForResize);
        }

        draggingPlacementBodyForResize = null;
        cometGame.dragManager.setDragMode(CometDragState.NONE);
    }

    /**
     * A placement dropped over the visible trash can, or overlapping any other body, is removed
     * with an error sound and the particles are reinitialised. The drag body and drag mode are
     * cleared in every case, so the next touch starts fresh.
     */
    public void handleFinishDraggingPlacement() {
        boolean shouldKeepAtPosition = true;

        if (isDraggingPlacementUnderTrashCan()) {
            shouldKeepAtPosition = false;
        }

        if (isPlacementOverlappingAnotherBody(draggingPlacementBody)) {
            shouldKeepAtPosition = false;
        }

        if (!shouldKeepAtPosition) {
            cometGame.soundManager.playSound(CometSoundType.ERROR_BODY_INVALID_POSITION);
            cometGame.intraMatchManager.removePlacedBody(draggingPlacementBody);
            cometGame.particleManager.initializeForMatch();
        }

        draggingPlacementBody = null;
        cometGame.dragManager.setDragMode(CometDragState.NONE);
    }

    /**
     * Skips the body itself by reference and stops at the first collision reported by the match
     * manager, so the cost is at most one check per other body.
     */
    private boolean isPlacementOverlappingAnotherBody(CometBody refPlacement) {
        boolean isOverlapping = false;

        for (CometBody body : cometGame.currentMatch.bodies) {
            if (body == refPlacement) {
                continue;
            }

            if (cometGame.intraMatchManager.checkCollision(body, refPlacement)) {
                isOverlapping = true;
                break;
            }
        }

        return isOverlapping;
    }

    /**
     * Uses the latest HUD touch position of any kind, not the touch-down point, so what counts is
     * where the finger is when the drag ends. Edges count as inside, and the answer is false
     * whenever the trash can is missing or hidden.
     */
    private boolean isDraggingPlacementUnderTrashCan() {
        boolean isDraggingPlacementUnderTrashCan = false;

        if (btnTrashCan != null && btnTrashCan.shouldBeVisible()) {
            if (lastTouchHudX < btnTrashCan.getX()) {
                return false;
            }

            if (lastTouchHudX > btnTrashCan.getX() + btnTrashCan.getWidth()) {
                return false;
            }

            if (lastTouchHudY < btnTrashCan.getY()) {
                return false;
            }

            if (lastTouchHudY > btnTrashCan.getY() + btnTrashCan.getHeight()) {
                return false;
            }

            isDraggingPlacementUnderTrashCan = true;
        }

        return isDraggingPlacementUnderTrashCan;
    }

    /**
     * Released outside the launch area, the comet explodes and the match restarts with its
     * placements kept. Released inside, it launches: the drag mode clears, the match switches to
     * simulated flight and one launch try is recorded.
     */
    public void handleFinishDraggingComet() {
        if (!cometGame.intraMatchManager.isPlayerCometInsideLaunchArea()) {
            cometGame.soundManager.playSound(CometSoundType.EXPLOSION);
            cometGame.interMatchManager.restartMatch(true);
        } else {
            cometGame.soundManager.playSound(CometSoundType.LAUNCH);
            cometGame.dragManager.setDragMode(CometDragState.NONE);
            cometGame.currentMatch.setMatchState(CometMatchState.SIMULATING_FLY);
            cometGame.playTrackingManager.addLaunchTry();
        }
    }

    /**
     * The editor's title bar sits directly under the banner, and the counters bar sits beneath it,
     * overlapping by 0.1 px. Heights scale with screenSizeFactor: at 1.5 the bars are 90 and 60
     * px.
     */
    private void populateHudElementsScenarioEditor() {
        btnTrashCan = new CometHudScenarioTrashCan(cometGame, this);
        mainStage.addActor(btnTrashCan);

        //top title bar
        Sprite topTitleBarAlphaRectSprite = new Sprite(cometGame.texManager.commonGreyAlphaHorizRect);
        topTitleBarAlphaRectSprite.setSize(getScreenWidth(), 60 * screenSizeFactor);
        topTitleBarAlphaRectSprite.setColor(0.4f, 0.4f, 0.4f, 0.75f);

        topTitleBar = new Table();
        topTitleBar.setBackground(new SpriteDrawable(topTitleBarAlphaRectSprite));
        topTitleBar.setSize(getScreenWidth(), 60 * screenSizeFactor);
        topTitleBar.setPosition(0, getScreenHeight() - getBannerHeight() - topTitleBar.getHeight());

        mainStage.addActor(topTitleBar);

        // Debug builds can draw the table cell outlines.
        if (CometConfigDebug.is_DEBUG_ALL_TABLES()) {
            topTitleBar.debug();
        }

        btnExitMatch = new CometHudButtonMatchExit(cometGame, this);
        topTitleBar.add(btnExitMatch).prefSize(btnExitMatch.getWidth(), btnExitMatch.getHeight()).padLeft(1f * screenSizeFactor).padRight(1f * screenSizeFactor);

        Label.LabelStyle labelStyleFontBig = new Label.LabelStyle();
        labelStyleFontBig.font = cometGame.texManager.fontBebasWhiteBig;
        labelStyleFontBig.fontColor = Color.WHITE;

        // Created empty; updateScenarioTitle fills it right after.
        topScenarioTitleLabel = new Label("", labelStyleFontBig);
        topScenarioTitleLabel.setFontScale(0.8f * screenSizeFactor);
        topTitleBar.add(topScenarioTitleLabel).expand().fill();

        updateScenarioTitle();

        btnCenterCamera = new CometHudButtonMatchCenterCamera(cometGame, this);
        topTitleBar.add(btnCenterCamera).prefSize(btnCenterCamera.getWidth(), btnCenterCamera.getHeight()).padLeft(7f * screenSizeFactor).padRight(7f * screenSizeFactor);

        //second bar
        Sprite topSecondaryAlphaRectSprite = new Sprite(cometGame.texManager.commonGreyAlphaHorizRect);
        topSecondaryAlphaRectSprite.setSize(getScreenWidth(), 40 * screenSizeFactor);
        topSecondaryAlphaRectSprite.setColor(0.4f, 0.4f, 0.4f, 0.45f);

        topSpeedAndPlacementsBar = new Table();
        topSpeedAndPlacementsBar.setBackground(new SpriteDrawable(topSecondaryAlphaRectSprite));
        topSpeedAndPlacementsBar.setSize(getScreenWidth(), 40 * screenSizeFactor);
        topSpeedAndPlacementsBar.setPosition(0, topTitleBar.getY() - topSpeedAndPlacementsBar.getHeight() + 0.1f);

        mainStage.addActor(topSpeedAndPlacementsBar);

        if (CometConfigDebug.is_DEBUG_ALL_TABLES()) {
            topSpeedAndPlacementsBar.debug();
        }

        Label.LabelStyle labelStyleFontSmall = new Label.LabelStyle();
        labelStyleFontSmall.font = cometGame.texManager.fontBebasWhiteSmall;
        labelStyleFontSmall.fontColor = Color.WHITE;

        // With childrenOnly the table itself is not a hit target, but touches on its icon or label
        // bubble up to this listener, so either one starts a star placement.
        Table topCheckItemFixedStars = new Table();
        topCheckItemFixedStars.setTouchable(Touchable.childrenOnly);
        topCheckItemFixedStars.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                handleClickedOnTopPlacement(CometBodyType.STAR);
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        topSpeedAndPlacementsBar.add(topCheckItemFixedStars).expand();

        Image topCheckItemFixedStarIcon = new Image(cometGame.texManager.getRandomStarBodyImage(CometBodyType.STAR).planetTexFrames.get(0));
        topCheckItemFixedStarIcon.setSize(30f * screenSizeFactor, 30f * screenSizeFactor);
        topCheckItemFixedStars.add(topCheckItemFixedStarIcon).size(30f * screenSizeFactor, 30f * screenSizeFactor).padRight(6f * screenSizeFactor).expand();

        // The placeholder text is replaced by the first counter update.
        topCheckItemFixedStarsLabel = new Label("1", labelStyleFontSmall);
        topCheckItemFixedStarsLabel.setFontScale(1.1f * screenSizeFactor);
        topCheckItemFixedStars.add(topCheckItemFixedStarsLabel).expand();

        //planet
        Table topCheckItemFixedPlanet = new Table();
        topCheckItemFixedPlanet.setTouchable(Touchable.childrenOnly);
        topCheckItemFixedPlanet.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                handleClickedOnTopPlacement(CometBodyType.PLANET);
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        topSpeedAndPlacementsBar.add(topCheckItemFixedPlanet).expand();

        Image topCheckItemFixedPlanetIcon = new Image(cometGame.texManager.getRandomPlanetImage(CometBodyType.PLANET).planetTexFrames.get(0));
        topCheckItemFixedPlanetIcon.setSize(30f * screenSizeFactor, 30f * screenSizeFactor);
        topCheckItemFixedPlanet.add(topCheckItemFixedPlanetIcon).size(30f * screenSizeFactor, 30f * screenSizeFactor).padRight(6f * screenSizeFactor).expand();

        topCheckItemFixedPlanetsLabel = new Label("2", labelStyleFontSmall);
        topCheckItemFixedPlanetsLabel.setFontScale(1.1f * screenSizeFactor);
        topCheckItemFixedPlanet.add(topCheckItemFixedPlanetsLabel).expand();


        //available stars
        Table topCheckItemAvailableStars = new Table();
        topSpeedAndPlacementsBar.add(topCheckItemAvailableStars).expand();

        float arrowIconWidth = 8.5f * screenSizeFactor;
        float arrowIconHeight = 15.25f * screenSizeFactor;

        Image topAvailStarsIconLeft = new Image(cometGame.texManager.commonBtnReturn);
        topAvailStarsIconLeft.setSize(arrowIconWidth, arrowIconHeight);
        topAvailStarsIconLeft.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                handleClickedOnAvailablePlacementArrow(false);
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        topCheckItemAvailableStars.add(topAvailStarsIconLeft).size(arrowIconWidth, arrowIconHeight);


        // A Group stacks the count label over the star icon in the same 30×30 box, with dark text
        // centred so the number reads on top of the star.
        Group topAvailableStarsGroup = new Group();

        topCheckItemAvailableStarIcon = new Image(cometGame.texManager.getRandomStarBodyImage(CometBodyType.STAR).planetTexFrames.get(0));
        topCheckItemAvailableStarIcon.setSize(30f * screenSizeFactor, 30f * screenSizeFactor);
        topAvailableStarsGroup.addActor(topCheckItemAvailableStarIcon);

        topCheckItemAvailableStarsLabel = new Label("3", labelStyleFontSmall);
        topCheckItemAvailableStarsLabel.setFontScale(0.9f * screenSizeFactor);
        topCheckItemAvailableStarsLabel.setColor(Color.DARK_GRAY);
        topCheckItemAvailableStarsLabel.setAlignment(Align.center);
        topCheckItemAvailableStarsLabel.setSize(30f * screenSizeFactor, 30f * screenSizeFactor);
        topAvailableStarsGroup.addActor(topCheckItemAvailableStarsLabel);

        topCheckItemAvailableStars.add(topAvailableStarsGroup).size(30f * screenSizeFactor, 30f * screenSizeFactor).expand();

        // The same return-arrow texture, rotated 180° about its centre, serves as the increase
        // arrow.
        Image topAvailStarsIconRight = new Image(cometGame.texManager.commonBtnReturn);
        topAvailStarsIconRight.setSize(arrowIconWidth, arrowIconHeight);
        topAvailStarsIconRight.setOrigin(Align.center);
        topAvailStarsIconRight.setRotation(180f);
        topAvailStarsIconRight.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                handleClickedOnAvailablePlacementArrow(true);
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        topCheckItemAvailableStars.add(topAvailStarsIconRight).size(arrowIconWidth, arrowIconHeight);

        //launch area
        final Table topCheckItemLaunchPad = new Table();
        // Touchable.enabled makes the whole launch cell, padding included, start a launch-area
        // placement.
        topCheckItemLaunchPad.setTouchable(Touchable.enabled);
        topCheckItemLaunchPad.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                handleClickedOnTopPlacement(CometBodyType.LAUNCH);
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        topSpeedAndPlacementsBar.add(topCheckItemLaunchPad).expand();

        // The goal tables only pass touches to their children, and only the icons carry listeners,
        // so their status labels do not start a placement.
        Table topCheckItemIntermGoal = new Table();
        topCheckItemIntermGoal.setTouchable(Touchable.childrenOnly);
        topSpeedAndPlacementsBar.add(topCheckItemIntermGoal).expand();

        Table topCheckItemFinalGoal = new Table();
        topCheckItemFinalGoal.setTouchable(Touchable.childrenOnly);
        topSpeedAndPlacementsBar.add(topCheckItemFinalGoal).expand();

        final Image topCheckItemLaunchIcon = new Image(cometGame.texManager.bodyLaunchPadTex);
        topCheckItemLaunchIcon.setSize(30f * screenSizeFactor, 30f * screenSizeFactor);
        topCheckItemLaunchPad.add(topCheckItemLaunchIcon).size(30f * screenSizeFactor, 30f * screenSizeFactor).padRight(6f * screenSizeFactor).expand();

        topCheckItemLaunchLabel = new Label("", labelStyleFontSmall);
        topCheckItemLaunchLabel.setFontScale(1.0f * screenSizeFactor);
        topCheckItemLaunchPad.add(topCheckItemLaunchLabel).expand();

        // The goal icons show the frame 1 second into the looping body animation.
        TextureRegion intermGoalTex = cometGame.texManager.getAnimationForBody(CometBodyType.INTERM_GOAL, 1).getKeyFrame(1f, true);
        final Image topCheckItemIntermGoalIcon = new Image(intermGoalTex);
        topCheckItemIntermGoalIcon.setSize(30f * screenSizeFactor, 30f * screenSizeFactor);
        topCheckItemIntermGoalIcon.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                handleClickedOnTopPlacement(CometBodyType.INTERM_GOAL);
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        topCheckItemIntermGoal.add(topCheckItemIntermGoalIcon).size(30f * screenSizeFactor, 30f * screenSizeFactor).padRight(6f * screenSizeFactor).expand();

        topCheckItemIntermGoalLabel = new Label("", labelStyleFontSmall);
        topCheckItemIntermGoalLabel.setFontScale(1.0f * screenSizeFactor);
        topCheckItemIntermGoal.add(topCheckItemIntermGoalLabel).expand();

        TextureRegion finalGoalTex = cometGame.texManager.getAnimationForBody(CometBodyType.FINAL_GOAL, 1).getKeyFrame(1f, true);
        final Image topCheckItemFinalGoalIcon = new Image(finalGoalTex);
        topCheckItemFinalGoalIcon.setSize(30f * screenSizeFactor, 30f * screenSizeFactor);
        topCheckItemFinalGoalIcon.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                handleClickedOnTopPlacement(CometBodyType.FINAL_GOAL);
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        topCheckItemFinalGoal.add(topCheckItemFinalGoalIcon).size(30f * screenSizeFactor, 30f * screenSizeFactor).padRight(6f * screenSizeFactor).expand();

        topCheckItemFinalGoalLabel = new Label("", labelStyleFontSmall);
        topCheckItemFinalGoalLabel.setFontScale(1.0f * screenSizeFactor);
        topCheckItemFinalGoal.add(topCheckItemFinalGoalLabel).expand();

        // Its visibility follows the editor requirements check in
        // updateStatusOfTopPlacementsIfApplicable.
        btnPlayMatchBeingEdited = new CometHudScenarioPlayMatchBeingEdited(cometGame, this);
        mainStage.addActor(btnPlayMatchBeingEdited);

        // Fills the counters and the play-button visibility, subject to the 600 ms throttle.
        updateStatusOfTopPlacementsIfApplicable();
    }

    /**
     * Steps the slot count by one in either direction; any bounds are left to the match manager.
     * The throttle is reset so the new number shows on the next frame.
     */
    protected void handleClickedOnAvailablePlacementArrow(boolean isIncrease) {
        int newCount = cometGame.currentMatch.numAvailStarPlacements + (isIncrease ? 1 : -1);

        cometGame.intraMatchManager.adjustScenarioEditorAvailableStars(newCount);
        lastUpdateScenarioEditorRequisitesMs = 0;
    }

    /**
     * In a regular match taps count only while placing bodies, with no modal panel open and at
     * least one star slot. When every slot is already used, the first placed star is moved under
     * the finger and dragged from there, so the tap relocates it instead of adding a third star
     * when 2 of 2 are placed. The editor does the same per type once maxCount is reached, and
     * otherwise creates a new body.
     */
    protected void handleClickedOnTopPlacement(CometBodyType placementType) {
        if (!cometGame.currentMatch.isScenarioEditor) {//if regular match
            if (cometGame.currentMatch.getMatchState() != CometMatchState.PLACING_BODIES
                    || hasModalPanelOpen()
                    || cometGame.currentMatch.numAvailStarPlacements == 0) {
                return;
            }

            final int countOfAvailablePlacements = cometGame.intraMatchManager.getCountOfUnplacedAvailableStarPlacements();
            if (countOfAvailablePlacements <= 0) {
                CometBody firstExistingPlacement = cometGame.intraMatchManager.getFirstPlacedBodyOfType(CometBodyType.STAR, true);
                if (firstExistingPlacement != null) {
                    // Moving the body to the touch point first makes the stored grab offset zero,
                    // so the body follows the finger exactly.
                    firstExistingPlacement.currentPosX = lastTouchDownWorldX;
                    firstExistingPlacement.currentPosY = lastTouchDownWorldY;
                    handleStartDraggingExistingPlacement(firstExistingPlacement);
                }
            } else {
                handleStartDraggingNewPlacement(placementType);
            }
            return;
        }

        final int countOfPlacements = cometGame.intraMatchManager.getCountOfFixedPlacements(placementType);
        if (countOfPlacements >= placementType.maxCount) {
            CometBody firstExistingPlacement = cometGame.intraMatchManager.getFirstPlacedBodyOfType(placementType, false);
            if (firstExistingPlacement != null) {
                firstExistingPlacement.currentPosX = lastTouchDownWorldX;
                firstExistingPlacement.currentPosY = lastTouchDownWorldY;
                handleStartDraggingExistingPlacement(firstExistingPlacement);
            }
        } else {
            handleStartDraggingNewPlacement(placementType);
        }
    }

    /**
     * Runs at most every 600 ms. A regular match only updates the star-slot icon: it is hidden
     * when the match has no slots, and its label shows the unplaced count, or nothing at zero.
     */
    private void updateStatusOfTopPlacementsIfApplicable() {
        if (lastUpdateScenarioEditorRequisitesMs + 600 > System.currentTimeMillis()) {
            return;
        }
        lastUpdateScenarioEditorRequisitesMs = System.currentTimeMillis();

        if (!cometGame.currentMatch.isScenarioEditor) {//if regular match

            topCheckItemAvailableStarIcon.setVisible(cometGame.currentMatch.numAvailStarPlacements > 0);
            topCheckItemAvailableStarsLabel.setVisible(cometGame.currentMatch.numAvailStarPlacements > 0);

            int numUnplacedStars = cometGame.intraMatchManager.getCountOfUnplacedAvailableStarPlacements();
            topCheckItemAvailableStarsLabel.setText(numUnplacedStars > 0 ? "" + numUnplacedStars : "");

            return;
        }

        //only for scenario editor
        int numPlacedStars = cometGame.intraMatchManager.getCountOfFixedPlacements(CometBodyType.STAR);
        int numPlacedPlanets = cometGame.intraMatchManager.getCountOfFixedPlacements(CometBodyType.PLANET);
        int numAvailableStarPlacements = cometGame.currentMatch.numAvailStarPlacements;

        int numLaunch = cometGame.intraMatchManager.getCountOfFixedPlacements(CometBodyType.LAUNCH);
        int numIntermGoals = cometGame.intraMatchManager.getCountOfFixedPlacements(CometBodyType.INTERM_GOAL);
        int numFinalGoals = cometGame.intraMatchManager.getCountOfFixedPlacements(CometBodyType.FINAL_GOAL);

        // The editor requires exactly one launch area, one final goal and two intermediate goals;
        // with one intermediate goal placed the label reads "MISSING 1". Stars and planets are
        // only counted, never required.
        boolean launchOk = numLaunch == 1;
        boolean finalGoalOk = numFinalGoals == 1;
        boolean intermGoalOk = numIntermGoals == 2;

        topCheckItemFixedStarsLabel.setText("" + numPlacedStars);
        topCheckItemFixedPlanetsLabel.setText("" + numPlacedPlanets);
        topCheckItemAvailableStarsLabel.setText(numAvailableStarPlacements > 0 ? "" + numAvailableStarPlacements : "");
        topCheckItemLaunchLabel.setText(launchOk ? "OK" : "MISSING");
        topCheckItemIntermGoalLabel.setText(intermGoalOk ? "OK" : "MISSING " + (2 - numIntermGoals));
        topCheckItemFinalGoalLabel.setText(finalGoalOk ? "OK" : "MISSING");

        topCheckItemLaunchLabel.setColor(launchOk ? Color.GREEN : Color.WHITE);
        topCheckItemIntermGoalLabel.setColor(intermGoalOk ? Color.GREEN : Color.WHITE);
        topCheckItemFinalGoalLabel.setColor(finalGoalOk ? Color.GREEN : Color.WHITE);

        // The play-test button appears only when all three requirements are met.
        boolean allRequirementsOk = launchOk && intermGoalOk && finalGoalOk;

        if (btnPlayMatchBeingEdited != null) {
            btnPlayMatchBeingEdited.setVisible(allRequirementsOk);
        }
    }

    /**
     * Builds the regular-match HUD: floating camera, trash-can and power-up buttons, a title bar,
     * a speed, slot and years bar, then the end, tutorial and power-up help panels. The title bar
     * starts at the very top; onBannerHeightChanged moves both bars down once a banner is
     * measured.
     */
    private void populateHudElementsRegularMatch() {
        btnCenterCamera = new CometHudButtonMatchCenterCamera(cometGame, this);
        mainStage.addActor(btnCenterCamera);

        btnTrashCan = new CometHudScenarioTrashCan(cometGame, this);
        mainStage.addActor(btnTrashCan);

        btnPowerUpSpeedBoost = new CometHudButtonPowerUpSpeedDrag(cometGame, this);
        mainStage.addActor(btnPowerUpSpeedBoost);

        //top title bar
        Sprite topTitleBarAlphaRectSprite = new Sprite(cometGame.texManager.commonGreyAlphaHorizRect);
        topTitleBarAlphaRectSprite.setSize(getScreenWidth(), 60 * screenSizeFactor);
        topTitleBarAlphaRectSprite.setColor(0.4f, 0.4f, 0.4f, 0.75f);

        topTitleBar = new Table();
        topTitleBar.setBackground(new SpriteDrawable(topTitleBarAlphaRectSprite));
        topTitleBar.setSize(getScreenWidth(), 60 * screenSizeFactor);
        topTitleBar.setPosition(0, getScreenHeight() - topTitleBar.getHeight());

        mainStage.addActor(topTitleBar);

        if (CometConfigDebug.is_DEBUG_ALL_TABLES()) {
            topTitleBar.debug();
        }

        btnExitMatch = new CometHudButtonMatchExit(cometGame, this);
        topTitleBar.add(btnExitMatch).prefSize(btnExitMatch.getWidth(), btnExitMatch.getHeight()).padLeft(15f * screenSizeFactor).padRight(15f * screenSizeFactor);

        Label.LabelStyle labelStyleFontBig = new Label.LabelStyle();
        labelStyleFontBig.font = cometGame.texManager.fontBebasWhiteBig;
        labelStyleFontBig.fontColor = Color.WHITE;

        topScenarioTitleLabel = new Label("", labelStyleFontBig);
        topScenarioTitleLabel.setFontScale(0.8f * screenSizeFactor);
        topTitleBar.add(topScenarioTitleLabel).expand().fill();

        updateScenarioTitle();

        // Approve and reject buttons are added only when the admin approval conditions all hold.
        if (isOnApprovalModeAuthorized()) {
            CometHudButtonMatchApproveScenario btnApproveScenario = new CometHudButtonMatchApproveScenario(cometGame, this);
            topTitleBar.add(btnApproveScenario).prefSize(btnApproveScenario.getWidth(), btnApproveScenario.getHeight()).padLeft(4f * screenSizeFactor).padRight(4f * screenSizeFactor);

            CometHudButtonMatchRejectScenario btnRejectScenario = new CometHudButtonMatchRejectScenario(cometGame, this);
            topTitleBar.add(btnRejectScenario).prefSize(btnRejectScenario.getWidth(), btnRejectScenario.getHeight()).padLeft(4f * screenSizeFactor).padRight(4f * screenSizeFactor);
        }

        btnOpenMatchEndPanel = new CometHudButtonOpenMatchEndPanel(cometGame, this);
        topTitleBar.add(btnOpenMatchEndPanel).prefSize(btnOpenMatchEndPanel.getWidth(), btnOpenMatchEndPanel.getHeight()).padLeft(7f * screenSizeFactor).padRight(7f * screenSizeFactor);
        // Hidden at first; onMatchStateChanged shows it once match-end data exists.
        btnOpenMatchEndPanel.setVisible(false);

        btnOpenHelp = new CometHudButtonOpenTutorial(cometGame, this);
        topTitleBar.add(btnOpenHelp).prefSize(btnOpenHelp.getWidth(), btnOpenHelp.getHeight()).padLeft(7f * screenSizeFactor).padRight(7f * screenSizeFactor);

        btnEditMatchBeingPlayed = new CometHudButtonMatchEditMatchBeingPlayed(cometGame, this);
        // Visibility is decided once, at build time; if the button does not qualify then, it is
        // never added to the bar.
        if (btnEditMatchBeingPlayed.shouldBeVisible()) {
            topTitleBar.add(btnEditMatchBeingPlayed).prefSize(btnEditMatchBeingPlayed.getWidth(), btnEditMatchBeingPlayed.getHeight()).padLeft(7f * screenSizeFactor).padRight(7f * screenSizeFactor);
        }


        //second bar
        Sprite topSpeedAndYearsAlphaRectSprite = new Sprite(cometGame.texManager.commonGreyAlphaHorizRect);
        topSpeedAndYearsAlphaRectSprite.setSize(getScreenWidth(), 40 * screenSizeFactor);
        topSpeedAndYearsAlphaRectSprite.setColor(0.4f, 0.4f, 0.4f, 0.45f);

        topSpeedAndPlacementsBar = new Table();
        topSpeedAndPlacementsBar.setBackground(new SpriteDrawable(topSpeedAndYearsAlphaRectSprite));
        topSpeedAndPlacementsBar.setSize(getScreenWidth(), 40 * screenSizeFactor);
        // This bar overlaps the title bar by 0.01 px, whereas the editor and onBannerHeightChanged
        // use 0.1.
        topSpeedAndPlacementsBar.setPosition(0, topTitleBar.getY() - topSpeedAndPlacementsBar.getHeight() + 0.01f);

        mainStage.addActor(topSpeedAndPlacementsBar);

        if (CometConfigDebug.is_DEBUG_ALL_TABLES()) {
            topSpeedAndPlacementsBar.debug();
        }

        Label.LabelStyle labelStyleFontSmall = new Label.LabelStyle();
        labelStyleFontSmall.font = cometGame.texManager.fontBebasWhiteSmall;
        labelStyleFontSmall.fontColor = Color.WHITE;

        topMatchSpeedLabel = new Label("SPEED:", labelStyleFontSmall);
        topMatchSpeedLabel.setFontScale(1.1f * screenSizeFactor);
        topSpeedAndPlacementsBar.add(topMatchSpeedLabel).expand();


        Table topCheckItemAvailableStars = new Table();
        topSpeedAndPlacementsBar.add(topCheckItemAvailableStars);

        Group topAvailableStarsGroup = new Group();

        topCheckItemAvailableStarIcon = new Image(cometGame.texManager.getRandomStarBodyImage(CometBodyType.STAR).planetTexFrames.get(0));
        topCheckItemAvailableStarIcon.setSize(38f * screenSizeFactor, 38f * screenSizeFactor);
        // Tapping the star icon runs the same slot logic as the editor's star cell: a new star
        // while slots remain, otherwise it picks up the first placed one.
        topCheckItemAvailableStarIcon.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                handleClickedOnTopPlacement(CometBodyType.STAR);
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        topAvailableStarsGroup.addActor(topCheckItemAvailableStarIcon);

        topCheckItemAvailableStarsLabel = new Label("3", labelStyleFontSmall);
        topCheckItemAvailableStarsLabel.setFontScale(0.9f * screenSizeFactor);
        topCheckItemAvailableStarsLabel.setColor(Color.DARK_GRAY);
        topCheckItemAvailableStarsLabel.setAlignment(Align.center);
        topCheckItemAvailableStarsLabel.setSize(38f * screenSizeFactor, 38f * screenSizeFactor);
        // The count label ignores touches, so taps on the number reach the star icon under it.
        topCheckItemAvailableStarsLabel.setTouchable(Touchable.disabled);
        topAvailableStarsGroup.addActor(topCheckItemAvailableStarsLabel);

        topCheckItemAvailableStars.add(topAvailableStarsGroup).size(38f * screenSizeFactor, 38f * screenSizeFactor).padLeft(10f * screenSizeFactor).padRight(10f * screenSizeFactor);

        topMatchYearsLabel = new Label("YEARS:", labelStyleFontSmall);
        topMatchYearsLabel.setFontScale(1.1f * screenSizeFactor);
        topSpeedAndPlacementsBar.add(topMatchYearsLabel).expand();

        // The end panel's parts are separate stage actors; later actors draw above earlier ones,
        // so the full-screen dim goes first, then the panel, then its title and buttons. The
        // tutorial and power-up help are added last and draw above all of them.
        panelMatchEnd = new CometHudPanelMatchEnd(cometGame, this);
        mainStage.addActor(panelMatchEnd.blackWithAlphaFullScreen);
        mainStage.addActor(panelMatchEnd.blackWithAlphaYouBehindBar);
        mainStage.addActor(panelMatchEnd);
        mainStage.addActor(panelMatchEnd.titleResultCrashedImage);
        mainStage.addActor(panelMatchEnd.titleResultLabelBoundingTable);
        mainStage.addActor(panelMatchEnd.btnExitMatch);
        mainStage.addActor(panelMatchEnd.btnNextMatch);
        mainStage.addActor(panelMatchEnd.btnPlayAgain);
        mainStage.addActor(panelMatchEnd.btnSubmitScenario);

        panelTutorial = new CometHudPanelTutorial(cometGame, this);
        mainStage.addActor(panelTutorial);

        panelPowerupHelp = new CometHudPanelHelpPowerup(cometGame, this);
        mainStage.addActor(panelPowerupHelp);
    }

    /**
     * An official scenario whose category is found is titled "category name - Scenario n", for
     * example "X - Scenario 3"; every other case uses scenarioName, and a null name becomes an
     * empty label.
     */
    private void updateScenarioTitle() {
        String scenName = cometGame.currentMatch.scenarioName;

        if (cometGame.currentMatch.scenarioDef != null && cometGame.currentMatch.scenarioDef.scenarioDefType == CometScenarioDefType.OFFICIAL) {
            CometScenarioCategoryRawDef scenCateg = cometGame.databaseManager.getCategoryById(cometGame.currentMatch.scenarioDef.categoryId);
            if (scenCateg != null) {
                scenName = scenCateg.categoryName + " - Scenario " + cometGame.currentMatch.scenarioDef.scenNumInCateg;
            }
        }

        if (scenName == null) {
            scenName = "";
        }

        topScenarioTitleLabel.setText(scenName);

        // Approval mode uses a fixed 0.6 font scale, not multiplied by screenSizeFactor, leaving
        // room for the extra buttons.
        if (isOnApprovalModeAuthorized()) {
            topScenarioTitleLabel.setFontScale(0.6f);
        }

    }

    /**
     * True only for an approval admin viewing a scenario with a token that is pending approval;
     * the null checks come before the field reads that depend on them.
     */
    private boolean isOnApprovalModeAuthorized() {
        return cometGame.adminMode == CometAdminMode.APPROVALMODE_ADMIN
                && cometGame.currentMatch != null
                && cometGame.currentMatch.scenarioId != null
                && cometGame.currentMatch.scenarioDef != null
                && cometGame.currentMatch.scenarioId.scenToken != null
                && cometGame.currentMatch.scenarioDef.pendingApproval;
    }

    protected void handleButtonPressed(Button btnPressed, float x, float y) {
        final Actor actorHitOnPosition = btnPressed.hit(x, y, false);
        if (actorHitOnPosition == null) {
            return;
        } else if (actorHitOnPosition == btnPressed || actorHitOnPosition.isDescendantOf(btnPressed)) {
            return;
        }

    }

    /**
     * A restart that keeps placed bodies keeps the HUD and recentres only if the camera has left
     * the bodies' bounds; a full start always reframes and rebuilds. Both cases check the
     * tutorial.
     */
    public void onMatchStarted(boolean isRestartKeepingPlacedBodies) {
        centerCameraToMatchIfNeeded(isRestartKeepingPlacedBodies);

        if (!isRestartKeepingPlacedBodies) {
            buildHudElements();
        }

        showTutorialIfNeeded();
    }

    private void showTutorialIfNeeded() {
        // The tutorial panel exists only in the regular-match HUD, and the editor check keeps this
        // from touching the null one there.
        if (!cometGame.currentMatch.isScenarioEditor && !cometGame.prefsManager.isTutorialComplete()) {
            panelTutorial.setShowingTutorialPage(0, true);
        }
    }

    private void centerCameraToMatchIfNeeded(boolean isRestartKeepingPlacedBodies) {
        //skip recentering right after the comet drag started
        if (lastStartDragCometMs + 100 > System.currentTimeMillis()) {
            return;
        }

        // The camera is moved when its centre lies outside the framed bodies or when this is a
        // full start.
        Rectangle expectedBoundaries = getExpectedVisibleBoundaries();

        boolean shouldReposition = !expectedBoundaries.contains(cameraMatch.position.x, cameraMatch.position.y);

        if (shouldReposition || !isRestartKeepingPlacedBodies) {
            centerCameraToMatchBodies();
        }
    }

    /**
     * Centres the bodies horizontally and 37% up from their bottom, resets the zoom to 5, then
     * measures how much world fits between 10% and 77% of the screen height, measured from the
     * top, across the full width. The zoom is scaled so the tighter axis fits exactly. Example: at
     * zoom 5 the band shows 4000×2000 world units and the bounds are 3000×2500, so the ratios are
     * 1.33 and 0.8, and the zoom becomes 5 / 0.8 = 6.25, still within the 10 cap.
     */
    private void centerCameraToMatchBodies() {
        Rectangle expectedBoundaries = getExpectedVisibleBoundaries();

        cameraMatch.position.x = expectedBoundaries.x + expectedBoundaries.width * 0.5f;
        cameraMatch.position.y = expectedBoundaries.y + expectedBoundaries.height * 0.37f;

        cameraMatch.update();

        updateMatchCameraZoom(5f);

        tempScreenToCameraCoords.x = 0;
        tempScreenToCameraCoords.y = Gdx.graphics.getHeight() * 0.10f;
        cameraMatch.unproject(tempScreenToCameraCoords);
        float cameraX1 = tempScreenToCameraCoords.x;
        float cameraY1 = tempScreenToCameraCoords.y;

        tempScreenToCameraCoords.x = Gdx.graphics.getWidth();
        tempScreenToCameraCoords.y = Gdx.graphics.getHeight() * 0.77f;
        cameraMatch.unproject(tempScreenToCameraCoords);
        float cameraX2 = tempScreenToCameraCoords.x;
        float cameraY2 = tempScreenToCameraCoords.y;

        float expectedWidth = expectedBoundaries.width;
        float expectedHeight = expectedBoundaries.height;

        float actualWidth = cameraX2 - cameraX1;
        // Unproject treats screen y as growing downward, so the point at 10% is higher in the
        // world than the one at 77%, and Y1 − Y2 is positive.
        float actualHeight = cameraY1 - cameraY2;

        float actualRatioWidth = actualWidth / expectedWidth;
        float actualRatioHeight = actualHeight / expectedHeight;
        float actualRatio = Math.min(actualRatioWidth, actualRatioHeight);

        updateMatchCameraZoom(5f / actualRatio);
    }

    /**
     * Frames only fixed placements. Circles are centred on their position and sized by diameter;
     * rectangles are anchored at bottom-left. Each box is grown by 20%, they are joined, and the
     * union is padded by 10% of its span on every side. Example: one circle of diameter 100 at
     * (6000, 6000) gives 5940–6060, then 5928–6072.
     */
    private Rectangle getExpectedVisibleBoundaries() {
        float minX = 999999f;
        float minY = 999999f;
        float maxX = 0f;
        float maxY = 0f;

        for (CometBody body : cometGame.currentMatch.bodies) {
            if (body.placement.getPlacementType() != CometCosmicPlacementType.FIXED_PLACEMENT) {
                continue;
            }

            float bodyWidth = body.bodyDef.diameterPixels;
            float bodyHeight = body.bodyDef.diameterPixels;

            float centerX = body.currentPosX;
            float centerY = body.currentPosY;

            if (!body.bodyDef.bodyType.isCircle) {
                bodyWidth = body.placement.getWidth();
                bodyHeight = body.placement.getHeight();
                centerX = body.currentPosX + (bodyWidth / 2f);
                centerY = body.currentPosY + (bodyHeight / 2f);
            }

            minX = Math.min(minX, centerX - ((bodyWidth * 1.2f) / 2f));
            minY = Math.min(minY, centerY - ((bodyHeight * 1.2f) / 2f));

            maxX = Math.max(maxX, centerX + ((bodyWidth * 1.2f) / 2f));
            maxY = Math.max(maxY, centerY + ((bodyHeight * 1.2f) / 2f));
        }

        // With no fixed bodies the max stays below the min, so a 1200-unit square around the
        // galaxy centre (5400–6600) is used instead.
        if (maxX < minX || maxY < minY) {
            minX = 5400f;
            minY = 5400f;

            maxY = 6600f;
            maxX = 6600f;
        } else {
            float deltaX = Math.abs(minX - maxX);
            float deltaY = Math.abs(minY - maxY);

            minX -= deltaX * 0.10f;
            maxX += deltaX * 0.10f;

            maxY += deltaY * 0.10f;
            minY -= deltaY * 0.10f;
        }

        return new Rectangle(minX, minY, maxX - minX, maxY - minY);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        cameraBackgroundSpace.update();
        cameraMatch.update();

        updateMatchAnalyticsIfApplicable();
        updateMatchState(delta);
        updateSpeedAndYearsIfApplicable();
        updateStatusOfTopPlacementsIfApplicable();
        updateShowDialogAboutExtraPlacementIfApplicable();
        updateShowDialogAboutMultiLaunchIfApplicable();
        updateForceReleaseCometIfApplicable();

        if (cometGame.currentMatch.isPendingRecalculatePowerups) {
            // Power-up counts are recalculated only on frames where the match has flagged them as
            // stale.
            cometGame.intraMatchManager.recalculatePowerupCount();
        }

        cometGame.backgroundSpaceManager.drawSky(matchWorldBatch, this);

        drawBodiesExceptComet();
        cometGame.particleManager.drawEffects(matchWorldBatch, delta);
        drawCometBody();

        mainStage.act();
        mainStage.draw();

        drawHudElements(delta);

        setMatchStateFinishedIfApplicable();
    }

    /**
     * A release queued elsewhere is honoured only while the comet is being dragged. The flag is
     * cleared before the release so it runs once, and any exception is printed and swallowed so
     * the frame continues.
     */
    private void updateForceReleaseCometIfApplicable() {
        try {
            if (cometGame.currentMatch != null && cometGame.currentMatch.getMatchState() == CometMatchState.DRAGGING_COMET && cometGame.currentMatch.releaseCometOnNextTick) {
                cometGame.currentMatch.releaseCometOnNextTick = false;
                handleFinishDraggingComet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checked every 500 ms, starting 800 ms after the screen is shown. If the preferences already
     * record the dialog, checks stop for good; otherwise it appears when
     * canShowMultiLaunchDialogNow allows.
     */
    private void updateShowDialogAboutMultiLaunchIfApplicable() {
        if (hasShownMultiLauchDialog) {
            return;
        }

        if (timeMatchScreenShownMs + 800 > System.currentTimeMillis()) {
            return;
        }

        if (lastTryShowDialogAboutMultiLaunchMs + 500 > System.currentTimeMillis()) {
            return;
        }
        lastTryShowDialogAboutMultiLaunchMs = System.currentTimeMillis();

        if (cometGame.prefsManager.isShownDialogAboutMultiLaunch()) {
            hasShownMultiLauchDialog = true;
            return;
        }

        if (canShowMultiLaunchDialogNow()) {
            showDialogExplainMultiLaunch();
        }
    }

    /**
     * Eligible after the restart button has been pressed, or once a category-1 match has run for
     * more than 30 years.
     */
    private boolean canShowMultiLaunchDialogNow() {
        boolean canShowNow = false;

        if (hasShownMultiLauchDialog) {
            return false;
        }

        if (hasPressedRestartMatchBtn) {
            canShowNow = true;
        } else if (isSpendingManyYearsOnVeryEasyMatch()) {
            canShowNow = true;
        }

        return canShowNow;
    }

    private boolean isSpendingManyYearsOnVeryEasyMatch() {
        // 30 × 365 = 10950 days, so the dialog becomes eligible from day 10951.
        return cometGame.currentMatch.categoryId == 1 && !(cometGame.currentMatch.totalDaysElapsed <= 30 * 365);
    }

    private void showDialogExplainMultiLaunch() {
        // The flag is set before showing so the dialog is not queued twice. The preference is
        // written only by the OK handler, so closing the dialog another way leaves it unrecorded
        // for a later screen.
        hasShownMultiLauchDialog = true;

        closeShowingDialogIfOpen();
        currentShowingDialog = (CometDefaultDialog) new CometDefaultDialog(cometGame, "Multi Launch")
                .text("Don't wait for the statistics panel to launch again! Whenever you think the launch wasn't good, simply drag again to relaunch.")
                .button("OK, GOT IT!", new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
                        cometGame.prefsManager.setShownDialogAboutMultiLaunch();
                        closeShowingDialogIfOpen();
                    }
                }).show(mainStage);
    }

    /**
     * Runs once per screen object, 800 ms after showing and only once no modal panel is open. It
     * applies to unfinished regular matches with star slots. The preference is written before the
     * dialog opens, so it appears at most once; any exception is printed, and the check is not
     * retried because the flag is already set.
     */
    private void updateShowDialogAboutExtraPlacementIfApplicable() {
        if (timeMatchScreenShownMs + 800 > System.currentTimeMillis()) {
            return;
        }

        if (hasAlreadyCheckedShowDialogAboutExtraPlacement) {
            return;
        }

        if (hasModalPanelOpen()) {
            return;
        }

        hasAlreadyCheckedShowDialogAboutExtraPlacement = true;

        try {
            if (!cometGame.currentMatch.isScenarioEditor && !cometGame.currentMatch.isFinished()
                    && cometGame.currentMatch.scenarioDef.numAvailStarPlacements > 0) {
                if (!cometGame.prefsManager.isShownDialogAboutExtraPlacements()) {
                    cometGame.prefsManager.setShownDialogAboutExtraPlacements();
                    showDialogExplainStarPlacement();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The comet gets its own batch pass after the particle effects, so it draws on top of them. It
     * is skipped when the match state hides the comet or the match has finished.
     */
    private void drawCometBody() {
        final CometCurrentMatch currentMatch = cometGame.currentMatch;

        if (currentMatch != null) {
            final CometBody cometBody = currentMatch.getPlayerComet();
            if (cometBody != null) {
                if (currentMatch.getMatchState().isCometVisible) {
                    if (!currentMatch.isFinished()) {
                        Batch batch = matchWorldBatch;
                        batch.setProjectionMatrix(cameraMatch.combined);
                        batch.begin();
                        cometBody.draw(batch);
                        batch.end();
                    }
                }
            }
        }
    }

    /**
     * Throttle timestamp for the speed and years labels, which refresh at most every 200 ms.
     */
    private long lastUpdateSpeedAndYearsMs = 0;

    private void updateSpeedAndYearsIfApplicable() {
        if (lastUpdateSpeedAndYearsMs + 200 > System.currentTimeMillis()) {
            return;
        }
        lastUpdateSpeedAndYearsMs = System.currentTimeMillis();

        if (topMatchSpeedLabel != null && topMatchYearsLabel != null && !cometGame.currentMatch.isScenarioEditor) {
            // Years are truncated: 800 elapsed days show as 2.
            int numYears = (int) (cometGame.currentMatch.totalDaysElapsed / 365f);
            int cometSpeedKmPerSec = cometGame.currentMatch.playerCometSpeedKmPerSec;
            topMatchSpeedLabel.setText("SPEED: " + cometSpeedKmPerSec + " km/s");
            topMatchYearsLabel.setText("YEARS: " + numYears);
        }
    }

    /**
     * The camera follows the comet's position from the previous step, then the boundary pull
     * applies, and only then does gravity advance the simulation by this frame's delta.
     */
    private void updateMatchState(float delta) {
        updateBannerPanelSizeIfNeeded();
        continueChasingCometIfApplicable();
        enforceMatchCameraBoundaries(delta);
        cometGame.gravityManager.tickGravityUpdate(delta);
    }

    /**
     * When the match has finished but is still in flight, the switch to FINISHED waits 1500 ms
     * after the finish, or 500 ms on victory. It also waits until 500 ms after the last touch. A
     * negative elapsed time, from a clock that went back, counts as due. Example: a victory at t
     * with a touch at t + 300 is not promoted at t + 520; it becomes due from t + 800.
     */
    private void setMatchStateFinishedIfApplicable() {
        if (cometGame.currentMatch.isFinished() && cometGame.currentMatch.getMatchState() == CometMatchState.SIMULATING_FLY) {
            int deltaMsSinceFinished = (int) (System.currentTimeMillis() - cometGame.currentMatch.finished.finishMs);

            int maxDelayAfterFinishToShowPanelMs = 1500;
            if (cometGame.currentMatch.finished.matchEndMode == CometMatchFinishedMode.VICTORY) {
                maxDelayAfterFinishToShowPanelMs = maxDelayAfterFinishToShowPanelMs / 3;
            }


            if (deltaMsSinceFinished < 0 || deltaMsSinceFinished >= maxDelayAfterFinishToShowPanelMs) {
                //wait while the player has touched the screen recently
                if (lastTouchMs > 0) {
                    int deltaMsSinceLastTouch = (int) (System.currentTimeMillis() - lastTouchMs);
                    if (deltaMsSinceLastTouch >= 0 && deltaMsSinceLastTouch < 500) {
                        return;
                    }
                }

                cometGame.currentMatch.setMatchState(CometMatchState.FINISHED);
            }
        }
    }

    /**
     * While following is on in a flying regular match, the camera centre is snapped to the comet
     * every frame, without smoothing.
     */
    private void continueChasingCometIfApplicable() {
        if (!cometGame.currentMatch.isCameraFollowingComet || cometGame.currentMatch.isScenarioEditor || cometGame.currentMatch.getMatchState() != CometMatchState.SIMULATING_FLY) {
            return;
        }

        CometBody playerComet = cometGame.currentMatch.getPlayerComet();
        if (playerComet == null) {
            return;
        }

        cameraMatch.position.x = playerComet.currentPosX;
        cameraMatch.position.y = playerComet.currentPosY;
        cameraMatch.update();
    }

    /**
     * Soft limits of 0–12000 on both axes. A camera outside them is pulled back at 4 × the
     * overshoot per second, scaled by frame time. Example: x = −500 at 60 fps moves 2000 / 60 ≈ 33
     * units, to about −467, so it eases in. The background camera is resynced only on frames where
     * the camera moved.
     */
    private void enforceMatchCameraBoundaries(float delta) {
        final float xPos = cameraMatch.position.x;
        final float yPos = cameraMatch.position.y;
        final float minBoundaryX = 0;
        final float minBoundaryY = 0;
        final float maxBoundaryX = 12000f;
        final float maxBoundaryY = 12000f;

        float deltaXLeft = xPos - minBoundaryX;
        float deltaYBottom = yPos - minBoundaryY;
        float deltaXRight = xPos - maxBoundaryX;
        float deltaYTop = yPos - maxBoundaryY;

        float speedX = 0;
        float speedY = 0;

        if (deltaXLeft < 0) {
            speedX = Math.abs(deltaXLeft * 4f);
        }

        if (deltaXRight > 0) {
            speedX = -Math.abs(deltaXRight * 4f);
        }

        if (deltaYBottom < 0) {
            speedY = Math.abs(deltaYBottom * 4f);
        }

        if (deltaYTop > 0) {
            speedY = -Math.abs(deltaYTop * 4f);
        }

        if (speedX != 0 || speedY != 0) {
            cameraMatch.position.x += speedX * delta;
            cameraMatch.position.y += speedY * delta;

            cameraMatch.update();
            cometGame.backgroundSpaceManager.resynchBackgroundStarsCamera(this);
        }
    }

    /**
     * The banner strip is filled in stage coordinates across the full width, from the top edge
     * down by the banner height. The debug FPS text is drawn with the stage batch at (10, 30).
     */
    private void drawHudElements(float deltaTime) {
        if (bottomBannerPanelHeight > 0) {
            vectorShapeRenderer.setColor(colorBannerBkg);
            vectorShapeRenderer.setProjectionMatrix(mainStage.getCamera().combined);
            Gdx.gl20.glLineWidth(3f);

            vectorShapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            vectorShapeRenderer.rect(0f, getScreenHeight() - bottomBannerPanelHeight, getScreenWidth(), bottomBannerPanelHeight);
            vectorShapeRenderer.end();
        }

        if (CometConfigDebug.is_DEBUG_FORCE_SHOW_FPS()) {
            Batch batch = mainStage.getBatch();
            batch.setProjectionMatrix(mainStage.getCamera().combined);
            batch.begin();
            cometGame.texManager.fontBebasWhiteBig.draw(batch, "FPS: " + Gdx.graphics.getFramesPerSecond(), 10, 30);
            batch.end();
        }
    }

    /**
     * Draw all body except player comet as we want it to draw over particle effects
     */
    private void drawBodiesExceptComet() {
        final CometCurrentMatch currentMatch = cometGame.currentMatch;

        if (currentMatch != null) {
            Batch batch = matchWorldBatch;
            batch.setProjectionMatrix(cameraMatch.combined);
            batch.begin();

            final CometBody cometBody = currentMatch.getPlayerComet();

            for (CometBody refBody : currentMatch.bodies) {
                // The player comet is left for drawCometBody, and intermediate goals whose vanish
                // animation has finished are no longer drawn.
                if (refBody != cometBody && !(refBody.isVanishAnimationFinished && refBody.bodyDef.bodyType == CometBodyType.INTERM_GOAL)) {
                    refBody.draw(batch);
                }
            }

            //draw powerup activation of any
            for (CometPowerUpActivation powerupActiv : currentMatch.powerupActivations) {
                if (!powerupActiv.isAnimationFinished) {
                    // The frame comes from the time since the activation started. Once that time
                    // passes the animation's end the activation is marked finished, but the
                    // current frame is still drawn this time.
                    float animDelaySeconds = ((float) (System.currentTimeMillis() - powerupActiv.animationStartMs)) / 1000f;
                    if (cometGame.texManager.powerupUseAnimation.isAnimationFinished(animDelaySeconds)) {
                        powerupActiv.isAnimationFinished = true;
                    }

                    TextureRegion animFrameRegion = cometGame.texManager.powerupUseAnimation.getKeyFrame(animDelaySeconds, false);

                    // The 190×190 frame is centred on the comet, using a 95-unit pivot, and
                    // rotated by the angle stored for the activation.
                    float animCenterX = cometBody.currentPosX;
                    float animCenterY = cometBody.currentPosY;
                    float worldSpriteCenterPivotX = 95f;
                    float worldSpriteCenterPivotY = 95f;

                    batch.draw(animFrameRegion,
                            animCenterX - worldSpriteCenterPivotX, animCenterY - worldSpriteCenterPivotY,
                            worldSpriteCenterPivotX, worldSpriteCenterPivotY,
                            190f, 190f,
                            1.0f, 1.0f,
                            powerupActiv.animRotationDeg);
                }
            }

            batch.end();
        }
    }

    /**
     * Resizes only the HUD stage viewport and recentres its camera.
     */
    @Override
    public void resize(int width, int height) {
        mainStage.getViewport().update(width, height, true);
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * Releases the stage, the world batch and the shape renderer.
     */
    @Override
    public void dispose() {
        mainStage.dispose();
        matchWorldBatch.dispose();
        vectorShapeRenderer.dispose();
    }

    /**
     * Unprojects two screen points one pixel apart to get world units per screen pixel for the
     * current zoom. At zoom 5 this gives width +5 and height −5, the height negative because
     * screen y grows downward and world y upward.
     */
    private void updateWorldPerPixelRatio() {
        tempScreenToCameraCoords.x = 1000;
        tempScreenToCameraCoords.y = 1000;
        cameraMatch.unproject(tempScreenToCameraCoords);
        float startWorldCoordX = tempScreenToCameraCoords.x;
        float startWorldCoordY = tempScreenToCameraCoords.y;

        tempScreenToCameraCoords.x = 1001;
        tempScreenToCameraCoords.y = 1001;
        cameraMatch.unproject(tempScreenToCameraCoords);
        lastDeltaWorldPerPixelWidth = tempScreenToCameraCoords.x - startWorldCoordX;
        lastDeltaWorldPerPixelHeight = tempScreenToCameraCoords.y - startWorldCoordY;

    }

    /**
     * Throttle and show timestamps start at 0, so each throttled check passes on its first frame.
     */
    private long lastStartDragCometMs;
    private long lastSentMatchAnalyticsMs;
    private long lastTryShowDialogAboutMultiLaunchMs;
    private long lastUpdateBannerPanelMs;
    private long lastUpdateScenarioEditorRequisitesMs;
    private float lastBannerHeightPercent;

    //Game Inputs variables
    public float lastDeltaWorldPerPixelWidth;
    public float lastDeltaWorldPerPixelHeight;
    private long lastTouchMs;
    private float lastTouchWorldX;
    private float lastTouchWorldY;
    private float lastTouchHudX;
    private float lastTouchHudY;
    private float lastTouchDownWorldX;
    private float lastTouchDownWorldY;
    private float lastTouchDownHudX;
    private float lastTouchDownHudY;
    private float lastTouchUpWorldX;
    private float lastTouchUpWorldY;
    private float lastTouchUpHudX;
    private float lastTouchUpHudY;
    /**
     * Offset from the touch point to the dragged body's position, set when a drag starts and added
     * on every move.
     */
    private float lastDraggingBodyDeltaFromCenterX;
    private float lastDraggingBodyDeltaFromCenterY;

    /**
     * Always consumes the key; the real handling is deferred to the render thread by
     * processOnBackPressedAsync.
     */
    @Override
    public boolean onBackPressed() {
        processOnBackPressedAsync();
        return true;
    }

    /**
     * Back handling has a fixed priority: an open dialog closes first, otherwise an open modal
     * panel handles back itself, otherwise the screen exits.
     */
    private void processOnBackPressedAsync() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (closeShowingDialogIfOpen()) {
                    return;
                }

                //means there was no Dialog open

                CometHudPanelElem openModalPanel = getOpenModalPanel();
                if (openModalPanel == null) {
                    exitMatchScreen();
                } else {
                    openModalPanel.onBackPressed();
                }
            }
        });
    }

    @Override
    public void onIapPurchaseUpdated() {
        //ignore on Match Screen
    }

    /**
     * The editor saves the scenario before returning to the player's scenario list. Other matches
     * return to the menu that matches the scenario id type: custom player, downloaded, official,
     * or home for any other type. The screen switch comes last.
     */
    public void exitMatchScreen() {

        if (cometGame.currentMatch.isScenarioEditor) {
            cometGame.interMatchManager.saveCurrentScenario();
            cometGame.setTargetMainMenuState(CometMainMenuState.MY_SCENARIOS_LIST);
        } else if (cometGame.currentMatch.scenarioId.type == CometScenarioIdType.CUSTOM_PLAYER) {
            cometGame.setTargetMainMenuState(CometMainMenuState.MY_SCENARIOS_LIST);
        } else if (cometGame.currentMatch.scenarioId.type == CometScenarioIdType.CUSTOM_DOWNLOADED) {
            cometGame.setTargetMainMenuState(CometMainMenuState.SAVED_ONLINE_SCENARIOS_LIST);
        } else if (cometGame.currentMatch.scenarioId.type == CometScenarioIdType.OFFICIAL) {
            cometGame.setTargetMainMenuState(CometMainMenuState.PLAY_SELECT_MATCH);
        } else {
            cometGame.setTargetMainMenuState(CometMainMenuState.PLAY_HOME);
        }

        cometGame.setCurrentScreen(CometScreenType.MAIN_MENU);
    }

    /**
     * Acts as a toggle. During flight in a regular match, the first press starts following the
     * comet and snaps to it, and the next press stops following and frames the bodies. In any
     * other state following is switched off and the bodies are framed.
     */
    public void centerCameraToGalaxyOrComet() {
        boolean hasComet = !cometGame.currentMatch.isScenarioEditor
                && cometGame.currentMatch.getMatchState() == CometMatchState.SIMULATING_FLY
                && !cometGame.currentMatch.isFinished();

        boolean centerCameraOnComet = true;

        if (!hasComet) {
            centerCameraOnComet = false;
        }

        if (cometGame.currentMatch.isCameraFollowingComet) {
            centerCameraOnComet = false;
        }

        cometGame.currentMatch.isCameraFollowingComet = centerCameraOnComet;

        if (centerCameraOnComet) {
            CometBody playerComet = cometGame.currentMatch.getPlayerComet();
            cameraMatch.position.x = playerComet.currentPosX;
            cameraMatch.position.y = playerComet.currentPosY;
            cameraMatch.update();
        } else {
            centerCameraToMatchBodies();
        }
    }

    public void showHelpForPowerUp() {
        if (panelPowerupHelp != null) {
            panelPowerupHelp.setVisible(true);
        }
    }

    /**
     * A panel counts as modal when it is a direct stage actor that captures all clicks; the first
     * one in stage order is the one reported.
     */
    public boolean hasModalPanelOpen() {
        CometHudPanelElem modalPanelElem = getOpenModalPanel();
        return modalPanelElem != null;
    }

    public CometHudPanelElem getOpenModalPanel() {
        for (Actor actor : this.mainStage.getActors()) {
            if (actor instanceof CometHudPanelElem) {
                CometHudPanelElem panelElem = (CometHudPanelElem) actor;
                if (panelElem.isCapturingAllClicks()) {
                    return panelElem;
                }
            }
        }

        return null;
    }

    /**
     * Looks up the scenario after the given token in the same category. It starts that one only
     * when it exists and the finished match was official; otherwise it exits to the menu.
     */
    public void startNextOfficialMatch(CometScenarioId lastScenarioId) {
        CometScenarioRawDef lastScenarioDef = cometGame.databaseManager.getScenarioDef(lastScenarioId);

        CometScenarioRawDef nextScenarioDef = cometGame.databaseManager.getNextOfficialScenarioOfCategory(lastScenarioDef.categoryId, lastScenarioId.scenToken);

        if (nextScenarioDef != null && lastScenarioId.type == CometScenarioIdType.OFFICIAL) {  //start new level
            cometGame.interMatchManager.startNewMatch(nextScenarioDef.scenarioId);
        } else {  //show the list of levels or go to main menu
            exitMatchScreen();
        }

    }

    /**
     * The end panel is told first. While placing bodies in a regular match, the help button shows,
     * and the end-panel reopen button shows too if match-end data exists; every other state hides
     * both.
     */
    public void onMatchStateChanged() {
        if (panelMatchEnd != null) {
            panelMatchEnd.onMatchStateChanged();
        }

        boolean visBtnMatchEndPanel = false;
        boolean visBtnTutorial = false;

        switch (cometGame.currentMatch.getMatchState()) {
            case PLACING_BODIES:
                if (!cometGame.currentMatch.isScenarioEditor && CometHudPanelMatchEnd.currentShowingData != null) {
                    visBtnMatchEndPanel = true;
                }
                if (!cometGame.currentMatch.isScenarioEditor) {
                    visBtnTutorial = true;
                }
                break;
            default:
                break;
        }

        if (btnOpenMatchEndPanel != null) {
            btnOpenMatchEndPanel.setVisible(visBtnMatchEndPanel);
        }

        if (btnOpenHelp != null) {
            btnOpenHelp.setVisible(visBtnTutorial);
        }
    }

    public void openTutorialPanel() {
        if (panelTutorial != null) {
            panelTutorial.setShowingTutorialPage(0, false);
        }
    }

    /**
     * Every touch updates the latest position and time; a touch-down or touch-up also updates its
     * own copy. This must run before handleTouchDownOnScreen, whose hit tests read the touch-down
     * world point.
     */
    public void updateLastTouch(float worldX, float worldY, float hudTouchX, float hudTouchY, CometTouchType touchType) {
        lastTouchMs = System.currentTimeMillis();
        lastTouchWorldX = worldX;
        lastTouchWorldY = worldY;
        lastTouchHudX = hudTouchX;
        lastTouchHudY = hudTouchY;

        if (touchType == CometTouchType.TOUCH_DOWN) {
            lastTouchDownWorldX = worldX;
            lastTouchDownWorldY = worldY;
            lastTouchDownHudX = hudTouchX;
            lastTouchDownHudY = hudTouchY;
        }

        if (touchType == CometTouchType.TOUCH_UP) {
            lastTouchUpWorldX = worldX;
            lastTouchUpWorldY = worldY;
            lastTouchUpHudX = hudTouchX;
            lastTouchUpHudY = hudTouchY;
        }
    }

    @Override
    public int getBannerHeight() {
        return bottomBannerPanelHeight;
    }

    /**
     * Runs at most every 800 ms; the first run asks the ads manager for a banner. The layout is
     * recomputed only when the reported percentage changes, and anything below 1% counts as no
     * banner. Example: 8% of a 1920 px screen gives 153 px, truncated from 153.6.
     */
    private void updateBannerPanelSizeIfNeeded() {
        if (lastUpdateBannerPanelMs + 800 > System.currentTimeMillis()) {
            return;
        }
        lastUpdateBannerPanelMs = System.currentTimeMillis();

        if (!hasTriedToShowBanner) {
            hasTriedToShowBanner = true;
            cometGame.adsManager.showBanner();
        }

        float bannerHeightPercent = cometGame.adsManager.getVisibleBannerHeightPercent();

        if (bannerHeightPercent != lastBannerHeightPercent) {
            lastBannerHeightPercent = bannerHeightPercent;

            if (bannerHeightPercent >= 1f) {
                bottomBannerPanelHeight = (int) (getScreenHeight() * bannerHeightPercent / 100f);
            } else {
                bottomBannerPanelHeight = 0;
            }

            onBannerHeightChanged();
        }

    }

    /**
     * The title bar is moved below the banner and the counters bar beneath it with a 0.1 px
     * overlap, then each floating element that exists recomputes its own position.
     */
    private void onBannerHeightChanged() {
        if (topTitleBar != null) {
            topTitleBar.setPosition(0, getScreenHeight() - getBannerHeight() - topTitleBar.getHeight());
        }

        if (topSpeedAndPlacementsBar != null) {
            topSpeedAndPlacementsBar.setPosition(0, topTitleBar.getY() - topSpeedAndPlacementsBar.getHeight() + 0.1f);
        }

        if (btnPowerUpSpeedBoost != null) {
            btnPowerUpSpeedBoost.updateElemPosition();
        }

        if (btnCenterCamera != null) {
            btnCenterCamera.updateElemPosition();
        }

        if (btnPlayMatchBeingEdited != null) {
            btnPlayMatchBeingEdited.updateElemPosition();
        }

        if (panelMatchEnd != null) {
            panelMatchEnd.updateElemPosition();
        }
    }

    /**
     * Total screen pixels taken from the top by the banner and both bars, truncated: at
     * screenSizeFactor 1 with a 153 px banner, 60 + 40 + 153 = 253.
     */
    public int getTopBarsHeight() {
        float titleBarHeight = 0f;
        float secondaryBarHeight = 0F;
        float bannerHeight = getBannerHeight();

        if (topTitleBar != null) {
            titleBarHeight = topTitleBar.getHeight();
        }

        if (topSpeedAndPlacementsBar != null) {
            secondaryBarHeight = topSpeedAndPlacementsBar.getHeight();
        }

        return (int) (titleBarHeight + secondaryBarHeight + bannerHeight);
    }

    @Override
    public void onGamesApiSignIn() {
        //ignore in this screen
    }

    @Override
    public void onGamesApiSignOut() {
        //ignore in this screen
    }

    /**
     * A screen view named "Match_" plus the scenario id type is sent at most every 3 minutes
     * (180000 ms), the first on the first frame. Failures are logged as handled exceptions and do
     * not stop the frame.
     */
    private void updateMatchAnalyticsIfApplicable() {
        if (lastSentMatchAnalyticsMs + (1000 * 60 * 3) > System.currentTimeMillis()) {
            return;
        }
        lastSentMatchAnalyticsMs = System.currentTimeMillis();

        try {
            if (cometGame.currentMatch != null) {
                cometGame.runtimeManager.sendAnalyticsScreenView("Match_" + cometGame.currentMatch.scenarioId.type.name());
            }
        } catch (Exception e) {
            CometErrorManager.logHandledException("MATCH_TRACK_EXCEPT", e);
        }
    }

    /**
     * Both answers close the dialog and then post their follow-up to the main thread through the
     * runtime manager.
     */
    public void showRateGameDialog() {
        closeShowingDialogIfOpen();
        currentShowingDialog = (CometDefaultDialog) new CometDefaultDialog(cometGame, "Rate the game")
                .text("Do you want to rate the game?")
                .button("Yes", new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
                        closeShowingDialogIfOpen();

                        cometGame.runtimeManager.postRunnableOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                userAcceptedToRate();
                            }
                        });

                    }
                }).button("No", new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
                        closeShowingDialogIfOpen();

                        cometGame.runtimeManager.postRunnableOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                userAskedToRemindLaterRate();
                            }
                        });
                    }
                }).show(mainStage);
    }

    public void showDialogExplainStarPlacement() {
        closeShowingDialogIfOpen();
        currentShowingDialog = (CometDefaultDialog) new CometDefaultDialog(cometGame, "Placing Stars")
                .text("On this level you can place a new star wherever you want. Use its gravity in your favor!")
                .button("OK", new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
                        closeShowingDialogIfOpen();
                    }
                }).show(mainStage);
    }

    /**
     * Rating is marked finished before the store opens, so if opening fails the user sees a toast
     * but is not asked again.
     */
    public void userAcceptedToRate() {
        try {
            cometGame.prefsManager.setRatingFinished(true);
            cometGame.runtimeManager.openNativeStoreToRate();
        } catch (Exception e) {
            cometGame.showToast("Error launching Store!");
        }
    }

    /**
     * "No" resets the last-reminder time and adds one to the reminder count.
     */
    public void userAskedToRemindLaterRate() {
        cometGame.prefsManager.resetRateLastRemindMeLater();
        cometGame.prefsManager.incrementRemindMeLater();
    }

}
