/*
 * Caches, in static fields, the world's component mappers, its three registries and the entity
 * lists of its named groups, so other code can reach them without a World reference. initAssets
 * fills them all and is called from GameController.setup after the world is initialized; until
 * then every field is null. Each pool field holds the mapper for the component type in its generic
 * parameter, whatever the field's name suggests.
 */
package app.game2;

import app.collect.SortableList;
import app.registry.EntityRegistry;
import app.registry.GroupRegistry;
import app.registry.NameRegistry;
import app.slot.ActionState;
import app.slot.ActorState;
import app.slot.ActorView;
import app.slot.CooldownComponent;
import app.slot.FloatTween;
import app.slot.FloatValue;
import app.slot.ItemList;
import app.slot.MoveTween;
import app.slot.NoopComponent;
import app.slot.ScaleState;
import app.core.Components;
import ecs.Entity;
import ecs.ObjectPool;
import ecs.World;

public class GameWorld extends Components {
   public static ObjectPool<ActorState> hitPool;
   public static ObjectPool<ActorView> bulletPool;
   public static ObjectPool<CooldownComponent> coinPool;
   public static ObjectPool<ActionState> blastPool;
   public static ObjectPool<ScaleState> smokePool;
   public static ObjectPool<FloatTween> sparkPool;
   public static ObjectPool<MoveTween> dustPool;
   public static ObjectPool<NoopComponent> shardPool;
   public static ObjectPool<ItemList> trailPool;
   public static ObjectPool<PoolableSlot> slotPool;
   public static ObjectPool<FloatValue> tokenPool;
   public static SortableList<Entity> roadGroup;
   public static SortableList<Entity> topGroup;
   public static SortableList<Entity> middleGroup;
   public static SortableList<Entity> bottomGroup;
   public static SortableList<Entity> alienGroup;
   public static SortableList<Entity> bulletGroup;
   public static SortableList<Entity> spellGroup;
   public static SortableList<Entity> bubbleGroup;
   public static SortableList<Entity> missGroup;
   public static SortableList<Entity> cloneGroup;
   public static SortableList<Entity> missileGroup;
   public static SortableList<Entity> holeGroup;
   public static SortableList<Entity> parkasGroup;
   public static SortableList<Entity> mirCloneGroup;
   public static SortableList<Entity> swCloneGroup;
   public static SortableList<Entity> textGroup;
   public static SortableList<Entity> defenderGroup;
   public static SortableList<Entity> dropableGroup;
   public static SortableList<Entity> decoGroup;
   public static NameRegistry mainAtlas;
   public static GroupRegistry groups;
   public static EntityRegistry skinAtlas;

   public static void initAssets(World world) {
      // The base class caches its own assets from the same world first.
      Components.initAssets(world);
      // Mappers are looked up by component class; calling initAssets again with another world
      // overwrites every cached value.
      coinPool = world.getMapper(CooldownComponent.class);
      hitPool = world.getMapper(ActorState.class);
      bulletPool = world.getMapper(ActorView.class);
      blastPool = world.getMapper(ActionState.class);
      smokePool = world.getMapper(ScaleState.class);
      sparkPool = world.getMapper(FloatTween.class);
      dustPool = world.getMapper(MoveTween.class);
      shardPool = world.getMapper(NoopComponent.class);
      trailPool = world.getMapper(ItemList.class);
      slotPool = world.getMapper(PoolableSlot.class);
      tokenPool = world.getMapper(FloatValue.class);
      // The three registries must already be added to the world; GameController adds them before
      // initialize.
      mainAtlas = world.getManager(NameRegistry.class);
      groups = world.getManager(GroupRegistry.class);
      skinAtlas = world.getManager(EntityRegistry.class);
      // Each list is fetched once by its exact gp_ group name, and the field keeps whatever list
      // the registry returns for that name.
      roadGroup = groups.getEntities("gp_road");
      bulletGroup = groups.getEntities("gp_bullet");
      spellGroup = groups.getEntities("gp_spell");
      bubbleGroup = groups.getEntities("gp_bubble");
      defenderGroup = groups.getEntities("gp_defender");
      topGroup = groups.getEntities("gp_top");
      middleGroup = groups.getEntities("gp_middle");
      bottomGroup = groups.getEntities("gp_bottom");
      dropableGroup = groups.getEntities("gp_dropable");
      decoGroup = groups.getEntities("gp_deco");
      alienGroup = groups.getEntities("gp_alien");
      missGroup = groups.getEntities("gp_miss");
      cloneGroup = groups.getEntities("gp_clone");
      missileGroup = groups.getEntities("gp_missile");
      holeGroup = groups.getEntities("gp_hole");
      parkasGroup = groups.getEntities("gp_parkas");
      mirCloneGroup = groups.getEntities("gp_mir_clone");
      swCloneGroup = groups.getEntities("gp_sw_clone");
      textGroup = groups.getEntities("gp_text");
   }
}
