/*
 * Holds a body type's pixel diameter and its mass, given as a base and a power-of-ten exponent and
 * expanded to kilograms once at construction.
 */
package com.altarex.comet.model.entity.rawdef;

import com.altarex.comet.model.type.CometBodyType;

public class CometBodyRawDef {

    public final CometBodyType bodyType;
    public final int diameterPixels;
    private final float rawMassBase;
    private final int rawMassExp;
    public final double massKg;

    public CometBodyRawDef(CometBodyType bodyType, int diameterPixels, float massBase, int massExp) {
        this.bodyType = bodyType;
        this.diameterPixels = diameterPixels;
        this.rawMassBase = massBase;
        this.rawMassExp = massExp;

        // Repeated multiplication by 10, e.g. base 5.97 with exponent 24 gives 5.97e24 kg; a zero
        // or negative exponent leaves the multiplier at 1.
        double expoentMultiplier = 1;
        for (int i = 0; i < rawMassExp; i++) {
            expoentMultiplier *= 10;
        }
        massKg = rawMassBase * expoentMultiplier;
    }


    @Override
    public String toString() {
        return "CometBodyDef  bodyType[" + bodyType + "]  diamPixels[" + diameterPixels + "]   massKg[" + massKg + "] ";
    }
}
