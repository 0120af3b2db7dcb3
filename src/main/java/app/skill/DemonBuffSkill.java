/*
 * Holds a demon aura centred at (x, y). onStart places a persistent fx_demon_buff entity. Each
 * onUpdate builds a 700 by 1600 rectangle around the centre, spawns rising bar effects inside it
 * on a timer, and drains stats from each entity in targets whose position lies inside. The caller
 * sets x, y, lifetime, the drain rates and targets before the task runs. The task entity is
 * destroyed after lifetime, and the aura entity on reset.
 */
package app.skill;

import app.bounds.MathHelper;
import app.collect.SortableList;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.geom.Range;
import app.geom.Vector3Data;
import app.slot.ActorState;
import app.slot.NoopComponent;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Pools;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/**
 * 恶魔增益技能.
 * <p>
 * 在 (x, y) 处播放 fx_demon_buff 特效，作用范围为以其为中心的 700*1600 矩形。
 * <p>
 * 效果: 每隔 spawnInterval 秒在矩形内生成向上移动的 demon_bar1/demon_bar2 特效；
 * 矩形内的 targets 单位每帧减少 hp、buffSpeed 与 buffRange。持续 lifetime 秒。
 */
public class DemonBuffSkill extends BaseTask {
    public static final int typeId59 = IdGenerator.nextId();

    // === 技能字段 ===
    /** 持续时间 */
    public float lifetime;

    /** 中心位置 X */
    public float x;
    /** 中心位置 Y */
    public float y;
    /** 每秒降低的 buffRange */
    public float slowRate;
    /** 每帧掉血系数 */
    public float hpDrainRate;
    /** 每帧降低的 buffSpeed */
    public float manaDrain;
    /** demon_bar 特效生成间隔 (秒) */
    public float spawnInterval;

    // === 任务执行状态 ===
    private float elapsed;
    private float spawnTimer;

    /** 受影响的单位列表 */
    public SortableList<Entity> targets;

    /**
     * Owned aura entity. releaseBuffEffect destroys it, so a restart or reset does not leave the
     * old one behind.
     */
    private Entity buffEffect;

    public DemonBuffSkill() {
        typeId = typeId59;
    }

    private void releaseBuffEffect() {
        if (buffEffect != null) {
            buffEffect.destroy();
            buffEffect = null;
        }
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float dt) {
        elapsed = 0;
        spawnTimer = 0;
        // Overwrites any configured value, so bars always spawn every 0.1 seconds.
        spawnInterval = 0.1F;

        releaseBuffEffect();

        buffEffect = EntityFactory.createBasicEntity(world, x, y, "fx_demon_buff", 412, 160, 18);
        buffEffect.add(world.createComponent(NoopComponent.class));
        GameWorld.groups.add(buffEffect, "gp_spell");
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float dt) {
        elapsed += dt;
        spawnTimer += dt;

        // ========== 加减速与掉血逻辑 ==========
        final Rectangle rect = Pools.obtain(Rectangle.class);
        // The pooled rectangle is rebuilt from x and y every frame and returned to the pool at the
        // end of the update.
        rect.setSize(700, 1600);
        rect.setCenter(x, y);

        // ========== 特效生成 ==========
        if (spawnTimer > spawnInterval) {
            // Subtracting keeps leftover time, but at most one bar spawns per frame even if
            // several intervals have passed.
            spawnTimer -= spawnInterval;
            // Bars stay 40 units inside the rectangle edges. For x = 500 the rectangle spans 150
            // to 850, so bars spawn between 190 and 810. These locals shadow the fields, which is
            // why this.y is used on the next line.
            float x = MathHelper.randomFloat(rect.x + 40f, rect.x + rect.width - 40f);
            float y = this.y + 80f + MathHelper.randomInt(80);
            float startScale = MathHelper.randomFloat(0.3f, 0.8f);
            String name;
            int w, h;
            Interpolation interp;
            if (MathHelper.randomBoolean()) {
                name = "demon_bar1";
                w = 32;
                h = 135;
                interp = Interpolation.pow2Out;
            } else {
                name = "demon_bar2";
                w = 26;
                h = 79;
                interp = Interpolation.pow2Out;
            }
            Entity barEffect = EntityFactory.createTweenEffect(world, x, y, name,
                    w, h, 34, 0.1f, startScale, 0.2f, interp);
            // 向上移动并附加 NoopComponent
            Vector3Data vector3D = world.createComponent(Vector3Data.class);
            // A positive y velocity of 200 to 400 carries the bar upward.
            vector3D.y = MathHelper.randomInt(200, 400);
            barEffect.add(vector3D);
            barEffect.add(world.createComponent(NoopComponent.class));
            GameWorld.groups.add(barEffect, "gp_spell");
        }

        for (int i = 0, size = targets.size(); i < size; i++) {
            Entity enemy = targets.get(i);
            Range range = Components.positions.get(enemy);
            // Range min and max are tested as the unit's x and y.
            if (!rect.contains(range.min, range.max)) continue;
            ActorState state = GameWorld.hitPool.get(enemy);
            // The hp drain and the buffSpeed cut apply per frame, not scaled by dt, so their
            // totals depend on frame rate. Only buffRange falls per second.
            state.extraDamage -= state.damageRoller.get() * hpDrainRate;
            state.buffSpeed -= manaDrain;
            state.buffRange -= slowRate * dt;
        }
        Pools.free(rect);
        if (elapsed > lifetime) {
            entity.destroy();
        }
    }

    @Override
    public void reset() {
        super.reset();
        releaseBuffEffect();
    }
}
