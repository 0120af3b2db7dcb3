/*
 * A timed summon that stays invisible for 0.4 s. After that, at every interval it plays a random
 * attack animation and fires either a chained particle effect or a damage burst at the targets,
 * rolling critical hits from hero and artifact bonuses. The duration field supplies the base value
 * that becomes finalDamage, while damage is used as an index into the saved bullets and passed to
 * the burst. In its last 5 s it pulses its transparency, then destroys its entity once elapsed
 * passes delay.
 */
package app.skill;

import app.battle.GameUtils;
import app.bounds.MathHelper;
import app.collect.SortableList;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameData;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game3.ArtifactStats;
import app.game3.HeroStateResolver;
import app.geom.Range;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.core.ServiceLocator;
import systems.Context2;

public class DelayedDamageSkill extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();

    public SortableList<Entity> targets;
    public long duration;
    public int damage;
    public int hitCount;
    public float delay;
    public float interval;
    public boolean chained;

    private float elapsed;
    private float tickTimer;

    public DelayedDamageSkill() { typeId = TYPE_ID; }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float dt) {
        elapsed = 0.0F;
        tickTimer = 0.0F;
        ActorView bullet = GameWorld.bulletPool.get(entity);
        // Fully transparent at spawn; onUpdate raises it to half opacity once the 0.4 s warm-up
        // ends.
        bullet.model.getColor().a = 0.0F;
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        GameUtils.setPlayerSkinVisibility(bullet.model, save.userData.isLandUnlocked(), save.userData.hasPendingTrace());
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float dt) {
        elapsed += dt;
        tickTimer += dt;
        // tickTimer keeps counting during the warm-up, so if interval is 0.4 or less, the first
        // tick fires on the first frame after it.
        if (elapsed < 0.4F) {
            return;
        }

        ActorView bullet3 = GameWorld.bulletPool.get(entity);
        bullet3.model.getColor().a = 0.5F;
        if (tickTimer >= interval) {
            // Subtracting keeps the remainder, so ticks stay on the interval grid, but at most one
            // tick runs per frame.
            tickTimer -= interval;
            // Fires when there are targets, or, in chained mode, when GameGlobals.roadSprite
            // exists even with no targets.
            if (targets.size() > 0 || (chained && GameGlobals.roadSprite != null)) {
                Range posRange = Components.positions.get(entity);
				Array<String> attackAnimations = GameData.attackAnimations;
				GameUtils.showReflexEffect(entity, attackAnimations.get(MathHelper.randomInt(attackAnimations.size - 1)), false, false, 2.0F);
                if (chained) {
                    SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
                    // Chained mode: the effect starts 40 units left of the entity, at the line
                    // offset for hitCount plus 30, using the saved bullet at index damage.
                    EntityFactory.createParticleEffect(world, posRange.min - 40.0F, GameUtils.getLineOffset(hitCount) + 30.0F, save.bullets.get(damage), duration, hitCount, false);
                } else {
                    long finalDamage = duration;
                    HeroStateResolver heroState = ServiceLocator.get().getInstance(HeroStateResolver.class);
                    ArtifactStats artifactStats = ServiceLocator.get().getInstance(ArtifactStats.class);
                    // Crit chance is 1% plus both bonuses; for example, bonuses of 0.04 and 0.05
                    // give 10%.
                    boolean isCritical = MathHelper.chance(0.01F + heroState.criChanceAdded + artifactStats.heroCriChanceAdded);
                    if (isCritical) {
                        // The crit multiplier is 2 plus both damage bonuses: bonuses of 0.5 and
                        // 0.3 make 2.8, so a base of 1000 becomes 2800 before randomizing.
                        float roll = heroState.criDmgAdded + 2.0F + artifactStats.heroCriDmgAdded;
                        finalDamage = GameUtils.randomizeValue(finalDamage * roll);
                    } else {
                        finalDamage = GameUtils.randomizeValue(finalDamage);
                    }
                    EntityFactory.createParticleBurst(world, posRange.min + 40.0F, posRange.max - 20.0F, damage, finalDamage, targets, hitCount, isCritical, false);
                }
            }
        }
        // Blink faster as the end of the lifetime approaches.
        if(elapsed + 5.0F > delay) {
            // The absolute sine of 2π times the remaining time repeats every 0.5 s: 0.25 s left
            // gives alpha 0, and 0.5 s left gives 0.5. This replaces the 0.5 alpha set above
            // during the last 5 s.
            float s = Math.abs(MathUtils.sin((delay - elapsed) * 6.2831855F));
            GameWorld.bulletPool.get(entity).model.getColor().a = Math.max(0.0F, 1.0F - s) * 0.5F;
        }
        if (elapsed > delay) {
            entity.destroy();
        }
    }
}
