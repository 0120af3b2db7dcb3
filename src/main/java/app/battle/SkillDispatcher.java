/*
 * performSkill is the single entry point. It checks the unit and the skill, then hands the
 * swordman and role ranges to SwordmanSkills and SkillDispatcher2 and returns, so only other types
 * reach the cached-skill path.
 */
package app.battle;

import app.data.AttackSkillTable.AttackSkillInfo;
import app.game2.GameWorld;
import app.slot.ActorState;
import ecs.Entity;
import ecs.World;

/**
 * Starts a unit's attack skill by its type: the swordman's skills (2101 to 2113) and the
 * role skills (1001 to 1005) run their own casts; any other skill is cached on the unit and its
 * cast animation played, and the hit phase (SpellEffects2) resolves it when the animation hits.
 */
public class SkillDispatcher {

    public static void performSkill(World world, Entity entity, AttackSkillInfo skill) {
        // A missing unit, a deleted one with id -1, or a null skill starts nothing.
        if (entity == null || entity.id == -1 || skill == null) return;
        ActorState actor = GameWorld.hitPool.get(entity);
        if (skill.type >= 2101 && skill.type <= 2113) {
            SwordmanSkills.castSkill(world, entity, skill, actor);
            return;
        }
        if (skill.type >= 1001 && skill.type <= 1005) {
            SkillDispatcher2.dispatch(world, entity, skill);
            return;
        }
        // Only this path writes cachedSkill. A skill without a castAnim plays the plain attack
        // animation.
        actor.cachedSkill = skill.id;
        GameUtils.playEffect(entity, skill.castAnim != null ? skill.castAnim : "attack", 0, false);
    }
}
