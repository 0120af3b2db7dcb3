/*
 * Flies an entity across the screen in three timed phases, then destroys it. Phase 1 follows a
 * fixed entry Bezier from above the top-left over 2 s. Phase 2 moves x linearly to 1150 over 14 s
 * while a sine wave swings y. Phase 3 follows a fixed exit Bezier off the top-right over 3 s.
 * elapsed resets at each phase change, so each phase times itself from zero.
 */
package app.skill;

import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.data.CardTable;
import app.geom.Range;
import ecs.World;
import ecs.Entity;
import systems.Context2;
import app.core.Components;
import app.core.ScreenSize;

public class CurvedFlightAction extends BaseTask {
    public static final int typeId37 = IdGenerator.nextId();
    /**
     * 100 above the screen height, used as both the entry start y and the exit end y.
     */
    public static final float spawnY = ScreenSize.height + 100;
    public CardTable.Card target;
    private int phase;
    private float elapsed;
    private float startX;
    private float startY;
    Vector2 point;
    Bezier<Vector2> enterCurve;
    Bezier<Vector2> exitCurve;

    public CurvedFlightAction() {
        this.point = new Vector2();
        this.enterCurve = new Bezier();
        this.exitCurve = new Bezier();
        this.typeId = typeId37;
        // Both curves are built once in the constructor and do not depend on the entity, so
        // onStart only resets the timer and phase.
        this.enterCurve.set(new Vector2[]{new Vector2(0.0F, spawnY), new Vector2(50.0F, 600.0F), new Vector2(100.0F, 450.0F)});
        this.exitCurve.set(new Vector2[]{new Vector2(1150.0F, 450.0F), new Vector2(1150.0F, 600.0F), new Vector2(ScreenSize.width + 280, spawnY)});
    }

    @Override
    protected void onStart(World world, Context2 context, Entity e, float dt) {
        this.elapsed = 0.0F;
        this.phase = 1;
    }

    /*
    * 沿入口贝塞尔曲线进入，再水平移动并上下正弦摆动，
    * 最后沿出口曲线离开屏幕并销毁实体
    * */
    @Override
    public void onUpdate(World world, Context2 context, Entity e, float dt) {
        this.elapsed += dt;
        Range pos = Components.positions.get(e);
        float t;
        switch (this.phase) {
            case 1:
                t = Math.min(this.elapsed / 2.0F, 1.0F);
                this.enterCurve.valueAt(this.point, t);
                pos.min = this.point.x;
                pos.max = this.point.y;
                if (t >= 1.0F) {
                    this.phase = 2;
                    this.elapsed = 0.0F;
                    // The end of the entry curve, (100, 450), becomes the base for the phase 2
                    // sweep.
                    this.startX = pos.min;
                    this.startY = pos.max;
                }
                break;
            case 2:
                t = Math.min(this.elapsed / 14.0F, 1.0F);
                pos.min = this.startX + (1150.0F - this.startX) * t;
                // Four full sine periods over 14 s with amplitude 60; at t = 1/16 the offset peaks
                // at +60.
                pos.max = this.startY + MathUtils.sin(6.2831855F * t * 4.0F) * 60.0F;
                if (t >= 1.0F) {
                    this.elapsed = 0.0F;
                    this.phase = 3;
                }
                break;
            case 3:
                t = Math.min(this.elapsed / 3.0F, 1.0F);
                this.exitCurve.valueAt(this.point, t);
                pos.min = this.point.x;
                pos.max = this.point.y;
                if (t >= 1.0F) {
                    e.destroy();
                }
        }

    }
}
