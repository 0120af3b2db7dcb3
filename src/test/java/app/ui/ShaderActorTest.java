/*
 * Builds a minimal Spine skeleton with one root bone and an empty one-second "idle" animation. It
 * then checks that ShaderActor.act passes its delta to the AnimationState it was given.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

public class ShaderActorTest {

    @Test
    public void actAdvancesTheSpineAnimationState() {
        SkeletonData data = new SkeletonData();
        data.getBones().add(new BoneData(0, "root", null));
        // The timeline list is empty, so no bone is changed; only the track time matters.
        data.getAnimations().add(new Animation("idle", new Array<Animation.Timeline>(), 1f));
        AnimationState state = new AnimationState(new AnimationStateData(data));
        // The animation loops, so a 0.25 s step stays on the same track entry.
        state.setAnimation(0, "idle", true);
        ShaderActor actor = new ShaderActor(new SkeletonRenderer(), new Skeleton(data), state);

        actor.act(0.25f);

        // The track time equals the delta only if act updates the state once with the full delta.
        assertEquals(0.25f, state.getCurrent(0).getTrackTime(), 1e-4f);
    }
}
