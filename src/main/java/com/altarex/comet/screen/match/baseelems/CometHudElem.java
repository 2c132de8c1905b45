/*
 * Contract for HUD elements: repositioning themselves and reporting whether they capture every
 * click.
 */
package com.altarex.comet.screen.match.baseelems;

public interface CometHudElem {
    void updateElemPosition();

    boolean isCapturingAllClicks();
}
