/*
 * Shows a star icon with a right-aligned number that holds a running score. The label text is the
 * only place the score is stored. addScore parses that text, adds to it, writes it back, then
 * pulses the group's scale and plays the star sound. The label starts empty, so reset must write
 * "0" before the first addScore can parse it.
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.galderio.catapultbase.component.LabelContainer;

import de.belrivex.thewall.TheWall;

public  class ScoreDisplay extends Group
{
    private final TheWall game;
    private final LabelContainer label;
    private final Image img;
    private float oldwidth;

    public ScoreDisplay(TheWall game) {
        this.game = game;
        label=new LabelContainer("",game.scoreMenuStyle);
        img=new Image(game.tr("nb_star"));
        addActor(img);
        label.setPosition(100f,41f);
        label.getLabel().setFontScale(0.5f);
        label.setAlignment(Align.right);
        addActor(label);


        setWidth(img.getWidth());
        setHeight(img.getHeight());
        oldwidth=getWidth();
        // The origin is the centre, so the scale pulse grows around the middle instead of the
        // bottom-left corner.
        setOrigin(getWidth()/2f,getHeight()/2f);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    public void addScore(int score)
    {
        // For example, a label of "40" and a score of 10 give "50".
        score+=Integer.parseInt(label.getLabel().getText().toString());
        label.getLabel().setText(Integer.toString(score));


        // Clearing the actions drops a pulse that is still running, so quick scores restart the
        // pulse from the current scale.
        clearActions();
        addAction(Actions.sequence(
                Actions.scaleTo(1.5f,1.5f,0.25f, Interpolation.sineOut),
                Actions.scaleTo(1f,1f,0.25f,Interpolation.sineIn)
        ));
        game.playStars();
    }



    public void reset(){
        label.getLabel().setText("0");
    }

}
