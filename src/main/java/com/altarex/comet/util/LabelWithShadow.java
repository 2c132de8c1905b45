/*
 * Builds a text widget from two scene2d Labels inside a WidgetGroup. The shadow label is added
 * first, so the main label, added after it, draws on top. The setters pass the same text and
 * wrapping to both labels, and they share centring and font scale from the constructor. layout
 * gives both labels the group's full size, with the shadow offset by the shadow deltas. The width
 * and height given to the constructor are reported as the preferred size.
 */
package com.altarex.comet.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;

/**
 * A label drawn over a copy of itself in the shadow colour, shifted by (shadowDx, shadowDy).
 */
public class LabelWithShadow extends WidgetGroup {

    public final Label whiteLabel;
    public final Label blackLabel;

    private final float width;
    private final float height;
    private final float shadowDx;
    private final float shadowDy;

    public LabelWithShadow(String text, Label.LabelStyle labelStyle, Color shadowColor, float width, float height,
                           float fontScale, float shadowDx, float shadowDy) {
        this.width = width;
        this.height = height;
        this.shadowDx = shadowDx;
        this.shadowDy = shadowDy;

        // Copying the style lets the shadow take its own font colour while whiteLabel keeps the
        // caller's style as given.
        final Label.LabelStyle shadowStyle = new Label.LabelStyle(labelStyle);
        shadowStyle.fontColor = shadowColor;

        blackLabel = new Label(text, shadowStyle);
        whiteLabel = new Label(text, labelStyle);
        for (Label label : new Label[]{blackLabel, whiteLabel}) {
            label.setAlignment(Align.center);
            label.setFontScale(fontScale);
            addActor(label);
        }
        setSize(width, height);
    }

    public void setText(String text) {
        whiteLabel.setText(text);
        blackLabel.setText(text);
    }

    public void setWrap(boolean wrap) {
        whiteLabel.setWrap(wrap);
        blackLabel.setWrap(wrap);
    }

    @Override
    public void layout() {
        // Both labels take the group's current size, not the preferred size, so a parent that
        // resizes the group resizes both together.
        blackLabel.setBounds(shadowDx, shadowDy, getWidth(), getHeight());
        whiteLabel.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public float getPrefWidth() { return width; }

    @Override
    public float getPrefHeight() { return height; }

}
