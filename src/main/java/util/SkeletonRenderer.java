/*
 * Receives Spine animation events from EntityAnimationState and calls SpellEffects2.castSkill with
 * the world it was built with. castSkill gets the owning entity, the name of the animation on the
 * event's track and the event's int value. The event's own name is not passed on.
 */
package util;

import app.battle.SpellEffects2;
import ecs.Entity;
import ecs.World;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;

/**
 * Carries the events keyed in the entities' skeleton animations into the battle world. An event
 * of an entity's animation resolves that entity's cast or hit through SpellEffects2.castSkill,
 * with the name of the playing animation and the event's int value. One instance, made with the
 * world, serves every view that SkeletonRegistry hooks up to it.
 */
public class SkeletonRenderer {
    World world;

    public SkeletonRenderer(World world) {
        this.world = world;
    }

    public void onEvent(Entity owner, AnimationState.TrackEntry entry, Event event) {
        // An event with int value 3, fired during an animation named attack, calls
        // castSkill(world, owner, "attack", 3).
        SpellEffects2.castSkill(world, owner, entry.getAnimation().getName(), event.getInt());
    }
}
