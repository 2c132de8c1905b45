/*
 * Holds one placed body's physics state (position, force, velocity) and draws it each frame with
 * sprites chosen by body type. The constructor fetches every texture and animation from the game's
 * texture manager once. Other code writes the public physics fields or calls setForce and
 * setVelocity. draw sends launch pads to a nine-patch rectangle anchored at the current position
 * and every other body to drawBodyCenterTexture, which centres it there. That method keeps the
 * appear, middle and vanish animation timers, which setHitByComet, resetHitByComet and
 * resetForceAndVelocity restart. Timing comes from Gdx frame delta and wall-clock milliseconds, so
 * animations advance only while draw is called.
 */
package com.altarex.comet.model.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.entity.rawdef.CometBodyRawDef;
import com.altarex.comet.model.entity.rawdef.CometBodyRawPlacement;
import com.altarex.comet.model.type.CometBodyType;
import com.altarex.comet.model.type.CometMatchFinishedMode;

import java.util.Random;

/**
 * Comet bodies with their respective physical representation.
 * Raw Def + physical entity (current forces and velocity) + drawing
 */
public class CometBody {

	/**
	 * Phase indices passed to getAnimationForBody to pick the appear, looping middle and vanish
	 * animation for a body type.
	 */
	private final static int ANIM_PHASE_APPEAR = 0;
	private final static int ANIM_PHASE_MIDDLE = 1;
	private final static int ANIM_PHASE_VANISH = 2;

	/**
	 * Seeded from the clock; supplies the start angle of planets and stars and the random jitter
	 * in rotation speed.
	 */
	private final Random rand = new Random(System.currentTimeMillis());
	/**
	 * Advanced each frame that a planet or star image is drawn; its light, flare and body frames
	 * share it.
	 */
	private float bodyAnimStateTime;
	/**
	 * Advanced only when the middle-animation frame is the one actually drawn, so the middle loop
	 * does not run on behind an appear or vanish frame.
	 */
	private float middleAnimStateTime;
	/**
	 * Kept roughly within 0 to 360 by single wrap steps in drawBodyCenterTexture; velocity is
	 * clamped to plus or minus 60.
	 */
	private float rotationDeg;
	private int rotationVelocityDegPerSecond;

	public boolean isPulledByGravity = false;
	public float currentPosX = -1;
	public float currentPosY = -1;
	public double currentForceX = 0;
	public double currentForceY = 0;
	public double currentVelocityX = 0;
	public double currentVelocityY = 0;
	private boolean isHitByComet = false;
	public boolean isDrifting = false;
	/**
	 * Zero means the vanish clock has not started; drawBodyCenterTexture starts it on the first
	 * vanish frame.
	 */
	private long vanishAnimationStartMs = 0;
	public boolean isVanishAnimationFinished = false;
	/**
	 * Set at construction; a zero value makes the next appear frame start the clock instead.
	 */
	private long appearAnimationStartMs = System.currentTimeMillis();
	public boolean isAppearAnimationFinished = false;

	protected final CometGame cometGame;
	public final CometBodyRawDef bodyDef;
	public final CometBodyRawPlacement placement;

	public final CometPlanetImageWithPadding randomPlanetImage;
	public final CometPlanetImageWithPadding randomStarBodyImage;
	public final CometPlanetImageWithPadding randomStarFlareImage;
	public final CometPlanetImageWithPadding randomStarLightImage;

	public final TextureRegion launchPadSmoke;
	public final Drawable launchPadDrawable;
	public final Animation<TextureRegion> bodyAnimationAppear;
	public final Animation<TextureRegion> bodyAnimationMiddle;
	public final Animation<TextureRegion> bodyAnimationVanish;

	public CometBody(final CometGame cometGame, final CometBodyRawDef bodyDef, final CometBodyRawPlacement placement) {
		this.cometGame = cometGame;
		this.bodyDef = bodyDef;
		this.placement = placement;

		this.randomPlanetImage = cometGame.texManager.getRandomPlanetImage(bodyDef.bodyType);
		this.randomStarBodyImage = cometGame.texManager.getRandomStarBodyImage(bodyDef.bodyType);
		this.randomStarFlareImage = cometGame.texManager.getRandomStarFlareImage(bodyDef.bodyType);
		this.randomStarLightImage = cometGame.texManager.getRandomStarLightImage(bodyDef.bodyType);

		// Only launch pads get the smoke region and nine-patch; draw uses the nine-patch only on
		// the launch-pad path, so other types can leave it null.
		this.launchPadSmoke = bodyDef.bodyType == CometBodyType.LAUNCH ? cometGame.texManager.bodyLaunchPadTex : null;
		this.launchPadDrawable = bodyDef.bodyType == CometBodyType.LAUNCH ? cometGame.texManager.bodyLaunchNinePatch : null;
		this.bodyAnimationAppear = cometGame.texManager.getAnimationForBody(bodyDef.bodyType, ANIM_PHASE_APPEAR);
		this.bodyAnimationMiddle = cometGame.texManager.getAnimationForBody(bodyDef.bodyType, ANIM_PHASE_MIDDLE);
		this.bodyAnimationVanish = cometGame.texManager.getAnimationForBody(bodyDef.bodyType, ANIM_PHASE_VANISH);

		// Only planets and stars start at a random angle; other types start at 0 and take the
		// unrotated draw call until their rotation speed moves them.
		if ((bodyDef.bodyType == CometBodyType.PLANET) || (bodyDef.bodyType == CometBodyType.STAR)) {
			this.rotationDeg = rand.nextInt(360);
		}

	}

	public void setForce(final double forceX, final double forceY) {
		currentForceX = forceX;
		currentForceY = forceY;
	}

	public void setVelocity(final double velocityMetersPerSecondX, final double velocityMetersPerSecondY) {
		this.currentVelocityX = velocityMetersPerSecondX;
		this.currentVelocityY = velocityMetersPerSecondY;
	}

	/**
	 * Besides physics, zeroes both animation start times so the next appear or vanish frame
	 * restarts its clock, and clears both finished flags so the appear animation plays again.
	 */
	public void resetForceAndVelocity() {
		currentForceX = 0;
		currentForceY = 0;
		currentVelocityX = 0;
		currentVelocityY = 0;
		vanishAnimationStartMs = 0;
		appearAnimationStartMs = 0;
		isVanishAnimationFinished = false;
		isAppearAnimationFinished = false;
	}

	/**
	 * Launch pads use currentPos as the bottom-left corner of a sized rectangle; all other bodies
	 * are centred on currentPos.
	 */
	public void draw(final Batch batch) {
		if (bodyDef.bodyType != CometBodyType.LAUNCH) {
			drawBodyCenterTexture(batch);
			return;
		}

		drawBodyRectangleLaunchPad(batch);

		if (cometGame.currentMatch.isScenarioEditor) {
			//draw the resize launch pad icon
			final float width = placement.getWidth();
			final TextureRegion resizeTex = cometGame.texManager.matchResizeLaunchPad;
			final float resizeIconSize = 80f;

			// An 80 px icon offset to sit near the pad's bottom-right corner: x is pad x plus
			// width minus 44, y is pad y minus 36.
			batch.draw(resizeTex
					, currentPosX + width - (resizeIconSize * 1.10f)/2f
					, currentPosY - (resizeIconSize * 0.90f)/2f
					, resizeIconSize, resizeIconSize
			);
		}
	}

	private void drawBodyRectangleLaunchPad(final Batch batch) {
		final float totalWidth = placement.getWidth();
		final float totalHeight = placement.getHeight();

		launchPadDrawable.draw(batch, currentPosX, currentPosY, totalWidth, totalHeight);
	}

	/**
	 * One xorshift step with shifts 21, 35 (unsigned) and 4; an input of 0 returns 0.
	 */
	public static final long xorShift64(final long a) {
		long x = a ^ (a << 21);
		x ^= (x >>> 35);
		x ^= (x << 4);
		return x;
	}

	private void drawBodyCenterTexture(final Batch batch) {
		// Light and flare sizes stay 0 unless the body is a star.
		int pixelSize = bodyDef.diameterPixels;
		int animWidth = pixelSize;
		int animHeight = pixelSize;
		int animWidthLight = 0;
		int animHeightLight = 0;
		int animWidthFlare = 0;
		int animHeightFlare = 0;

		if (bodyDef.bodyType == CometBodyType.FINAL_GOAL) {
			//grow wormhole powerups activated?
			final int amountActiveGrowPowerups = cometGame.currentMatch.powerupActiveGrowWormhole;
			if (amountActiveGrowPowerups > 0) {
				// The extra size ramps in over 300 ms after the latest activation: factor is
				// (active - 1 + t) times about 0.4, e.g. 2 active, 150 ms later gives (1 + 0.5) *
				// 0.4 = 0.6, so a 100 px wormhole draws at 160 px.
				final long timeAnimDeltaMs = System.currentTimeMillis() - cometGame.currentMatch.powerupGrowWormholeLastActivationMs;
				float timeFactor = timeAnimDeltaMs / 300f;
				if (timeFactor < 0) {
					timeFactor = 0;
				}
				if (timeFactor > 1) {
					timeFactor = 1;
				}
				final float growSizeFactor = ((amountActiveGrowPowerups - 1) + timeFactor) * 0.39999998f;
				final float growSizeAmount = pixelSize * growSizeFactor;
				animWidth = (int) (animWidth + growSizeAmount);
				animHeight = (int) (animHeight + growSizeAmount);
			}
		}
		else if (bodyDef.bodyType == CometBodyType.PLANET) {
			// Planet art is drawn 25% larger than the body diameter, e.g. 100 becomes 125.
			animWidth = (int) (animWidth * 1.25f);
			animHeight = (int) (animHeight * 1.25f);
		}
		else if (bodyDef.bodyType == CometBodyType.STAR) {
			animWidth = (int) (animWidth * 1.25f);
			animHeight = (int) (animHeight * 1.25f);
			// Light and flare scale from the already-enlarged size: diameter 100 gives body 125,
			// light 325 and flare 162.
			animWidthLight = (int) (animWidth * 2.6f);
			animHeightLight = (int) (animHeight * 2.6f);
			animWidthFlare = (int) (animWidth * 1.3f);
			animHeightFlare = (int) (animHeight * 1.3f);
		}

		// Each frame has a 5% chance to shift spin speed by a random -20 to +20, then it is
		// clamped to plus or minus 60 deg/s; stars turn at 30% of that speed, and planets never
		// spin.
		if ((bodyDef.bodyType == CometBodyType.INTERM_GOAL) || (bodyDef.bodyType == CometBodyType.FINAL_GOAL)
				|| (bodyDef.bodyType == CometBodyType.COMET) || (bodyDef.bodyType == CometBodyType.STAR) ) {
			if ((rand.nextInt(100) < 5)) {
				rotationVelocityDegPerSecond -= 20;
				rotationVelocityDegPerSecond += rand.nextInt(41);
			}
			if (rotationVelocityDegPerSecond > 60) {
				rotationVelocityDegPerSecond = 60;
			}
			if (rotationVelocityDegPerSecond < -60) {
				rotationVelocityDegPerSecond = -60;
			}
			float starEasingFactor = 1;
			if (bodyDef.bodyType == CometBodyType.STAR) {
				starEasingFactor = 0.3f;
			}
			rotationDeg += rotationVelocityDegPerSecond * Gdx.graphics.getDeltaTime() * starEasingFactor;
			if (rotationDeg < 0) {
				rotationDeg += 360f;
			}
			if (rotationDeg > 360) {
				rotationDeg -= 360f;
			}

		}

		TextureRegion keyFrameStarLight = null;
		TextureRegion keyFrameStarFlare = null;
		TextureRegion keyFrame = null;
		TextureRegion middleAnimFrame = null;
		// Frame source priority: planet image, then the star images, then the type's middle
		// animation; a body with none of these draws nothing unless an appear or vanish frame
		// replaces it.
		if (randomPlanetImage != null) {
			bodyAnimStateTime += Gdx.graphics.getDeltaTime();
			keyFrame = randomPlanetImage.anim.getKeyFrame(bodyAnimStateTime, true);
		}
		else if (randomStarBodyImage != null) {
			bodyAnimStateTime += Gdx.graphics.getDeltaTime();
			keyFrameStarLight = randomStarLightImage.anim.getKeyFrame(bodyAnimStateTime, true);
			keyFrameStarFlare = randomStarFlareImage.anim.getKeyFrame(bodyAnimStateTime, true);
			keyFrame = randomStarBodyImage.anim.getKeyFrame(bodyAnimStateTime, true);
		}
		else if (bodyAnimationMiddle != null) {
			middleAnimFrame = bodyAnimationMiddle.getKeyFrame(middleAnimStateTime, true);
			keyFrame = middleAnimFrame;
		}


		final boolean isVanishAnimation;
		// Vanishing needs a vanish animation and either a hit intermediate goal or the final goal
		// after a won match.
		if (bodyAnimationVanish != null) {
			if ((bodyDef.bodyType == CometBodyType.INTERM_GOAL) && (isHitByComet)) {
				isVanishAnimation = true;
			}
			else if ((bodyDef.bodyType == CometBodyType.FINAL_GOAL) && (isMatchFinishedVictory())) {
				isVanishAnimation = true;
			}
			else {
				isVanishAnimation = false;
			}
		}
		else {
			isVanishAnimation = false;
		}

		final boolean isAppearAnimation;
		if ((!isAppearAnimationFinished) && (bodyAnimationAppear != null)) {
			isAppearAnimation = true;
		}
		else {
			isAppearAnimation = false;
		}

		// Vanish overrides appear; once vanish has finished the body is no longer drawn at all.
		if (isVanishAnimation) {
			if (isVanishAnimationFinished) {
				return;
			}
			// Starts lazily when the start time is 0, e.g. after resetForceAndVelocity or for a
			// final goal that vanishes on victory without being hit.
			if (vanishAnimationStartMs == 0) {
				vanishAnimationStartMs = System.currentTimeMillis();
			}
			final float vanishAnimationTime = (System.currentTimeMillis() - vanishAnimationStartMs) / 1000f;
			keyFrame = bodyAnimationVanish.getKeyFrame(vanishAnimationTime, false);
			if (bodyAnimationVanish.isAnimationFinished(vanishAnimationTime)) {
				isVanishAnimationFinished = true;
			}
		}
		else if (isAppearAnimation) {
			if (appearAnimationStartMs == 0) {
				appearAnimationStartMs = System.currentTimeMillis();
			}
			final float appearAnimationTime = (System.currentTimeMillis() - appearAnimationStartMs) / 1000f;
			keyFrame = bodyAnimationAppear.getKeyFrame(appearAnimationTime, false);
			if (bodyAnimationAppear.isAnimationFinished(appearAnimationTime)) {
				isAppearAnimationFinished = true;
			}
		}

		if (keyFrame != null) {

			// Reference comparison: true only when neither appear nor vanish replaced the middle
			// frame.
			if (keyFrame == middleAnimFrame) {
				//only update the current animation state time for the middle animation
				middleAnimStateTime += Gdx.graphics.getDeltaTime();
			}

			// Star light is drawn first, behind the body, rotated about its centre; the flare is
			// drawn unrotated.
			if (keyFrameStarLight != null) {
				batch.draw(keyFrameStarLight
						, currentPosX - (animWidthLight/2f)
						, currentPosY - (animHeightLight/2f)
						, (animWidthLight/2f)
						, (animHeightLight/2f)
						, animWidthLight, animHeightLight
						, 1, 1, rotationDeg);
			}
			if (keyFrameStarFlare != null) {
				batch.draw(keyFrameStarFlare
						, currentPosX - (animWidthFlare/2f)
						, currentPosY - (animHeightFlare/2f)
						, animWidthFlare, animHeightFlare);
			}

			// Stars, which have a light frame, draw their body unrotated; other bodies rotate
			// unless the angle is exactly 0.
			if ((rotationDeg != 0) && (keyFrameStarLight == null)) {
				batch.draw(keyFrame, currentPosX - (animWidth/2f), currentPosY - (animHeight/2f), (animWidth/2f), (animHeight/2f), animWidth, animHeight, 1, 1, rotationDeg);
			}
			else {
				batch.draw(keyFrame, currentPosX - (animWidth/2f), currentPosY - (animHeight/2f), animWidth, animHeight);
			}

			//draw also the grow wormhole if goal
			if ((bodyDef.bodyType == CometBodyType.FINAL_GOAL) && (cometGame.currentMatch.hasAvailablePowerups)) {
				// Pulsing scale from 0.01 up to about 0.545, resetting every 1.5 s; e.g. 700 ms
				// into the cycle gives 0.26, so a 200 px goal shows a 52 px icon.
				final float growAnimScaleFactor = 0.01f + (System.currentTimeMillis() % 1500) / 2800f;
				final int powerupFinalsize = (int) (animWidth * growAnimScaleFactor);

				final TextureAtlas.AtlasRegion growPowerupFrame = cometGame.texManager.matchGrowWormhole;
				batch.draw(growPowerupFrame, currentPosX - (powerupFinalsize/2f), currentPosY - (powerupFinalsize/2f), powerupFinalsize, powerupFinalsize);
			}


		}
	}

	/**
	 * A null finished record means the match is still running, so there is no victory.
	 */
	private boolean isMatchFinishedVictory() {
		return (cometGame.currentMatch.finished != null) && (cometGame.currentMatch.finished.matchEndMode == CometMatchFinishedMode.VICTORY);
	}

	/**
	 * True outside the square from 2000 to 10000 on both axes.
	 */
	public boolean isOutsideInnerGalaxy() {
		final float galaxyCenterCoord = 6000f;
		final float halfGalaxyDiameter = 4000f;

		final float minX = galaxyCenterCoord - halfGalaxyDiameter;
		final float minY = galaxyCenterCoord - halfGalaxyDiameter;
		final float maxX = galaxyCenterCoord + halfGalaxyDiameter;
		final float maxY = galaxyCenterCoord + halfGalaxyDiameter;

		return (currentPosX < minX) || (currentPosY < minY) || (currentPosX > maxX) || (currentPosY > maxY);
	}

	/**
	 * True outside the square from 0 to 12000 on both axes.
	 */
	public boolean isOutsideOuterGalaxy() {
		final float minX = 0;
		final float minY = 0;
		final float maxX = 12000f;
		final float maxY = 12000f;

		return (currentPosX < minX) || (currentPosY < minY) || (currentPosX > maxX) || (currentPosY > maxY);
	}

	public boolean isHitByComet() {
		return isHitByComet;
	}

	/**
	 * Starts the vanish clock at once; for an intermediate goal the next draw frames play the
	 * vanish animation.
	 */
	public void setHitByComet() {
		this.isHitByComet = true;
		vanishAnimationStartMs = System.currentTimeMillis();
		isVanishAnimationFinished = false;
	}

	/**
	 * Restarts the appear clock so the body plays its appear animation again before returning to
	 * its middle loop.
	 */
	public void resetHitByComet() {
		this.isHitByComet = false;
		vanishAnimationStartMs = 0;
		isVanishAnimationFinished = false;
		appearAnimationStartMs = System.currentTimeMillis();
		isAppearAnimationFinished = false;
	}
}
