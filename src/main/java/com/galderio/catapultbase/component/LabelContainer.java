/*
 * A transformable Container holding one Label. Its origin is the center of its preferred size so
 * that scaling or rotating turns around the middle, and width changes are also passed to the
 * label.
 */
package com.galderio.catapultbase.component;

import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * A {@link Container} widget holding a {@link Label}.
 */
public class LabelContainer extends Container {
	private final Label label;

	public LabelContainer(String text, Label.LabelStyle labelStyle) {
		label = new Label(text, labelStyle);
		setActor(label);
		setTransform(true);
		// The origin is computed from the preferred size at construction; later text changes don't
		// move it.
		setOrigin(getPrefWidth() / 2, getPrefHeight() / 2);
	}

	public void setWrap(boolean b) {
		label.setWrap(b);
	}

	public void setAlignment(int alignment) {
		label.setAlignment(alignment);
	}

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        label.setWidth(width);
    }

    public Label getLabel() {
		return label;
	}
}
