/*
 * Pairs a pooled particle effect used as a tail with the body it belongs to.
 */
package com.altarex.comet.model.entity;

import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;

public class CometEffectContainer {

	public final ParticleEffectPool.PooledEffect tailEffect;
	public final CometBody refStar;

	public CometEffectContainer(ParticleEffectPool.PooledEffect newTailEffect, CometBody newRefStar) {
		tailEffect = newTailEffect;
		refStar = newRefStar;
	}
}
