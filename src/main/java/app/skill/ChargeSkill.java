/*
 * Marks a centre point with a charge sprite, waits delay seconds, then in a single update hits
 * each entity in targets whose position lies within radius of that centre. A hit applies
 * knockback, adds gems and queues a message event carrying damage from the owner. The owner is
 * destroyed right after that sweep. The sprite is held in chargeEffect and destroyed on restart or
 * reset.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.game2.EntityFactory;
import app.geom.Range;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Vector2;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import systems.Context2;
import systems.EventSystem;

public class ChargeSkill extends BaseTask {
    public float centerX;
    public float centerY;
    public float radius;
    public float delay;
    public float force;
    public long damage;
    public float stunTime;
    public SortableList<Entity> targets;
    private float elapsed;
    private Entity chargeEffect;
    public static final int skillId = IdGenerator.nextId();

    public ChargeSkill() {
        this.typeId = ChargeSkill.skillId;
    }

    /**
     * The null check and the nulling let onStart and reset both call this without destroying the
     * same entity twice.
     */
    private void releaseCharge() {
        if (this.chargeEffect != null) {
            this.chargeEffect.destroy();
            this.chargeEffect = null;
        }
    }

    @Override
    protected void onStart(final World world, final Context2 context, final Entity owner, final float delta) {
        // Clears any sprite left from an earlier run before making the new one.
        this.releaseCharge();
        this.elapsed = 0.0f;
        this.chargeEffect = EntityFactory.createBasicEntity(world, this.centerX, this.centerY, "charge102", 233, 221, 34);
    }

    @Override
    public void onUpdate(final World world, final Context2 context, final Entity owner, final float delta) {
        this.elapsed += delta;
        // Uses <=, so with delay 0.5 and 0.25 steps the strike comes on the third update, at
        // elapsed 0.75.
        if (this.elapsed <= this.delay) {
            return;
        }
        // Squared distances avoid a square root, with min and max used as x and y; the test is
        // strict, so with radius 100 an entity 60 across and 80 up (d2 10000) is missed.
        final float radiusSq = this.radius * this.radius;
        final EventSystem eventSystem = world.getSystem(EventSystem.class);
        for (int count = this.targets.size(), i = 0; i < count; ++i) {
            final Entity enemy = this.targets.get(i);
            final Range enemyTf = Components.positions.get(enemy);
            final float d2 = Vector2.dst2(enemyTf.min, enemyTf.max, this.centerX, this.centerY);
            if (d2 < radiusSq) {
                GameUtils.applyKnockback(world, enemy, this.stunTime, this.force);
                GameUtils.addGems(this.damage);
                final MessageEvent event = MessageEvent.create(4);
                event.set(owner, enemy, this.damage, 2);
                eventSystem.queueEvent(event);
            }
        }
        owner.destroy();
    }

    @Override
    public void reset() {
        super.reset();
        this.releaseCharge();
    }
}
