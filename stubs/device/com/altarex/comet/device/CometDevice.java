// Device stand-in: what a phone does around the game under Robolectric. It starts the real
// CometAndroidActivity, plays the GL thread's part (surface created and changed, one drawn frame
// at a time, paced in real time), and feeds touches and the BACK key to the libGDX view.
package com.altarex.comet.device;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.altarex.comet.android.CometAndroidActivity;
import com.altarex.comet.model.entity.CometBody;
import com.altarex.comet.screen.CometBaseScreen;
import com.altarex.comet.screen.CometScreenMatch;
import com.altarex.comet.server.CometGameServer;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.Shadows.shadowOf;

public class CometDevice {
    /** A 480x800 portrait phone, the layout the game is drawn for. */
    public static final String QUALIFIERS = "w480dp-h800dp-port-mdpi";
    public static final int FRAME_MS = 33;

    public final CometAndroidActivity activity;
    private final AndroidGraphics graphics;
    private final View gameView;
    private final GL10 gl10;
    private long touchDownTime;
    private ShadowActivity.IntentSenderRequest answeredPurchaseScreen;

    /** Starts the game's server stand-in afresh, then the game; -Dcomet.installer=PACKAGE sets the installer the device reports. */
    public static CometDevice start() {
        try {
            CometGameServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("The game's server stand-in did not start", e);
        }
        return restart();
    }

    /** Starts the game again on the same device: its files and the server's data stay. */
    public static CometDevice restart() {
        ShadowLog.stream = System.out;
        final String installer = System.getProperty("comet.installer", "");
        if (!installer.isEmpty()) {
            RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(RuntimeEnvironment.getApplication().getPackageName(), installer);
        }
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(CometPlayStoreBilling.BIND_ACTION).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), new CometPlayStoreBilling(RuntimeEnvironment.getApplication()));
        return new CometDevice(Robolectric.buildActivity(CometAndroidActivity.class).setup().get());
    }

    private CometDevice(CometAndroidActivity activity) {
        this.activity = activity;
        this.graphics = (AndroidGraphics) activity.getGraphics();
        this.gameView = graphics.getView();
        // Every GL10 call except glGetString does nothing and returns null here, whereas a phone's
        // GL10 comes from a real driver; glGetString reports OpenGL ES 2.0 whatever name is asked.
        this.gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 2.0" : null);
        graphics.onSurfaceCreated(gl10, null);
        graphics.onSurfaceChanged(gl10, activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels);
    }

    public void frames(int numFrames) {
        for (int i = 0; i < numFrames; i++) {
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
            // onDrawFrame runs on the calling thread after the main looper has been idled, so
            // UI-thread work and rendering take turns instead of running at once as with a phone's
            // separate GL thread.
            graphics.onDrawFrame(gl10);
            answerPurchaseScreen();
        }
    }

    /** The store's purchase screen, opened by a buy intent: the player leaves it without paying. */
    private void answerPurchaseScreen() {
        final ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        if (request != null && request != answeredPurchaseScreen) {
            answeredPurchaseScreen = request;
            shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
        }
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(2);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(2);
    }

    public void drag(float x1, float y1, float x2, float y2, int numSteps) {
        press(x1, y1);
        for (int i = 1; i <= numSteps; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / numSteps, y1 + (y2 - y1) * i / numSteps);
            frames(1);
        }
        release(x2, y2);
    }

    public void press(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(1);
    }

    public void release(float x, float y) {
        touch(MotionEvent.ACTION_UP, x, y);
        frames(2);
    }

    public void back() {
        // The key events go straight to the game view, so they never pass through the activity's
        // own key dispatch or onBackPressed, as a BACK press on a phone would.
        gameView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frames(1);
        gameView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(2);
    }

    private void touch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) touchDownTime = SystemClock.uptimeMillis();
        // Each event carries one pointer, so the game never sees multi-touch here.
        final MotionEvent event = MotionEvent.obtain(touchDownTime, SystemClock.uptimeMillis(), action, x, y, 0);
        gameView.dispatchTouchEvent(event);
        event.recycle();
    }

    public CometBaseScreen screen() {
        return (CometBaseScreen) activity.cometGame.getScreen();
    }

    /** The current screen, each visible text and touchable actor with its screen rectangle, and in a match each body's centre (origin top-left). */
    public String show() {
        final StringBuilder out = new StringBuilder("screen " + (screen() == null ? "none" : screen().screenType) + "\n");
        if (screen() != null) {
            for (Actor actor : screen().mainStage.getActors()) describe(actor, out);
        }
        if (screen() instanceof CometScreenMatch && activity.cometGame.currentMatch != null) {
            for (CometBody body : activity.cometGame.currentMatch.bodies) {
                final Vector2 p = onScreen(body.currentPosX, body.currentPosY);
                out.append(String.format("  body %s [%d,%d]%n", body.bodyDef.bodyType, (int) p.x, (int) p.y));
            }
        }
        System.out.print(out);
        return out.toString();
    }

    private void describe(Actor actor, StringBuilder out) {
        if (!actor.isVisible()) return;
        final boolean isText = actor instanceof Label && ((Label) actor).getText().length > 0;
        final boolean isTouchable = actor.getTouchable() != Touchable.disabled && actor.getListeners().size > 0;
        final Stage stage = actor.getStage();
        final Vector2 a = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(0, 0)));
        final Vector2 b = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth(), actor.getHeight())));
        final boolean isOnScreen = Math.max(a.x, b.x) > 0 && Math.min(a.x, b.x) < stage.getViewport().getScreenWidth()
                && Math.max(a.y, b.y) > 0 && Math.min(a.y, b.y) < stage.getViewport().getScreenHeight();
        if ((isText || isTouchable) && isOnScreen) {
            out.append(String.format("  %s %s [%d,%d %dx%d]%n", isText ? "text" : "touch",
                    isText ? "\"" + ((Label) actor).getText().toString().replace('\n', ' ') + "\"" : actor.getClass().getSimpleName(),
                    (int) Math.min(a.x, b.x), (int) Math.min(a.y, b.y), (int) Math.abs(b.x - a.x), (int) Math.abs(b.y - a.y)));
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) describe(child, out);
        }
    }

    /** Where a world position of the match shows on the screen (origin top-left). */
    public Vector2 onScreen(float worldX, float worldY) {
        final Vector3 p = ((CometScreenMatch) screen()).cameraMatch.project(new Vector3(worldX, worldY, 0));
        return new Vector2(p.x, screen().mainStage.getViewport().getScreenHeight() - p.y);
    }

    /** Taps the middle of the first thing show() lists as this text, or as this kind of touchable actor. */
    public void tapShown(String textOrActorClass) {
        for (String line : show().split("\n")) {
            if (line.startsWith("  text \"" + textOrActorClass + "\" [") || line.startsWith("  touch " + textOrActorClass + " [")) {
                final String[] r = line.substring(line.lastIndexOf('[') + 1, line.length() - 1).split("[, x]");
                tap(Float.parseFloat(r[0]) + Float.parseFloat(r[2]) / 2, Float.parseFloat(r[1]) + Float.parseFloat(r[3]) / 2);
                return;
            }
        }
        throw new AssertionError("Not on screen: " + textOrActorClass);
    }

    /** Plays steps: frames N, tap X Y, drag X1 Y1 X2 Y2 N, back, show; # starts a comment. */
    public void play(List<String> steps) {
        for (String line : steps) {
            final String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty() || w[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            switch (w[0]) {
                case "frames": frames(Integer.parseInt(w[1])); break;
                case "tap": tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
                case "drag": drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]), Integer.parseInt(w[5])); break;
                case "back": back(); break;
                case "show": show(); break;
                default: throw new IllegalArgumentException("Unknown step: " + line);
            }
        }
    }
}
