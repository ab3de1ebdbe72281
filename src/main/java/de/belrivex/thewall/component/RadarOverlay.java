/*
 * Draws an 800x350 radar map of the current level over a translucent black image. The draw method
 * pauses the sprite batch and uses the play screen's shape renderer to draw, at the scale 800
 * divided by the level width, the floors, the wall and player 1 as dark outlines with bright
 * shapes on top, the goal as a yellow cross, each obstacle body as a red triangle, and a dotted
 * white trajectory. The trajectory comes from a projectile equation whose speed, angle and gravity
 * are taken from the screen's current shot settings and loaded projectile each frame.
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.galderio.catapultbase.pojo.Floor;
import com.galderio.catapultbase.pojo.Obstacle;
import com.galderio.catapultbase.pojo.ProjectileEquation;

import de.belrivex.thewall.screens.PlayScreen;

public class RadarOverlay extends Group
{
    private final PlayScreen screen;
    protected ProjectileEquation equation;

    public RadarOverlay( PlayScreen screen )
    {
        this.screen = screen;

        setWidth( 800f );
        setHeight( 350f );
        // The origin is set to the centre so scaling or rotating the overlay keeps it in place.
        setOrigin( getWidth() / 2, getHeight() / 2 );

        Image img = new Image( screen.getGame().black );
        img.setWidth( getWidth() );
        img.setHeight( getHeight() );
        img.setColor(1, 1, 1, 0.8f );
        addActor( img );

        equation = new ProjectileEquation();
        equation.gravity = -9.8f;
    }

    public void draw( Batch batch, float parentAlpha )
    {
        super.draw( batch, parentAlpha );
        // The batch is ended before the shape renderer begins and started again at the end, since
        // the two cannot draw at the same time.
        batch.end();
            screen.shapeRenderer.setProjectionMatrix( getStage().getCamera().combined );
            screen.shapeRenderer.begin( ShapeRenderer.ShapeType.Filled );

            // Maps level units to overlay pixels: for a level 4000 wide, scale is 0.2, and a floor
            // centred at x 1000 with width 500 starts 150 px from the overlay's left edge.
            float scale = 800f / screen.getGame().getLevel().width;
            screen.shapeRenderer.setAutoShapeType( true );

            screen.shapeRenderer.setColor( 0, 0.8f, 0, 0.7f );

        // TODO: use a texture instead:
        for(int i=0;i<screen.getGame().getLevel().floor.size();i++)
        {
            Floor floor = screen.getGame().getLevel().floor.get( i );

            float width = (floor.width * scale)+2;
            // Trims a floor outline whose right edge would run past the overlay so the green does
            // not spill outside it.
            if(width-1+(floor.x-floor.width/2)*scale>getWidth())
            {
                width=(getWidth()+1-(floor.x-floor.width/2)*scale);
            }
            // Outline pass: each floor is drawn 1 px further left and down and 2 px larger than
            // its real size, so the brighter shapes drawn later leave a dark edge around them.
            screen.shapeRenderer.rect(getX()-1  + (floor.x - floor.width / 2) * scale, getY()-1  + floor.y * scale, width, floor.height * scale+2);

        }
        // Wall outline, 3 px larger than the wall, drawn before the brighter wall; the player's
        // outline circle has radius 10 under the brighter radius-8 circle.
        screen.shapeRenderer.rect( getX()-1 + (screen.getGame().getLevel().wall.x - screen.getGame().getLevel().wall.width / 2) * scale,
                getY()-1  + (screen.getGame().getLevel().wall.y - screen.getGame().getLevel().wall.height / 2) * scale,
                screen.getGame().getLevel().wall.width * scale+3, screen.getGame().getLevel().wall.height * scale+3);
            screen.shapeRenderer.circle( getX() + screen.getGame().getLevel().player1.x * scale, getY() + screen.getGame().getLevel().player1.y * scale, 10 );

            screen.shapeRenderer.setColor( 0.2f, 1, 0.2f, 1 );
        for(int i=0;i<screen.getGame().getLevel().floor.size();i++)
        {
            Floor floor = screen.getGame().getLevel().floor.get( i );

            // Marks only the top edge of each floor with a bright line at floor.y plus its height.
            screen.shapeRenderer.line( getX() + (floor.x - floor.width / 2) * scale, getY() + (floor.y + floor.height) * scale, getX() + (floor.x + floor.width / 2) * scale, getY() + (floor.y + floor.height) * scale );
        }
            screen.shapeRenderer.rect( getX() + (screen.getGame().getLevel().wall.x - screen.getGame().getLevel().wall.width / 2) * scale,
                getY() + (screen.getGame().getLevel().wall.y - screen.getGame().getLevel().wall.height / 2) * scale,
                screen.getGame().getLevel().wall.width*scale, screen.getGame().getLevel().wall.height*scale);
            screen.shapeRenderer.circle( getX() + screen.getGame().getLevel().player1.x * scale, getY() + screen.getGame().getLevel().player1.y * scale, 8 );

            screen.shapeRenderer.setColor( 1, 1, 0.7f, 1 );
            // The two thick lines form an X 100 level units across, centred on the goal's hint x
            // and its y.
            screen.shapeRenderer.rectLine( getX() + (screen.getGame().getLevel().goal.hintX - 50) * scale, getY() + (screen.getGame().getLevel().goal.y - 50) * scale, getX() + (screen.getGame().getLevel().goal.hintX + 50) * scale, getY() + (screen.getGame().getLevel().goal.y + 50) * scale, 8 );
            screen.shapeRenderer.rectLine( getX() + (screen.getGame().getLevel().goal.hintX - 50) * scale, getY() + (screen.getGame().getLevel().goal.y + 50) * scale, getX() + (screen.getGame().getLevel().goal.hintX + 50) * scale, getY() + (screen.getGame().getLevel().goal.y - 50) * scale, 8 );

            screen.shapeRenderer.setColor( 1, 0.2f, 0.2f, 1 );


            for(int i = 0; i< screen.bodies.size; i++)
            {
                Body b = screen.bodies.get( i );
                // Only bodies whose user data is an Obstacle are drawn, as a triangle with its
                // base on the obstacle's bottom edge and its tip at the top centre.
                if(b.getUserData()!=null && (b.getUserData() instanceof Obstacle))
                {
                    Obstacle o =(Obstacle) b.getUserData();
                    screen.shapeRenderer.triangle( getX()-1  + (o.x - o.width / 2) * scale, getY() + (o.y - o.height / 2) * scale,
                            getX()  + o.x * scale, getY() + (o.y + o.height / 2) * scale,
                            getX()+1  + (o.x + o.width / 2) * scale, getY() + (o.y - o.height / 2) * scale
                            );
                }
            }

            screen.shapeRenderer.setColor( 1, 1, 1, 1 );
            // Level units are divided by 50 for the equation, and its results are multiplied by 50
            // later; the throw starts 150 units above player 1.
            equation.startPoint.set( screen.getGame().getLevel().player1.x /50f, ( screen.getGame().getLevel().player1.y + 150) /50f );

        // The vector is set to (1, 0) first so that setLength has a direction to scale; a zero
        // vector would keep length zero.
        equation.startVelocity.x = 1;
        equation.startVelocity.y = 0;
        equation.startVelocity.setLength( screen.aiCircle.radius * screen.weapon1.force* 8 / 360 / 1.5f );
        equation.startVelocity.setAngle( screen.shootAngle );

        // The loaded projectile's weight is width times height in equation units times density, or
        // pi times the radius squared times density for a circle; a 50 by 50 box of density 1
        // weighs 1, giving gravity -9.8.
        float weight = screen.loaded.projectile.width / 50f * (screen.loaded.projectile.height / 50f) * screen.loaded.projectile.density;
        if( "circle".equals( screen.loaded.projectile.shape ))
        {
            float area = screen.loaded.projectile.width / 2f / 50f * 3.14f * ( screen.loaded.projectile.width / 2f / 50f );
            weight = area * screen.loaded.projectile.density;
        }
        // Replaces the constructor's gravity each frame, so heavier projectiles curve down faster
        // on the radar.
        equation.gravity = weight * -9.8f;

        float t = 0;
        float px = 0, py = 10;
        // Samples the flight every 0.1 seconds for at most 20 seconds, stopping once the path
        // leaves the overlay to the right or drops below 10 px; dots are drawn only between 10 px
        // and the overlay's height.
        while( px < 800 && py >= 10 && t < 20 )
        {
            px = equation.getX( t ) * 50 * scale;
            py = equation.getY( t ) * 50 * scale;
            if( py < getHeight() && py > 10 && px < 800 )
                screen.shapeRenderer.circle( getX() + px, getY() + py, 4 );
            t += 0.1f;
        }

        screen.shapeRenderer.end();
        batch.begin();

    }
}
