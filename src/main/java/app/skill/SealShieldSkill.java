/*
 * Shows a seal shield sprite at the centre point for lifetime seconds, growing from scale 1 to 10
 * over the first 0.5 s. On each update it lowers buffSpeed by offsetStep and buffRange by
 * scrollSpeed·delta on each entity in the groupIndex target list, and raises cooldown by tiltStep
 * on each defender. Alpha pulses and then fades over the last second. The owner is destroyed once
 * elapsed passes lifetime or when the shield entity is gone.
 */
package app.skill;

import app.battle.GameUtils;
import app.collect.SortableList;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.SoundManager;
import app.geom.SpriteState;
import app.slot.ActorState;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.core.ServiceLocator;
import systems.Context2;

public class SealShieldSkill extends BaseTask {
    public float centerX;
    public float centerY;
    public float lifetime;
    public float scrollSpeed;
    public int groupIndex;
    public float offsetStep;
    public float tiltStep;
    private float elapsed;
    /**
     * Advances with elapsed but only drives the alpha pulse.
     */
    private float angle;
    private Entity shieldEntity;
    public static final int skillId = IdGenerator.nextId();

    private void releaseShield() {
        if (this.shieldEntity != null) {
            this.shieldEntity.destroy();
            this.shieldEntity = null;
        }
    }

    public SealShieldSkill() {
        this.typeId = SealShieldSkill.skillId;
    }

    @Override
    protected void onStart(final World world, final Context2 context, final Entity owner, final float delta) {
        this.releaseShield();
        this.elapsed = 0.0f;
        this.angle = 0.0f;
        this.shieldEntity = EntityFactory.createBasicEntity(world, this.centerX, this.centerY, "fx_seal_shield", 80, 36, 34);
        final SpriteState shieldSprite = Components.sprites.get(this.shieldEntity);
        shieldSprite.tintA = 0.8f;
        shieldSprite.originY = 0.0f;
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_two_punch_lightning.mp3");
    }

    @Override
    public void onUpdate(final World world, final Context2 context, final Entity owner, final float delta) {
        this.elapsed += delta;
        this.angle += delta;
        if (this.shieldEntity == null || this.shieldEntity.id == -1) {
            owner.destroy();
            return;
        }
        final SpriteState shieldSprite = Components.sprites.get(this.shieldEntity);
        float scale;
        if (this.elapsed < 0.5f) {
            final float front = this.elapsed / 0.5f;
            // pow2Out eases the growth: at elapsed 0.25, front is 0.5, pow2Out gives 0.75 and
            // scale is 7.75.
            scale = 1.0f + 9.0f * Interpolation.pow2Out.apply(front);
        }
        else {
            scale = 10.0f;
        }
        shieldSprite.scaleX = scale;
        shieldSprite.scaleY = scale;
        final SortableList<Entity> targets = GameUtils.getTargetListByType(this.groupIndex);
        if (targets != null) {
            for (int count = targets.size(), i = 0; i < count; ++i) {
                final Entity enemy = targets.get(i);
                final ActorState hitState = GameWorld.hitPool.get(enemy);
                // offsetStep is taken per update, not per second, while buffRange is scaled by
                // delta; both build up across updates and are not restored in this class.
                hitState.buffSpeed -= this.offsetStep;
                hitState.buffRange -= this.scrollSpeed * delta;
            }
        }
        final SortableList<Entity> defenders = GameWorld.defenderGroup;
        for (int count = defenders.size(), j = 0; j < count; ++j) {
            final Entity defender = defenders.get(j);
            final ActorState hitState2 = GameWorld.hitPool.get(defender);
            hitState2.cooldown += this.tiltStep;
        }
        // fade out during the last second, otherwise pulse
        float alpha;
        // With lifetime 5, fading starts once elapsed passes 4; at 4.5 alpha is 0.5, and max keeps
        // it at 0 past the end.
        if (this.elapsed + 1.0f > this.lifetime) {
            alpha = Math.max(0.0f, this.lifetime - this.elapsed);
        }
        else {
            // 0.56 + 0.24·cos(π·angle) swings between 0.32 and 0.8 with a 2 s period.
            alpha = 0.56f + MathUtils.cos(this.angle / 1.0f * 3.1415927f) * 0.8f * 0.3f;
        }
        Components.sprites.get(this.shieldEntity).tintA = alpha;
        if (this.elapsed > this.lifetime) {
            owner.destroy();
        }
    }

    @Override
    public void reset() {
        super.reset();
        this.releaseShield();
    }
}
