/*
 * Shows a looping prepare animation on track 0 for castDelay seconds, then calls advance. It then
 * looks up the attack skill for skillId in the save profile and dispatches it, skipping dispatch
 * when the id has no entry. onEnter puts the looping idle animation on the same track.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle.SkillDispatcher2;
import app.core.ServiceLocator;
import app.data.AttackSkillTable;
import ecs.Entity;
import ecs.World;
import app.game2.SaveProfile;
import app.task.BaseTask;
import app.task.IdGenerator;
import systems.Context2;

/**
 * 弹出技能释放动画
 */
public class PrepareAnimationAction extends BaseTask {
    public static final int typeId72 = IdGenerator.nextId();
    public int skillId;

    public float castDelay;
    private float elapsed;

    public PrepareAnimationAction() {
        typeId = typeId72;
    }

    @Override
    public void onEnter(World world, Context2 ec, Entity entity, float delta) {
        super.onEnter(world, ec, entity, delta);
        GameUtils.playEffect(entity, "idle", 0, true);
    }

    @Override
    protected void onStart(World world, Context2 ec, Entity entity, float delta) {
        elapsed = 0;

        //播放预备动画
        GameUtils.playEffect(entity, "prepare", 0, true);
    }

    @Override
    public void onUpdate(World world, Context2 ec, Entity entity, float delta) {
        elapsed+=delta;
        // The comparison is strict, so with castDelay 0 the first update with a positive delta
        // triggers the cast.
        if(elapsed>castDelay){
            // advance runs before the skill lookup, so the task moves on even when skillId has no
            // entry.
            advance(world, ec, entity, delta);

            SaveProfile profile=ServiceLocator.get().getInstance(SaveProfile.class);
            AttackSkillTable.AttackSkillInfo attackSkillInfo=profile.attackSkills.get(skillId);
            if(attackSkillInfo!=null){
                SkillDispatcher2.dispatch(world,entity,attackSkillInfo);
            }
        }
    }
}
