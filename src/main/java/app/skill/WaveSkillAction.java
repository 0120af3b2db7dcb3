/*
 * Moves an entity in three timed phases. It eases from its start x to rangeX over one second, then
 * waits 0.9 s. It then performs the attack skill at effectId and knocks back nearby defenders.
 * Finally it eases toward a point past the right screen edge and destroys itself. time resets at
 * each phase change, and rangeX is overwritten at the start of phase 3.
 */
package app.skill;

import com.badlogic.gdx.math.Interpolation;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.battle.GameUtils;
import app.battle.SkillDispatcher;
import app.collect.SortableList;
import app.data.AttackSkillTable;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.geom.Range;
import app.slot.ActorView;
import app.core.ServiceLocator;
import ecs.World;
import ecs.Entity;
import systems.Context2;
import app.core.Components;
import app.core.ScreenSize;

public class WaveSkillAction extends BaseTask {
    public static final int typeId44 = IdGenerator.nextId();
    /**
     * The phase 1 destination x; phase 3 replaces it with the exit x.
     */
    public float rangeX;
    public boolean reverse;
    public int power;
    public int effectId;
    private float startX;
    private float time;
    private int phase;

    public WaveSkillAction() {
        this.typeId = typeId44;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity e, float dt) {
        this.time = 0.0F;
        this.phase = 1;
        Range pos = Components.positions.get(e);
        // Both easing phases interpolate from this stored x, so phase 3 also runs from startX to
        // the new rangeX.
        this.startX = pos.min;
    }

    /*
    * 分 3 个阶段：先缓动移动到 rangeX（第一阶段），
    * 停留 0.9 秒后释放技能并击退附近敌人（第二阶段），
    * 再缓动移出屏幕右侧（第三阶段）后销毁自身
    * */
    @Override
    public void onUpdate(World world, Context2 context, Entity e, float dt) {
        this.time += dt;
        Range pos;
        switch (this.phase) {
            case 1:
                if (this.time < 1.0F) {
                    pos = Components.positions.get(e);
                    // pow2Out eases out; at time 0.5 the entity is 0.75 of the way.
                    pos.min = this.startX + (this.rangeX - this.startX) * Interpolation.pow2Out.apply(this.time / 1.0F);
                } else {
                    this.time = 0.0F;
                    this.phase = 2;
                    GameUtils.showReflexEffect(e, "skill", false, false, 1.0F);
                }
                break;
            case 2:
                if (this.time > 0.9F) {
                    this.time = 0.0F;
                    this.phase = 3;
                    // The exit point is 160 past the right screen edge.
                    this.rangeX = ScreenSize.width + 160;
                    ActorView view = GameWorld.bulletPool.get(e);
                    view.model.setFlipX(false);
                    Entity bulletSprite = GameGlobals.bulletSprite;
                    // The skill runs when bulletSprite is live, or whenever reverse is false
                    // regardless of bulletSprite; a missing skill entry is skipped.
                    if (bulletSprite != null && bulletSprite.id != -1 || !this.reverse) {
                        AttackSkillTable.AttackSkillInfo skill = ServiceLocator.get().getInstance(SaveProfile.class).attackSkills.get(this.effectId);
                        if(skill !=null)
                            SkillDispatcher.performSkill(world, GameGlobals.bulletSprite, skill);
                    }

                    pos = Components.positions.get(e);
                    SortableList<Entity> defenders = GameWorld.defenderGroup;
                    int size = defenders.size();

                    for(int i = 0; i < size; ++i) {
                        Entity defender = defenders.get(i);
                        Range defenderPos = Components.positions.get(defender);
                        // Only defenders within 300 on x are pushed, with power as the force, for
                        // 0.4 when power is over 600 and 0.25 otherwise.
                        if (Math.abs(pos.min - defenderPos.min) < 300.0F) {
                            GameUtils.applyKnockback(world, defender, this.power, this.power > 600 ? 0.4F : 0.25F);
                        }
                    }
                }
                break;
            case 3:
                if (this.time < 1.0F) {
                    pos = Components.positions.get(e);
                    pos.min = this.startX + (this.rangeX - this.startX) * Interpolation.pow2Out.apply(this.time / 1.0F);
                } else {
                    e.destroy();
                }
        }

    }
}
