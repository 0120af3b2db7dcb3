/*
 * Flies an orb entity on an arc toward a target that may be moving. On arrival it dispatches a
 * recycle (35) or return (34) event carrying the orb info, plays a sound and shows a pulse effect
 * on the target. The entity is destroyed on arrival, on losing its target, or once it passes x
 * 1400.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.core.Components;
import app.data.LevelTable;
import ecs.Entity;
import ecs.World;
import app.game2.SoundManager;
import app.geom.Range;
import app.core.ServiceLocator;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import game.effect.EffectFactory;
import systems.Context2;
import systems.EventSystem;

/**
 * 魂晶回归技能
 * 魂晶沿弧线飞向目标，到达后发送回收或归还事件
 */
public class OrbReturnSkill extends BaseTask {
	public static final int ORB_ID = IdGenerator.nextId();
	public float duration;
	public Entity target;
	// 源魂晶信息
	public LevelTable.LevelInfo orb;
	// true: 发送回收事件, false: 发送归还事件
	public boolean isRecycle;
    private float elapsed;
    public float startX;
    public float startY;

    public OrbReturnSkill() {
        this.typeId = ORB_ID;
    }

	@Override
	protected void onStart(World world, Context2 context, Entity entity, float delta) {
		elapsed = 0;
		Range pos = Components.positions.get(entity);
		// startX/startY are overwritten from the entity's position, so values set before start are
		// not used.
		startX = pos.min;
		startY = pos.max;
	}

	@Override
	public void onUpdate(World world, Context2 context, Entity entity, float delta) {
		// A missing or dead target ends the flight at once with no event.
		if (target == null || target.id == -1) {
			entity.destroy();
			return;
		}
		
		elapsed += delta;
		float progress = elapsed / duration; // 进度 0-1
		
		Range pos = Components.positions.get(entity);
		Range targetPos = Components.positions.get(target);

		if (progress < 1.0f) {
			// 飞行中：使用缓动插值向目标移动
			float interpolated = Interpolation.pow3Out.apply(progress);
			// The endpoint is the target's current position, so the arc follows a moving target.
			// The sine term lifts the path by up to 350 at mid-parameter. Example: progress 0.5
			// gives pow3Out 0.875 and a lift of about 134.
			pos.min = startX + (targetPos.min - startX) * interpolated;
			pos.max = startY + (targetPos.max - startY) * interpolated
					+ MathUtils.sin(interpolated * MathUtils.PI) * 350;
		} else {
			// 飞行结束
			pos.min = targetPos.min;
			pos.max = targetPos.max;
			entity.destroy();

			EventSystem eventSystem = world.getSystem(EventSystem.class);
			// 根据类型分发事件
			MessageEvent evt;
			if (isRecycle) {
				// 回收事件
				evt = MessageEvent
						.create(35);
				evt.source = orb;
			} else {
				// 归还事件，附带目标
				evt = MessageEvent.create(34);
				evt.source = orb;
				evt.target = target;
			}
			eventSystem.dispatchEvent(evt);

			// 播放回收/归还音效
			ServiceLocator.get().getInstance(SoundManager.class)
					.playSound("sfx_recycle_orb.mp3");

			// 在目标处播放光效
			app.task.ActionNode ce = EffectFactory.obtainPulseSprite(0.7f, "fx_recycle_orb",
					151, 151, 0, 0, false);
			GameUtils.applyEffectToTarget(world, target, ce);
		}

		// 超出右侧边界
		if (pos.min > 1400.0f) {
			// Checked every frame, during the flight as well.
			entity.destroy();
		}
	}
}
