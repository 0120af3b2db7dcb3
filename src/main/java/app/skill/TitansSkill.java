/*
 * Casts a delayed multi-target spell. onStart stores the caster's position and plays the skill
 * effect and sound. After 0.5 seconds onUpdate walks the target-line groups in shuffled order and
 * picks random entities on each side of the stored x, up to targetCount. It fires one
 * createSpellMove from the stored origin to each pick and calls advance.
 */
package app.skill;

import app.battle.GameUtils;
import app.collect.SortableList;
import app.game2.EntityFactory;
import app.game2.SoundManager;
import app.geom.Range;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pools;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.core.ServiceLocator;
import systems.Context2;

/**
 * 泰坦技能.
 * <p>
 * 0.5 秒后按随机阵营顺序，在施法者左右两侧各随机选取目标，最多 targetCount 个，
 * 然后通过 {@link EntityFactory#createSpellMove} 从施法者位置向每个目标发出法术。
 */
public class TitansSkill extends BaseTask {
    public static final int typeId58 = IdGenerator.nextId();

    // === 配置字段 ===
    /** 最多击中敌人数量 */
    public int targetCount;
    /** 每个落点命中时的伤害 */
    public long damage;
    /** 每个落点的影响半径 */
    public float radius;

    // === 运行时状态 ===
    /** onStart 时记录的施法者坐标 */
    private float originX;
    private float originY;
    /** 重置时销毁的实体 */
    private Array<Entity> targets = new Array<>();
    /** 临时候选列表 */
    private Array<Entity> candidates = new Array<>();
    private float timer;

    public TitansSkill() {
        typeId = typeId58;
    }

    /**
     * Destroys every entity in targets and empties the list. Called on start and on reset.
     */
    private void clearTargets() {
        if (targets != null) {
            for (int i = 0; i < targets.size; i++) {
                targets.get(i).destroy();
            }
            targets.clear();
        }
    }

    /**
     * 在指定列表中随机选取一个满足 range.min <= searchMax 的实体
     */
    private Entity pickRandomLeftOf(SortableList<Entity> list, float searchMax) {
        // Shared scratch list. Array.random returns null when no entity qualifies, and callers
        // treat that as no pick.
        candidates.clear();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Entity e = list.get(i);
            Range r = Components.positions.get(e);
            if (r.min <= searchMax) candidates.add(e);
        }
        return candidates.random();
    }

    private Entity pickRandomRightOf(SortableList<Entity> list, float searchMin) {
        candidates.clear();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Entity e = list.get(i);
            Range r = Components.positions.get(e);
            // Uses >=, so an entity exactly at originX can be chosen on both sides.
            if (r.min >= searchMin) candidates.add(e);
        }
        return candidates.random();
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float dt) {
        clearTargets();
        timer = 0;
        Range r = Components.positions.get(entity);
        originX = r.min;
        originY = r.max;
        GameUtils.showReflexEffect(entity, "skill", false, true, 1);
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_swordman_titans.mp3");
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float dt) {
        timer += dt;
        // The whole pick-and-cast block runs on the first frame past 0.5 seconds and ends with
        // advance.
        if (timer > 0.5f) {
            // 按随机阵营顺序遍历，最多选 targetCount 个目标
            IntArray intArray = Pools.obtain(IntArray.class);
            intArray.clear();
            intArray.addAll(new int[]{1, 3, 2});
            intArray.shuffle();

            Array<Entity> targetList = new Array<>();
            for (int i = 0, size = intArray.size; i < size; i++) {
                int type = intArray.get(i);
                SortableList<Entity> list = GameUtils.getTargetLineList(type);
                if (list == null) continue;

                // 尝试选择左侧
                Entity leftTarget = pickRandomLeftOf(list, originX);
                if (leftTarget != null) {
                    // targetCount is consumed in place, and break stops all remaining groups. With
                    // targetCount 3 the picks take it to 2, 1 and 0; a fourth pick drops it to -1
                    // and breaks, keeping three targets.
                    targetCount -= 1;
                    if (targetCount < 0) break;
                    targetList.add(leftTarget);
                }

                // 尝试选择右侧
                Entity rightTarget = pickRandomRightOf(list, originX);
                if (rightTarget != null) {
                    targetCount -= 1;
                    if (targetCount < 0) break;
                    targetList.add(rightTarget);
                }
            }
            Pools.free(intArray);
            for (int i = 0; i < targetList.size; i++) {
                Entity left = targetList.get(i);
                Range r = Components.positions.get(left);
                // Each spell flies from the stored origin to the target's position at pick time,
                // carrying radius and damage.
                EntityFactory.createSpellMove(world, originX, originY, r.min, r.max, radius, damage);
            }
            this.advance(world, context, entity, dt);
        }
    }

    @Override
    public void reset() {
        super.reset();
        clearTargets();
    }
}
