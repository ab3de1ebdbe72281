/*
 * A transform-enabled container that shows one right-aligned, half-scale score label on a
 * nine-patch background, with its origin centred for scale effects.
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

import de.belrivex.thewall.TheWall;

public class NBContainer extends Container
{
    private final Label label;

    public NBContainer(TheWall game, NinePatchDrawable background, String text )
    {
        label = new Label(text, game.scoreMenuStyle );
        label.setFontScale(.5f);
        label.setWidth( 200f );
        label.setAlignment(Align.right );
        setBackground(background);
        setActor( label );
        setTransform(true);
        // bounce effect:
        setOrigin( getPrefWidth() / 2, getPrefHeight() / 2 );
    }

    public void setWrap(boolean wrap ) {
        label.setWrap(wrap);
    }

    public void setAlignment( int align )
    {
        label.setAlignment( align );
    }

    /**
     * Keeps the label as wide as the container so wrapping and alignment use the full width; the
     * origin keeps the value set in the constructor.
     */
    public void setWidth(float val) {
        super.setWidth(val);
        label.setWidth( val );
    };

    public Label getLabel()
    {
        return label;
    }

};
