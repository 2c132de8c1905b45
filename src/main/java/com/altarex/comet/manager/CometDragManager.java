/*
 * Holds the current drag state, which starts at NONE, behind a setter and a getter; setting the
 * same state again leaves the field untouched.
 */
package com.altarex.comet.manager;

import com.altarex.comet.CometGame;
import com.altarex.comet.model.type.CometDragState;

public class CometDragManager {

	private CometDragState dragMode = CometDragState.NONE;
	private final CometGame cometGame;

	public CometDragManager(CometGame cometGame) {
		this.cometGame = cometGame;
	}

	public void setDragMode(CometDragState dragMode) {
		if (dragMode != this.dragMode) {
			this.dragMode = dragMode;
		}
	}

	public CometDragState getDragMode() {
		return dragMode;
	}
}
