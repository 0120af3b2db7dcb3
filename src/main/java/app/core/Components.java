/*
 * Keeps one mapper per component type in static fields, so any system can reach components without
 * holding the World. Every field is filled in the same pass by initAssets, and calling it again
 * with another world replaces all of them at once. Until then every field is null, and after a
 * world is rebuilt the fields keep pointing at the earlier world's mappers unless initAssets runs
 * again.
 */
package app.core;

import app.geom.AnimationState;
import app.geom.BehaviorStack;
import app.geom.Body2D;
import app.geom.BoundingBox;
import app.geom.Camera2D;
import app.geom.CollisionShape;
import app.geom.ForceField;
import app.geom.GenericSlot;
import app.geom.Gravity;
import app.geom.Health;
import app.geom.HealthBar;
import app.geom.Impulse;
import app.geom.KeyedEffects;
import app.geom.Particle;
import app.geom.ParticleSpawner;
import app.geom.Range;
import app.geom.SpriteState;
import app.geom.StateStack;
import app.geom.TextLabel;
import app.geom.Tint;
import app.geom.Vector3Data;
import ecs.ObjectPool;
import ecs.World;

/**
 * Static mappers of the common components; all null until initAssets has run on an initialized
 * world.
 */
public class Components {
	/**
	 * Maps Range components, whatever the field name says.
	 */
	public static ObjectPool<Range> positions;
	public static ObjectPool<SpriteState> sprites;
	public static ObjectPool<StateStack> stateStacks;
	public static ObjectPool<Health> healths;
	/**
	 * Maps Vector3Data components.
	 */
	public static ObjectPool<Vector3Data> velocity;
	public static ObjectPool<KeyedEffects> effects;
	public static ObjectPool<Camera2D> cameras;
	public static ObjectPool<BehaviorStack> behaviorStacks;
	public static ObjectPool<Tint> tintMapper;
	public static ObjectPool<GenericSlot> genericSlots;
	public static ObjectPool<HealthBar> healthBars;
	public static ObjectPool<CollisionShape> collisions;
	/**
	 * Maps ForceField components.
	 */
	public static ObjectPool<ForceField> attachments;
	public static ObjectPool<AnimationState> animation;
	public static ObjectPool<ParticleSpawner> spawner;
	public static ObjectPool<Particle> particle;
	public static ObjectPool<Gravity> gravity;
	public static ObjectPool<Impulse> impulse;
	public static ObjectPool<Body2D> body;
	public static ObjectPool<TextLabel> textLabels;
	public static ObjectPool<BoundingBox> bounds;

	/**
	 * Each call assigns all 21 fields in declaration order from the given world, so the fields
	 * always come from a single world; adding a component type needs both a field and a line here.
	 */
	public static void initAssets(World world) {
		positions = world.getMapper(Range.class);
		sprites = world.getMapper(SpriteState.class);
		stateStacks = world.getMapper(StateStack.class);
		healths = world.getMapper(Health.class);
		velocity = world.getMapper(Vector3Data.class);
		effects = world.getMapper(KeyedEffects.class);
		cameras = world.getMapper(Camera2D.class);
		behaviorStacks = world.getMapper(BehaviorStack.class);
		tintMapper = world.getMapper(Tint.class);
		genericSlots = world.getMapper(GenericSlot.class);
		healthBars = world.getMapper(HealthBar.class);
		collisions = world.getMapper(CollisionShape.class);
		attachments = world.getMapper(ForceField.class);
		animation = world.getMapper(AnimationState.class);
		spawner = world.getMapper(ParticleSpawner.class);
		particle = world.getMapper(Particle.class);
		gravity = world.getMapper(Gravity.class);
		impulse = world.getMapper(Impulse.class);
		body = world.getMapper(Body2D.class);
		textLabels = world.getMapper(TextLabel.class);
		bounds = world.getMapper(BoundingBox.class);
	}
}
