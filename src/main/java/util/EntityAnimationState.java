/*
 * Spine AnimationState that forwards its animation events to a SkeletonRenderer, together with the
 * owning entity. Wiring takes three calls: setOwner, setRenderer, and apply with a non-null
 * renderer to install the listener. apply only adds or removes the listener. Events go to the
 * renderer given to setRenderer, not to the one passed to apply.
 */
package util;

import ecs.Entity;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;

/**
 * Animation state of one entity's view. It knows the entity it belongs to, and once hooked up to
 * a renderer it passes the events of its animations on to it for that entity. Events of an entity
 * that is no longer live (id -1) are dropped.
 */
public class EntityAnimationState extends AnimationState {
    Entity owner;
    SkeletonRenderer renderer;

    /**
     * A single listener instance per state, kept in a field so apply can remove exactly it by
     * identity before re-adding it.
     */
    AnimationStateAdapter forwarder = new AnimationStateAdapter() {
        @Override
        public void event(TrackEntry entry, Event event) {
            // Any missing link drops the event: no renderer set, no owner set, or an owner whose
            // id is -1.
            if (renderer != null && owner != null && owner.id != -1) {
                renderer.onEvent(owner, entry, event);
            }
        }
    };

    public void setOwner(Entity owner) {
        this.owner = owner;
    }

    public void setRenderer(SkeletonRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * A view being reset passes null: the state is about to be dropped, so its data is kept and
     * only a real data replaces it.
     */
    @Override
    public void setData(AnimationStateData data) {
        if (data != null) {
            super.setData(data);
        }
    }

    /**
     * Hooks this state's events up to the renderer. Repeated calls, as when a view is attached
     * again, keep a single hook.
     */
    public void apply(SkeletonRenderer renderer) {
        // Removing first keeps repeated calls from adding the forwarder twice, and a null argument
        // simply leaves it unhooked.
        removeListener(forwarder);
        if (renderer != null) {
            addListener(forwarder);
        }
    }
}
