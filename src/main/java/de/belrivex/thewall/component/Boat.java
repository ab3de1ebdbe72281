/*
 * A goal vehicle drawn as a boat that loops a stopped animation until start() is called, then
 * sails right with a looping sailing animation. draw() lets the parent draw first, then draws one
 * small figure for each loaded unit, then the boat frame on top. act() advances the one timer that
 * both animations read. Until the boat starts, startX follows the current x on every frame;
 * start() fixes it and queues the movement.
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import de.belrivex.thewall.TheWall;

public class Boat extends GoalVehicle {

    protected float startX;
    private boolean started = false;

    float aniTimer = 0;
    private final Animation<TextureRegion> stoppedAnim;
    private final Animation<TextureRegion> sailingAnim;
    private final TextureRegion droolianBlink;

    public Boat(TheWall game) {
        super(game);

        stoppedAnim = new Animation<>(.1f, game.tr("boat_stoped_01"), game.tr("boat_stoped_02"), game.tr("boat_stoped_03"));
        stoppedAnim.setPlayMode(Animation.PlayMode.LOOP);
        sailingAnim = new Animation<>(.1f, game.tr("boat_sailing_01"), game.tr("boat_sailing_02"), game.tr("boat_sailing_03"));
        sailingAnim.setPlayMode(Animation.PlayMode.LOOP);

        droolianBlink = game.tr("droolian_blinking_01");
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        for(int i = 0; i < loaded; i++) {
            // Each loaded figure sits 70 px further left, starting 170 px right of the boat, so
            // three figures land at +170, +100 and +30; each is drawn at 0.75 of its region size
            // (0.25 plus 0.5).
            batch.draw(droolianBlink, getX()+170-i*70, getY()+150, droolianBlink.getRegionWidth()*.25f+droolianBlink.getRegionWidth()*0.5f, droolianBlink.getRegionHeight()*.25f+droolianBlink.getRegionHeight()*0.5f);
        }

        if(!started)
            startX = getX();

        if(!started) {
            // Frames are drawn at half their region size, 60 px above the boat's y.
            batch.draw(stoppedAnim.getKeyFrame(aniTimer), getX(), getY()+60, 0, 0,
                    stoppedAnim.getKeyFrame(aniTimer).getRegionWidth()/2, stoppedAnim.getKeyFrame(aniTimer).getRegionHeight()/2, 1, 1, 0);
        } else {
            batch.draw(sailingAnim.getKeyFrame(aniTimer), getX(), getY()+60, 0, 0,
                    sailingAnim.getKeyFrame(aniTimer).getRegionWidth()/2, sailingAnim.getKeyFrame(aniTimer).getRegionHeight()/2, 1, 1, 0);
        }
    }

    @Override
    public float getLeftX() {
        return getX();
    }

    @Override
    public float getBottomY() {
        return getY()+55;
    }

    @Override
    public void start() {
        startX = getX();
        started = true;

        // Eases 400 px over 2 s, then moves 1000 px more over 3 s at constant speed, for 1400 px
        // in 5 s in total.
        addAction(Actions.sequence(Actions.moveBy(400, 0, 2, Interpolation.sineIn), Actions.moveBy(1000, 0, 3)));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        aniTimer+=delta;
    }
}
