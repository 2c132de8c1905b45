/*
 * Describes each kind of level body: whether it is a circle, how many a level may hold, and
 * whether it can be placed during a match.
 */
package com.altarex.comet.model.type;

public enum CometBodyType {

    LAUNCH(false, 1, 1, false),
    COMET(true, 1, 1, false),
    PLANET(true, 0, 10, true),
    STAR(true, 0, 10, true),
    INTERM_GOAL(true, 2, 2, false),
    FINAL_GOAL(true, 1, 1, false);

    public final boolean isCircle;
    /**
     * minCount and maxCount bound how many of this type a scenario holds; INTERM_GOAL needs
     * exactly 2, while planets and stars allow 0 to 10.
     */
    public final int minCount;
    public final int maxCount;
    public final boolean placeableInMatch;

    CometBodyType(boolean isCircle, int minCount, int maxCount, boolean placeableInMatch) {
        this.isCircle = isCircle;
        this.minCount = minCount;
        this.maxCount = maxCount;
        this.placeableInMatch = placeableInMatch;
    }

    /**
     * Exact, case-sensitive name match; returns null for unknown or null input.
     */
    public static CometBodyType fromName(String elemName) {
        for (CometBodyType elem : values()) {
            if (elem.name().equals(elemName)) {
                return elem;
            }

        }
        return null;
    }

}
