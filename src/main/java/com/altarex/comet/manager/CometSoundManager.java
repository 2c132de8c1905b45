/*
 * Loads the game's sound effects, keyed by sound type, and plays them when sound is enabled. The
 * enabled flag is read lazily from the prefs manager on the first play request and then cached in
 * a public field, which the prefs manager also writes whenever the setting changes. Actual
 * playback is posted to the application's main loop. initializeSounds must run before any sound
 * can be heard, and dispose releases the sounds and empties the map.
 */
package com.altarex.comet.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.type.CometSoundType;

import java.util.HashMap;
import java.util.Map;

public class CometSoundManager {

    /**
     * Filled by initializeSounds and emptied by dispose; playback finds nothing here before
     * loading or after disposal.
     */
    private final Map<CometSoundType, Sound> sfxMap = new HashMap<>();
    public boolean isSoundEnabled = false; //prefs caching

    /**
     * Ensures the stored preference is read only once; after that, isSoundEnabled is changed only
     * by the prefs manager.
     */
    private boolean isSoundPrefRead = false;

    private final CometGame cometGame;

    public CometSoundManager(CometGame cometGameRef) {
        cometGame = cometGameRef;
    }

    public void initializeSounds() {
        sfxMap.put(CometSoundType.LAUNCH, Gdx.audio.newSound(Gdx.files.internal("sfx/launch.mp3")));
        sfxMap.put(CometSoundType.EXPLOSION, Gdx.audio.newSound(Gdx.files.internal("sfx/explosion.mp3")));
        sfxMap.put(CometSoundType.ENTERED_WORMHOLE, Gdx.audio.newSound(Gdx.files.internal("sfx/enter_wormhole.mp3")));
        sfxMap.put(CometSoundType.BUTTON_CLICK, Gdx.audio.newSound(Gdx.files.internal("sfx/button_click_1.mp3")));
        sfxMap.put(CometSoundType.GAMES_API_LOGIN, Gdx.audio.newSound(Gdx.files.internal("sfx/games_api_login.mp3")));
        sfxMap.put(CometSoundType.ERROR_BODY_INVALID_POSITION, Gdx.audio.newSound(Gdx.files.internal("sfx/error_body_invalid_pos.mp3")));
        sfxMap.put(CometSoundType.PICK_INTERM_GOAL_1, Gdx.audio.newSound(Gdx.files.internal("sfx/pick_interm_1.mp3")));
        sfxMap.put(CometSoundType.PICK_INTERM_GOAL_2, Gdx.audio.newSound(Gdx.files.internal("sfx/pick_interm_2.mp3")));
        sfxMap.put(CometSoundType.COMET_DRIFTED, Gdx.audio.newSound(Gdx.files.internal("sfx/drifted.mp3")));
        sfxMap.put(CometSoundType.GROW_WORMHOLE, Gdx.audio.newSound(Gdx.files.internal("sfx/grow_wormhole.mp3")));
    }
    public void playSound(final CometSoundType soundType) {
        readSoundPrefIfNeeded();

        // Checked here as well as in playSoundWithVolume, so when sound is off no volume call is
        // made.
        if (isSoundEnabled) {
            playSoundWithVolume(soundType, 1f);
        }
    }

    public void playSoundWithVolume(final CometSoundType soundType, final float volume) {
        readSoundPrefIfNeeded();

        if (isSoundEnabled) {
            // The sound is played later on the application's main loop thread rather than on the
            // calling thread; a sound that is missing at that point is skipped without error.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    final Sound sound = sfxMap.get(soundType);
                    if (sound != null) {
                        sound.play(volume);
                    }
                }
            });

        }
    }

    private void readSoundPrefIfNeeded() {
        if (!isSoundPrefRead) {
            isSoundEnabled = cometGame.prefsManager.isSoundEnabled();
            isSoundPrefRead = true;
        }
    }

    /**
     * Releases every loaded sound and empties the map, so play calls made afterwards are silent
     * until initializeSounds runs again.
     */
    public void dispose() {
        for (final Sound sound : sfxMap.values()) {
            sound.dispose();
        }
        sfxMap.clear();
    }
}
