/*
 * Wraps a planet's atlas frames in an Animation whose frame time is randomized once, at
 * construction.
 */
package com.altarex.comet.model.entity;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import java.util.Random;

public class CometPlanetImageWithPadding {

	/**
	 * Shared by every instance and seeded from the clock, so frame timings differ between runs.
	 */
	private final static Random rand = new Random(System.currentTimeMillis());

	public final Array<TextureAtlas.AtlasRegion> planetTexFrames;
	public final Animation<TextureRegion> anim;

	public CometPlanetImageWithPadding(Array<TextureAtlas.AtlasRegion> planetFramesTextRegions, float timePerFrameSeconds) {

		planetTexFrames = planetFramesTextRegions;

		// Each frame lasts between one and two times the given duration. With 0.1 s and a random
		// 0.5, each frame lasts 0.15 s.
		anim = new Animation(timePerFrameSeconds + timePerFrameSeconds * rand.nextFloat(), planetFramesTextRegions);
	}

}
