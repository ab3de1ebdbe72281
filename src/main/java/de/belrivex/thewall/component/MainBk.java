/*
 * Builds and animates the home-menu backdrop as a 1920x1080 scene2d group, reached through
 * getInstance, which keeps one shared instance per game. The order in which children are added
 * fixes the draw order: sky, mist, static clouds, the drifting cloud layer, a layer behind the
 * wall, the wall, the lizard, a layer in front of the wall and the cactus, with the dark filter
 * laid over all of them while darkened. Each act step may throw a random projectile along a spline
 * behind the wall, pins the lizard to the wall's top and refills the cloud layer to six clouds.
 * Other screens fill the two wall layers and call clearGroups, moveUp, moveDown, darken and
 * lighten to change the scene.
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.galderio.catapultbase.component.AnimatedImage;
import com.galderio.catapultbase.component.MoveAlongAction;
import com.galderio.catapultbase.pojo.PhysicProjectile;

import de.belrivex.thewall.TheWall;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class MainBk extends Group
{
    /**
     * Shared instance handed out by getInstance; it is rebuilt when a different game object asks
     * for it.
     */
    protected static MainBk instance;
    protected   TheWall              game;
    protected   Image                wall;
    protected   Image                background;
    protected   Image                cactus;
    protected   AnimatedImage        lizard;
    /**
     * Seconds left until the next projectile is thrown; it starts at 0, so the first act call
     * throws at once.
     */
    private     float                lastThrown;
    protected   Image                floor;
    /**
     * Layer drawn between the clouds and the wall; thrown projectiles land here, and clearGroups
     * empties it together with beforeWall.
     */
    protected   Group                behindWall = new Group();
    protected   Group                beforeWall = new Group();
    protected   Group                cloudLayer = new Group();
    protected   List<Image>          cloudList  = new LinkedList<Image>();
    protected   Random               random     = new Random();
    private final Image clouds;
    protected   Image                dark;

    private MainBk( TheWall game )
    {
        this.game = game;

        wall = new Image( game.tr( "wall" ) );
        background = new Image( game.tr( "sky_home" ) );

        // image items
        cactus = new Image( game.tr( "sand_cactus" ) );
        cactus.setTouchable(Touchable.disabled );
        lizard = new AnimatedImage( game.lizwalk );
        floor = new Image( game.tr( "mist-01" ) );

        clouds = new Image( game.tr( "Cloud_home" ) );
        dark = new Image( game.tr( "dark-filter" ) );

        (lizard).clearActions();
        createLizard();

        addActor(background);
        addActor(floor);
        addActor(clouds );
        addActor(cloudLayer);
        addActor(behindWall);
        addActor( wall);
        addActor(lizard);
        addActor(beforeWall);
        addActor(cactus);


        setSize(1920, 1080 );
        behindWall.setSize(1920, 1080 );
        cloudLayer.setSize( 1920, 1080 );
        beforeWall.setSize(1920, 1080 );


        // Six clouds are scattered across x -100 to 1900 so the sky starts full instead of waiting
        // for clouds to drift in from the right.
        for(int i=0;i<6;i++)
            addCloud(true );

        game.addMenuTheme(this);
    }

    /**
     * Schedules one lizard run in a random direction: wait 3 to 7 seconds, cross 2400 px in 2 to 4
     * seconds, then call itself again, so the lizard keeps walking for as long as the actor is
     * acted on.
     */
    private void createLizard()
    {
        if(MathUtils.randomBoolean() )
        {
            // The sign of the width sets which way the image faces; making it positive here and
            // negative at the other branch mirrors the lizard to match its direction.
            if(lizard.getWidth()<0)lizard.setWidth(-lizard.getWidth() );

            lizard.addAction(Actions.sequence(
                    Actions.delay( MathUtils.random( 4f )+3 ),
                    Actions.moveBy( -2400f, 0, MathUtils.random( 2f )+2 ),
                    Actions.run( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            createLizard();
                        }
                    } )
            ) );

            // Starts just past the right edge at x 2000 and ends at -400 after moving 2400 px
            // left; the y of 900 only holds until act sets y from the wall.
            lizard.setPosition(2000, 900 );
        }
        else
        {
            if(lizard.getWidth()>0)lizard.setWidth(-lizard.getWidth() );
            lizard.addAction(Actions.sequence(
                    Actions.delay( MathUtils.random( 4f )+3 ),
                    Actions.moveBy( 2400f, 0, MathUtils.random( 2f )+2 ),
                Actions.run( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        createLizard();
                    }
                } )
            ) );

            // Starts at x -300, off the left edge, and ends at 2100 after moving 2400 px right.
            lizard.setPosition(-300, 900 );
        }
    }

    /**
     * Returns the shared backdrop, building a new one on the first call or when the stored
     * instance belongs to another game.
     */
    public static MainBk getInstance( TheWall game)
    {
        if( instance == null || instance.game != game )
            instance = new MainBk( game );
        return instance;
    }

    /**
     * Besides running child actions, it keeps the lizard on the wall's top edge, 70 px below it,
     * and adds off-screen clouds until the cloud layer holds six again.
     */
    public void act( float delta )
    {
        super.act( delta );

        lastThrown -=delta;

        if(lastThrown<=0)
        {
            // nextInt throws when its bound is 0, so the projectile list must not be empty;
            // getStage must also be set, since the spline points use the stage size.
            int pr = random.nextInt(game.database.projectiles.size() );
            PhysicProjectile p = game.database.projectiles.get(pr );
            final Image img = new Image( game.tr(p.tex));
            img.setOrigin( img.getWidth() / 2, img.getHeight() / 2 );
            CatmullRomSpline<Vector2> spline;
            if(random.nextBoolean() )
            {
               // With continuous set to false, the first and last points only shape the curve, so
               // the flight runs from the second point (x -100 to 100, y 100) over an apex at
               // mid-width, 80 to 105 percent of stage height (864 to 1134 for a 1080 high stage),
               // to the fourth point near the right edge.
               Vector2[] ps =  new Vector2[]{new Vector2( 0, 0 ),
                        new Vector2( random.nextFloat()*200-100, 100 ),
                        new Vector2(getStage().getWidth() *0.5f, getStage().getHeight() *( random.nextFloat() / 4+0.8f) ),
                        new Vector2(getStage().getWidth() - random.nextFloat() * 200+100, 100 ),
                        new Vector2(getStage().getWidth(), 0 ), };
                spline = new CatmullRomSpline<Vector2>(ps,false );
            }
            else
            {
                // Mirror image of the other branch: the same arc flown from right to left.
                Vector2[] ps =  new Vector2[]{
                        new Vector2( getStage().getWidth(), 0 ),
                        new Vector2(getStage().getWidth() - random.nextFloat() * 200 + 100, 100 ),
                        new Vector2(getStage().getWidth() * 0.5f, getStage().getHeight() * (random.nextFloat() / 4 + 0.8f) ),
                        new Vector2( random.nextFloat()*200-100, 100 ),
                        new Vector2( 0, 0 ), };
                spline = new CatmullRomSpline<Vector2>(ps,false );

            }

            // For 2 seconds the image follows the spline while spinning by up to 480 degrees
            // either way, then it removes itself from its layer.
            img.addAction( Actions.sequence(Actions.parallel( MoveAlongAction.obtain( spline, 2 ), Actions.rotateBy( (random.nextFloat()*2-1) * 480, 2 )),
                    Actions.run( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            remove(img);
                        }
                    } )
            ) );
            MainBk.getInstance(game).addBehindWall( img);
            // The next throw comes 0.4 to 1.7 seconds later.
            lastThrown = random.nextFloat()*1.3f+0.4f;
        }

        (lizard).setY(wall.getY()+wall.getHeight()-70 );

        // check for new Clouds
        while(cloudLayer.getChildren().size<6) addCloud(false );
    }

    /**
     * Resets the scene for a new use: the wall rises, both wall layers are emptied and the dark
     * filter fades out.
     */
    public void clearGroups()
    {
        moveUp();

        // Removing child 0 shrinks the list each time, so the loop ends once the layer is empty.
        while( behindWall.hasChildren() )
            behindWall.getChildren().get(0).remove();
        while( beforeWall.hasChildren() )
            beforeWall.getChildren().get(0).remove();

        lighten();
    }

    public void addBehindWall( Actor actor )
    {
        behindWall.addActor( actor );
    }

    public void addBeforeWall( Actor actor )
    {
        beforeWall.addActor( actor );
    }

    /**
     * Adds one cloud that drifts left; with rand it starts anywhere from x -100 to 1900, otherwise
     * off-screen right at x 1920 to 2880, and in both cases at y 700 to 1000.
     */
    protected void addCloud( boolean rand )
    {
        float x = MathUtils.random( 960 ) + 1920;
        if( rand ) x = MathUtils.random( 2000 )-100;
        float y = MathUtils.random( 300 ) + 700;
        // MathUtils.random(1) returns 0 or 1, so one of two cloud textures is chosen.
        int i = MathUtils.random( 1 ) + 1;
        final Image im = new Image( game.tr( "Cloud_0" + i ) );
        im.setPosition( x, y );
        // Moving to x minus its own width takes the cloud fully off the left edge in 10 to 20
        // seconds; it then removes itself, and act's refill replaces it.
        im.addAction( Actions.sequence(
                Actions.moveTo( -im.getWidth(), y, MathUtils.random( 10f ) + 10f ),
                Actions.run( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        im.remove();
                    }
                } )
        ) );
        cloudLayer.addActor( im );
    }

    /**
     * Slides the wall to y 20 and the cactus to y 0 over half a second with sine easing.
     */
    public void moveUp()
    {

        (wall).addAction( Actions.moveTo(0, 20f, 0.5f, Interpolation.sine ) );
        (cactus).addAction( Actions.moveTo(0, 0, 0.5f, Interpolation.sine ) );
    }

    /**
     * Sinks the wall and the cactus to the same y, a quarter of the group height minus the wall
     * height; at 1080 high the wall's top ends at y 270.
     */
    public void moveDown()
    {
        (wall).addAction( Actions.moveTo(0, (getHeight() / 4 - wall.getHeight()), 0.5f, Interpolation.sine ) );
        (cactus).addAction( Actions.moveTo(0, (getHeight() / 4 - wall.getHeight()), 0.5f, Interpolation.sine ) );
    }

    public Image getWall()
    {
        return wall;
    }

    /**
     * Fades the dark filter in from alpha 0 over half a second; adding it again makes it the last
     * child, so it draws over everything else.
     */
    public void darken()
    {
        dark.clearActions();
        dark.setColor(dark.getColor().r, dark.getColor().g, dark.getColor().b, 0f );
        dark.addAction(Actions.sequence(Actions.fadeIn(0.5f)));
        addActor(dark);

    }

    /**
     * Clearing actions first stops a running fade-in; the filter then fades out over half a second
     * and takes itself off the group.
     */
    public void lighten()
        {
        dark.clearActions();
        dark.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                dark.remove();
            }
        })));

    }

    /**
     * Called by the end action of each thrown projectile to take its image off whichever layer
     * holds it.
     */
    public void remove( Image image )
    {
        image.remove();
    }
}
