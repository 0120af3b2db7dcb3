/*
 * Runs an enemy as a state machine that onUpdate steps each frame. IDLE refills energy (cooldown),
 * PATROL and VIGILANCE steer through the Camera2D component, and ESCAPE walks the unit back to the
 * idle row before it drops into IDLE. Energy is spent through tickCooldown, and reaching zero
 * starts ESCAPE. A randomised attack timer fires the attack1 effect. onStart must run before the
 * public methods, since it caches the position, view and movement components they use.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.bounds.MathHelper;
import app.collect.SortableList;
import app.core.Components;
import app.core.ScreenSize;
import app.data.TowerTable;
import ecs.Entity;
import ecs.World;
import app.game2.GameWorld;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game3.BattleHero;
import app.geom.Camera2D;
import app.geom.Range;
import app.geom.Vector3Data;
import app.core.ServiceLocator;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import systems.Context2;

/**
 * 敌方AI技能
 * AI状态机：待机恢复能量 → 巡逻或跟随 → 能量耗尽后返回待机点 → 待机...
 */
public class EnemyAiSkill extends BaseTask {
    public static final int ID = IdGenerator.nextId();
    
    // 移动目标偏移
    private float targetOffsetX = -20;
    private float targetOffsetY = 96;
    
    // AI状态
    private int state;           // 当前状态
    private float attackTimer;   // 攻击计时（用于触发攻击）
    private float cooldown;      // 剩余能量
    private float idleTimer;     // 巡逻计时
    private float idleLimit;     // 巡逻时长上限
    private boolean guarded;     // 是否处于防御状态
    
    // 游荡状态参数
    private float wanderX;       // 游荡目标X
    private float wanderRange = 337;     // 待机点Y坐标
    private Rectangle bounds;    // 巡逻边界

    // 攻击配置
    public TowerTable.TowerLevel stats;
    // 下次攻击所需的计时
    private float moveTarget;

    private Range pos;
    private Camera2D movement;
    private ActorView animation;

    public EnemyAiSkill() {
        this.typeId = ID;
        // Patrol area: 100 units in from each side, from y 319 up to 50 below the top of the
        // screen.
        this.bounds = new Rectangle(100, 319, ScreenSize.width - 200, ScreenSize.height - 319 - 50);
    }

    /**
     * 移动逻辑：追逐目标
     */
	private boolean moveTowardTarget(World world, Entity entity, float delta) {
		// Steers velocity toward the followed entity plus the target offsets, or, with no live
		// target, toward the point held in offsetY/offsetZ. It returns whether the squared
		// distance is below viewHeight. A locked Camera2D only zeroes velocity.
		Vector3Data velocity = Components.velocity.get(entity);

		Camera2D move = Components.cameras.get(entity);
		if (move.locked) {
			velocity.clearVector();
			return false;
		}

		move.timer += delta;
		float targetX;
		float targetY;
		// 计算目标位置
		Entity t = move.target;
		if (null != t && t.id != -1) {
			Range tpos = Components.positions.get(t);
			targetX = tpos.min + targetOffsetX;
			targetY = tpos.max + targetOffsetY;
		} else {
			targetX = move.offsetY;
			targetY = move.offsetZ;
		}
		// 当前位置
		Range pos = Components.positions.get(entity);
		float currentX = pos.min, currentY = pos.max;
		float dist = Vector2.dst2(targetX, targetY, currentX, currentY);
		// 计算速度
		float smoothFactor = Math.max(move.zoom - move.timer, move.smoothing);
		// offsetX is a one-frame bonus to the cap and is cleared at the end of each unlocked call.
		float maxRange = Math.max(0f, move.maxRange + move.offsetX);

		// Per axis, speed is the gap divided by smoothFactor, which shrinks as move.timer grows,
		// down to move.smoothing. It is capped by maxSpeed (x) or minSpeed (y) and by maxRange,
		// stretched by 1.5 when moving down. Example: dx 200, smoothFactor 2, maxRange 150 and
		// maxSpeed 120 give 100.
		float dx = targetX - currentX;
		float calcX = Math.signum(dx) * Math.min(move.maxSpeed, Math.min(Math.abs(dx) / smoothFactor, maxRange));
		float dy = targetY - currentY;
		float calcY = Math.signum(dy) * Math.min(move.minSpeed,
				Math.min(Math.abs(dy) / smoothFactor, maxRange * (targetY < currentY ? 1.5f : 1.0f)));
        
		// 设置速度
		velocity.x = calcX;
		velocity.y = calcY;
		
		// 根据水平速度决定朝向
		if (guarded ? move.target == GameGlobals.roadSprite && dist < 100 * 100 || calcX > 10f || !(calcX < -10f)
				: calcX > 10f || !(calcX < -10f)) {
			animation.visible = false;
		} else {
			animation.visible = true;
		}
		// 重置
		move.offsetX = 0;
		
		return dist < move.viewHeight;
	}

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        // 初始化为跟随状态
		attackTimer = 0;
		// The state is assigned directly, so setState's VIGILANCE setup does not run here, and a
		// later setState(VIGILANCE) returns early.
		state = VIGILANCE;
		guarded = false;
		idleTimer = 0;
		idleLimit = MathUtils.random(20, 80);
		cooldown = stats.energy;
		float cd = stats.cd, cdOffset = stats.cdOffset;
		// moveTarget is the attack interval: cd plus a random offset within ±cdOffset, redrawn
		// after each attack.
		moveTarget = cd + MathUtils.random(-cdOffset, cdOffset);
		pos = Components.positions.get(entity);
		animation = GameWorld.bulletPool.get(entity);
		movement = Components.cameras.get(entity);
    }
    
    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        // 状态更新
        switch (state) {
            case IDLE:
            	// Energy refills at reviveEpc per second. Once it is full, and unless the unit is
            	// guarded, it leaves IDLE for VIGILANCE if its accumulated patrol time exceeds
            	// idleLimit, else for PATROL.
            	cooldown += delta * stats.reviveEpc;
            	if (cooldown >= stats.energy && !guarded) {
            		if (idleTimer > idleLimit) {
            			setState(VIGILANCE);
            		} else {
            			setState(PATROL);
            		}
            		entity.changedInWorld();
            	}
                break;
                
            case PATROL:
            	if (!guarded)
            		attackTimer += delta;
            	idleTimer += delta;
            	if (moveTowardTarget(world, entity, delta)) {
            		movement.setZoom(MathHelper.randomInt(4, 7));
            	}
                break;
                
            case VIGILANCE:
            	if (!guarded)
            		attackTimer += delta;
            	moveTowardTarget(world, entity, delta);
            	break;
                
            case ESCAPE:
                // 移动到目标位置
                if (moveTowardTarget(world, entity, delta)) {
                    // 到达目标，返回待机
                    Components.velocity.get(entity).clearVector();
                    setState(IDLE);
                    entity.changedInWorld();
                }
                break;
        }

    	// 触发攻击
    	if (attackTimer >= moveTarget && cooldown > 0) {
    		// With no ready target the timer keeps running, so the attack fires as soon as one
    		// appears. While the hero's guard flag is set, the timer resets but no effect or new
    		// interval follows.
    		SortableList<Entity> enemies = GameWorld.alienGroup;
    		Entity nearest = GameUtils.findNearestReadyTarget(enemies, pos.min, pos.max);
    		if (nearest != null) {
    			attackTimer = 0;
    			if (ServiceLocator.get().getInstance(BattleHero.class).guard) {
    				return;
    			}
    			float cd = stats.cd;
    			float cdOffset = stats.cdOffset;
    			moveTarget = cd + MathHelper.randomFloat(-cdOffset, cdOffset);
				GameUtils.showReflexEffect(entity,
						"attack1", false, true, 1f);
    		}
    	}
    }
    
    /**
     * 解除防御状态
     */
    public void resetAttack() {
        // Lifts the guard so attackTimer runs and IDLE can end again, and restores the stat speed
        // as the range cap.
        this.guarded = false;
        // 恢复移动速度
        movement.maxRange = stats.speed;
    }

	/**
	 * 消耗能量
	 */
	public void tickCooldown() {
		cooldown -= stats.attackConsume;		
		if (cooldown <= 0) {
			setState(ESCAPE);
		}
	}

	/**
	 * 待机状态下水平移动
	 */
	public void advanceMove(float delta) {
		if (state == IDLE) {
			pos.min += delta;
		}
	}
    
    /**
     * 设置AI状态
     */
	public void setState(int newState) {
		if (this.state == newState) {
			return;
		}
		this.state = newState;
		switch (newState) {
		case IDLE:
			movement.locked = true;
			pos.max = wanderRange;
			animation.layer = ActorView.RenderLayer.DEFAULT;
			animation.playAnimation(0, "idle", true);
			break;
		case VIGILANCE:
			idleTimer = 0;
			idleLimit = MathHelper.randomInt(10, 20);
			movement.maxRange = stats.speed;
			movement.followWithSmoothing(GameGlobals.roadSprite, MathUtils.random(1, 4));
			movement.locked = false;
			animation.layer = ActorView.RenderLayer.DECORATOR;
			animation.playAnimation(0, "move", true);
			break;
		case PATROL:
			movement.maxRange = stats.speed;
			movement.setBounds(bounds);
			movement.resetZoom();
			movement.locked = false;
			animation.layer = ActorView.RenderLayer.DECORATOR;
			animation.playAnimation(0, "move", true);
			break;
		case ESCAPE:
			// ESCAPE sets a return point at a random x inside the patrol bounds on the wanderRange
			// row. It returns before the event post, which only IDLE, VIGILANCE and PATROL reach.
			wanderX = MathHelper.randomFloat(bounds.x, bounds.x + bounds.width);
			movement.setPosition(wanderX, wanderRange, MathHelper.randomInt(1, 3));
			return;
		default:
			return;
		}
		MessageEvent evt = MessageEvent.create(61);
		ServiceLocator.get().getInstance(GameController.class).addListener(evt);
	}

	/**
	 * Guarding stops attackTimer and keeps IDLE from ending. The huge maxRange leaves only
	 * maxSpeed, minSpeed and distance to limit movement until resetAttack runs.
	 */
	public void enterGuard() {
		// 进入防御状态
		guarded = true;
		// 解除移动速度上限
		movement.maxRange = 100000;
	}

	/**
	 * 待机时立即补满能量并离开待机
	 */
	public void tryAttack() {
		// Uses the same exit rule as the IDLE branch, but refills energy at once and skips
		// entity.changedInWorld.
		if (state != IDLE || guarded) {
			return;
		}
		cooldown = stats.energy;
		setState(idleTimer > idleLimit ? VIGILANCE : PATROL);
	}
    
    // AI状态常量
    public static final int IDLE = 1;       // 待机，恢复能量
    public static final int ESCAPE = 5;     // 移动到待机位置
    public static final int PATROL = 2;     // 在边界内巡逻
	public static final int VIGILANCE = 4;  // 跟随道路目标
}
