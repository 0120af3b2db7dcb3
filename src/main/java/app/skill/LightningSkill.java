/*
 * Strikes at a fixed interval for as long as the skill lasts. When the group list exists, each
 * strike plays a sound, spawns a grid of lightning sprites and queues damage for every unit of the
 * target group, whatever its position. The entity destroys itself once elapsed passes duration.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.collect.SortableList;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.SoundManager;
import app.core.EventBus;
import app.core.ServiceLocator;
import systems.Context2;
import systems.EventSystem;
import app.task.BaseTask;
import app.task.IdGenerator;

/**
 * 闪电技能
 * 按固定间隔在网格位置播放闪电效果，并对目标组的全部单位造成伤害
 */
public class LightningSkill extends BaseTask {
    public static final int ID = IdGenerator.nextId();
    public float range;
    public float duration;
    public float interval;
    public long damage;
    public int groupId;

    private float elapsed;
    private float timer;

    public LightningSkill() {
        this.typeId = ID;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        elapsed = 0;
        // Starting timer at interval makes the first strike happen on the first update.
        timer = interval;
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        elapsed += delta;
        timer += delta;
        
        if (timer >= interval) {
            // Subtracting rather than zeroing keeps the leftover time, so strikes stay on the
            // interval grid. At most one strike happens per frame.
            timer -= interval;
            // 获取目标组的单位列表
            SortableList<Entity> targets = GameUtils.getTargetListByType(groupId);
            if (targets != null) {
            	ServiceLocator.get().getInstance(SoundManager.class).playSound("hit_lightning.mp3");
            	int targetCount = 3;
            		// The grid is 3 rows of 5 sprites: x 280, 480, 680, 880 and 1080, and y 25,
            		// 110 and 195. targetX restarts at 280 for each row.
            		for (int i = 0; i < targetCount; i++) {
                        float targetX = 280;
                        float targetY = 25 + i * 85;
                        for (int j = 0; j < 5; j++) {
                        	EntityFactory.createTweenSprite(world, targetX,
                            		targetY, 
                            		"fx_lightning1",  432, 520, 18, 0.4f, 0.1f, null);
                            targetX += 200;
                        }
                    }

				// 对目标造成伤害
				EventSystem eventSystem = world.getSystem(EventSystem.class);
				int numTargets = targets.size();
				for (int i = 0; i < numTargets; i++) {
					Entity target = targets.get(i);
					
					// 发送伤害事件
					MessageEvent evt = MessageEvent.create(4);
					evt.set(entity, target, damage, 1);
					eventSystem.queueEvent(evt);
				}
				ServiceLocator.get().getInstance(EventBus.class)
				.post(1021, 0.4f);
            }
        }
        
        // 技能持续时间结束
        if (elapsed > duration) {
            // Checked after the strike, so a strike due on the last frame still lands.
            entity.destroy();
        }
    }
}
