/*
 * Extends AttackSkill and builds its own look on the first start. If the entity has no position
 * yet, it adds a Range at (x, y) and an ActorView sized from the avatar of pet 11's first record
 * reward, then attaches the skeleton. AttackSkill's onStart then runs on every start. The guard
 * means a restart keeps the existing position and view.
 */
package app.skill;

import app.core.Components;
import app.core.ServiceLocator;
import app.data.PetTable3.PetInfo;
import app.data.PetTable3.PetRecord;
import app.data.AvatarTable.AvatarInfo;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.geom.Range;
import app.slot.ActorView;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/**
 * One of the park's summons: it stands at (x, y) in the park's look (pet 11) and fires like
 * AttackSkill, so the caster finds it by AttackSkill.TYPE_ID and replaces the one with the lowest
 * maxCount when the row is full.
 */
public class ParkSummon extends AttackSkill {
	public static final int PET_ID = 11;

	public float x;
	public float y;

	@Override
	protected void onStart(World world, Context2 context, Entity entity, float dt) {
		// The position is the marker for a summon that is already built; only the first start adds
		// the components.
		if (Components.positions.get(entity) == null) {
			Range range = world.createComponent(Range.class);
			range.min = x;
			range.max = y;
			entity.add(range);

			SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
			PetInfo park = profile.pets.getPet(PET_ID);
			// Only the first record of the park pet decides the avatar.
			PetRecord record = park.records.get(0);
			AvatarInfo avatar = profile.resources.get(record.rewardDrop);
			ActorView view = world.createComponent(ActorView.class);
			view.width = avatar.width;
			view.height = avatar.height;
			view.atlasName = avatar.skeleton;
			view.regionName = "idle";
			// The flip comes from the park pet's postAttack flag.
			view.flipX = park.postAttack;
			view.layer = ActorView.RenderLayer.DEFAULT;
			entity.add(view);
			// Both components are added before changedInWorld, and the skeleton is attached last,
			// after the view exists.
			entity.changedInWorld();
			ServiceLocator.get().getInstance(SkeletonRegistry.class).attachSkeleton(world, entity);
		}
		// This runs on every start, after the look is in place.
		super.onStart(world, context, entity, dt);
	}
}
