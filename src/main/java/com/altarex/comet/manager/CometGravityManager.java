/*
 * Advances the match physics in fixed galaxy-day steps. Each tick converts elapsed simulation
 * seconds into galaxy days and splits them into steps of simulationSpeedFactor days. For every
 * step it sums Newtonian pulls from all other bodies, plus a constant wormhole pull, into the
 * shared totalForceX/Y fields, then integrates each body's velocity and position. While the comet
 * is being dragged, its velocity is first reset to chase the drag target, and a comet leaving the
 * launch area is held in place and flagged for release. After each step the intra-match manager
 * checks goal hits and collisions, and stepping stops once the match is finished.
 */
package com.altarex.comet.manager;

import com.altarex.comet.CometGame;
import com.altarex.comet.model.entity.CometBody;
import com.altarex.comet.model.entity.CometCurrentMatch;
import com.altarex.comet.model.entity.CometPowerUpActivation;
import com.altarex.comet.model.type.CometBodyType;
import com.altarex.comet.model.type.CometMatchState;
import com.altarex.comet.model.type.CometPowerUpType;
import com.altarex.comet.model.type.CometTouchType;

@SuppressWarnings({"Duplicates"})
public class CometGravityManager {

    // Source of the current match, the unit conversions and the goal, collision and launch-area
    // checks.
    private final CometGame cometGame;

    // Force accumulators shared by the apply methods; they are reset for each body in
    // tickGravityUpdate and only hold that body's total until setForce is called.
    private float totalForceX;
    private float totalForceY;

    public CometGravityManager(CometGame cometGame) {
        this.cometGame = cometGame;
    }

    //===================================================================================

    public void tickCometDragUpdateVelocity() {
        // Runs only in DRAGGING_COMET and sets a velocity that would close the pixel gap to the
        // drag target within the galaxy time equal to half a simulation second.
        final CometCurrentMatch currentMatch = cometGame.currentMatch;
        if (currentMatch == null || currentMatch.getMatchState() != CometMatchState.DRAGGING_COMET) {
            return;
        }

        CometBody playerComet = currentMatch.getPlayerComet();
        if (playerComet == null) {
            return;
        }

        float pixelsDeltaX = currentMatch.cometTargetDragX - playerComet.currentPosX;
        float pixelsDeltaY = currentMatch.cometTargetDragY - playerComet.currentPosY;
        double metersDeltaX = cometGame.intraMatchManager.convertPixelsToMeters(pixelsDeltaX);
        double metersDeltaY = cometGame.intraMatchManager.convertPixelsToMeters(pixelsDeltaY);
        // Example: if 0.5 simulation seconds map to 1 galaxy day, the divisor is 86400 s, and a
        // 1e9 m gap gives about 11574 m/s, under the cap.
        final float galaxyTimeDays = cometGame.intraMatchManager.convertSimulationSecsToGalaxyDays(0.5f);
        // Prevents dividing by zero or reversing the direction when the conversion yields no
        // positive time.
        if (galaxyTimeDays <= 0) {
            return;
        }

        float galaxyTimeSeconds = galaxyTimeDays * (24 * 60 * 60f);
        double velX = metersDeltaX / galaxyTimeSeconds;
        double velY = metersDeltaY / galaxyTimeSeconds;
        // Each axis is clamped separately to ±30000 m/s, so a diagonal drag can still reach about
        // 42426 m/s.
        final double velMaxAbs = 30000;
        if (velX > velMaxAbs) velX = velMaxAbs;
        if (velX < -velMaxAbs) velX = -velMaxAbs;
        if (velY > velMaxAbs) velY = velMaxAbs;
        if (velY < -velMaxAbs) velY = -velMaxAbs;

        playerComet.setVelocity(velX, velY);
    }

    // Frames of 2 simulation seconds or more, such as after a stall, are skipped entirely rather
    // than simulated in one burst.
    public void tickGravityUpdate(float simulationSecondsElapsed) {
        if (cometGame.currentMatch == null || cometGame.currentMatch.isFinished() ||
                simulationSecondsElapsed >= 2.0f) {
            return;
        }

        //update velocities
        tickCometDragUpdateVelocity();

        // Gravity and wormhole forces are only summed while flying; in other states bodies still
        // move, but with zero force.
        boolean isSimulatingFly = (cometGame.currentMatch.getMatchState() == CometMatchState.SIMULATING_FLY);
        float galaxyDaysElapsed = cometGame.intraMatchManager.convertSimulationSecsToGalaxyDays(simulationSecondsElapsed);

        final float galaxyDaysPerStep = 1f * cometGame.currentMatch.simulationSpeedFactor;
        final float galaxySecondsPerStep = galaxyDaysPerStep * (24 * 60 * 60f);

        // Truncation drops the fractional remainder: 2.7 elapsed days at 1 day per step runs 2
        // steps and discards 0.7, and less than one step runs none.
        int totalSteps = (int) (galaxyDaysElapsed / galaxyDaysPerStep);

        for (int i = 0; i < totalSteps; i++) {

            //increment the galaxy clock
            if (cometGame.currentMatch.getMatchState().increaseTime) {
                // The clock advances only in states whose increaseTime flag is set, while bodies
                // still move in every state.
                cometGame.currentMatch.totalDaysElapsed += galaxyDaysPerStep;
            }

            for (CometBody refBodyBeingMoved : cometGame.currentMatch.bodies) {
                //by default, total gravity force is 0
                totalForceX = 0.0f;
                // Resetting per body keeps one body's forces from leaking into the next body's
                // integration.
                totalForceY = 0.0f;

                if (refBodyBeingMoved.isPulledByGravity && isSimulatingFly) {
                    //check gravity interactions
                    for (CometBody otherBody : cometGame.currentMatch.bodies) {
                        // Skipping itself avoids a zero-distance self-attraction.
                        if (otherBody.equals(refBodyBeingMoved)) {
                            continue;
                        }

                        this.applyGravity(refBodyBeingMoved, otherBody, false);
                        this.applyGoalWormholePull(refBodyBeingMoved, otherBody);
                    }

                    //if outside the galaxy for good, fly to oblivion
                    if (refBodyBeingMoved.isOutsideOuterGalaxy()) {
                        // Drifting is only flagged here; the body keeps being integrated like any
                        // other.
                        refBodyBeingMoved.isDrifting = true;
                    }
                }

                //update position according to forces and current velocity
                refBodyBeingMoved.setForce(totalForceX, totalForceY);
                // Every body is integrated each step, so bodies not pulled by gravity still coast
                // at their current velocity.
                this.updateVelocitiesAndPosition(refBodyBeingMoved, galaxySecondsPerStep);
            }

            //check if comet hit the goal or collided
            cometGame.intraMatchManager.checkIfCometHitGoal();
            // Both checks run once per step after all bodies have moved, so they see a consistent
            // set of positions.
            cometGame.intraMatchManager.checkCometCollision();

            //TODO check if hit obstacle etc, even if slowly drifting?

            if (cometGame.currentMatch.isFinished()) {
                // Returning here drops the remaining steps of this tick once the goal or a
                // collision ends the match.
                return;
            }
        }//for (int i = 0; i < totalSteps; i++)
    }

    // Uses constant-acceleration kinematics, dx = v·t + ½·a·t², then v += a·t. The position uses
    // the velocity from the start of the step. Example: v = 1000 m/s, a = 0.01 m/s², t = 86400 s
    // gives 86.4e6 + 37.3248e6 = 123.7248e6 m.
    private void updateVelocitiesAndPosition(CometBody refBodyBeingMoved, float galaxySeconds) {
        double accelX = refBodyBeingMoved.currentForceX / refBodyBeingMoved.bodyDef.massKg;
        double accelY = refBodyBeingMoved.currentForceY / refBodyBeingMoved.bodyDef.massKg;
        // Bodies not pulled by gravity ignore any stored force and keep a constant velocity.
        if (!refBodyBeingMoved.isPulledByGravity) {
            accelX = 0.0;
            accelY = 0.0;
        }

        //LINEAR POSITION
        double deltaGalaxyMetersNewPosX = refBodyBeingMoved.currentVelocityX * galaxySeconds
                + (1.0 / 2.0 * accelX * galaxySeconds * galaxySeconds);
        double deltaGalaxyMetersNewPosY = refBodyBeingMoved.currentVelocityY * galaxySeconds
                + (1.0 / 2.0 * accelY * galaxySeconds * galaxySeconds);

        float deltaPixelPosX = cometGame.intraMatchManager.convertMetersToPixels(deltaGalaxyMetersNewPosX);
        float deltaPixelPosY = cometGame.intraMatchManager.convertMetersToPixels(deltaGalaxyMetersNewPosY);

        float targetX = refBodyBeingMoved.currentPosX + deltaPixelPosX;
        float targetY = refBodyBeingMoved.currentPosY + deltaPixelPosY;

        //CHECK IF RELEASE THE COMET
        if (refBodyBeingMoved.bodyDef.bodyType == CometBodyType.COMET && cometGame.currentMatch.getMatchState() == CometMatchState.DRAGGING_COMET) {
            //if was inside launch area, and will go outside, keep it in place and mark it for release
            boolean currentPosInside = cometGame.intraMatchManager.isCometAtPositionInsideLaunchArea(refBodyBeingMoved.currentPosX, refBodyBeingMoved.currentPosY);
            boolean targetPosInside = cometGame.intraMatchManager.isCometAtPositionInsideLaunchArea(targetX, targetY);
            // When a dragged comet would cross out of the launch area, it stays put for this step
            // and is flagged for release; its velocity is still updated below.
            if (currentPosInside && !targetPosInside) {
                //TODO TRAJECTORY switch to state showing trajectory pulses
                //TODO CHECK if too far outside of bounds, set max limits
                targetX = refBodyBeingMoved.currentPosX;
                targetY = refBodyBeingMoved.currentPosY;
                cometGame.currentMatch.releaseCometOnNextTick = true;
            }
        }

        refBodyBeingMoved.currentPosX = targetX;
        refBodyBeingMoved.currentPosY = targetY;

        //VELOCITY
        refBodyBeingMoved.currentVelocityX += (galaxySeconds * accelX);
        refBodyBeingMoved.currentVelocityY += (galaxySeconds * accelY);

        //update speed for player info infoPanel
        if (refBodyBeingMoved.bodyDef.bodyType == CometBodyType.COMET) {
            double velMetersPerSecond = Math.sqrt(refBodyBeingMoved.currentVelocityX * refBodyBeingMoved.currentVelocityX + refBodyBeingMoved.currentVelocityY * refBodyBeingMoved.currentVelocityY);
            // Truncation shows whole km/s, so 29999 m/s displays as 29.
            cometGame.currentMatch.playerCometSpeedKmPerSec = (int) (velMetersPerSecond / 1000.0);
            cometGame.backgroundSpaceManager.updateSpaceTouchInfo(CometTouchType.TOUCH_MOVE);
            // The boost changes velocity after this step's move, so it first affects the next
            // step. It is applied on every step inside its time window, so it accumulates across
            // steps and ticks.
            this.applyCometPowerupAccelerationIfApplicable(refBodyBeingMoved);
        }
    }

    private void applyCometPowerupAccelerationIfApplicable(CometBody refBodyComet) {
        //iterate check powerups that kick the comet
        //TODO POWERUP all the others
        for (CometPowerUpActivation p : cometGame.currentMatch.powerupActivations) {
            if (p.powerupType == CometPowerUpType.BOOST_SPEED) {
                long timeSinceActivationMs = System.currentTimeMillis() - p.activationMs;
                // The window is 0–500 ms of wall-clock time, not simulation time; a negative
                // difference from the clock moving backwards is also skipped.
                if (timeSinceActivationMs < 0 || timeSinceActivationMs > 500) {
                    //only during the first 0.5 seconds
                    continue;
                }

                // The angle is in degrees and the power in percent. Example: 90° at 50% adds 60
                // m/s to Y and effectively 0 to X.
                final double boostAngleRad = Math.toRadians(p.angleDir);
                final double powerFactor = p.powerPercent / 100.0;
                //apply increase to the velocity
                final double maxExtraVel = 120;
                double boostVelocityX = maxExtraVel * powerFactor * Math.cos(boostAngleRad);
                double boostVelocityY = maxExtraVel * powerFactor * Math.sin(boostAngleRad);

                // The boost goes to the match's player comet rather than the passed-in body.
                CometBody playerComet = cometGame.currentMatch.getPlayerComet();
                playerComet.currentVelocityX += boostVelocityX;
                playerComet.currentVelocityY += boostVelocityY;
            }
        }
    }

    private void applyGoalWormholePull(CometBody refBodyBeingMoved, CometBody otherBody) {
        // Only the comet reacts to the goal wormhole; other bodies and goal pairs are ignored
        // here.
        if (refBodyBeingMoved.bodyDef.bodyType == CometBodyType.COMET && otherBody.bodyDef.bodyType == CometBodyType.FINAL_GOAL) {
            float refBodyX = refBodyBeingMoved.currentPosX;
            float refBodyY = refBodyBeingMoved.currentPosY;
            float otherBodyX = otherBody.currentPosX;
            float otherBodyY = otherBody.currentPosY;
            float deltaXPixels = otherBodyX - refBodyX;
            float deltaYPixels = otherBodyY - refBodyY;
            // The inner radius is 30% of the goal diameter. Example: a 100 px diameter gives 30
            // px, and wormhole level 2 (factor 2.8) gives 84 px. Levels below about 0.71 clamp the
            // factor to 1.
            float goalMaxDistanceToInnerGravity = otherBody.bodyDef.diameterPixels / 2.0f * 0.60f;
            float distancePowerupFactor = cometGame.currentMatch.powerupActiveGrowWormhole * 1.4f;
            if (distancePowerupFactor < 1.0f) {
                distancePowerupFactor = 1.0f;
            }
            goalMaxDistanceToInnerGravity *= distancePowerupFactor;

            //skip if not within range to check
            if (Math.abs(deltaXPixels) <= goalMaxDistanceToInnerGravity && Math.abs(deltaYPixels) <= goalMaxDistanceToInnerGravity) {
                //within range, check if need linear force itself (so the comet can hit it)
                this.applyGoalWormholeLinearForce(refBodyBeingMoved, otherBody, deltaXPixels, deltaYPixels);
            }

            //expand bounds and check if need parabolic force (so the comet can be aimed close to it)
            if (Math.abs(deltaXPixels) <= 3.0f * goalMaxDistanceToInnerGravity && Math.abs(deltaYPixels) <= 3.0f * goalMaxDistanceToInnerGravity) {
                //within range, apply gravity even if it's the wormhole goal
                this.applyGravity(refBodyBeingMoved, otherBody, true);
            }
        }
    }

    // Adds a fixed 1e8 N pull toward the goal centre regardless of distance, using the unit
    // direction vector. It is 20% weaker while the grow-wormhole powerup is active.
    private void applyGoalWormholeLinearForce(CometBody refBodyBeingMoved, CometBody otherBody, float deltaXPixels, float deltaYPixels) {
        double deltaXMeters = cometGame.intraMatchManager.convertPixelsToMeters(deltaXPixels);
        double deltaYMeters = cometGame.intraMatchManager.convertPixelsToMeters(deltaYPixels);

        double distMeters = Math.sqrt(deltaXMeters * deltaXMeters + deltaYMeters * deltaYMeters);
        double factorX = 1.0 / distMeters * deltaXMeters;
        double factorY = 1.0 / distMeters * deltaYMeters;

        double forceMagnitude = 100000000;
        if (cometGame.currentMatch.powerupActiveGrowWormhole > 0) {
            forceMagnitude *= 0.8f;
        }

        totalForceX += forceMagnitude * factorX;
        totalForceY += forceMagnitude * factorY;
    }

    private void applyGravity(CometBody refBodyBeingMoved, CometBody otherBody, boolean acceptWormhole) {
        // The goal is left out of the normal body-to-body pass and only attracts through
        // applyGoalWormholePull, which passes true.
        if (otherBody.bodyDef.bodyType == CometBodyType.FINAL_GOAL && !acceptWormhole) {
            return;
        }

        double refBodyMassKg = refBodyBeingMoved.bodyDef.massKg;
        double otherBodyMassKg = otherBody.bodyDef.massKg;
        // A massless body neither exerts nor feels gravity.
        if (otherBodyMassKg == 0 || refBodyMassKg == 0) {
            return;
        }

        //POWERUP (only in the goal wormhole) = 40% increase per level
        if (otherBody.bodyDef.bodyType == CometBodyType.FINAL_GOAL) {
            // Each wormhole level adds 40% mass, so level 2 gives 1.8 times the goal's mass.
            otherBodyMassKg *= (1.0f + 0.40f * cometGame.currentMatch.powerupActiveGrowWormhole);
        }

        float refBodyX = refBodyBeingMoved.currentPosX;
        float refBodyY = refBodyBeingMoved.currentPosY;
        float otherBodyX = otherBody.currentPosX;
        float otherBodyY = otherBody.currentPosY;
        float deltaXPixels = otherBodyX - refBodyX;
        float deltaYPixels = otherBodyY - refBodyY;

        double deltaXMeters = cometGame.intraMatchManager.convertPixelsToMeters(deltaXPixels);
        double deltaYMeters = cometGame.intraMatchManager.convertPixelsToMeters(deltaYPixels);

        //Newton's law of gravitation
        double distanceMetersSquared = deltaXMeters * deltaXMeters + deltaYMeters * deltaYMeters;
        // Newton's law F = G·m1·m2/r², using meters, then split along the unit vector toward the
        // other body.
        double forceMagnitude = 6.67384e-11 * (refBodyMassKg * otherBodyMassKg / distanceMetersSquared);

        double distMeters = Math.sqrt(distanceMetersSquared);
        double factorX = 1.0 / distMeters * deltaXMeters;
        double factorY = 1.0 / distMeters * deltaYMeters;

        totalForceX += forceMagnitude * factorX;
        totalForceY += forceMagnitude * factorY;
    }

}
