/*
 * Draws a van that serves as the goal vehicle, built from side-specific textures, with one head
 * drawn per loaded unit, and drives it off to the right when started. start records the start x
 * and queues two moves. draw turns the wheels by the distance moved since that start. The wheel
 * and driver offsets depend on whether the side string is "us".
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.galderio.catapultbase.pojo.ISim3DObject;

import de.belrivex.thewall.TheWall;

public class Truck extends GoalVehicle implements ISim3DObject
{

    private final TextureRegion truck;
    private final TextureRegion tyre;
    private final TextureRegion shadow;
    private final TextureRegion mexi;
    private final TextureRegion driver;

    private final float tyre1x;
    private final int driverx;
    private final int drivery;
    protected float startX;

    private boolean started=false;
    /**
     * Instantiates a new vehicle.
     *
     * @param game the game
     */
    public Truck(TheWall game) {
        super(game);
        truck =game.tr(game.getSideString()+"_van");
        tyre =game.tr(game.getSideString()+"_van_wheels");
        shadow =game.tr(game.getSideString()+"_van_shadow");
        mexi=game.tr("droolian_blinking_01");
        driver=game.tr(game.getSideString()+"_driver_"+game.getCharNum());

        // The "us" side uses a fixed driver spot; any other side places the driver so its right
        // edge sits at x 472.
        if(game.getSideString().equals("us"))
        {
            tyre1x=122;
            driverx=340;
            drivery=160;
        }else
        {
            tyre1x=167;
            driverx=472-driver.getRegionWidth();
            drivery=120;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {


        super.draw(batch, parentAlpha);

        // Heads are drawn at 75% size and step 80 to the left each; for example, 3 loaded gives x
        // offsets of 240, 160 and 80.
        for(int i=0;i<loaded;i++)
        {
            batch.draw(mexi,getX()+240-(i*80),getY()+155,mexi.getRegionWidth()*0.75f,mexi.getRegionHeight()*0.75f);
        }

        // Until start is called, startX follows the current x, so the wheel angle stays 0 while
        // the van is placed.
        if(!started)startX=getX();
        // wheel rotation follows the distance driven
        float wheelAngle=-(getX()-startX);
        batch.draw(truck, 90+getX(), getY() + 65, 0, 0, truck.getRegionWidth(), truck.getRegionHeight(), 1, 1, 0);
        // The rotation is in degrees and follows the pixels moved; moving 90 to the right turns
        // both wheels 90 degrees clockwise.
        batch.draw(tyre, tyre1x+ getX(), getY() + 40, tyre.getRegionWidth() / 2, tyre.getRegionWidth() / 2, tyre.getRegionWidth(), tyre.getRegionHeight(), 1, 1, wheelAngle, false);
        batch.draw(tyre, 418+ getX(), getY() + 40, tyre.getRegionWidth() / 2, tyre.getRegionWidth() / 2, tyre.getRegionWidth(), tyre.getRegionHeight(), 1, 1, wheelAngle, false);
        batch.draw(driver, getX()+driverx, getY()+drivery, 0, 0, driver.getRegionWidth(), driver.getRegionHeight(), 1, 1, 0);


    }

    @Override
    public void drawShadow(Batch batch, float parentAlpha) {
        batch.draw(shadow, 90+getX(), getY() + 30, 0, 0, shadow.getRegionWidth(), shadow.getRegionHeight(), 1, 1, 0);
    }

    @Override
    public void start() {
         startX=getX();
        started=true;
        // The van eases in over 400 pixels in 2 seconds, then covers 1000 more pixels at constant
        // speed in 3 seconds.
        addAction(Actions.sequence(
                Actions.moveBy(400, 0, 2, Interpolation.sineIn),
                Actions.moveBy(1000, 0, 3)));
    }

    @Override
    public float getLeftX() {
        // The left edge used for hit tests is 100 in from the actor's x, inside the body drawn
        // from x + 90.
        return getX()+100;
    }

    @Override
    public float getBottomY() {
        // The bottom matches the y at which the van body is drawn, 65 above the actor's y.
        return getY() + 65;
    }
}
