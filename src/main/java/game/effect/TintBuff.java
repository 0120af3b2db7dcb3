/*
 * Freezes the actor for a set time. Each check re-sets paused and disables the actor's
 * CollisionPushAction state. The node ends on the first check where that state is missing, or once
 * delay exceeds duration. enter clears paused, sets the model color to white and re-enables push.
 * chain and step only zero delay.
 */
package game.effect;

import app.game2.GameWorld;
import app.skill.CollisionPushAction;
import app.slot.ActorState;
import app.task.ActionNode;
import app.task.IdGenerator;
import com.badlogic.gdx.graphics.Color;
import ecs.Entity;
import ecs.World;
import app.core.Components;

/**
 * 지속 시간 동안 caster를 고정 상태로 두는 ActionNode.
 */
public class TintBuff extends ActionNode {
    public static final int TYPE_ID = IdGenerator.nextId();

    public TintBuff() {typeId = TYPE_ID;}

    // ==========================================
    // ✅ 1. 정리 (Cleanup)
    // ==========================================

    /**
     * 노드가 끝날 때 caster에 적용했던 상태를 원래대로 복구합니다.
     */
    @Override public void enter(World world, Entity self, float time)
    {
        GameWorld.hitPool.get(self).paused = false;

        GameWorld.bulletPool.get(self).model.setColor(Color.WHITE);

        // findState can yield null; push is re-enabled only when the actor has that state.
        var push = (CollisionPushAction) Components.stateStacks.get(self).findState(CollisionPushAction.typeId78);
        if (push != null) {
            push.setDisabled(false);
        }
    }

    // ==========================================
    // ✅ 2. 초기화 (Initialization)
    // ==========================================

    @Override public void chain(World world, Entity self, ActionNode prevAction)
    {
        delay = 0f;
    }

    @Override public void step(World world, Entity self, float time)
    {
        delay = 0f;
    }

    // ==========================================
    // ✅ 3. 지속 로직 (Update)
    // ==========================================

    @Override public boolean check(World world, Entity self, float time)
    {
        delay += time;

        ActorState war = GameWorld.hitPool.get(self);
        // Set on every call so the freeze stays in force for the whole duration, not just the
        // first frame.
        war.paused = true;
        var push = (CollisionPushAction) Components.stateStacks.get(self).findState(CollisionPushAction.typeId78);
        if (push != null) {
            push.setDisabled(true);
        } else {
            // paused was already set true on this call; it stays true until enter clears it.
            return true;
        }

        // 지속 시간(duration)이 지나면 종료
        return delay > duration;
    }
}
