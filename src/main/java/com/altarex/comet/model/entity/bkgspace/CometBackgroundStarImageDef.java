/*
 * Pairs a background star type with the atlas region drawn for it; stars read the region's size
 * and draw it directly when the type is not animated.
 */
package com.altarex.comet.model.entity.bkgspace;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.Random;

public class CometBackgroundStarImageDef {

    public static final Random rand = new Random(System.currentTimeMillis());
    public final CometBackgroundStarImageType imageType;
    public final TextureAtlas.AtlasRegion atlasRegion;

    public CometBackgroundStarImageDef(CometBackgroundStarImageType imageType, TextureAtlas.AtlasRegion atlasRegion) {
        this.imageType = imageType;
        this.atlasRegion = atlasRegion;
    }

}
