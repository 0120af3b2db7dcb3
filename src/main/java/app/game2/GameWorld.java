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
import core.Components;
import ecs.Entity;
import ecs.ObjectPool;
import ecs.World;

/**
 * Static component mappers, managers and entity groups shared by the game; all null until
 * initAssets has run on an initialized world.
 */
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
   public static GroupRegistry uiAtlas;
   public static EntityRegistry skinAtlas;

   /**
    * Must run after World.initialize(), with NameRegistry, GroupRegistry and EntityRegistry
    * already added as managers. The group lists are fetched once by name, so a group name must
    * match the one used when tagging entities.
    */
   public static void initAssets(World world) {
      Components.initAssets(world);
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
      mainAtlas = world.getManager(NameRegistry.class);
      uiAtlas = world.getManager(GroupRegistry.class);
      skinAtlas = world.getManager(EntityRegistry.class);
      roadGroup = uiAtlas.getEntities("gp_road");
      bulletGroup = uiAtlas.getEntities("gp_bullet");
      spellGroup = uiAtlas.getEntities("gp_spell");
      bubbleGroup = uiAtlas.getEntities("gp_bubble");
      defenderGroup = uiAtlas.getEntities("gp_defender");
      topGroup = uiAtlas.getEntities("gp_top");
      middleGroup = uiAtlas.getEntities("gp_middle");
      bottomGroup = uiAtlas.getEntities("gp_bottom");
      dropableGroup = uiAtlas.getEntities("gp_dropable");
      decoGroup = uiAtlas.getEntities("gp_deco");
      alienGroup = uiAtlas.getEntities("gp_alien");
      missGroup = uiAtlas.getEntities("gp_miss");
      cloneGroup = uiAtlas.getEntities("gp_clone");
      missileGroup = uiAtlas.getEntities("gp_missile");
      holeGroup = uiAtlas.getEntities("gp_hole");
      parkasGroup = uiAtlas.getEntities("gp_parkas");
      mirCloneGroup = uiAtlas.getEntities("gp_mir_clone");
      swCloneGroup = uiAtlas.getEntities("gp_sw_clone");
      textGroup = uiAtlas.getEntities("gp_text");
   }
}
