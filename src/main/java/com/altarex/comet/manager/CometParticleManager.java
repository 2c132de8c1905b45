/*
 * Drives the libGDX particle effects of a match: one comet tail per star body, at most one
 * explosion, and any number of powerup-pick sparkles, each taken from its own pool.
 * initializeEffects must run first to build the pools, and initializeForMatch must run before
 * drawing so that each star in the current match has a tail. Each frame, drawEffects first re-aims
 * every tail from the player comet's position relative to its star. It then draws tails, explosion
 * and sparkles inside one batch, and returns finished explosion and sparkle effects to their
 * pools.
 */
package com.altarex.comet.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.utils.Array;
import com.altarex.comet.CometGame;
import com.altarex.comet.model.entity.CometBody;
import com.altarex.comet.model.entity.CometEffectContainer;
import com.altarex.comet.model.type.CometBodyType;
import com.altarex.comet.model.type.CometMatchState;
import com.altarex.comet.screen.CometScreenMatch;
import com.altarex.comet.util.CometUtil;

public class CometParticleManager {

    private final CometGame cometGame;

    private ParticleEffectPool tailEffectPool;
    private ParticleEffectPool explosionEffectPool;
    private ParticleEffectPool powerupPickEffectPool;

    private final Array<CometEffectContainer> tailActiveEffectsArray = new Array<CometEffectContainer>();
    private final Array<PooledEffect> powerupActiveEffectsArray = new Array<PooledEffect>();
    /**
     * Holds the single live explosion, or null when there is none; it is reset to null every time
     * it is freed, so it is never freed twice.
     */
    private PooledEffect explosionEffect = null;

    //per line: minimum distance, then tail parameters (emission at column 1, life at column 3)
    private float[][] tailEffectParamsByDistance = new float[][]{
            {0, 80, 200, 1900},
            {200, 70, 180, 1600},
            {400, 60, 160, 1300},
            {800, 50, 140, 1000},
            {1500, 40, 120, 700},
            {3000, 30, 100, 600},
            {4000, 20, 80, 500},
            {6000, 10, 60, 400},
            {9000, 0, 0, 0},
            {99999, 0, 0, 0}
    };


    public CometParticleManager(CometGame cometGame) {
        this.cometGame = cometGame;
    }


    public void initializeEffects() {
        //comet tail
        final ParticleEffect cometTailEffectDescription = new ParticleEffect();
        cometTailEffectDescription.load(Gdx.files.internal("effects/comet_tail_v3"), Gdx.files.internal("effects/"));
        // The pool is created with an initial capacity of 1 and keeps at most 10 freed effects.
        // The explosion and sparkle pools below keep at most 2 and 3.
        tailEffectPool = new ParticleEffectPool(cometTailEffectDescription, 1, 10);
        cometTailEffectDescription.start();

        //explosion
        final ParticleEffect explosionEffectDescr = new ParticleEffect();
        explosionEffectDescr.load(Gdx.files.internal("effects/particle_explosion"), Gdx.files.internal("effects/"));
        explosionEffectPool = new ParticleEffectPool(explosionEffectDescr, 1, 2);
        explosionEffectDescr.start();

        //powerup pick
        final ParticleEffect powerupPickEffectDescr = new ParticleEffect();
        powerupPickEffectDescr.load(Gdx.files.internal("effects/powerup_pick"), Gdx.files.internal("effects/"));
        powerupPickEffectPool = new ParticleEffectPool(powerupPickEffectDescr, 1, 3);
        powerupPickEffectDescr.start();

    }


    /**
     * Must follow initializeEffects, because the pool is null before that. Old tails are dropped
     * from the list without being freed, and the pool's free effects are discarded, so each star
     * obtains a new effect.
     */
    public void initializeForMatch() {
        tailActiveEffectsArray.clear();
        tailEffectPool.clear();
        for (final CometBody refBody : cometGame.currentMatch.bodies) {
            if (refBody.bodyDef.bodyType == CometBodyType.STAR) {
                createEffectForStar(refBody);
            }
        }
    }


    /**
     * Pairs the effect with its star so that getTailEffect can find it later by reference.
     */
    private CometEffectContainer createEffectForStar(final CometBody refStar) {
        PooledEffect pooledEffect = tailEffectPool.obtain();
        CometEffectContainer tailEffectEntity = new CometEffectContainer(pooledEffect, refStar);

        tailActiveEffectsArray.add(tailEffectEntity);

        return tailEffectEntity;
    }


    /**
     * Resets and parks every tail at the origin, but keeps them in the list and does not free
     * them, so the same star-to-tail pairing stays in use.
     */
    public void stopAllTailEffectsIfApplicable() {
        for (CometEffectContainer tailEffect : tailActiveEffectsArray) {
            tailEffect.tailEffect.setPosition(0, 0);
            tailEffect.tailEffect.reset();
        }
    }


    public void stopExplosionEffectIfApplicable() {
        if (explosionEffect != null) {
            explosionEffect.setPosition(0, 0);
            // Returns the effect to its pool; the field is then cleared so drawEffects does not
            // draw or free it again.
            explosionEffect.free();
            explosionEffect = null;
        }
    }


    public void startExplosionEffect(float explosionX, float explosionY) {
        // Any running explosion is ended first, so a new explosion replaces the old one.
        stopExplosionEffectIfApplicable();

        //explosion
        explosionEffect = explosionEffectPool.obtain();
        explosionEffect.setPosition(explosionX, explosionY);
    }


    public void startPowerupPickSparkle(float powerupX, float powerupY) {
        PooledEffect powerupPickEffect = powerupPickEffectPool.obtain();
        powerupPickEffect.setPosition(powerupX, powerupY);
        // Sparkles accumulate here until drawEffects frees each completed one.
        powerupActiveEffectsArray.add(powerupPickEffect);
    }


    /**
     * Draws only during SIMULATING_FLY, with a player comet, outside the scenario editor, and
     * while CometScreenMatch._INSTANCE supplies the camera. The method calls begin and end on the
     * batch itself, so the batch must not already be begun.
     */
    public void drawEffects(final Batch batch, float delta) {

        if (cometGame.currentMatch == null) {
            return;
        }
        if (cometGame.currentMatch.getMatchState() != CometMatchState.SIMULATING_FLY) {
            return;
        }
        if (cometGame.currentMatch.getPlayerComet() == null) {
            return;
        }
        if (cometGame.currentMatch.isScenarioEditor) {
            return;
        }

        final CometScreenMatch cometScreenMatch = CometScreenMatch._INSTANCE;
        if (cometScreenMatch == null) {
            return;
        }

        updateCometTailEffect();

        //render
        batch.setProjectionMatrix(cometScreenMatch.cameraMatch.combined);
        batch.begin();

        //comet tails
        for (int i = tailActiveEffectsArray.size - 1; i >= 0; i--) {
            PooledEffect effect = tailActiveEffectsArray.get(i).tailEffect;
            effect.draw(batch, delta);
        }

        //explosion
        if (explosionEffect != null) {
            explosionEffect.draw(batch, delta);

            // The explosion is drawn one final time in the frame it completes, and only then
            // freed.
            if (explosionEffect.isComplete()) {
                explosionEffect.free();
                explosionEffect = null;
            }
        }

        //powerup pick
        for (int i = 0; i < powerupActiveEffectsArray.size; i++) {
            PooledEffect effect = powerupActiveEffectsArray.get(i);
            effect.draw(batch, delta);


            if (effect.isComplete()) {
                effect.free();
                // Removing shifts the next sparkle into slot i, and the decrement keeps the loop
                // from skipping it.
                powerupActiveEffectsArray.removeIndex(i);
                i--;
            }
        }

        batch.end();


    }


    /**
     * Tails follow the player comet's position; their direction, emission and life come from each
     * star's position relative to the comet.
     */
    private void updateCometTailEffect() {
        //adjust comet tail particle
        final CometBody playerComet = cometGame.currentMatch.getPlayerComet();
        if (playerComet == null) {
            return;
        }

        for (CometBody refStar : cometGame.currentMatch.bodies) {
            if (refStar.bodyDef.bodyType != CometBodyType.STAR) {
                continue;
            }

            //locate pooled effect
            PooledEffect effect = getTailEffect(refStar);
            // A star without a paired tail is skipped after getTailEffect logs the miss.
            if (effect == null) {
                continue;
            }

            //position
            if (cometGame.currentMatch.getMatchState() == CometMatchState.SIMULATING_FLY && !cometGame.currentMatch.isFinished()) {
                effect.setPosition(playerComet.currentPosX, playerComet.currentPosY);
            } else {
                // drawEffects already requires SIMULATING_FLY, so this branch runs when the match
                // is finished, and it parks the tail at the origin.
                effect.setPosition(0, 0);
            }

            //angle
            ParticleEmitter tailEmitter = effect.getEmitters().get(0);
            float angleDegreesToStar = getAngleDegreesOfTail(playerComet, refStar);

            //emission and life from distance - closer = more particles and longer life
            float rectDistance = CometUtil.getRectDistance(playerComet.currentPosX, playerComet.currentPosY, refStar.currentPosX, refStar.currentPosY);
            float emissionFromDistance = getParticleParameterFromRectDistance(rectDistance, 1);
            // Life is half the table value. For example, a distance of 500 selects the row
            // starting at 400, which gives an emission of 60 and a life of 1300 * 0.5 = 650.
            float lifeFromDistance = 0.5f * getParticleParameterFromRectDistance(rectDistance, 3);

            // The angle spread is 24 degrees, centred on the direction pointing away from the
            // star.
            tailEmitter.getAngle().setHigh(angleDegreesToStar - 12f, angleDegreesToStar + 12f);
            tailEmitter.getEmission().setHigh(emissionFromDistance);
            tailEmitter.getLife().setHigh(lifeFromDistance);
        }

    }


    /**
     * Returns the column from the last row whose minimum distance is <= rectDistance. For a
     * distance of 250, row 2 (400) is the first row above 250, so row 1 gives an emission of 70. A
     * negative distance falls to row 0, and any distance of 99999 or more reaches the end of the
     * loop and returns 0.
     */
    private float getParticleParameterFromRectDistance(float rectDistance, int colIndex) {
        //solve params - get a line, and grab the prior line
        for (int i = 1; i < tailEffectParamsByDistance.length; i++) {
            //get the first line whose HEAD is not <= rectdistance, then use the line above
            if (!(tailEffectParamsByDistance[i][0] <= rectDistance)) {
                return tailEffectParamsByDistance[i - 1][colIndex];
            }
        }
        return 0;
    }


    /**
     * atan2 gives the direction from the comet to the star, and adding 180 flips it so the tail
     * trails away from the star. The added 360 keeps the value positive before the modulo, so the
     * result lies in [0, 360). For example, a star straight above (dx 0, dy 10) gives 90, then (90
     * + 540) % 360 = 270, pointing down. When dy is 0 the angle is set directly: 180 for dx >= 0,
     * which includes the case where the comet and star coincide.
     */
    private float getAngleDegreesOfTail(final CometBody playerComet, final CometBody refBody) {
        float differenceX = refBody.currentPosX - playerComet.currentPosX;
        float differenceY = refBody.currentPosY - playerComet.currentPosY;
        float angleDegrees = 0;

        if (differenceY == 0) {//dead horizontal
            if (differenceX >= 0) {//pointing to right, tail must go to left
                angleDegrees = 180;
            } else {
                angleDegrees = 0;
            }
        } else {
            try {
                double radians = Math.atan2(differenceY, differenceX);
                angleDegrees = (float) ((Math.toDegrees(radians) + 360 + 180) % 360);
            } catch (Exception e) {
                CometErrorManager.logHandledException("MATH_ANGLE_TAIL", e);
            }
        }
        return angleDegrees;
    }


    private PooledEffect getTailEffect(final CometBody refStar) {
        // Matching is by reference identity, in a linear scan.
        for (CometEffectContainer effectEntity : tailActiveEffectsArray) {
            if (effectEntity.refStar == refStar) {
                return effectEntity.tailEffect;
            }
        }
        Gdx.app.log(this.getClass().getName(), "getTailEffect - WTF, null: " + tailActiveEffectsArray.size);
        return null;
    }

}
