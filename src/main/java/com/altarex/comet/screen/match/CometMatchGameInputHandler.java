/*
 * Translates touches, drags, pinches and mouse scrolls on the match screen into camera panning and
 * zooming, and into drag actions handled by the match screen. Besides itself, it builds two
 * processors: a gesture detector that reacts only to pinch zoom, and an adapter that records each
 * touch position in both HUD and match-world coordinates without consuming the event. The drag
 * mode held by the game's drag manager is the shared state that routes behaviour: touchDragged
 * moves whatever is being dragged or pans the camera, and touchUp ends that drag. An open modal
 * panel blocks most touch input.
 */
package com.altarex.comet.screen.match;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.type.CometDragState;
import com.altarex.comet.model.type.CometMatchState;
import com.altarex.comet.model.type.CometTouchType;
import com.altarex.comet.screen.CometScreenMatch;
import com.altarex.comet.screen.match.baseelems.CometHudPanelElem;

public class CometMatchGameInputHandler implements InputProcessor {

    /**
     * Reused for every screen-to-world conversion so touch handling does not allocate a new vector
     * per event.
     */
    private final Vector3 tempScreenToCameraCoords = new Vector3();
    private final CometGame cometGame;
    private final CometScreenMatch cometScreenMatch;
    public final InputProcessor zoomAdapter;
    public final InputAdapter updateTouchVariablesAdapter;
    /**
     * Last touch position seen while panning, in screen pixels, used to compute each pan step's
     * delta.
     */
    private int lastDragPosX;
    private int lastDragPosY;
    /**
     * Camera zoom and finger distance captured at the start of the current pinch; the zoom is
     * scaled from this baseline.
     */
    private float lastZoomChangeInitialZoom;
    private float lastZoomChangeInitialDistance;

    public CometMatchGameInputHandler(final CometGame cometGameParam, final CometScreenMatch cometScreenMatchParam) {
        this.cometGame = cometGameParam;
        this.cometScreenMatch = cometScreenMatchParam;

        this.zoomAdapter = new GestureDetector(new GestureDetector.GestureListener() {
            @Override
            public boolean touchDown(float x, float y, int pointer, int button) {return false;}
            @Override
            public boolean tap(float x, float y, int count, int button) {return false;}
            @Override
            public boolean longPress(float x, float y) {return false;}
            @Override
            public boolean fling(float velocityX, float velocityY, int button) {return false;}
            @Override
            public boolean pan(float x, float y, float deltaX, float deltaY) {return false;}
            @Override
            public boolean panStop(float x, float y, int pointer, int button) {return false;}
            @Override
            public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {return false;}
            @Override
            public void pinchStop() {}
            @Override
            public boolean zoom(final float initialDistance, final float distance) {

                // Any pinch switches to zoom mode, and a comet drag in progress returns the match
                // to the placing state.
                cometGame.dragManager.setDragMode(CometDragState.ZOOMING_SCREEN);

                if(cometGame.currentMatch.getMatchState() == CometMatchState.DRAGGING_COMET) {
                    cometGame.currentMatch.setMatchState(CometMatchState.PLACING_BODIES);
                }

                // The detector reports the same initialDistance for a whole pinch, so a different
                // value marks a new pinch and the current zoom becomes its baseline.
                if(lastZoomChangeInitialDistance != initialDistance) {
                    lastZoomChangeInitialZoom = cometScreenMatch.cameraMatch.zoom;
                    lastZoomChangeInitialDistance = initialDistance;
                }

                // New zoom is the baseline scaled by start distance over current distance:
                // baseline 1.0, start 200 px, fingers now 400 px apart gives 1.0 * 200 / 400 =
                // 0.5.
                cometScreenMatch.updateMatchCameraZoom(lastZoomChangeInitialZoom * (lastZoomChangeInitialDistance / distance));

                return true;
            }
        });

        this.updateTouchVariablesAdapter = new InputAdapter() {
            @Override
            public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
                updateTouchVariables(screenX, screenY, CometTouchType.TOUCH_DOWN);
                // Returning false leaves the event unconsumed so other processors still receive
                // it.
                return false;
            }
            @Override
            public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
                updateTouchVariables(screenX, screenY, CometTouchType.TOUCH_UP);
                return false;
            }
            @Override
            public boolean touchDragged(final int screenX, final int screenY, final int pointer) {
                updateTouchVariables(screenX, screenY, CometTouchType.TOUCH_MOVE);
                return false;
            }
        };
    }

    /**
     * Converts one screen pixel position twice, through the HUD stage's viewport and through the
     * match camera, and hands both results with the touch type to the match screen.
     */
    public void updateTouchVariables(final float screenPixelX, final float screenPixelY, final CometTouchType touchType) {

        tempScreenToCameraCoords.x = screenPixelX;
        tempScreenToCameraCoords.y = screenPixelY;
        this.cometScreenMatch.mainStage.getViewport().unproject(tempScreenToCameraCoords);
        final float hudWorldX = tempScreenToCameraCoords.x;
        final float hudWorldY = tempScreenToCameraCoords.y;

        // unproject overwrote the vector, so the raw pixels are restored before the second
        // conversion.
        tempScreenToCameraCoords.x = screenPixelX;
        tempScreenToCameraCoords.y = screenPixelY;
        this.cometScreenMatch.cameraMatch.unproject(tempScreenToCameraCoords);
        final float screenWorldX = tempScreenToCameraCoords.x;
        final float screenWorldY = tempScreenToCameraCoords.y;

        this.cometScreenMatch.updateLastTouch(screenWorldX, screenWorldY, hudWorldX, hudWorldY, touchType);
    }

    @Override
    public boolean keyDown(int keycode) {return false;}
    @Override
    public boolean keyUp(int keycode) {return false;}
    @Override
    public boolean keyTyped(char character) {return false;}

    @Override
    public boolean touchDown(final int screenPixelX, final int screenPixelY, final int pointer, int button) {

        final CometHudPanelElem openModalPanel = this.cometScreenMatch.getOpenModalPanel();
        // With a modal panel open, only the match-end panel lets touches reach the screen; any
        // other panel leaves the event unconsumed.
        if(openModalPanel != null) {
            if(openModalPanel == this.cometScreenMatch.panelMatchEnd) { //it's the only exception
                return this.cometScreenMatch.handleTouchDownOnScreen(screenPixelX, screenPixelY);
            } else {
                return false;
            }
        } else {
            return this.cometScreenMatch.handleTouchDownOnScreen(screenPixelX, screenPixelY);
        }
    }

    @Override
    public boolean touchUp(final int screenPixelX, final int screenPixelY, final int pointer, int button) {
        // Ends whichever drag is active: comet, placement and resize drags go to the match
        // screen's finish handlers, while pan and zoom just reset the mode.
        final CometDragState dragMode = cometGame.dragManager.getDragMode();
        if (dragMode == CometDragState.DRAGGING_COMET) {
            this.cometScreenMatch.handleFinishDraggingComet();
        } else if (dragMode == CometDragState.DRAGGING_HUD_PLACEMENT) {
            this.cometScreenMatch.handleFinishDraggingPlacement();
        } else if (dragMode == CometDragState.DRAGGING_HUD_BODY_RESIZE) {
            this.cometScreenMatch.handleFinishResizingPlacement();
        } else if (dragMode == CometDragState.PANNING_SCREEN) {
            this.cometGame.dragManager.setDragMode(CometDragState.NONE);
        } else if (dragMode == CometDragState.ZOOMING_SCREEN) {
            this.cometGame.dragManager.setDragMode(CometDragState.NONE);
        } else {
            // Any other mode, including NONE, clears both dragged placement references and resets
            // the mode.
            this.cometScreenMatch.draggingPlacementBody = null;
            this.cometScreenMatch.draggingPlacementBodyForResize = null;
            this.cometGame.dragManager.setDragMode(CometDragState.NONE);
        }
        // Touch-up is consumed whatever the mode.
        return true;
    }

    @Override
    public boolean touchDragged(final int screenPixelX, final int screenPixelY, final int pointer) {

        if(cometScreenMatch.hasModalPanelOpen()) {
            return false;
        } else {
            final CometDragState dragMode = cometGame.dragManager.getDragMode();
            if (dragMode == CometDragState.DRAGGING_COMET) {
                this.cometScreenMatch.moveDraggingCometTo(screenPixelX, screenPixelY, false, false);
            } else if (dragMode == CometDragState.DRAGGING_HUD_PLACEMENT) {
                this.cometScreenMatch.moveDraggingPlacementTo(screenPixelX, screenPixelY, false);
            } else if (dragMode == CometDragState.DRAGGING_HUD_BODY_RESIZE) {
                this.cometScreenMatch.moveDraggingCornerResizeTo(screenPixelX, screenPixelY);
            } else if (dragMode == CometDragState.NONE) {
                this.handlePanOnScreen(screenPixelX, screenPixelY);
            } else if (dragMode == CometDragState.PANNING_SCREEN) {
                this.handlePanOnScreen(screenPixelX, screenPixelY);
            }

            return true;
        }

    }

    private void handlePanOnScreen(final int screenPixelX, final int screenPixelY) {

        // Pixel movement since the previous drag event; the stored position is updated before the
        // first-pan check so the next event measures from here.
        int deltaX = screenPixelX - this.lastDragPosX;
        int deltaY = screenPixelY - this.lastDragPosY;
        this.lastDragPosX = screenPixelX;
        this.lastDragPosY = screenPixelY;

        //first time panning
        if(cometGame.dragManager.getDragMode() == CometDragState.NONE) {
            // On the first pan event the stored position belongs to an earlier gesture, so the
            // delta is zeroed to keep the camera from jumping.
            this.cometGame.dragManager.setDragMode(CometDragState.PANNING_SCREEN);
            deltaX = 0;
            deltaY = 0;
        }

        // The camera moves against the finger, scaled by world units per pixel: at 0.5 world units
        // per pixel, a 10 px drag to the right lowers camera x by 5.
        float newCamX = cometScreenMatch.cameraMatch.position.x - (deltaX * this.cometScreenMatch.lastDeltaWorldPerPixelWidth);
        float newCamY = cometScreenMatch.cameraMatch.position.y - (deltaY * this.cometScreenMatch.lastDeltaWorldPerPixelHeight);

        cometScreenMatch.cameraMatch.position.x = newCamX;
        cometScreenMatch.cameraMatch.position.y = newCamY;
        cometScreenMatch.cameraMatch.update();

        // A manual pan stops the camera following the comet.
        cometGame.currentMatch.isCameraFollowingComet = false;

        // Background stars are resynced to the moved camera.
        cometGame.backgroundSpaceManager.resynchBackgroundStarsCamera(cometScreenMatch);
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(final float amountX, final float amount) {
        // Each scroll unit changes zoom by 20%: amount 1 gives 1 + 1 * 2 / 10 = 1.2, and amount -1
        // gives 0.8; horizontal scroll is ignored.
        final float zoomFactor = 2F;
        final float zoomChangeFactor = 1 + (amount * zoomFactor / 10F);

        cometScreenMatch.updateMatchCameraZoom(cometScreenMatch.cameraMatch.zoom * zoomChangeFactor);

        return true;
    }

}
