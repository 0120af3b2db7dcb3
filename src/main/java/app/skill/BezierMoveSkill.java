/*
 * Moves an entity along a quadratic Bézier arc and destroys it when the flight ends. onStart
 * builds the curve once from the entity's position, with the control point 300 units ahead at 90%
 * of screen height and the end 800 units ahead, below the bottom edge. onUpdate samples the curve
 * each frame with eased progress and spins the root bone of the entity's model. Here pos.min holds
 * x and pos.max holds y.
 */
package app.skill;

import app.core.Components;
import app.core.ScreenSize;
import ecs.Entity;
import ecs.World;
import app.game2.GameWorld;
import app.geom.Range;
import app.slot.ActorState;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import systems.Context2;

/**
 * 贝塞尔曲线移动技能
 * 从当前位置沿贝塞尔曲线向前上方抛出后下落到屏幕下方，飞行中持续旋转
 */
public class BezierMoveSkill extends BaseTask {
    public static final int ID = IdGenerator.nextId();
    
    // 技能参数
    public float duration;      // 移动时间
    
    // 贝塞尔曲线
    private Bezier<Vector2> curve = new Bezier<>();
    private Vector2 point = new Vector2();
    private float spin;
    
    // 运行时状态
    private float elapsed;
    
    public BezierMoveSkill() {
        this.typeId = ID;
    }
    

	@Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        elapsed = 0;
        spin = 0;
		ActorState actor = GameWorld.hitPool.get(entity);
		Range pos = Components.positions.get(entity);
		Vector2 start = new Vector2(pos.min, pos.max);
		Vector2 control;
		Vector2 end;
		// The hit data picks the direction: without it the arc heads toward larger x, and with it
		// toward smaller x.
		if (!actor.hasHitData()) {
			control = new Vector2(pos.min + 300, ScreenSize.height * 0.9f);
			end = new Vector2(pos.min + 800, ScreenSize.height * -0.3f);
		} else {
			control = new Vector2(pos.min - 300, ScreenSize.height * 0.9f);
			end = new Vector2(pos.min - 800, ScreenSize.height * -0.3f);
		}
		curve.set(start, control, end);
    }
    
    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        elapsed += delta;
        spin += delta * 720;
        float distPercent = elapsed / duration;
        // pow2Out front-loads the motion: at distPercent 0.5 the curve parameter is 1 - 0.25 =
        // 0.75.
        float interpolated = Interpolation.pow2Out.apply(distPercent);
        Range pos = Components.positions.get(entity);

        curve.valueAt(point, interpolated);
        pos.min = point.x;
        pos.max = point.y;
        GameWorld.bulletPool.get(entity).model.getRootBone().setRotation(spin);
        if (distPercent >= 1f) {
            entity.destroy();
        }
    }
    
}
