// Device stand-in: starts the game on the Robolectric device and plays the steps file named by
// -Dsteps (see README).
package com.altarex.comet.device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = CometDevice.QUALIFIERS)
public class CometDeviceRun {

    @Test
    public void play() throws Exception {
        CometDevice.start().play(Files.readAllLines(Paths.get(System.getProperty("steps", "stubs/device/example.steps"))));
    }
}
