/*
 * Splash screen that draws a cover-fitted background and a centred loading image, then initialises
 * the game's subsystems and moves to the main menu. showInner() sets two deadlines: loading may
 * start after 10 ms, and the screen may not switch before 100 ms. render() checks both each frame.
 * The first triggers startLoadingStuff(), which posts the initialisation to the runtime manager's
 * main-thread queue; that work sets finishedLoadingGame when it ends. The second switches to the
 * main menu once loading has finished and the minimum time has passed.
 */
package com.altarex.comet.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.type.CometScreenType;

public class CometScreenSplash extends CometBaseScreen {

    /**
     * Time after which loading may begin; 0 means no load is pending.
     */
    private long timeToStartLoadingMs;
    private boolean finishedLoadingGame;
    /**
     * Earliest time to leave the splash; 0 means the switch has already happened or is not
     * scheduled.
     */
    private long minSplashEndMs = 0L;

    public CometScreenSplash(final CometGame cometGame) {
        super(cometGame, CometScreenType.SPLASH);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0f, 0f, 0f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        this.mainStage.act(delta);
        this.mainStage.draw();

        // The strict < means loading begins on the first frame after the deadline has passed.
        if (this.timeToStartLoadingMs > 0L && this.timeToStartLoadingMs < System.currentTimeMillis()) {
            this.startLoadingStuff();
        }

        // Both checks are needed: loading may finish before the 100 ms minimum, or take longer
        // than it.
        if (this.finishedLoadingGame && this.minSplashEndMs > 0L && this.minSplashEndMs <= System.currentTimeMillis()) {
            this.minSplashEndMs = 0L; //avoid switching screens twice
            this.cometGame.setCurrentScreen(CometScreenType.MAIN_MENU);
        }
    }

    private void startLoadingStuff() {
        // Cleared before posting, so later frames do not post the load a second time.
        this.timeToStartLoadingMs = 0L;
        this.cometGame.runtimeManager.postRunnableOnMainThread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                CometScreenSplash.this.cometGame.databaseManager.openDatabasesAndInitializeIfNeeded();
                CometScreenSplash.this.cometGame.apiManager.doRequestPlayData();
                CometScreenSplash.this.cometGame.adsManager.initializeAds();
                CometScreenSplash.this.cometGame.runtimeManager.getIapRuntime().initialize();
                CometScreenSplash.this.cometGame.runtimeManager.getGamesApiRuntime().initializeGamesApi(CometScreenSplash.this.cometGame);
                // Textures are loaded with the factor that show() computed before showInner() ran.
                CometScreenSplash.this.cometGame.texManager.loadGameTextures(CometScreenSplash.this.screenSizeFactor);
                CometScreenSplash.this.cometGame.particleManager.initializeEffects();
                CometScreenSplash.this.cometGame.soundManager.initializeSounds();

                // Set after every step above has returned; render() waits on it before switching
                // screens.
                CometScreenSplash.this.finishedLoadingGame = true;
            }
        });
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void showInner() {
        // Removes earlier actors. The base show() adds the overlay after this method returns, so
        // the clear does not remove it.
        this.mainStage.clear();
        Gdx.input.setInputProcessor(this.mainStage);

        // Loaded before the images below read their textures from texManager.
        this.cometGame.texManager.loadCommonTexurePack();

        Image bkgImageCut = this.buildBkgImageWithBordersCut();
        this.mainStage.addActor(bkgImageCut);

        Image bkgLoadingTextImage = new Image(this.cometGame.texManager.commonSplashLoadingText);
        // Size in 480 x 800 layout units times the factor, centred on the stage in the next line.
        bkgLoadingTextImage.setSize(158.4f * this.screenSizeFactor, 59.4f * this.screenSizeFactor);
        bkgLoadingTextImage.setPosition((this.getScreenWidth() - bkgLoadingTextImage.getWidth()) / 2, (this.getScreenHeight() - bkgLoadingTextImage.getHeight()) / 2);
        this.mainStage.addActor(bkgLoadingTextImage);

        this.minSplashEndMs = System.currentTimeMillis() + 100L;
        this.timeToStartLoadingMs = System.currentTimeMillis() + 10L;
        this.finishedLoadingGame = false;
    }

    /**
     * Scales the background to cover the whole stage while keeping its aspect ratio, and centres
     * it so any overflow is cut equally from both sides. Example: a 1000 x 1000 image on a 480 x
     * 800 stage first fits the width as 480 x 480. That is too short, so it becomes 800 x 800,
     * placed at x = -160.
     */
    private Image buildBkgImageWithBordersCut() {
        Image splashImage = new Image(this.cometGame.texManager.commonBkgSplashAndMainMenu);

        float imageWidth = splashImage.getWidth();
        float imageHeight = splashImage.getHeight();

        float imageHeightToWidthRatio = imageHeight / imageWidth;
        float imageWidthToHeightRatio = imageWidth / imageHeight;

        float imageNewWidth = this.getScreenWidth();
        float imageNewHeight = imageNewWidth * imageHeightToWidthRatio;

        if (imageNewHeight < this.getScreenHeight()) {
            imageNewHeight = this.getScreenHeight();
            imageNewWidth = imageNewHeight * imageWidthToHeightRatio;
        }

        splashImage.setSize(imageNewWidth, imageNewHeight);
        splashImage.setPosition((this.getScreenWidth() - imageNewWidth) / 2, (this.getScreenHeight() - imageNewHeight) / 2);

        return splashImage;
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

    @Override
    public void dispose() {
        this.mainStage.dispose();
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onIapPurchaseUpdated() {
    }

    @Override
    public void onGamesApiSignIn() {
    }

    @Override
    public void onGamesApiSignOut() {
    }

}
