/*
 * Shows a centred modal tutorial panel with four pages, each with a title, wrapped body text, an
 * illustration and a row of Close and/or Next buttons. setShowingTutorialPage is the single entry
 * point: it stores the page index and first-time flag, toggles visibility, and rebuilds the text
 * and button row. draw renders the table first and then paints the page's illustration on top,
 * advancing per-page animation timers by the frame delta. Button clicks go through
 * handleButtonPressed, which plays a click sound and either records the tutorial as finished and
 * hides, or moves to the next page.
 */
package com.altarex.comet.screen.match;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Array;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.type.CometBodyType;
import com.altarex.comet.model.type.CometSoundType;
import com.altarex.comet.screen.CometScreenMatch;
import com.altarex.comet.screen.match.baseelems.CometHudPanelElem;
import com.altarex.comet.util.CometConfigDebug;
import com.altarex.comet.util.LabelWithShadow;

/** 
 * HUD panel that pages through the tutorial steps, drawing an animated illustration 
 * for each page and showing Close / Next buttons.
 */
public class CometHudPanelTutorial extends CometHudPanelElem {
	
	/**
	 * Page indices are used both as switch cases in drawTutorialElement and as direct indexes into
	 * tutorialTitle and tutorialContents, so both arrays need MAX_SHOWING_PAGE_INDEX + 1 entries
	 * in page order.
	 */
	private static final int PAGE_0_WELCOME = 0;
	private static final int PAGE_1_GOAL = 1;
	private static final int PAGE_2_BONUS = 2;
	private static final int PAGE_3_MULTILAUNCH = 3;
	private static final int MAX_SHOWING_PAGE_INDEX = PAGE_3_MULTILAUNCH;
	
	private static String[] tutorialTitle = { "Welcome!", "Goal", "Bonus Stars", "Multi Launch" };
	private static String[] tutorialContents = {
			"To launch the Comet, touch and drag inside "
			+ "the Launch Area to give the Comet speed "
			+ "and direction.",
			"Your goal is to make the Comet enter the "
			+ "Wormhole. But remember: after you launch, "
			+ "the Comet is on its own!",
			"On every scenario there are 2 bonus powerups. "
			+ "Use them to help you get to the goal and earn extra "
			+ "stars.",
			"Missed the target? Simply drag to launch again - "
			+ "You don't need to wait until the statistics panel "
			+ "shows up. Have fun!" 
			};
	
	/**
	 * Welcome-page drag loop of 20 frames stepped at 10 per second, so it repeats every 2 seconds;
	 * each entry picks a region from dragFingerTextures by index, and the matching pos factor is
	 * the fraction of the drag offset travelled in that frame.
	 */
	private final int[] dragFingerAnimTextures = new int[]{ 0, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, };
	private final float[] dragFingerAnimPosFactor = new float[]{ 
			0f, 0f, 0f,
			0f, 0.06f, 0.13f, 0.19f, 0.26f, 0.32f,
			0.39f, 0.45f, 0.52f, 0.58f, 0.65f,
			0.71f, 0.76f, 0.82f, 0.89f, 0.95f,
			1.02f };
	
	/**
	 * Shorter multi-launch loop of 8 frames, repeating every 0.8 seconds, read the same way as the
	 * welcome-page tables.
	 */
	private final int[] dragFingerMultiLaunchAnimTextures = new int[] { 2, 1, 1, 1, 1, 1, 1, 0, };
	private final float[] dragFingerMultiLaunchAnimPosFactor = new float[] { 
			0f, 0.1f, 0.2f, 0.35f, 0.5f, 0.65f, 0.8f, 1f };
	
	public enum TutorialPanelButtonType { CLOSE_PANEL, NEXT_PANEL };
	
	private final LabelWithShadow titleLabelWithShadow;
	private LabelWithShadow mainContentLabelWithShadow;	
	
	private final Table blockButtons;
	private final TextButton btnClosePanel;
	private final TextButton btnNextPanel;

	private final Animation<TextureRegion> goalAnim;
	private final Animation<TextureRegion> bonusAnim;
	private final Drawable launchPadImage;
	private final Array<TextureAtlas.AtlasRegion> dragFingerTextures;
	
	/**
	 * Animation clocks in seconds, accumulated only while their page is drawn and never reset, so
	 * returning to a page resumes its animation where it stopped.
	 */
	private float goalAnimState;
	private float bonusAnimState;
	private float launchAnimState;
	private float dragFingerAnimState;
	
	private float dragFingerMultiLaunchAnimState;
	
	/**
	 * A negative value means the panel is hidden; isFirstTime controls whether Close is offered
	 * before the last page.
	 */
	private int currentShowingPage;
	private boolean isFirstTime;
	
	public CometHudPanelTutorial(final CometGame cometGame, final CometScreenMatch cometScreenMatch) {
		super(cometGame, cometScreenMatch, 0, 0, 340, 370);
		
		if(CometConfigDebug.is_DEBUG_ALL_TABLES())
			debug();

		// The superclass receives the unscaled 340x370, while the background and the actor itself
		// are sized with screenSizeFactor applied.
		final float panelWidth = 340 * cometScreenMatch.screenSizeFactor;
		final float panelHeight = 370 * cometScreenMatch.screenSizeFactor;
		
		Sprite bkgSprite = new Sprite(cometGame.texManager.commonDialogBkg);
		bkgSprite.setSize(panelWidth, panelHeight);
		setBackground(new SpriteDrawable(bkgSprite));
		setSize(panelWidth, panelHeight);
		
		final Label.LabelStyle labelStyleBig = new Label.LabelStyle();
		labelStyleBig.font = cometGame.texManager.fontBebasWhiteBig;
		labelStyleBig.fontColor = Color.WHITE;
		titleLabelWithShadow = new LabelWithShadow("", labelStyleBig, Color.BLACK, 
				panelWidth - 20 * cometScreenMatch.screenSizeFactor, 60 * cometScreenMatch.screenSizeFactor, 
				1 * cometScreenMatch.screenSizeFactor, 2 * cometScreenMatch.screenSizeFactor, -2 * cometScreenMatch.screenSizeFactor);

		add(titleLabelWithShadow)
		.height(60 * cometScreenMatch.screenSizeFactor)
		.expandX()
		.center()
		.padBottom(10 * cometScreenMatch.screenSizeFactor).row();
		
		final Label.LabelStyle labelStyleSmall = new Label.LabelStyle();
		labelStyleSmall.font = cometGame.texManager.fontBebasWhiteSmall;
		labelStyleSmall.fontColor = Color.WHITE;
		mainContentLabelWithShadow = new LabelWithShadow("", labelStyleSmall, Color.BLACK, panelWidth * 0.8f, 
				100 * cometScreenMatch.screenSizeFactor, 1 * cometScreenMatch.screenSizeFactor, 
				1 * cometScreenMatch.screenSizeFactor, -1 * cometScreenMatch.screenSizeFactor);
		mainContentLabelWithShadow.setWrap(true);
		
		add(mainContentLabelWithShadow)
		.width(panelWidth * 0.8f)
		.expand()
		.center()
		.top()
		.row();
		
		// Left empty here; updateTutorialContentsAndCameraPosition clears and refills this row on
		// every page change.
		blockButtons = new Table();
		add(blockButtons)
		.padTop(120 * cometScreenMatch.screenSizeFactor)
		.expandX()
		.fill();

		{ 	//Buttons table
			final TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
			textButtonStyle.font = cometGame.texManager.fontBebasWhiteBig;
			
			Sprite buttonSprite = new Sprite(cometGame.texManager.commonTempButtonBkg);
			// Tints the shared button background dark grey; both buttons share this one style
			// object.
			buttonSprite.setColor(0.25f, 0.25f, 0.25f, 1f);
			textButtonStyle.up = new SpriteDrawable(buttonSprite);
			
			//CLOSE button
			btnClosePanel = new TextButton("Close", textButtonStyle);
			btnClosePanel.getLabel().setFontScale(1f * cometScreenMatch.screenSizeFactor);
			btnClosePanel.setSize(50 * cometScreenMatch.screenSizeFactor, 30 * cometScreenMatch.screenSizeFactor);
			btnClosePanel.addListener(new ClickListener(){ @Override
			public void clicked(InputEvent event, float x, float y) {
				handleButtonPressed(TutorialPanelButtonType.CLOSE_PANEL);
			}});
			
			//NEXT button
			btnNextPanel = new TextButton("Next", textButtonStyle);
			btnNextPanel.getLabel().setFontScale(1f * cometScreenMatch.screenSizeFactor);
			btnNextPanel.setSize(50 * cometScreenMatch.screenSizeFactor, 30 * cometScreenMatch.screenSizeFactor);
			btnNextPanel.addListener(new ClickListener(){ @Override
			public void clicked(InputEvent event, float x, float y) {
				handleButtonPressed(TutorialPanelButtonType.NEXT_PANEL);
			}});
		}
		
		goalAnim = cometGame.texManager.getAnimationForBody(CometBodyType.FINAL_GOAL, 1);
		bonusAnim = cometGame.texManager.getAnimationForBody(CometBodyType.INTERM_GOAL, 1);
		
		launchPadImage = cometGame.texManager.bodyLaunchNinePatch;
		dragFingerTextures = cometGame.texManager.matchHudTutorialDragFinger;
		
		setZIndex(9);
	
		// The panel starts centred and hidden; nothing shows until setShowingTutorialPage is
		// called with a non-negative index.
		updateElemPosition();
		setVisible(false);
	}
	/**
	 * Close writes the finished flag to preferences before hiding. Next forwards the current
	 * isFirstTime, so first-run mode persists across pages.
	 */
	protected void handleButtonPressed(final TutorialPanelButtonType btnType) {
		cometGame.soundManager.playSound(CometSoundType.BUTTON_CLICK);
		switch(btnType) {
		case CLOSE_PANEL: 
			cometGame.prefsManager.setTutorialFinished();
			setShowingTutorialPage(-1, false); 
			break;
		case NEXT_PANEL: 
			// Going past the last page is clamped in setShowingTutorialPage, although Next is not
			// added on the last page.
			setShowingTutorialPage(currentShowingPage + 1, isFirstTime); 
			break;
		}
	}
	@Override
	public void updateElemPosition() {
		// Centres the panel on the match screen; an odd leftover splits as a fractional half, e.g.
		// (800 - 340) / 2 = 230.
		final float posX = (cometScreenMatch.getScreenWidth() - getWidth()) / 2;
		final float posY = (cometScreenMatch.getScreenHeight() - getHeight()) / 2;
		setPosition(posX, posY);
	}

	@Override
	public boolean isCapturingAllClicks() { return isVisible(); }


	@Override
	public void draw(final Batch batch, final float parentAlpha) {
		// The illustration is drawn after super.draw so it appears above the background and labels
		// rather than being covered by them.
		super.draw(batch, parentAlpha);
		drawTutorialElement(batch);
	}



	private void drawTutorialElement(final Batch batch) {
		final float iconWidth = 100 * cometScreenMatch.screenSizeFactor;
		final float iconHeight = 100 * cometScreenMatch.screenSizeFactor;
		
		// The illustration is horizontally centred and its centre sits 130 scaled units above the
		// panel's bottom edge, in the gap left above the button row.
		final float iconPosCenterX = getX() + (getWidth() / 2);
		final float iconPosCenterY = getY() + (130 * cometScreenMatch.screenSizeFactor);
		
		TextureRegion currentFrame = null;
		switch(currentShowingPage) {
		case PAGE_0_WELCOME: {
			launchAnimState += Gdx.graphics.getDeltaTime();
			launchPadImage.draw(batch, 
					iconPosCenterX - (iconWidth / 2), 
					iconPosCenterY - (iconHeight / 2), 
					iconWidth, iconHeight);
			
			dragFingerAnimState += Gdx.graphics.getDeltaTime();
			// Timer times 10 steps at 10 frames per second, and modulo 20 loops; e.g. 2.35 s gives
			// 23.5 % 20 = 3.5, truncated to frame 3, which is texture 1 at pos factor 0.
			final int dragFingerAnimIndex = (int)((dragFingerAnimState * 10) % 20);
			
			final float dragInitialPosX =	iconPosCenterX - (18f * cometScreenMatch.screenSizeFactor);
			final float dragInitialPosY =	iconPosCenterY - (40f * cometScreenMatch.screenSizeFactor);
			final float dragDeltaX = 		36f * cometScreenMatch.screenSizeFactor;
			final float dragDeltaY = 		60f * cometScreenMatch.screenSizeFactor;
			
			final TextureRegion dragFingerTex = dragFingerTextures.get(dragFingerAnimTextures[dragFingerAnimIndex]);
			
			// The same factor scales both offsets, so the finger moves along a straight diagonal,
			// up and to the right in libGDX's y-up coordinates, ending near 36 by 60 scaled units
			// from its start.
			final float handPosX = dragInitialPosX + (dragFingerAnimPosFactor[dragFingerAnimIndex] * dragDeltaX);
			final float handPosY = dragInitialPosY + (dragFingerAnimPosFactor[dragFingerAnimIndex] * dragDeltaY);
			// The finger is 70% of the icon width, and subtracting half its size centres it on the
			// computed hand position.
			final float handIconSize = iconWidth * 0.7f;
			batch.draw(dragFingerTex, 
					(handPosX - (handIconSize / 2)), 
					(handPosY - (handIconSize / 2)),
					handIconSize, handIconSize);
		} break;
		case PAGE_1_GOAL:{ 
			goalAnimState += Gdx.graphics.getDeltaTime();
			currentFrame = goalAnim.getKeyFrame(goalAnimState, true); 
		} break;
		case PAGE_2_BONUS: {
			bonusAnimState += Gdx.graphics.getDeltaTime();
			currentFrame = bonusAnim.getKeyFrame(bonusAnimState, true); 
		} break;
		case PAGE_3_MULTILAUNCH: {
			launchAnimState += Gdx.graphics.getDeltaTime();
			launchPadImage.draw(batch, 
					iconPosCenterX - (iconWidth / 2), 
					iconPosCenterY - (iconHeight / 2), 
					iconWidth, iconHeight);
			
			dragFingerMultiLaunchAnimState += Gdx.graphics.getDeltaTime();
			// Same stepping over 8 frames; e.g. 0.45 s gives 4.5 % 8 = 4, texture 1 at factor 0.5,
			// halfway along the drag.
			final int dragFingerAnimIndex = (int)((dragFingerMultiLaunchAnimState * 10) % 8);
			
			final float dragInitialPosX =	iconPosCenterX - (18f * cometScreenMatch.screenSizeFactor);
			final float dragInitialPosY =	iconPosCenterY - (40f * cometScreenMatch.screenSizeFactor);
			final float dragDeltaX = 		36f * cometScreenMatch.screenSizeFactor;
			final float dragDeltaY = 		60f * cometScreenMatch.screenSizeFactor;
			
			final TextureRegion dragFingerTex = dragFingerTextures.get(dragFingerMultiLaunchAnimTextures[dragFingerAnimIndex]);
			
			final float handPosX = dragInitialPosX + (dragFingerMultiLaunchAnimPosFactor[dragFingerAnimIndex] * dragDeltaX);
			final float handPosY = dragInitialPosY + (dragFingerMultiLaunchAnimPosFactor[dragFingerAnimIndex] * dragDeltaY);
			final float handIconSize = iconWidth * 0.7f;
			batch.draw(dragFingerTex, 
					(handPosX - (handIconSize / 2)), 
					(handPosY - (handIconSize / 2)),
					handIconSize, handIconSize);
			
		} break;
		// Hidden or out-of-range pages draw no illustration.
		default: return;
		}
		
		// Only the goal and bonus pages set a frame; the launch pages have already drawn directly
		// above.
		if(currentFrame != null) {
			batch.draw(currentFrame, 
					iconPosCenterX - (iconWidth / 2), 
					iconPosCenterY - (iconHeight / 2), 
					iconWidth, iconHeight);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back hides the panel without marking the tutorial finished, unlike the Close button.
		setShowingTutorialPage(-1, false);
	}

	/**
	 * Negative indexes hide the panel and leave the labels unchanged; larger indexes are clamped
	 * to the last page before the contents are refreshed.
	 */
	public void setShowingTutorialPage(final int pageIndex, final boolean isFirstTime) {
		this.currentShowingPage = pageIndex;
		this.isFirstTime = isFirstTime;
		if(currentShowingPage < 0) {
			setVisible(false);
		} else {
			if(currentShowingPage > MAX_SHOWING_PAGE_INDEX)
				currentShowingPage = MAX_SHOWING_PAGE_INDEX;
			setVisible(true);
			updateTutorialContentsAndCameraPosition();
		}
	}
	private void updateTutorialContentsAndCameraPosition() {
		titleLabelWithShadow.setText(tutorialTitle[currentShowingPage]);
		mainContentLabelWithShadow.setText(tutorialContents[currentShowingPage]);
		
		// True on pages 0 to 2, false on the last page.
		final boolean hasNext = currentShowingPage < MAX_SHOWING_PAGE_INDEX ? true : false;
		// Clearing first keeps buttons from earlier pages from piling up in the row.
		blockButtons.clearChildren();
		// In first-time mode Close appears only on the last page, so page 0 shows only Next and
		// page 3 shows only Close; otherwise, page 1 shows both Close and Next.
		if(!isFirstTime || !hasNext) {
			blockButtons.add(btnClosePanel).expand().fill().pad(10 * cometScreenMatch.screenSizeFactor);
		}
		if(hasNext) {
			blockButtons.add(btnNextPanel).expand().fill().pad(10 * cometScreenMatch.screenSizeFactor);
		}
	}
	
	
}
