/*
 * Declares a skill task with its own id from IdGenerator; onStart and onUpdate both throw
 * AbstractMethodError, so a subclass must override both before it is run.
 */
package app.skill;

import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;

public class AbstractSkill extends BaseTask {
    public static final int skillId = IdGenerator.nextId();
	protected void onStart(World world, Context2 context, Entity owner, float delta) {
		throw new AbstractMethodError();
	}

	public void onUpdate(World world, Context2 context, Entity owner, float delta) {
		throw new AbstractMethodError();
	}
}
