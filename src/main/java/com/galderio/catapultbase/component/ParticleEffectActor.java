/*
 * Shows a pooled libGDX particle effect as a scene2d actor, with one pool per effect name shared
 * by all instances. The first actor for a name takes the template from the game's asset manager
 * and builds the pool (the explosion template is scaled up). Later actors take their effects from
 * that pool. Each act step follows an attached projectile, moves and updates the effect, and
 * removes the actor once the effect completes, which returns the effect to its pool.
 */
package com.galderio.catapultbase.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.galderio.catapultbase.MainGame;
import com.galderio.catapultbase.pojo.Projectile;

import java.util.HashMap;
import java.util.Map;

public class ParticleEffectActor extends Actor {

    /**
     * Static and keyed by effect name, so each template is loaded and its pool built once; the
     * pool starts with room for 10 and keeps at most 50 free effects.
     */
    private final static Map<String, ParticleEffectPool> ParticlePools = new HashMap<>();

    private final ParticleEffectPool.PooledEffect effect;

    protected Projectile attached;

    protected boolean finished = false;

    protected ParticleEffectActor(MainGame game) {
        // Subclasses built this way have no effect; act and allowCompletion check for that.
        effect = null;

    }

    public ParticleEffectActor(MainGame game, String name) {

        if (!ParticlePools.containsKey(name)) {
            ParticleEffect template = game.getManager().get("data/" + name + ".party", ParticleEffect.class);

            //set a few custom options for certain types.
            if (name.equals("explosion")) {
                template.scaleEffect(2F);
            }


            ParticlePools.put(name, new ParticleEffectPool(template, 10, 50));

        }

        effect = ParticlePools.get(name).obtain();
        // Pooled effects may have run before, so they and their emitters are reset before use.
        effect.reset();

        for (ParticleEmitter emitter : effect.getEmitters()) {
            emitter.reset();
            emitter.getAngle();
        }

        setName(name);
    }

    public void attachTo(Projectile projectile) {
        attached = projectile;
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        for (ParticleEmitter emitter : effect.getEmitters()) {
            emitter.getTint().setColors(new float[]{r, g, b});
        }
    }

    @Override
    public void setColor(Color color) {
        for (ParticleEmitter emitter : effect.getEmitters()) {
            emitter.getTint().setColors(new float[]{color.r, color.g, color.b});
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        effect.draw(batch);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (attached != null) {
            // Follows the projectile every frame. Once it is removed, the emitters are allowed to
            // finish, and the actor lives until its last particles die.
            this.setPosition(attached.x, attached.y);

            if (attached.isRemoved) {
                attached = null;
                allowCompletion();
            }
        }

        if (effect != null) {
            effect.setPosition(getX(), getY());
            effect.update(delta);
            if (effect.isComplete()) {
                // remove frees the effect back to the pool, so the effect must not be used after
                // this.
                remove();
            }
        }

    }

    public void start() {
        effect.start();
    }

    public void allowCompletion() {
        if (effect != null) {
            effect.allowCompletion();
        }
    }

    @Override
    public boolean remove() {
        if (effect != null) {
            effect.free();
        }

        finished = true;

        return super.remove();
    }

    public boolean isFinished() {
        return finished;
    }

    public ParticleEffectPool.PooledEffect getEffect() {
        return effect;
    }
}
