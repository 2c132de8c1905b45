/*
 * Lists the background star kinds with their draw weight, atlas region name, index and size within
 * a pack, and animated, blink and size flags. getRandomStarType picks a kind with probability
 * proportional to its weight.
 */
package com.altarex.comet.model.entity.bkgspace;

import java.util.Random;

public enum CometBackgroundStarImageType {

    STAR_BLINK_01(30, "starblink", 1, 6, false, true, 1.0f),
    STAR_BLINK_02(30, "starblink", 2, 1, false, true, 1.0f),
    STAR_BLINK_03(30, "starblink", 3, 1, false, true, 1.0f),
    STAR_BLINK_04(30, "starblink", 4, 1, false, true, 1.0f),
    STAR_BLINK_05(0, "starblink", 5, 1, false, false, 1.0f),
    STAR_BLINK_06(30, "starblink", 6, 1, false, true, 1.0f),
    STAR_BLINK_07(30, "starblink", 7, 1, false, true, 1.0f),
    STAR_BLINK_08(30, "starblink", 8, 1, false, true, 1.0f),
    STAR_BLINK_09(30, "starblink", 9, 1, false, true, 1.0f),
    STAR_BLINK_10(30, "starblink", 10, 1, false, true, 1.0f),
    STAR_BLINK_11(30, "starblink", 11, 1, false, true, 1.0f),
    STAR_BLINK_12(30, "starblink", 12, 1, false, true, 1.0f),
    STAR_BLINK_13(30, "starblink", 13, 1, false, true, 1.0f),
    STAR_BLINK_14(30, "starblink", 14, 1, false, true, 1.0f),
    STAR_BLINK_15(30, "starblink", 15, 1, false, true, 1.0f),
    STAR_BLINK_16(30, "starblink", 16, 1, false, true, 1.0f),
    STAR_BLINK_17(30, "starblink", 17, 1, false, true, 1.0f),
    NEBULA_PACK(20, "nebula", -1, 31, false, false, 6.0f),
    STAR_ANIM_01(10, "staranim1", -1, 13, true, false, 0.5f),
    STAR_ANIM_02(10, "staranim2", -1, 8, true, false, 0.5f),
    STAR_ANIM_03(10, "staranim3", -1, 8, true, false, 0.5f),
    STAR_ANIM_04(10, "staranim4", -1, 13, true, false, 0.5f),
    STAR_ANIM_05(10, "staranim5", -1, 12, true, false, 0.5f);

    /**
     * Relative weight for random selection; 0 means the constant is never picked.
     */
    private final int frequence;
    public final String regionName;
    public final int indexInPack;
    public final int packSize;
    public final boolean isAnimated;
    public final boolean isBlink;
    public final float sizeMultiplier;

    CometBackgroundStarImageType(int frequence, String regionName, int indexInPack, int packSize, boolean isAnimated, boolean isBlink, float sizeMultiplier) {
        this.frequence = frequence;
        this.regionName = regionName;
        this.indexInPack = indexInPack;
        this.packSize = packSize;
        this.isAnimated = isAnimated;
        this.isBlink = isBlink;
        this.sizeMultiplier = sizeMultiplier;
    }

    /**
     * The weights total 550: sixteen blink types at 30, one at 0, the nebula at 20 and five
     * animations at 10. A draw of 125 subtracts 30 four times to reach 5; STAR_BLINK_05 leaves it
     * at 5, and STAR_BLINK_06 takes it to -25 and is returned.
     */
    public static CometBackgroundStarImageType getRandomStarType(Random rand) {
        int totalFrequence = 0;
        for (CometBackgroundStarImageType v : values()) {
            totalFrequence += v.frequence;
        }

        // nextInt returns a value in [0, total), which the running subtraction always takes below
        // zero at some constant with a positive weight.
        int randFreqValue = rand.nextInt(totalFrequence);

        for (CometBackgroundStarImageType v : values()) {
            randFreqValue -= v.frequence;

            if (randFreqValue < 0) {
                return v;
            }
        }

        return values()[values().length - 1];
    }

}
