/*
 * Rage buff with no time limit of its own. step attaches a "buff_ox" sprite, heals by the current
 * HP through healWithEffect, tints the model red and plays one of two sounds. check adds four
 * bonuses to the actor's ActorState on every call and never reports completion. enter removes the
 * sprite and sets the tint back to white.
 */
package game.effect;

import app.battle.GameUtils;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.SoundManager;
import app.slot.ActorState;
import app.slot.ActorView;
import app.task.ActionNode;
import app.task.IdGenerator;
import com.badlogic.gdx.graphics.Color;
import app.core.ServiceLocator;
import ecs.Entity;
import ecs.World;
import app.geom.Health;
import app.core.Components;

public class OxBuff extends ActionNode {

    public static final int TYPE_ID = IdGenerator.nextId();

    private Entity buffEffect;

    public float scaleX;
    public float bonusY;
    public float bonusS;
    public float bonusV;
    public OxBuff() {typeId = TYPE_ID;}

    @Override public void enter(World world, Entity self, float time)
    {
        // Requires step to have run; buffEffect is only assigned there.
        Components.attachments.get(self).remove(buffEffect);
        buffEffect.destroy();
        GameWorld.bulletPool.get(self).model.setColor(Color.WHITE);
    }

    /**
     * Unlike the timed buffs, chain does not zero delay, and check never reads it.
     */
    @Override public void chain(World world, Entity entity, ActionNode prevAction)
    {
    }

    @Override public void step(World world, Entity self, float time)
    {
        buffEffect = EntityFactory.createBasicEntity(world, -1000, -1000, "buff_ox", 32, 32, 34);
        Components.attachments.get(self).add(buffEffect);

        // Actors without a Health component get no heal.
        Health health = Components.healths.get(self);
        // The amount is the current HP cast to long, so 1234.9 HP passes 1234.
        if (health != null)
            GameUtils.healWithEffect(world, self, (long) health.currentHp);

        // Tint red
        ActorView actor = GameWorld.bulletPool.get(self);
        // enter restores the white tint when it removes the sprite.
        actor.model.setColor(Color.RED);
        
        // Sound effect
        if ("oxhead".equals(actor.atlasName)) {
            // Plays only when the atlas is "oxhead"; any other atlas name, including null, plays
            // the second sound.
            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_rage_xo1.mp3");
        } else {
            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_rage_xo2.mp3");
        }
    }

    @Override public boolean check(World world, Entity actorEntity, float time)
    {
        final ActorState stats = GameWorld.hitPool.get(actorEntity);
        // Only buffRange scales with frame time; the other three are added once per call.
        stats.buffRange += bonusS * time;
        // Scales a fresh damage roll: a roll of 80 with scaleX 0.5 adds 40 on this call.
        stats.extraDamage += stats.damageRoller.get() * scaleX;
        stats.regenBonus += bonusV;
        stats.buffSpeed += bonusY;
        // False on every call, so check itself never ends this buff.
        return false;
    }

}
