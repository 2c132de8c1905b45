/*
 * Loads the game's texture atlases, bitmap fonts and dialog skin, and hands out regions and frame
 * animations through public fields and getter methods. loadCommonTexurePack fills the common
 * regions that loadGameTextures later reads when it builds the dialog skin. loadGameTextures then
 * loads the remaining packs in a fixed order, with the fonts loaded before the skin that uses
 * them. The main menu atlas is loaded and released on its own through a pair of null-guarded
 * methods. After loading, the getters choose animations by body type and phase, random body
 * images, and background star frames from a list sorted by type and then region index.
 */
package com.altarex.comet.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Array;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.entity.CometPlanetImageWithPadding;
import com.altarex.comet.model.entity.bkgspace.CometBackgroundStarImageDef;
import com.altarex.comet.model.entity.bkgspace.CometBackgroundStarImageType;
import com.altarex.comet.model.type.CometBodyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class CometTextureManager {

	/**
	 * Every region of the background sky atlas, paired with the image type it matched. After
	 * loading it stays sorted by type ordinal and then region index, which is why frame lookups
	 * come out in order.
	 */
	private final List<CometBackgroundStarImageDef> bkgSpaceStars = new ArrayList<CometBackgroundStarImageDef>();

	/**
	 * Frame lists behind the animations below; each build method fills its lists from a single
	 * atlas.
	 */
	private final Array<TextureAtlas.AtlasRegion> bodyComet = new Array<TextureAtlas.AtlasRegion>();
	private final Array<TextureAtlas.AtlasRegion> bodyIntermGoalAppear = new Array<TextureAtlas.AtlasRegion>();
	private final Array<TextureAtlas.AtlasRegion> bodyIntermGoalMiddle = new Array<TextureAtlas.AtlasRegion>();
	private final Array<TextureAtlas.AtlasRegion> bodyIntermGoalVanish = new Array<TextureAtlas.AtlasRegion>();
	private final Array<TextureAtlas.AtlasRegion> bodyWormholeAppear = new Array<TextureAtlas.AtlasRegion>();
	private final Array<TextureAtlas.AtlasRegion> bodyWormholeMiddle = new Array<TextureAtlas.AtlasRegion>();
	private final Array<TextureAtlas.AtlasRegion> bodyWormholeVanish = new Array<TextureAtlas.AtlasRegion>();

	/**
	 * Image variants per body kind, read by the getRandom methods. Planets get five variants and
	 * each star layer gets one, so a star pick always returns that single entry.
	 */
	private final Array<CometPlanetImageWithPadding> bodyPlanet = new Array<CometPlanetImageWithPadding>();
	private final Array<CometPlanetImageWithPadding> bodyStarBody = new Array<CometPlanetImageWithPadding>();
	private final Array<CometPlanetImageWithPadding> bodyStarFlare = new Array<CometPlanetImageWithPadding>();
	private final Array<CometPlanetImageWithPadding> bodyStarLight = new Array<CometPlanetImageWithPadding>();

	private final Array<TextureAtlas.AtlasRegion> powerupUse = new Array<TextureAtlas.AtlasRegion>();

	/**
	 * Slots indexed by phase: 0 is appear, 1 is the idle loop, 2 is vanish. getAnimationForBody
	 * reads the slot directly with the caller's phase.
	 */
	private final Animation<TextureRegion> bodyIntermGoalAnimation[] = new Animation[3];
	private final Animation<TextureRegion> bodyWormholeAnimation[] = new Animation[3];

	/**
	 * Five loading-screen frames, in the slot order set by loadLoadingAnimationPack.
	 */
	public TextureRegion loadingTextures[];

	/**
	 * Only this font is scaled by the screen factor, and the dialog skin uses it for window
	 * titles.
	 */
	private BitmapFont fontBebasWhiteTitleAdjusted;
	public BitmapFont fontBebasWhiteBig;
	public BitmapFont fontBebasWhiteSmall;

	private Animation<TextureRegion> bodyCometAnimation;
	public Animation<TextureRegion> powerupUseAnimation;

	/**
	 * Drawable built from the launchblue region through a Skin wrapped around the bodies atlas.
	 */
	public Drawable bodyLaunchNinePatch;
	public TextureAtlas.AtlasRegion bodyLaunchPadTex;

	private TextureAtlas bkgSpaceStarsTexAtlas;
	private TextureAtlas commonTexAtlas;
	/**
	 * Null whenever the main menu pack is not loaded; both the load and the unload method test it
	 * before doing any work.
	 */
	private TextureAtlas mainMenuUiAtlas;
	private TextureAtlas cometAnimTexAtlas;
	private TextureAtlas wormholeAnimTexAtlas;
	private TextureAtlas intermGoalAnimTexAtlas;
	public TextureAtlas bodiesTexAtlas;
	private TextureAtlas powerupUseAtlas;

	public TextureAtlas.AtlasRegion commonBtnRefresh;
	public TextureAtlas.AtlasRegion commonBtnReturn;
	public TextureAtlas.AtlasRegion commonToastBkg;
	public TextureAtlas.AtlasRegion commonDialogBkg;
	public TextureAtlas.AtlasRegion commonStarEmpty, commonStarFilled, commonGreyAlphaHorizRect;
	public TextureAtlas.AtlasRegion commonBtnGoogleGamesApi, commonBtnAmazonGamesApi, commonBtnAppleGamesApi;
	public TextureAtlas.AtlasRegion commonBkgSplashAndMainMenu, commonSplashLoadingText, commonBlackBkg, commonTempButtonBkg;

	public TextureAtlas.AtlasRegion mainMenuBtnHomePlay, mainMenuBtnHomeCustomScenario, mainMenuBtnHomeDownloadScenarios;
	public TextureAtlas.AtlasRegion mainMenuBtnCategPlay, mainMenuCometLogo;
	public TextureAtlas.AtlasRegion mainMenuCategShadow, mainMenuCategEasy, mainMenuCategMedium, mainMenuCategHard;
	public TextureAtlas.AtlasRegion mainMenuBtnNewScenario, mainMenuBtnEdit, mainMenuBtnDelete, mainMenuBtnSend;
	public TextureAtlas.AtlasRegion mainMenuOfficialScenarioToast, mainMenuBtnSoundOn, mainMenuBtnSoundOff;

	public TextureAtlas.AtlasRegion matchHudBtnHelp, matchHudBtnCenterCamera, matchHudBtnEditScenario,matchResizeLaunchPad;
	public TextureAtlas.AtlasRegion matchHudPowerUpSpeedBkg1, matchHudPowerUpSpeedBkg2, matchHudTrashCan;
	public TextureAtlas.AtlasRegion matchHudMatchEndBtnNext, matchHudMatchEndBtnPlayAgain, matchHudMatchEndBtnSubmit, matchHudMatchEndBtnExit;
	public TextureAtlas.AtlasRegion matchHudMatchEndCrashed, matchHudMatchEndIconYou, matchHudMatchEndIconWorld, matchGrowWormhole;
	public TextureAtlas.AtlasRegion matchHudBtnOpenMatchEndPanel, matchHudApproveScenario, matchHudRejectScenario;
	public Array<TextureAtlas.AtlasRegion> matchHudTutorialDragFinger;

	public Skin dialogSkin;

	public CometTextureManager(final CometGame mGame) {
	}

	/**
	 * loadDialogSkin reads the fonts made by loadFonts, and it also reads commonTempButtonBkg and
	 * commonDialogBkg. This method does not set those two regions, so loadCommonTexurePack must
	 * have run first.
	 */
	public void loadGameTextures(final float screenSizeFactor) {
		loadLoadingAnimationPack();
		loadBodyTexturesPack();
		loadUsePowerupAnimationPack();

		loadFonts(screenSizeFactor);
		loadDialogSkin();
		loadBackgroundSkyPack();

		loadMatchHudPack();
	}

	/**
	 * Builds three fonts from two .fnt files. The title font and the big font are separate
	 * instances of the same file, so scaling the title font leaves the big one unchanged. Example:
	 * with a factor of 1.5 titles draw at 1.5 times size, while the big and small fonts stay at
	 * scale 1.
	 */
	private void loadFonts(final float fontSizeAdjustFactor) {
		fontBebasWhiteTitleAdjusted = new BitmapFont(Gdx.files.internal("fonts/BebasWhite.fnt"),
				Gdx.files.internal("fonts/BebasWhite.png"), false);
		fontBebasWhiteBig = new BitmapFont(Gdx.files.internal("fonts/BebasWhite.fnt"),
				Gdx.files.internal("fonts/BebasWhite.png"), false);
		fontBebasWhiteSmall = new BitmapFont(Gdx.files.internal("fonts/BebasWhiteSmall.fnt"),
				Gdx.files.internal("fonts/BebasWhiteSmall.png"), false);

		fontBebasWhiteTitleAdjusted.getData().setScale(1 * fontSizeAdjustFactor);

		// Linear filtering keeps the glyph textures smooth when the fonts are drawn scaled.
		fontBebasWhiteTitleAdjusted.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		fontBebasWhiteBig.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		fontBebasWhiteSmall.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		fixFontGlyphsForArtifacts(fontBebasWhiteTitleAdjusted);
		fixFontGlyphsForArtifacts(fontBebasWhiteBig);
		fixFontGlyphsForArtifacts(fontBebasWhiteSmall);
	}

	/**
	 * Pulls each glyph's far texture coordinates u2 and v2 in by 0.001. Example: a u2 of 0.5
	 * becomes 0.499. The change is cumulative, so calling it twice on the same font shrinks the
	 * coordinates twice.
	 */
	private void fixFontGlyphsForArtifacts(final BitmapFont fontToFix) {
		//shrink glyph texture coords slightly to avoid glyph artifacts
		for (final BitmapFont.Glyph[] glyphPage : fontToFix.getData().glyphs) {
			// Glyph pages and glyph entries are null for characters the font does not define, so
			// nulls are skipped at both levels.
			if (glyphPage == null) { continue; }
			for (final BitmapFont.Glyph g : glyphPage) {
				if (g == null) { continue; }
				g.u2 -= .001f;
				g.v2 -= .001f;
			}
		}
	}

	/**
	 * Must run before loadGameTextures, because the dialog skin takes its button and panel
	 * backgrounds from two of these regions. findRegion returns null for a name the atlas lacks,
	 * so a wrong name shows up later as a null field rather than here.
	 */
	public void loadCommonTexurePack() {
		commonTexAtlas = new TextureAtlas(Gdx.files.internal("gfx/packs/commonui.atlas"));
		for (final Texture tex : commonTexAtlas.getTextures()) 	{ tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear); }

		commonBkgSplashAndMainMenu = commonTexAtlas.findRegion("mainmenubkg");

		commonBtnRefresh = commonTexAtlas.findRegion("btnrefresh");
		commonBtnReturn = commonTexAtlas.findRegion("btnreturn");
		commonToastBkg = commonTexAtlas.findRegion("toastbkg");

		commonDialogBkg = commonTexAtlas.findRegion("dialogbkg");
		commonStarEmpty = commonTexAtlas.findRegion("starempty");
		commonStarFilled = commonTexAtlas.findRegion("starfilled");
		commonGreyAlphaHorizRect = commonTexAtlas.findRegion("greyhorizrect");

		commonBtnGoogleGamesApi = commonTexAtlas.findRegion("googlegamescontroller");
		commonBtnAmazonGamesApi = commonTexAtlas.findRegion("amzgamecircle");
		commonBtnAppleGamesApi = commonTexAtlas.findRegion("applegamecenter");

		commonBlackBkg = commonTexAtlas.findRegion("darkbkg");
		commonSplashLoadingText = commonTexAtlas.findRegion("splashloadingtxt");
		commonTempButtonBkg = commonTexAtlas.findRegion("textbuttonbkg");
	}

	public void loadMainMenuUiPack() {
		// Returns early when the pack is already loaded, so repeated calls never build a second
		// atlas.
		if (mainMenuUiAtlas != null) { return; }

		mainMenuUiAtlas = new TextureAtlas(Gdx.files.internal("gfx/packs/mainmenuui.atlas"));
		for (final Texture tex : mainMenuUiAtlas.getTextures()) 	{ tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear); }

		mainMenuBtnCategPlay = mainMenuUiAtlas.findRegion("categorybtnplay");
		mainMenuBtnDelete = mainMenuUiAtlas.findRegion("btnwithlabeldelete");
		mainMenuBtnEdit = mainMenuUiAtlas.findRegion("btnwithlabeledit");
		mainMenuBtnHomeCustomScenario = mainMenuUiAtlas.findRegion("mainmenubtncreatescenario");
		mainMenuBtnHomeDownloadScenarios = mainMenuUiAtlas.findRegion("mainmenubtndownloadscenarios");
		mainMenuBtnHomePlay = mainMenuUiAtlas.findRegion("mainmenubtnplay");
		mainMenuBtnNewScenario = mainMenuUiAtlas.findRegion("myscenariosbtnnewscenario");
		mainMenuBtnSend = mainMenuUiAtlas.findRegion("btnwithlabelsend");
		mainMenuCategEasy = mainMenuUiAtlas.findRegion("categoryeasy");
		mainMenuCategHard = mainMenuUiAtlas.findRegion("categoryhard");
		mainMenuCategMedium = mainMenuUiAtlas.findRegion("categorymedium");
		mainMenuCategShadow = mainMenuUiAtlas.findRegion("categoryshadow");
		mainMenuCometLogo= mainMenuUiAtlas.findRegion("cometlogo");
		mainMenuOfficialScenarioToast = mainMenuUiAtlas.findRegion("officialscenariotoast");
		mainMenuBtnSoundOn = mainMenuUiAtlas.findRegion("btnsoundon");
		mainMenuBtnSoundOff = mainMenuUiAtlas.findRegion("btnsoundoff");
	}

	/**
	 * Disposing the atlas frees its textures, so every region taken from it is nulled as well.
	 * Callers must not keep their own references to these regions after this call. Does nothing if
	 * the pack was never loaded.
	 */
	public void unloadMainMenuUiPack() {
		if (mainMenuUiAtlas == null) { return; }

		mainMenuUiAtlas.dispose(); mainMenuUiAtlas = null;

		mainMenuBtnCategPlay = null;
		mainMenuBtnDelete = null;
		mainMenuBtnEdit = null;
		mainMenuBtnHomeCustomScenario = null;
		mainMenuBtnHomeDownloadScenarios = null;
		mainMenuBtnHomePlay = null;
		mainMenuBtnNewScenario = null;
		mainMenuBtnSend = null;
		mainMenuCategEasy = null;
		mainMenuCategHard = null;
		mainMenuCategMedium = null;
		mainMenuCategShadow = null;
		mainMenuCometLogo= null;
		mainMenuOfficialScenarioToast = null;
		mainMenuBtnSoundOn = null;
		mainMenuBtnSoundOff = null;
	}

	private void loadMatchHudPack() {
		final TextureAtlas matchHudAtlas = new TextureAtlas(Gdx.files.internal("gfx/packs/matchhud.atlas"));
		for (final Texture tex : matchHudAtlas.getTextures()) 	{ tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear); }

		matchHudMatchEndBtnExit = matchHudAtlas.findRegion("matchendbtnexit");
		matchHudMatchEndBtnNext = matchHudAtlas.findRegion("matchendbtnnext");
		matchHudMatchEndBtnPlayAgain = matchHudAtlas.findRegion("matchendbtnreplay");
		matchHudMatchEndBtnSubmit = matchHudAtlas.findRegion("matchendbtnrsubmit");
		matchHudMatchEndCrashed = matchHudAtlas.findRegion("matchendcrashed");
		matchHudMatchEndIconWorld = matchHudAtlas.findRegion("matchendworld");
		matchHudMatchEndIconYou = matchHudAtlas.findRegion("matchendyou");

		matchHudBtnCenterCamera = matchHudAtlas.findRegion("matchbtncentercamera");
		matchHudBtnHelp = matchHudAtlas.findRegion("matchbtnhelp");
		matchHudPowerUpSpeedBkg1 = matchHudAtlas.findRegion("matchpowerupspeed1");
		matchHudPowerUpSpeedBkg2 = matchHudAtlas.findRegion("matchpowerupspeed2");
		matchHudTrashCan = matchHudAtlas.findRegion("matchtrashcan");
		matchHudBtnEditScenario = matchHudAtlas.findRegion("matchhudbtneditscenario");
		matchHudBtnOpenMatchEndPanel = matchHudAtlas.findRegion("btnopenstats");

		matchGrowWormhole = matchHudAtlas.findRegion("growwormhole");
		matchHudApproveScenario = matchHudAtlas.findRegion("scenarioapprove");
		matchHudRejectScenario = matchHudAtlas.findRegion("scenarioreject");
		matchResizeLaunchPad = matchHudAtlas.findRegion("resize");

		// findRegions returns every region named touchfinger as one array, rather than a single
		// region.
		matchHudTutorialDragFinger = matchHudAtlas.findRegions("touchfinger");
	}

	private void loadLoadingAnimationPack() {
		final TextureAtlas loadingAtlas = new TextureAtlas(Gdx.files.internal("gfx/packs/loading.atlas"));
		for (final Texture tex : loadingAtlas.getTextures()) 	{ tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear); }

		// Slots 0 to 4 hold blue, green1, green2, red and text in that order. Code that reads
		// loadingTextures depends on these positions.
		loadingTextures = new TextureRegion[5];
		loadingTextures[0] = loadingAtlas.findRegion("loadingblue");
		loadingTextures[1] = loadingAtlas.findRegion("loadinggreen1");
		loadingTextures[2] = loadingAtlas.findRegion("loadinggreen2");
		loadingTextures[3] = loadingAtlas.findRegion("loadingred");
		loadingTextures[4] = loadingAtlas.findRegion("loadingtext");
	}

	/**
	 * Skin entries are keyed by both type and name, so the four "default" entries of different
	 * style classes do not replace each other. One darkened drawable serves as the up, down and
	 * checked background, so buttons look the same in every state.
	 */
	private void loadDialogSkin() {
		dialogSkin = new Skin();

		// The fonts become named resources of the skin, and libGDX's Skin.dispose also disposes
		// the Disposable resources it holds, fonts included.
		dialogSkin.add("titletext", fontBebasWhiteBig);
		dialogSkin.add("bodytext", fontBebasWhiteSmall);

		dialogSkin.add("white", Color.WHITE);
		dialogSkin.add("default", new Label.LabelStyle(fontBebasWhiteSmall, Color.WHITE));
		dialogSkin.add("title-text", new Label.LabelStyle(fontBebasWhiteBig, Color.WHITE));

		final Sprite buttonBkgSprite = new Sprite(commonTempButtonBkg);
		// The 0.25 tint keeps a quarter of each colour channel of the region at full alpha.
		buttonBkgSprite.setColor(.25f, .25f, .25f, 1f);
		final SpriteDrawable buttonBkg = new SpriteDrawable(buttonBkgSprite);

		//ButtonStyle
		dialogSkin.add("default", new Button.ButtonStyle(buttonBkg, buttonBkg, buttonBkg));

		//TextButtonStyle
		final TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle(buttonBkg, buttonBkg, buttonBkg, fontBebasWhiteSmall);
		textButtonStyle.fontColor = Color.WHITE;
		dialogSkin.add("default", textButtonStyle);

		//WindowStyle
		final Sprite panelBkgSprite = new Sprite(commonDialogBkg);
		// The panel tint keeps 65 percent of each channel, so panels are lighter than buttons.
		panelBkgSprite.setColor(.65f, .65f, .65f, 1f);
		final SpriteDrawable panelBkg = new SpriteDrawable(panelBkgSprite);
		final Window.WindowStyle windowStyle = new Window.WindowStyle(fontBebasWhiteTitleAdjusted, Color.WHITE, panelBkg);
		dialogSkin.add("default", windowStyle);
	}

	private void loadBackgroundSkyPack() {
		bkgSpaceStarsTexAtlas = new TextureAtlas(Gdx.files.internal("gfx/packs/backgroundsky.atlas"));
		for (final Texture tex : bkgSpaceStarsTexAtlas.getTextures()) 	{ tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear); }

		// The region count is read once; the loop does not change the atlas.
		final int numRegions = bkgSpaceStarsTexAtlas.getRegions().size;
		for (int i=0; i<numRegions; i++)
		{
			final TextureAtlas.AtlasRegion atlasRegion = bkgSpaceStarsTexAtlas.getRegions().get(i);
			CometBackgroundStarImageType bkgImageType = null;

			// Constants are tried in declaration order and the first match wins. A constant whose
			// indexInPack is 0 or less accepts any index for its region name; a positive value
			// accepts only that index. Example: a region with index 3 matches a constant with
			// indexInPack -1 or 3, but not one with 2.
			for (final CometBackgroundStarImageType starImageType : CometBackgroundStarImageType.values())
			{
				if (atlasRegion.name.equals(starImageType.regionName) &&
						(starImageType.indexInPack <= 0 || starImageType.indexInPack == atlasRegion.index))
				{
					bkgImageType = starImageType;
					break;
				}
			}

			// An unmatched region is logged and then aborts loading with a RuntimeException, so
			// every region in this atlas must map to some type.
			if (bkgImageType == null) {
				CometErrorManager.logHandledException("TEX_MANAGER_FAILED_ASSOCIATE_STAR_TEX", "STAR texture: " + atlasRegion.name);
				throw new RuntimeException("Failed to associate BKG STAR texture: " + atlasRegion.name);
			}

			bkgSpaceStars.add(new CometBackgroundStarImageDef(bkgImageType, atlasRegion));
		}

		//sort by image type, then by region index
		Collections.sort(bkgSpaceStars, new Comparator<CometBackgroundStarImageDef>() {
			@Override
			public int compare(final CometBackgroundStarImageDef o1, final CometBackgroundStarImageDef o2)
			{
				// Example: entries (ordinal 1, index 4), (1, 2) and (0, 7) sort to (0, 7), (1, 2),
				// (1, 4).
				int diffImageType = o1.imageType.ordinal() - o2.imageType.ordinal();
				if (diffImageType == 0) {
					diffImageType = o1.atlasRegion.index - o2.atlasRegion.index;
				}
				return diffImageType;
			}
		});
	}

	/**
	 * The three animation atlases are assigned before the build methods run, because those methods
	 * read these fields.
	 */
	private void loadBodyTexturesPack() {
		//body textures
		bodiesTexAtlas = new TextureAtlas(Gdx.files.internal("gfx/packs/bodies.atlas"));
		cometAnimTexAtlas = new TextureAtlas(Gdx.files.internal("gfx/packs/comet.atlas"));
		wormholeAnimTexAtlas = new TextureAtlas(Gdx.files.internal("gfx/packs/wormhole.atlas"));
		intermGoalAnimTexAtlas = new TextureAtlas(Gdx.files.internal("gfx/packs/intermgoal.atlas"));
		for (final Texture tex : bodiesTexAtlas.getTextures()) 			{ tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear); }
		for (final Texture tex : cometAnimTexAtlas.getTextures()) 		{ tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear); }
		for (final Texture tex : wormholeAnimTexAtlas.getTextures()) 	{ tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear); }
		for (final Texture tex : intermGoalAnimTexAtlas.getTextures()) 	{ tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear); }

		//animations for goals and comet
		buildIntermGoalAnimations();
		buildWormholeAnimations();
		buildCometAnimation();

		// Each variant holds all regions with one name, plus the float passed to
		// CometPlanetImageWithPadding. Planets use 0.05, the star body 0.35, the flare 0.65 and
		// the light 1.
		bodyPlanet.add(new CometPlanetImageWithPadding(bodiesTexAtlas.findRegions("planet1"), 0.05f));
		bodyPlanet.add(new CometPlanetImageWithPadding(bodiesTexAtlas.findRegions("planet2"), 0.05f));
		bodyPlanet.add(new CometPlanetImageWithPadding(bodiesTexAtlas.findRegions("planet3"), 0.05f));
		bodyPlanet.add(new CometPlanetImageWithPadding(bodiesTexAtlas.findRegions("planet4"), 0.05f));
		bodyPlanet.add(new CometPlanetImageWithPadding(bodiesTexAtlas.findRegions("planet5"), 0.05f));

		bodyStarBody.add(new CometPlanetImageWithPadding(bodiesTexAtlas.findRegions("starbody1"), 0.35f));
		bodyStarFlare.add(new CometPlanetImageWithPadding(bodiesTexAtlas.findRegions("starflare1"), 0.65f));
		bodyStarLight.add(new CometPlanetImageWithPadding(bodiesTexAtlas.findRegions("starlight1"), 1f));

		//launch pad texture and nine patch
		bodyLaunchPadTex = bodiesTexAtlas.findRegion("launchbluetex");
		// The temporary Skin wraps the atlas so the region can be fetched as a Drawable. Skin
		// returns a nine-patch drawable when the region carries split data.
		bodyLaunchNinePatch = new Skin(bodiesTexAtlas).getDrawable("launchblue");
	}

	/**
	 * Uses every region of the comet atlas in atlas order. At 0.04 s per frame this runs at 25
	 * frames a second.
	 */
	private void buildCometAnimation() {
		bodyComet.addAll(cometAnimTexAtlas.getRegions());
		bodyCometAnimation = new Animation(0.04f, bodyComet);
	}

	/**
	 * None of the index lists includes 11. Durations: appear is 7 × 0.20 = 1.4 s, idle is 6 × 0.25
	 * = 1.5 s per cycle, and vanish is 10 × 0.15 = 1.5 s.
	 */
	private void buildIntermGoalAnimations() {
		//appear
		bodyIntermGoalAppear.addAll(filterRegionsByIndexList(intermGoalAnimTexAtlas, new int[]{1,2,3,4,5,6,7} ));

		//idle and vanish parts of the animation
		bodyIntermGoalMiddle.addAll(filterRegionsByIndexList(intermGoalAnimTexAtlas, new int[]{8,9,10,10,9,8} ));
		bodyIntermGoalVanish.addAll(filterRegionsByIndexList(intermGoalAnimTexAtlas, new int[]{12,13,14,15,16,17,18,19,20,21} ));

		bodyIntermGoalAnimation[0] = new Animation(0.20f, bodyIntermGoalAppear);
		bodyIntermGoalAnimation[1] = new Animation(0.25f, bodyIntermGoalMiddle);
		bodyIntermGoalAnimation[2] = new Animation(0.15f, bodyIntermGoalVanish);
	}

	/**
	 * Appear repeats index 1 to hold the first frame for two steps, giving 8 × 0.20 = 1.6 s. Idle
	 * runs 8 up to 18 and back down, 22 × 0.18 = 3.96 s per cycle, so frame 8 shows twice in a row
	 * where the loop wraps. Vanish jumps 13, 16, 19 and then steps from 20 to 30, 14 × 0.10 = 1.4
	 * s.
	 */
	private void buildWormholeAnimations() {
		//appear
		bodyWormholeAppear.addAll(filterRegionsByIndexList(wormholeAnimTexAtlas, new int[]{1,1,2,3,4,5,6,7} ));

		//idle and vanish parts of the animation
		bodyWormholeMiddle.addAll(filterRegionsByIndexList(wormholeAnimTexAtlas, new int[]{8,9,10,11,12,13,14,15,16,17,18,18,17,16,15,14,13,12,11,10,9,8} ));
		bodyWormholeVanish.addAll(filterRegionsByIndexList(wormholeAnimTexAtlas, new int[]{13,16,19,20,21,22,23,24,25,26,27,28,29,30} ));

		bodyWormholeAnimation[0] = new Animation(0.20f, bodyWormholeAppear);
		bodyWormholeAnimation[1] = new Animation(0.18f, bodyWormholeMiddle);
		bodyWormholeAnimation[2] = new Animation(0.10f, bodyWormholeVanish);
	}
	/**
	 * Repeated indexes give repeated frames. findRegion returns null for an index the atlas lacks,
	 * and that null goes into the list as is. The atlas must have at least one region because of
	 * get(0).
	 */
	private Array<TextureAtlas.AtlasRegion> filterRegionsByIndexList(final TextureAtlas texAtlas, final int[] indexes) {
		//all regions in the atlas share the name of the first one; look each frame up by index
		final String nameOfRegions = texAtlas.getRegions().get(0).name;
		final Array<TextureAtlas.AtlasRegion> filteredList = new Array<TextureAtlas.AtlasRegion>();

		for (final int wantedIndex : indexes) {
			filteredList.add(texAtlas.findRegion(nameOfRegions, wantedIndex));
		}
		return filteredList;
	}

	/**
	 * Uses all regions in atlas order at 0.05 s per frame, which is 20 frames a second.
	 */
	private void loadUsePowerupAnimationPack() {
		powerupUseAtlas = new TextureAtlas(Gdx.files.internal("gfx/packs/usepowerup.atlas"));
		for (final Texture tex : powerupUseAtlas.getTextures()) 				{ tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear); }

		powerupUse.addAll(powerupUseAtlas.getRegions());
		powerupUseAnimation = new Animation(0.05f, powerupUse);
	}

	/**
	 * Returns null for any type other than PLANET. libGDX Array.random also returns null when the
	 * array is empty.
	 */
	public CometPlanetImageWithPadding getRandomPlanetImage(final CometBodyType bodyType) {
		CometPlanetImageWithPadding regionResult = null;
		if (bodyType == CometBodyType.PLANET) {
			regionResult = bodyPlanet.random(); //simple random region as array
		}
		return regionResult;
	}

	/**
	 * Returns null unless the type is STAR. bodyStarBody holds one entry, so the result is always
	 * that entry.
	 */
	public CometPlanetImageWithPadding getRandomStarBodyImage(final CometBodyType bodyType) {
		CometPlanetImageWithPadding regionResult = null;
		if (bodyType == CometBodyType.STAR) {
			regionResult = bodyStarBody.random();
		}
		return regionResult;
	}

	/**
	 * Returns null unless the type is STAR; the single flare entry is always the result.
	 */
	public CometPlanetImageWithPadding getRandomStarFlareImage(final CometBodyType bodyType) {
		CometPlanetImageWithPadding regionResult = null;
		if (bodyType == CometBodyType.STAR) {
			regionResult = bodyStarFlare.random();
		}
		return regionResult;
	}

	/**
	 * Returns null unless the type is STAR; the single light entry is always the result.
	 */
	public CometPlanetImageWithPadding getRandomStarLightImage(final CometBodyType bodyType) {
		CometPlanetImageWithPadding regionResult = null;
		if (bodyType == CometBodyType.STAR) {
			regionResult = bodyStarLight.random();
		}
		return regionResult;
	}


	/**
	 * Get animation for a body type and animation phase (the phase is only used for intermediate and final goals).
	 * @return the animation, or null for body types without one
	 */
	public Animation<TextureRegion> getAnimationForBody(final CometBodyType bodyType, final int animPhaseIndex)
	{
		// For INTERM_GOAL and FINAL_GOAL the phase must be 0, 1 or 2, or the array read throws
		// ArrayIndexOutOfBoundsException. For COMET the phase is ignored.
		Animation<TextureRegion> animation = null;
		switch (bodyType) {
			case COMET:
				animation = bodyCometAnimation;
				break;
			case INTERM_GOAL:
				animation = bodyIntermGoalAnimation[animPhaseIndex];
				break;
			case FINAL_GOAL:
				animation = bodyWormholeAnimation[animPhaseIndex];
				break;
			default:
				break;
		}
		return animation;
	}

	/**
	 * Builds a new array on each call, empty when no entry matches. Frames come out in region
	 * index order because loadBackgroundSkyPack sorted bkgSpaceStars.
	 */
	public Array<TextureRegion> getBackgroundStarAnimationFrames(final CometBackgroundStarImageType imageType)
	{
		final Array<TextureRegion> animTextures = new Array<TextureRegion>();
		for (final CometBackgroundStarImageDef bkgStarElem : bkgSpaceStars) {
			if (bkgStarElem.imageType != imageType) { continue; }
			animTextures.add(bkgStarElem.atlasRegion);
		}
		return animTextures;
	}

	/**
	 * Picks a random element among all background star images of the given imageType (random by list order, not visually).
	 */
	public CometBackgroundStarImageDef getRandomBackgroundImageDefFromType(final CometBackgroundStarImageType imageType, final Random rand)
	{
		// First counts the matches so the second pass can pick the r-th one without a temporary
		// list. Random.nextInt throws IllegalArgumentException for a count of 0, so the type must
		// have at least one image.
		int totalElems = 0;
		for (final CometBackgroundStarImageDef bkgStarElem : bkgSpaceStars) {
			if (bkgStarElem.imageType != imageType) { continue; }
			totalElems++;
		}
		int randElemIndex = rand.nextInt(totalElems);

		// Counts r down on each match and returns the match that takes it below zero, which is the
		// match at position r. Example: with r = 1, the first match brings it to 0 and is skipped;
		// the second brings it to -1 and is returned.
		for (final CometBackgroundStarImageDef bkgStarElem : bkgSpaceStars) {
			if (bkgStarElem.imageType != imageType) { continue; }
			randElemIndex--;
			if (randElemIndex >= 0)  {continue; }
			return bkgStarElem;
		}

		// Logs and returns null if the second pass ends without returning an element.
		Gdx.app.log(getClass().getName(), "getRandomBackgroundImageDefFromType: ERROR, not found");
		return null;
	}
}
