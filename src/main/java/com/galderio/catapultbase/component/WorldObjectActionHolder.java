/*
 * An Actor that mirrors a WorldBody's position and rotation, so actions run on it move the body:
 * the constructor copies the body's x, y and rotation into the actor, and the overrides write each
 * change back.
 */
package com.galderio.catapultbase.component;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.galderio.catapultbase.pojo.WorldBody;

public class WorldObjectActionHolder extends Actor {

    private final WorldBody worldObject;

    public WorldObjectActionHolder(WorldBody worldObject) {
        this.worldObject = worldObject;
        this.setX(this.worldObject.x);
        this.setY(this.worldObject.y);
        this.setRotation(this.worldObject.rotation);
    }

    @Override
    public void setRotation(float angle) {
        super.setRotation(angle);
        this.worldObject.rotation=angle;
    }

    @Override
    public void rotateBy(float amountInDegrees) {
        super.rotateBy(amountInDegrees);
        // The body gets the actor's resulting absolute angle, not the amount added; moveBy
        // likewise copies back the final x and y.
        this.worldObject.rotation=getRotation();
    }

    @Override
    public void setPosition(float x, float y) {
        // Only setPosition, moveBy, setRotation and rotateBy are overridden; setX and setY change
        // the actor alone.
        super.setPosition(x, y);
        this.worldObject.x=x;
        this.worldObject.y=y;
    }

    @Override
    public void moveBy(float x, float y) {
        super.moveBy(x, y);
        this.worldObject.x=getX();
        this.worldObject.y=getY();
    }

}
