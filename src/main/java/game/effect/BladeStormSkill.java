/*
 * EffectSkill variant that spawns a blade_storm sprite sized bladeWidth by bladeHeight, tinted
 * with color and set to 0.9 alpha. EffectSkill.step creates the sprite and execute keeps it
 * following the parent. updateEffect always returns false, so the skill never finishes through
 * check.
 */
package game.effect;

import app.game2.EntityFactory;
import app.geom.SpriteState;
import app.task.ActionNode;
import app.task.IdGenerator;
import com.badlogic.gdx.graphics.Color;
import ecs.Entity;
import ecs.World;
import app.core.Components;

public class BladeStormSkill extends EffectSkill {
	public static final int typeId11 = IdGenerator.nextId();
	public BladeStormSkill(){
		this.typeId = typeId11;
	}

	public Color color = new Color();
	public int bladeWidth;

	@Override
	public void chain(World world, Entity currentParent, ActionNode lastAtNode) {
	}

	public int bladeHeight;

	@Override
	public Entity createEffect(World world, Entity currentParent) {
		Entity blade = EntityFactory.createBasicEntity(world, -1000, -1000, "blade_storm", bladeWidth, bladeHeight, 34);
		SpriteState sprite = Components.sprites.get(blade);
		sprite.setTint(color);
		sprite.tintA = 0.9F;
		return blade;
	}

	@Override
	public boolean updateEffect(World world, Entity currentParent, float dt) {
		return false;
	}
}
