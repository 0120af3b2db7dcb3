/*
 * Dashes the entity through up to nine fixed points, one eased segment at a time, and damages
 * aliens its hit box passes over. It then puts the swordman entity back in place and destroys
 * itself. onStart builds the waypoint queue and the first segment. onUpdate consumes the queue
 * front first and sets up each next segment's start, duration and facing when one ends. The hero's
 * paused flag is set for the whole dash and cleared again in reset.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.GameWorld;
import app.game2.GameData;
import app.game2.SoundManager;
import app.game3.BattleHero;
import app.geom.Range;
import app.geom.SpriteState;
import app.geom.StateStack;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.slot.ActorState;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import systems.Context2;
import systems.EventSystem;

/**
 * 多重斩技能
 * 沿固定路径点依次冲刺，对经过的敌人造成伤害，结束后将剑客复位
 */

public class MultiCutSkill extends BaseTask {
    public static final int ID = IdGenerator.nextId();
    // 移动速度
    public float speed;
    // 伤害
    public long damage;
    // 路径点数量
    public int count;

    /**
     * Shared path of nine points whose x alternates between panelWidthC and panelHeight, on two
     * rows (line offsets 1 and 3, plus 66). All instances read the same vectors.
     */
    static Array<Vector2> CUT_POINTS = new Array<Vector2>() {
        {
            add(new Vector2(GameData.panelWidthC, GameUtils.getLineOffset(1) + 66.0f));
            add(new Vector2(GameData.panelHeight, GameUtils.getLineOffset(3) + 66.0f));
            add(new Vector2(GameData.panelWidthC, GameUtils.getLineOffset(3) + 66.0f));
            add(new Vector2(GameData.panelHeight, GameUtils.getLineOffset(1) + 66.0f));
            add(new Vector2(GameData.panelWidthC, GameUtils.getLineOffset(1) + 66.0f));
            add(new Vector2(GameData.panelHeight, GameUtils.getLineOffset(1) + 66.0f));
            add(new Vector2(GameData.panelWidthC, GameUtils.getLineOffset(3) + 66.0f));
            add(new Vector2(GameData.panelHeight, GameUtils.getLineOffset(3) + 66.0f));
            add(new Vector2(GameData.panelWidthC, GameUtils.getLineOffset(1) + 66.0f));
        }
    };

    /**
     * Holds references into CUT_POINTS, not copies, so its vectors must not be modified.
     */
    private Array<Vector2> waypoints = new Array<Vector2>();
    private float elapsed;
    /**
     * Seconds for the current segment: its length divided by speed.
     */
    private float segmentDuration;
    private float startX;
    private float startY;
    private Range pos;
    // 已击中的单位集合，避免重复伤害
    private Array<Entity> hitEntities = new Array<Entity>();
    // 用于碰撞检测的矩形
    private Rectangle hitBox = new Rectangle();

    public MultiCutSkill() {
        this.typeId = ID;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        // 构建斩击路径点
        waypoints.clear();
        // count is clamped to the nine defined points. A count of 0 leaves waypoints empty, and
        // the first below then has nothing to return.
        int cutCount = Math.min(count, CUT_POINTS.size);
        for (int i = 0; i < cutCount; i++) {
            waypoints.add(CUT_POINTS.get(i));
        }

        // 获取组件
        pos = Components.positions.get(entity);
        SpriteState sprite = Components.sprites.get(entity);

        // 计算第一段的持续时间
        Vector2 tmp = Pools.obtain(Vector2.class);
        // first() is the point onUpdate moves to, so the first segment's length and heading are
        // measured to the point travelled to.
        Vector2 firstPos = waypoints.first();
        float distance = tmp.set(pos.min, pos.max).dst(firstPos.x, firstPos.y);

        // 计算朝向
        float rotation = tmp.set(firstPos.x, firstPos.y).sub(pos.min, pos.max).angle();
        // 缩放碰撞盒
        hitBox.setSize(sprite.frameCount * 1.5f, sprite.frameIndex * 1.5f);
        
        // 根据旋转角度设置翻转
        if (rotation > 180) {
            // Headings above 180 degrees flip the sprite and are shifted by 180. Segment changes
            // in onUpdate use 90 as the threshold instead.
            sprite.flipX = true;
            rotation = rotation - 180;
        } else {
            sprite.flipX = false;
        }
        sprite.rotation = rotation;
        
        // Example: 600 units at speed 1200 give a 0.5-second segment.
        segmentDuration = distance / speed;
        elapsed = 0;
        
        // 记录起始位置
        startX = pos.min;
        startY = pos.max;
        
        Pools.free(tmp);

        // 开启无敌状态
		ServiceLocator.get().getInstance(BattleHero.class).paused = true;

		ServiceLocator.get().getInstance(SoundManager.class)
	        .playSound("sfx_swordman_multi_cut.mp3");
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        elapsed += delta;

        // 如果还有路径点，继续移动
        if (waypoints.size > 0) {
            Vector2 target = waypoints.first();
            float progress = elapsed / segmentDuration;

            // pow2Out covers most of the segment early: at progress 0.5 the entity is three
            // quarters of the way there.
            if (progress < 1.0f) {
                // 使用缓动插值计算位置
                float interpolated = Interpolation.pow2Out.apply(progress);
                pos.min = startX + (target.x - startX) * interpolated;
                pos.max = startY + (target.y - startY) * interpolated;

                // 更新碰撞盒位置并检测敌人
                hitBox.setCenter(pos.min, pos.max);
                // The box follows the entity every frame. An alien is hit when its position point
                // lies inside the box and it has not been hit in this segment.
                SortableList<Entity> enemies = GameWorld.alienGroup;
                EventSystem evs = world.getSystem(EventSystem.class);
                int numEnemies = enemies.size();
                for (int i = 0; i < numEnemies; i++) {
                    Entity enemy = enemies.get(i);
                    // 跳过已击中的单位
                    Range enemyPos = Components.positions.get(enemy);
                    if (hitBox.contains(enemyPos.min, enemyPos.max) && !hitEntities.contains(enemy, true)) {
                        hitEntities.add(enemy);
                        // 创建单体伤害事件
                        MessageEvent evt = MessageEvent.create(4);
                        evt.set(entity, enemy, damage, 1);
                        evs.queueEvent(evt);
                    }
                }
            } else {
                // 当前段完成，更新位置并移除已完成的路径点
                pos.min = target.x;
                pos.max = target.y;
                // The reached point is dropped before the next one is checked, so after the final
                // segment a later frame goes straight to the else branch.
                waypoints.removeIndex(0);
                ServiceLocator.get().getInstance(EventBus.class)
                        .post(1021, 0.4f);

                // 设置下一段移动
                if (waypoints.size > 0) {
                    Vector2 tmp = Pools.obtain(Vector2.class);
                    Vector2 nextTarget = waypoints.first();
                    float distance = tmp.set(pos.min, pos.max).dst(nextTarget.x, nextTarget.y);

                    // 更新当前段的持续时间和朝向
                    float rotation = tmp.set(nextTarget.x, nextTarget.y).sub(pos.min, pos.max).angle();
                    SpriteState sprite = Components.sprites.get(entity);
                    // A heading of 135 sets flipX and gives rotation -45.
                    if (rotation > 90) {
                        sprite.flipX = true;
                        rotation = rotation - 180;
                    } else {
                        sprite.flipX = false;
                    }
                    sprite.rotation = rotation;

                    // 重新计算下一段的持续时间，并重置起始位置
                    segmentDuration = distance / speed;
                    elapsed = 0;
                    startX = pos.min;
                    startY = pos.max;
                    Pools.free(tmp);

                    // 清空已击中单位集合，让新的一段可以对相同敌人再次造成伤害
                    hitEntities.clear();
                    ServiceLocator.get().getInstance(SoundManager.class)
	        			.playSound("sfx_swordman_multi_cut.mp3");
                }
            }
        } else {
            // 所有路径点完成，将剑客复位
			Entity sm = GameWorld.mainAtlas.findEntity("tg_swordman");
			// Runs once the queue is empty. The entity is destroyed below even when no live
			// swordman is found.
			if (sm != null && sm.id != -1) {
				ActorState as = GameWorld.hitPool.get(sm);
				// The swordman is placed on the first row at panelWidthC, its pending
				// DelayedMoveAction is marked and its move delay is zeroed, all before its
				// behaviour is re-enabled.
				as.tickCount = 1;
				as.paused = false;
				Range spos = Components.positions.get(sm);
				spos.min = GameData.panelWidthC;
				spos.max = GameUtils.getLineOffset(1) + 66.0f;
				StateStack states2 = Components.stateStacks.get(sm);
				states2.markPending(DelayedMoveAction.typeId43);
				as.setMoveDelay(0);
				// 恢复剑客行为
				SwordmanBehavior sb = (SwordmanBehavior) states2
						.findState(SwordmanBehavior.ID);
				if (sb != null)
					sb.setDisabled(false);
			}
			entity.destroy();
        }
    }

	/**
	 * Returns the total dash time in seconds from (x, y) through the same points onStart would
	 * use, summing distance/speed per segment; easing does not change segment times. Example:
	 * segments of 500 and 300 at speed 1000 give 0.8. A count of 0 gives 0. It uses its own list,
	 * so a running dash is untouched.
	 */
	public float pathLength(float x, float y) {
		Array<Vector2> waypoints = new Array<Vector2>();
		// 构建斩击路径点
		int cutCount = Math.min(count, CUT_POINTS.size);
		for (int i = 0; i < cutCount; i++) {
			waypoints.add(CUT_POINTS.get(i));
		}
		float factor = 0f;
		Vector2 tmp = Pools.obtain(Vector2.class);
		while(waypoints.size > 0) {
			Vector2 tpos = waypoints.removeIndex(0);
			float distance = tmp.set(x, y).dst(tpos.x, tpos.y);
			float segmentTime = distance / this.speed;
			factor += segmentTime;
			x = tpos.x;
			y = tpos.y;
		}
		Pools.free(tmp);
		return factor;
	}

	/**
	 * 重置时关闭无敌状态
	 */
	@Override
	public void reset() {
		// super.reset runs first, then the hero's paused flag set in onStart is cleared.
		super.reset();
		ServiceLocator.get().getInstance(BattleHero.class).paused = false;
	}
}
