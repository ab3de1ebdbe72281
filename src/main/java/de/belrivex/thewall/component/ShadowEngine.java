/*
 * Builds flat ground shadows for projectiles and for obstacles that use shadows, reading the
 * bodies' user data, and draws them. calculateShadows rebuilds the shadow list on each call. It
 * first takes the highest floor top, at least 25, as the shadow line. Each body is then shifted
 * sideways by the sun angle times its height, and its shadow width is scaled by that height.
 * drawFloor draws the list with each shadow's alpha. Named shadow textures are fetched once and
 * cached until reset.
 */
package de.belrivex.thewall.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import com.galderio.catapultbase.pojo.Catapult;
import com.galderio.catapultbase.pojo.Cloud;
import com.galderio.catapultbase.pojo.Floor;
import com.galderio.catapultbase.pojo.Obstacle;
import com.galderio.catapultbase.pojo.Projectile;
import com.galderio.catapultbase.pojo.Shadow;
import com.galderio.catapultbase.pojo.WorldBody;

import de.belrivex.thewall.TheWall;

import java.util.HashMap;
import java.util.Map;

public class ShadowEngine
{
    /**
     * Holds 1 - sunAngle / 90, so a sun at 90 degrees gives 0 (no sideways shift) and a sun at 0
     * gives 1.
     */
    protected float shadowAngle = 0.25f;
    protected Array<Shadow> shadows = new Array<Shadow>();
    protected Array<Shadow> airShadows = new Array<Shadow>();

    /**
     * Holds texture regions by texture name so getTex asks the game for each name only once.
     */
    protected Map<String,TextureRegion> cache=new HashMap<String,TextureRegion>();

    private final TheWall game;
    private final float screenHeight;
    public TextureRegion floorShadow;


    public ShadowEngine(TheWall game, float screenHeight){
        this.game = game;
        this.screenHeight=screenHeight;
        floorShadow=game.tr("shadow");
    }

    public void reset()
    {
        // Only the texture cache is cleared; the shadow lists are rebuilt by the next
        // calculateShadows.
        cache.clear();
    }
    public float getShadowAngle() {
        // Converts back to degrees as (1 - shadowAngle) * 90. For example, shadowAngle 0.5 gives
        // 45.
        return  (2- (shadowAngle + 1))*90f;
    }

    public  void setShadowAngle(float sunAngle) {
        // For example, a sunAngle of 45 gives 0.5 and a sunAngle of 60 gives about 0.333.
        this.shadowAngle = (1-(sunAngle/90));
    }

    public  void calculateShadows(Array<Body> bodies)
    {
        shadows.clear();
        airShadows.clear();
        Array<Vector2> arpos=new Array<Vector2>();
        // The shadow line starts at 25 and is raised to the top of the highest floor.
        float shadowLineY=25f;
        for(int i=0;i<bodies.size;i++)
        {


            // Bodies without user data are skipped; any non-null user data must be a WorldBody for
            // the cast to work.
            if(bodies.get(i).getUserData()!=null)
            {
                WorldBody wb=(WorldBody) bodies.get(i).getUserData();
                if(wb instanceof Floor)
                {
                    // A floor's top is y + height; for example, a floor at y 0 with height 80
                    // lifts the line to 80.
                    if (wb.y+((Floor) wb).height>shadowLineY)shadowLineY=wb.y+((Floor) wb).height;
                    arpos.add(new Vector2(wb.x,wb.y));
                }
            }
        }


        // Second pass, because shadowLineY must be final across all floors before any shadow is placed.
        for(int i=0;i<bodies.size;i++)
        {
            if(bodies.get(i).getUserData()!=null)
            {

                WorldBody wb=(WorldBody) bodies.get(i).getUserData();

                if(wb instanceof Projectile)
                {
                    Projectile p=(Projectile)wb;

                    float shadowX;
                    float shadowWidth;
                    float factor;

                    if("circle".equals(p.projectile.shape))
                    {
                        // The sideways shift is the angle times the height of the circle's bottom,
                        // wb.y minus half the width. For example, x 500, y 200, width 40 and angle
                        // 0.5 give 500 - 0.5 * 180 = 410.
                        shadowX = wb.x - this.shadowAngle * (wb.y-p.projectile.width/2f);
                        // Grows with height up to the screen height, then is scaled by 1 +
                        // |shadowAngle|. For example, a bottom of 180, screenHeight 720 and angle 0.5 give
                        // 0.25 * 1.5 = 0.375, so the width is 15.
                        factor=Math.min(1,(wb.y-p.projectile.width/2f)/screenHeight)*(Math.abs(this.shadowAngle)+1);
                        shadowWidth = p.projectile.width * factor;
                    }else {
                        // A non-circle is treated as a width-by-height rectangle and rotated about
                        // its corner (0, 0) to get its axis-aligned extent.
                        float[] verts = new float[]{
                                0, 0,
                                0, p.projectile.height,
                                p.projectile.width, p.projectile.height,
                                p.projectile.width, 0};

                        Polygon pp = new Polygon(verts);
                        pp.rotate(wb.rotation);
                        shadowWidth = p.projectile.width;
                        float height = p.projectile.height;
                        // These start values are always passed, because the corner (0, 0) is the
                        // rotation origin and stays at 0.
                        float minX = shadowWidth;
                        float maxX = 0;
                        float minY = height;
                        float maxY = 0;

                        // bounding box of the rotated shape
                        float[] ve=pp.getTransformedVertices();
                        for (int m = 0; m < 4; m++) {
                            if (ve[m * 2] < minX) minX = ve[m * 2];
                            if (ve[m * 2] > maxX) maxX = ve[m * 2];
                            if (ve[m * 2 + 1] < minY) minY = ve[m * 2 + 1];
                            if (ve[m * 2 + 1] > maxY) maxY = ve[m * 2 + 1];

                        }
                        // Half the rotated height stands in for the radius; for example, a
                        // 40-by-20 box turned by 90 degrees spans 20 across and 40 up.
                        shadowX = wb.x - this.shadowAngle * (wb.y-(maxY-minY)/2f);
                        factor=Math.min(1,(wb.y-(maxY-minY)/2f)/screenHeight)*(Math.abs(this.shadowAngle)+1);
                        shadowWidth=(maxX - minX) * factor;
                    }



                    Shadow shadow = new Shadow();
                    shadow.x=shadowX - shadowWidth / 2;
                    shadow.width=shadowWidth;
                    shadow.height=20;
                    // The 20-high shadow is centred vertically on the shadow line, whatever the
                    // body's own height.
                    shadow.y=shadowLineY-shadow.height/2f;
                    // The alpha is 1 / factor + 0.25, clamped to between 0 and 1. A factor of 2
                    // (full height, angle 1) gives 0.75. Small factors clamp to 1, and a body at
                    // height 0 gives 1 / 0, which is infinity and also clamps to 1.
                    shadow.alpha=MathUtils.clamp(1/factor+0.25f,0,1);
                    if(shadow.alpha>0.1f)shadows.add(shadow);

                } else if(wb instanceof Obstacle)
                {
                    // Obstacles cast a shadow only when useShadow is set, and use the same
                    // rotated-extent math as rectangular projectiles.
                    if(wb.useShadow)
                    {
                        float[] verts = new float[]{
                                0, 0,
                                0, ((Obstacle) wb).height,
                                ((Obstacle) wb).width, ((Obstacle) wb).height,
                                ((Obstacle) wb).width, 0};

                        Polygon pp = new Polygon(verts);
                        pp.rotate(wb.rotation);
                        float shadowWidth = ((Obstacle) wb).width;
                        float height = ((Obstacle) wb).height;
                        float minX = shadowWidth;
                        float maxX = 0;
                        float minY = height;
                        float maxY = 0;
                        float[] ve=pp.getTransformedVertices();
                        for (int m = 0; m < 4; m++) {
                            if (ve[m * 2] < minX) minX = ve[m * 2];
                            if (ve[m * 2] > maxX) maxX = ve[m * 2];
                            if (ve[m * 2 + 1] < minY) minY = ve[m * 2 + 1];
                            if (ve[m * 2 + 1] > maxY) maxY = ve[m * 2 + 1];

                        }
                        float shadowX = wb.x - this.shadowAngle * (wb.y-(maxY-minY)/2f);
                        float factor=Math.min(1,(wb.y-(maxY-minY)/2f)/screenHeight)*(Math.abs(this.shadowAngle)+1);
                         shadowWidth=(maxX - minX) * factor;
                        Shadow shadow = new Shadow();
                        shadow.x=shadowX - shadowWidth / 2;
                        shadow.width=shadowWidth;
                        shadow.height=20;
                        shadow.y=shadowLineY-shadow.height/2f;
                        shadow.alpha=MathUtils.clamp(1/factor+0.25f,0,1);
                        if(shadow.alpha>0.1f)shadows.add(shadow);

                        // The texture is set after the shadow is added, which still works because
                        // the list holds this same object; a null texture makes drawFloor use the
                        // default floor shadow.
                        shadow.tex=((Obstacle) wb).shadowTex;
                    }



                }else if(wb instanceof Catapult)
                {

                }else if(wb instanceof Cloud)
                {

                }

            }



        }

    }

    public void drawFloor(Batch batch, float parentAlpha)
    {
        for(int i=0;i<shadows.size;i++)
        {
            Shadow shadow = shadows.get(i);
            // Each shadow's alpha is applied through the batch colour, and the colour is reset to
            // opaque white afterwards so that later draws are not faded.
            batch.setColor(1,1,1, shadow.alpha);
            if( shadow.tex==null)batch.draw(floorShadow, shadow.x, shadow.y, shadow.width, shadow.height);
            else  batch.draw(getTex(shadow.tex), shadow.x, shadow.y, shadow.width, shadow.height);
        }
        batch.setColor(1,1,1,1f);
    }

    private TextureRegion getTex(String tex)
    {
        // Fills the cache on first use of each texture name through game.tr.
        if(cache.containsKey(tex))return cache.get(tex);
        TextureRegion t=game.tr(tex);
        cache.put(tex,t);
        return t;
    }

    public void drawAired(Batch batch, float parentAlpha)
    {
        for(int i=0;i<airShadows.size;i++)
        {
            Shadow shadow = shadows.get(i);
            if( shadow.tex==null)batch.draw(floorShadow, shadow.x, shadow.y, shadow.width, shadow.height);
            else  batch.draw(getTex(shadow.tex), shadow.x, shadow.y, shadow.width, shadow.height);
        }
    }
}
