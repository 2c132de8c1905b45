package com.altarex.comet;

import com.altarex.comet.device.CometDevice;
import com.altarex.comet.model.entity.CometBody;
import com.badlogic.gdx.math.Vector2;

/** What a player does again and again in the tests: the tutorial, a launch, a flight, the editor's top bar. */
final class CometPlays {

    /** Top-bar items of the editor, left to right (the two arrows between), where a drag starts a new body. */
    static final int STAR_ITEM = 0, PLANET_ITEM = 1, LAUNCH_ITEM = 4, INTERM_ITEM = 5, FINAL_ITEM = 6;

    private CometPlays() {
    }

    static void closeTutorial(CometDevice device) {
        while (device.show().contains("\"Next\"")) device.tapShown("Next");
        device.tapShown("Close");
        device.frames(10);
    }

    static Vector2 padCentre(CometDevice device) {
        final CometBody pad = device.activity.cometGame.currentMatch.getLaunchArea();
        return device.onScreen(pad.currentPosX + pad.placement.getWidth() / 2, pad.currentPosY + pad.placement.getHeight() / 2);
    }

    /** Drags from the launch pad's lower half up past its top: the comet leaves at full speed. */
    static void launchStraightUp(CometDevice device) {
        final Vector2 centre = padCentre(device);
        device.drag(centre.x, centre.y + 25, centre.x, centre.y - 120, 8);
    }

    static void flyUntilFinished(CometDevice device) {
        for (int i = 0; i < 400 && !device.activity.cometGame.currentMatch.isFinished(); i++) device.frames(1);
    }

    static void dragFromEditorItem(CometDevice device, int item, float x, float y) {
        int index = 0;
        for (String line : device.show().split("\n")) {
            final String[] r = line.substring(line.lastIndexOf('[') + 1, line.length() - 1).split("[, x]");
            if (line.startsWith("  touch Table [") || line.startsWith("  touch Image [")) {
                if (Float.parseFloat(r[1]) > 100 && Float.parseFloat(r[1]) < 130 && index++ == item) {
                    device.drag(Float.parseFloat(r[0]) + Float.parseFloat(r[2]) / 2, Float.parseFloat(r[1]) + Float.parseFloat(r[3]) / 2, x, y, 6);
                    return;
                }
            }
        }
        throw new AssertionError("No top-bar item " + item);
    }
}
