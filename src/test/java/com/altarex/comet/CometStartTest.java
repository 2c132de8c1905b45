/*
 * Checks start-up. After ninety frames the splash screen has given way to the main menu, the
 * static tables have been filled from the config files, and the dynamic database holds its default
 * preferences. The second test swaps Gdx.files so that one config file is read from a temporary
 * file, then rebuilds the statics to see how the table reader handles a blank line and a line with
 * the wrong number of fields.
 */
package com.altarex.comet;

import com.altarex.comet.device.CometDevice;
import com.altarex.comet.model.database.CometDatabaseStatics;
import com.altarex.comet.model.entity.rawdef.CometScenarioCategoryRawDef;
import com.altarex.comet.model.type.CometBodyType;
import com.altarex.comet.model.type.CometScreenType;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.files.FileHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
        // There are three categories; only the first, Easy, is unlocked.
        assertEquals(3, categories.size());
        assertEquals("Easy", categories.get(0).categoryName);
        assertEquals(2, categories.get(0).thisCategTotalScenarios);
        assertTrue(!categories.get(0).isLocked() && categories.get(1).isLocked() && categories.get(2).isLocked());
        assertEquals("First Flight", game.databaseManager.getAllOfficialScenariosOfCategory(1).get(0).scenarioName);
        assertEquals(4, game.databaseManager.getPlacementsOfScenario(game.databaseManager.getAllOfficialScenariosOfCategory(1).get(0).scenarioId).size());
        // The comet's mass comes from the body table and is 1e13 kg, within 1.
        assertEquals(1e13, game.databaseManager.getBodyRawDef(CometBodyType.COMET).massKg, 1);

        // The dynamic database starts with its default preferences.
        assertEquals(1, game.databaseManager.getPrefsInt("COMET_SOUNDEFFECTS", -1));
        assertEquals(0, game.databaseManager.getPrefsInt("COMET_TUTORIAL_COMPLETE", -1));
    }

    @Test
    public void aConfigLineWithTheWrongFieldCountStopsTheTableThere() throws Exception {
        final CometDevice device = CometDevice.start();
        device.frames(90);
        final CometGame game = device.activity.cometGame;

        // Only categories.txt differs from configs/: its third line has a trailing ';', one field too many.
        final File categories = File.createTempFile("categories", ".txt");
        // The lines are category 1, a blank line, category 2, category 3 with an extra ';', then
        // category 4. Only two categories come back, the second being Medium, so the blank line is
        // passed over and reading stops at the bad line, dropping 3 and 4.
        Files.write(categories.toPath(), "1;Easy;0;0;EASY\n\n2;Medium;1;0;MEDIUM\n3;Hard;2;0;HARD;\n4;Extra;3;0;HARD\n".getBytes(StandardCharsets.UTF_8));
        // Replaces the global Gdx.files for the rest of the test; only this one path is
        // redirected, and every other internal path still reads the app's assets.
        Gdx.files = new DefaultAndroidFiles(device.activity.getAssets(), device.activity, false) {
            @Override
            public FileHandle internal(String path) {
                return path.equals("configs/categories.txt") ? new FileHandle(categories) : super.internal(path);
            }
        };
        // A fresh statics object from the runtime manager re-creates its tables from the CSV
        // files, and the categories now come from the temporary file.
        final CometDatabaseStatics statics = game.runtimeManager.buildDatabaseStatics();
        statics.createDatabaseAndTablesFromCSV();

        final List<CometScenarioCategoryRawDef> read = statics.categoriesDAO.getAllCategories(null, 0);
        assertEquals(2, read.size());
        assertEquals("Medium", read.get(1).categoryName);
        assertEquals(2, read.get(1).thisCategTotalScenarios);
        assertEquals(1, statics.getExpectedStaticDbVersion());
    }
}
