/*
 * Shows a clock icon with a right-aligned label that gives the play screen's remaining time. The
 * label has no state of its own. Each act call formats screen.timeLeft again, so the screen only
 * needs to keep that field up to date.
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.galderio.catapultbase.component.LabelContainer;
import com.galderio.catapultbase.component.ValueFormatter;

import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.screens.PlayScreen;

public  class TimeDisplay extends Group
{
    private final PlayScreen screen;
    private final TheWall game;
    private final LabelContainer label;
    private final Image img;
    private float oldwidth;

    public TimeDisplay(TheWall game,PlayScreen screen) {
        this.screen=screen;
        this.game = game;
        label=new LabelContainer("",game.scoreMenuStyle);
        img=new Image(game.tr("nb_clock"));
        addActor(img);
        label.setPosition(105f,41f);
        label.getLabel().setFontScale(0.5f);
        label.setAlignment(Align.right);
        addActor(label);


        setWidth(img.getWidth());
        oldwidth=getWidth();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Refreshing on every frame means changes to timeLeft show up without any event or
        // callback.
        label.getLabel().setText(ValueFormatter.formatTime(screen.timeLeft));
    }


}
