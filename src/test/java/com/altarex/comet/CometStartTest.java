package com.altarex.comet;

import com.altarex.comet.device.CometDevice;
import com.altarex.comet.model.entity.rawdef.CometScenarioCategoryRawDef;
import com.altarex.comet.model.type.CometBodyType;
import com.altarex.comet.model.type.CometScreenType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = CometDevice.QUALIFIERS)
public class CometStartTest {

    @Test
    public void splashBuildsStaticsFromConfigsAndGivesWayToMainMenu() {
        final CometDevice device = CometDevice.start();
        assertEquals(CometScreenType.SPLASH, device.screen().screenType);
        device.frames(90);
        assertEquals(CometScreenType.MAIN_MENU, device.screen().screenType);

        final CometGame game = device.activity.cometGame;
        final List<CometScenarioCategoryRawDef> categories = game.databaseManager.getAllScenarioCategories();
        assertEquals(3, categories.size());
        assertEquals("Easy", categories.get(0).categoryName);
        assertEquals(2, categories.get(0).thisCategTotalScenarios);
        assertTrue(!categories.get(0).isLocked() && categories.get(1).isLocked() && categories.get(2).isLocked());
        assertEquals("First Flight", game.databaseManager.getAllOfficialScenariosOfCategory(1).get(0).scenarioName);
        assertEquals(4, game.databaseManager.getPlacementsOfScenario(game.databaseManager.getAllOfficialScenariosOfCategory(1).get(0).scenarioId).size());
        assertEquals(1e13, game.databaseManager.getBodyRawDef(CometBodyType.COMET).massKg, 1);

        // The dynamic database starts with its default preferences.
        assertEquals(1, game.databaseManager.getPrefsInt("COMET_SOUNDEFFECTS", -1));
        assertEquals(0, game.databaseManager.getPrefsInt("COMET_TUTORIAL_COMPLETE", -1));
    }
}
