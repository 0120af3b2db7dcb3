/*
 * OrbitSkill variant whose per-update hook does nothing and returns false, so only inherited
 * OrbitSkill behaviour runs.
 */
package game.effect;

import ecs.World;
import ecs.Entity;
import app.task.IdGenerator;

public class PassiveTickEffect extends OrbitSkill {
    public static final int TYPE_ID = IdGenerator.nextId();

    public PassiveTickEffect() { typeId = TYPE_ID; }

    @Override public boolean updateOrbit(World world, Entity self, float time) {
        // 틱마다 하는 동작 없음
        return false;
    }
}
