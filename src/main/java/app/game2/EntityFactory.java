/*
 * Builds the battle's ECS entities: the hero, pets, towers, monsters and bosses, bullets and
 * missiles, pickups, labels and visual effects. Each builder creates an entity from the World and
 * fills pooled components (a Range holding the two start values, an ActorView skeleton or
 * SpriteState frames, Health, HealthBar, ActorState) from tables reached through ServiceLocator.
 * It pushes a starting behavior from PooledObjects onto a StateStack, joins named groups in
 * GameWorld.groups and initialises the entity, either directly or through helpers such as
 * createBasicEntity. Some builders publish their entity in GameGlobals or GameWorld.mainAtlas.
 * createHero sets GameGlobals.roadSprite, which createCompanion and createSmallDragon read, so it
 * has to run before them.
 */
package app.game2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import app.task.NoOpTask;

import app.slot.ActorState;
import app.slot.ActorView;
import app.slot.ActorView.RenderLayer;
import app.slot.CooldownComponent;
import battle.DropItem;
import app.slot.FloatValue;
import app.slot.ItemList;
import app.slot.MoveTween;
import app.slot.NoopComponent;

import app.battle3.BattleStats;

import app.collect.SortableList;

import app.geom.BehaviorStack;
import app.geom.Camera2D;
import app.geom.CollisionShape;
import app.geom.ForceField;
import app.geom.Gravity;
import app.geom.Health;
import app.geom.HealthBar;
import app.geom.Impulse;
import app.geom.KeyedEffects;
import app.geom.GenericSlot;
import app.geom.Particle;
import app.geom.ParticleSpawner;
import app.geom.Range;
import app.geom.SpriteState;
import app.geom.StateStack;
import app.geom.TextLabel;
import app.geom.Tint;
import components.Touchable;
import app.geom.Vector3Data;

import ecs.Entity;
import ecs.World;

import game.effect.EffectFactory;
import game.effect.TrackingBuff;

import app.battle.GameUtils;
import app.battle.SpellCasting;

import app.registry.GroupRegistry;

import app.core.ServiceLocator;

import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

import app.data2.SpriteSheetIndex.SpriteEntry;

import app.game3.ArtifactStats;
import app.game3.BattleHero;
import app.game3.GemPowers;
import app.game3.HeroStateResolver;
import app.game3.PetAbilityIndex;
import app.game3.PetStatCache;
import app.game3.StatBonuses;
import app.game3.SuperOrbResolver;

import app.data.SkillLevelList.SkillLevel;
import app.data.AvatarTable.AvatarInfo;
import app.data.BulletTable.Bullet;
import app.data.BossTable.BossInfo;
import app.data.BulletTable.Bullet;
import app.data.CardTable.Card;
import app.data.TowerTable.TowerLevel;
import app.data.ArtifactTable.ArtifactInfo;
import app.data.EffectTable2.EffectEntry;
import app.data.ForgeTable;
import app.data.DropTable.DropEntry;
import app.data.PetTable.PetLevel;
import app.data.ItemPackageTable;
import app.data.ItemTable.Item;
import app.data.MonsterTable.MonsterInfo;
import app.data.MonsterTable.MonsterSpawn;
import app.data.PetTable3.PetInfo;
import app.data.PetTable3.PetRecord;
import app.data.UpgradeTable;
import app.data.UpgradeTable.UpgradeLevel;

import app.skill.BezierMissile;
import app.skill.CurvedFlightAction;
import app.skill.EnemyAiSkill;
import app.skill.PlayerCombatBehavior;
import app.skill.PooledObjects;
import app.skill.SeekAction;

import app.bounds.MathHelper;
import app.bounds.StringUtils;

import app.core.Components;
import app.core.ScreenSize;

public class EntityFactory {
    /**
     * Animation data shared by every runner that createSpellWave builds. The first call creates it
     * from that call's skeleton name at scale 0.5, and nothing in this class clears it, so later
     * calls reuse it whatever skeleton they read.
     */
    public static AnimationStateData sharedAnimation;
    
    /**
     * Single reusable text layout for createTextLabel. Each call overwrites its contents, so a
     * width measured with it is only valid until the next createTextLabel call.
     */
    public static final GlyphLayout glyphLayout = new GlyphLayout();

    /**
     * Builds the player hero on lane startLine. sandLevel selects the level record in
     * profile.heroes, whose hp and resource drive the entity. The result is published as
     * GameGlobals.roadSprite, which createCompanion and createSmallDragon read when they are
     * called, so this has to come first in a battle.
     */
    public static Entity createHero(World world, int startLine, int sandLevel) {
        Entity entity = world.createEntity();
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);
        HeroStateResolver stateResolver = ServiceLocator.get().getInstance(HeroStateResolver.class);
        ArtifactStats artifactStats = ServiceLocator.get().getInstance(ArtifactStats.class);
        GemPowers gemPowers = ServiceLocator.get().getInstance(GemPowers.class);
        StatBonuses bonuses = ServiceLocator.get().getInstance(StatBonuses.class);
        SuperOrbResolver orbResolver = ServiceLocator.get().getInstance(SuperOrbResolver.class);
        PetLevel playerLevel = profile.heroes.getLevel(sandLevel);
        // f adds a flat 1.0 to the hp multiplier below when land is unlocked, and 0 otherwise.
        float f = profile.userData.isLandUnlocked() ? 1.0f : 0.0f;

        // A previousSlot of 0 keeps the level's own avatar. Any other value takes the avatar of
        // that dress entry instead, while the hp still comes from the level record.
        AvatarInfo avatar = battleHero.previousSlot == 0
            ? profile.resources.get(playerLevel.resId)
            : profile.resources.get(profile.dresses.get(battleHero.previousSlot).resId);
        float f2 = GameText.heroBaseY;
        // Range takes the fixed hero base value as min and the lane offset plus 66 as max. For a
        // lane offset of 300 the max is 366.
        float lineOffset = (GameUtils.getLineOffset(startLine) + 66.0f);

        Range range = world.createComponent(Range.class);
        range.min = f2;
        range.max = lineOffset;
        entity.add(range);

        HealthBar healthBar = world.createComponent(HealthBar.class);
        // The hero's bar starts as 1.0 of 1.0 rather than in hit points, and its fadeSpeed of 0
        // differs from the negative values used for monsters and towers.
        healthBar.maxValue = 1.0f;
        healthBar.value = 1.0f;
        healthBar.currentY = 86.0f;
        healthBar.width = 80;
        healthBar.fadeSpeed = 0.0f;
        entity.add(healthBar);

        CooldownComponent cooldownComponent = world.createComponent(CooldownComponent.class);
        cooldownComponent.line = startLine;
        cooldownComponent.data = playerLevel;
        entity.add(cooldownComponent);

        CollisionShape collisionShape = world.createComponent(CollisionShape.class);
        collisionShape.width = 98.0f;
        collisionShape.height = 133.0f;
        collisionShape.type = 2;
        entity.add(collisionShape);

        ActorView actorView = world.createComponent(ActorView.class);
        actorView.width = 98.0f;
        actorView.height = 133.0f;
        actorView.atlasName = avatar.skeleton;
        actorView.regionName = "idle";
        actorView.layer = RenderLayer.ACTORS_HERO;
        actorView.flipX = false;
        entity.add(actorView);

        ForceField forceField = world.createComponent(ForceField.class);
        // maxSpeed is half the view height plus 50, so the fixed height of 133 gives 116.5. Other
        // builders use the same half-height formula with margins of 30 (monsters), 20 (bosses) and
        // 10 (pets and towers).
        forceField.maxSpeed = (actorView.height / 2.0f) + 50.0f;
        entity.add(forceField);

        entity.add(world.createComponent(ItemList.class));
        entity.add(world.createComponent(KeyedEffects.class));

        Health health = world.createComponent(Health.class);
        // The multiplier is 1 + hpAdded in assistant battles, and otherwise also adds the artifact
        // heroHpAdded and the gem hp. f and the orb heroHp are added in both cases. Example: hp
        // 100, hpAdded 0.2, heroHpAdded 0.1, gem 0.05, land unlocked (f 1) and orb 0 give 100 *
        // 2.35 = 235, used for both max and current hp.
        float hp = playerLevel.hp * ((profile.userData.assistantBattle
                ? stateResolver.hpAdded + 1.0f
                : stateResolver.hpAdded + 1.0f + artifactStats.heroHpAdded + gemPowers.getNoneState().hp) + f + orbResolver.heroHp);
        health.maxHp = hp;
        health.currentHp = hp;
        entity.add(health);

        entity.add(world.createComponent(BehaviorStack.class));
        StateStack stateStack = world.createComponent(StateStack.class);
        // The hero begins with a pooled NoOpTask as its only state.
        stateStack.pushState(PooledObjects.obtain(NoOpTask.class));
        entity.add(stateStack);

        // Stored before init. A second createHero call replaces this reference without destroying
        // the earlier entity.
        GameGlobals.roadSprite = entity;
        entity.init();

        // Queued spells are cast only after init, against the finished entity and the current
        // profile.
        SpellCasting.castQueuedSpells(world, entity, profile);

        // The skeleton is attached after init. setPlayerSkinVisibility below reads
        // actorView.model, so it must stay after this call.
        ServiceLocator.get().getInstance(SkeletonRegistry.class).attachSkeleton(world, entity);

        GameUtils.setPlayerSkinVisibility(actorView.model, profile.userData.isLandUnlocked(), profile.userData.hasPendingTrace());

        return entity;
    }

    /**
     * Cursor sprite parked at (-100, -100), 104 by 50 frames, that follows GameGlobals.roadSprite
     * with offsets 8 and -50. The target is read when this runs, so calling it before createHero
     * makes it follow whatever roadSprite held at that moment.
     */
    public static Entity createCompanion(World world) {
        Entity entity = createBasicEntity(world, -100.0f, -100.0f, "hero_cursor", 104, 50, 34);

        StateStack stateStack = world.createComponent(StateStack.class);
        stateStack.pushState(PooledObjects.followTarget(GameGlobals.roadSprite, 8.0f, -50.0f));
        entity.add(stateStack);

        return entity;
    }

    /**
     * Flying charge effect for a card: an 80 by 80 fx_charge5 sprite driven by a
     * CurvedFlightAction that targets the card, with max set to CurvedFlightAction.spawnY. A box
     * decorator chosen by card.ad is attached to it and keyed in its KeyedEffects.
     */
    public static Entity createChargeFx(World world, Card card) {
        Entity entity = world.createEntity(); 

        Range range = world.createComponent(Range.class);
        range.min = 0.0f;
        range.max = CurvedFlightAction.spawnY;
        entity.add(range);

        SpriteState sprite = world.createComponent(SpriteState.class);
        sprite.frameIndex = 80;
        sprite.frameCount = 80;
        sprite.zOrder = 34;
        sprite.layer = SpriteState.RenderLayer.ACTORS_3;
        sprite.name = "fx_charge5";
        entity.add(sprite);

        // The collision box copies the sprite's 80 by 80 size.
        CollisionShape sizeSprite = world.createComponent(CollisionShape.class);
        sizeSprite.type = 2;
        sizeSprite.height = sprite.frameCount;
        sizeSprite.width = sprite.frameCount;
        entity.add(sizeSprite);

        StateStack stateStack = world.createComponent(StateStack.class);

        CurvedFlightAction curvedFlightTask = PooledObjects.obtain(CurvedFlightAction.class);
        curvedFlightTask.target = card;
        stateStack.pushState(curvedFlightTask);

        entity.add(stateStack);

        KeyedEffects keyedEffect = world.createComponent(KeyedEffects.class);

        SpriteEntry entry = ServiceLocator.get().getInstance(SaveProfile.class).decorators.getEntry(card.ad ? "magic_box2_normal" : "magic_box_normal");
        // attachDecorator receives the explicit 80 and 80 size, so the entry's own size is
        // ignored. The child's layer is then changed from DECORATOR, which attachDecorator sets,
        // to ACTORS_2.
        Entity referenceSprite = attachDecorator(world, entry, entity, 0.0f, 0.0f, sprite.frameCount, sprite.frameIndex);
        Components.sprites.get(referenceSprite).layer = SpriteState.RenderLayer.ACTORS_2;

        // The decorator entity is stored under its sprite entry, so code holding the same entry
        // can reach this child through the charge entity.
        keyedEffect.putEffect(entry, referenceSprite);
        entity.add(keyedEffect);
        GameWorld.groups.add(entity, "gp_bubble");
        GameWorld.groups.add(entity, "gp_miss");
        entity.init();
        return entity;
    }

    /**
     * Spell clone drawn with the avatar of nameResource on the DECORATOR layer. f, f2, f3 and arg2
     * pass unchanged into cloneAttack along with lane rollCount, true, and the whole alien group
     * as targets. createHeroClone builds the same state with false and a per-lane target list.
     */
    public static Entity createSpellEffect(World world, int rollCount, int nameResource, int arg2, float f, float f2, long f3) {
        Entity entity = world.createEntity();

        AvatarInfo avatar = ServiceLocator.get().getInstance(SaveProfile.class).resources.get(nameResource);
        float lineOffset = (GameUtils.getLineOffset(rollCount) + 66.0f);

        Range range = world.createComponent(Range.class);
        // min sits 60 above GameText.fightLineY. max is the lane offset plus 66, as for the hero.
        range.min = GameText.fightLineY + 60.0f;
        range.max = lineOffset;
        entity.add(range);

        ActorView actorView = world.createComponent(ActorView.class);
        actorView.width = 98.0f;
        actorView.height = 133.0f;
        actorView.atlasName = avatar.skeleton;
        actorView.regionName = "idle";
        actorView.layer = RenderLayer.DECORATOR;
        actorView.visible = true;
        entity.add(actorView);

        entity.add(world.createComponent(KeyedEffects.class));

        StateStack stateStack = world.createComponent(StateStack.class);
        stateStack.pushState(PooledObjects.cloneAttack(f, f2, f3, arg2, rollCount, true, GameWorld.alienGroup));
        entity.add(stateStack);

        GameWorld.groups.add(entity, "gp_spell");
        GameWorld.groups.add(entity, "gp_mir_clone");

        entity.init();
        return entity;
    }

    /**
     * Passes a null spawn, so createMonster looks the spawn up by monsterIndex.
     */
    public static Entity createMonsterSimple(World world, float minRange, MonsterInfo monster, int monsterIndex, int maxRange) {
        return createMonster(world, minRange, monster, null, monsterIndex, maxRange);
    }

    /**
     * Builds a lane monster, or a boss-layer monster when maxRange is not 1, 2 or 3. A null
     * monsterSpawn is replaced by monster.getSpawn(monsterIndex). When monster.id is 33, an extra
     * entity is also built through createOxheadMonster, but only the first entity is returned.
     */
    public static Entity createMonster(World world, float minRange, MonsterInfo monster, MonsterSpawn monsterSpawn, int monsterIndex, int maxRange) {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        if (monsterSpawn == null) {
            monsterSpawn = monster.getSpawn(monsterIndex);
        }

        AvatarInfo avatar = profile.resources.get(monster.radius);

        Entity entity = world.createEntity();

        // maxRange 0 doubles the avatar size when the monster has no explicit size. That value
        // also falls into the boss branch further down.
        boolean difficult = maxRange == 0;

        ActorView actorView = world.createComponent(ActorView.class);
        // Sizing order: an explicit monster size wins and the scale is fitted to the avatar.
        // Otherwise maxRange 0 doubles the avatar (60 by 80 becomes 120 by 160 at scale 2).
        // Otherwise the avatar size is truncated to int at scale 1.
        if (monster.width > 0 && monster.height > 0) {
            actorView.width = monster.width;
            actorView.height = monster.height;
            actorView.scale = GameUtils.fitScale(monster.width, monster.height, avatar.width, avatar.height);
        } else if (difficult) {
            actorView.width = avatar.width * 2.0f;
            actorView.height = avatar.height * 2.0f;
            actorView.scale = 2.0f;
        } else {
            actorView.width = (int) avatar.width;
            actorView.height = (int) avatar.height;
            actorView.scale = 1.0f;
        }
        actorView.atlasName = avatar.skeleton;
        actorView.regionName = "move";
        actorView.flipX = true;

        float lineOffset;
        // Lanes 1 to 3 join one lane group and set max to half the view height above that lane's
        // offset, so offset 300 and height 80 give 340. Any other value joins all three lane
        // groups, draws on the BOSS layer and uses a fixed 200.
        if (maxRange == 1) {
            GameWorld.groups.add(entity, "gp_top");
            actorView.layer = RenderLayer.FIGHTLINE_TOP_MONSTER;
            lineOffset = GameUtils.getLineOffset(maxRange) + (actorView.height / 2.0f);
        } else if (maxRange == 2) {
            GameWorld.groups.add(entity, "gp_middle");
            actorView.layer = RenderLayer.FIGHTLINE_MIDDLE_MONSTER;
            lineOffset = GameUtils.getLineOffset(maxRange) + (actorView.height / 2.0f);
        } else if (maxRange == 3) {
            GameWorld.groups.add(entity, "gp_bottom");
            actorView.layer = RenderLayer.FIGHTLINE_BOTTOM_MONSTER;
            lineOffset = GameUtils.getLineOffset(maxRange) + (actorView.height / 2.0f);
        } else {
            GameWorld.groups.add(entity, "gp_top");
            GameWorld.groups.add(entity, "gp_middle");
            GameWorld.groups.add(entity, "gp_bottom");
            actorView.layer = RenderLayer.BOSS;
            lineOffset = 200.0f;
        }
        actorView.visible = true;
        entity.add(actorView);

        Range range = world.createComponent(Range.class);
        range.min = minRange;
        range.max = lineOffset;
        entity.add(range);

        ForceField forceField = world.createComponent(ForceField.class);
        forceField.maxSpeed = (actorView.height / 2.0f) + 30.0f;
        entity.add(forceField);

        CollisionShape rectSprite = world.createComponent(CollisionShape.class);
        rectSprite.type = 2;
        rectSprite.width = actorView.width;
        rectSprite.height = actorView.height;
        entity.add(rectSprite);

        Health health = world.createComponent(Health.class);
        // maxHp keeps the full spawn hp while currentHp is reduced by the artifact's
        // monsterHpDecrease, so monsters start partly damaged: hp 1000 with a decrease of 0.1
        // gives 900 of 1000. The bar below copies both values.
        long spawnHp = monsterSpawn.hp;
        health.maxHp = spawnHp;
        health.currentHp = spawnHp * (1.0f - ServiceLocator.get().getInstance(ArtifactStats.class).monsterHpDecrease);
        entity.add(health);

        HealthBar healthBar = world.createComponent(HealthBar.class);
        healthBar.maxValue = health.maxHp;
        healthBar.value = health.currentHp;
        healthBar.color = Color.GREEN;
        healthBar.currentY = (actorView.height / 2.0f) + 10.0f;
        healthBar.width = 80;
        healthBar.visible = true;
        // Elite monsters get bar stage 1 and others stage 0. The fadeSpeed of -2 differs from the
        // tower's -1 and the oxhead's 4.
        healthBar.stage = monster.elite ? 1 : 0;
        healthBar.fadeSpeed = -2.0f;
        entity.add(healthBar);

        ActorState actorState = world.createComponent(ActorState.class);
        // tickCount stores the lane value and facing stores the spawn index, as given. Flag 32 is
        // set on every monster built here before applyMonster copies the spawn data.
        actorState.tickCount = maxRange;
        actorState.facing = monsterIndex;
        actorState.canBlock = true;
        actorState.idleAnim = monster.idle;
        actorState.addFlag(32);
        actorState.applyMonster(monsterSpawn);
        actorState.updateHitTimer();
        entity.add(actorState);

        StateStack stateStack = world.createComponent(StateStack.class);
        // The first behavior is chosen by monster.behavior, and values outside 1 to 13 push
        // nothing, leaving the stack empty. Cases 5 and 6 read actorState.monsterData, which
        // applyMonster fills above, so that call must stay before this switch.
        switch (monster.behavior) {
            case 1:
                stateStack.pushState(PooledObjects.walkTo(GameText.fightLineY));
                break;
            case 11:
                actorState.addFlag(16);
                // falls through: also walks like behaviour 2
            case 2:
                stateStack.pushState(PooledObjects.walkTo(180.0f));
                break;
            case 3:
                stateStack.pushState(PooledObjects.walkTo(GameText.midLineY));
                break;
            case 4:
            case 12:
                stateStack.pushState(PooledObjects.walkTo(GameText.bottomLineY));
                break;
            case 5:
                stateStack.pushState(PooledObjects.chargeAt(actorState.monsterData.chargeX));
                actorState.addFlag(1);
                // Behavior 5 charges toward the spawn's chargeX with flag 1, maxDistance 300 and a
                // very large speed, and clears paused.
                actorState.maxDistance = 300.0f;
                actorState.speed = 1000000.0f;
                actorState.paused = false;
                break;
            case 6: {
                MonsterSpawn data = actorState.monsterData;
                // Behavior 6 runs the spawn's line skill at its level on this lane, with flag 4
                // and an even larger speed of 1.0E7.
                stateStack.pushState(PooledObjects.lineSkill(data.skillId, data.level, maxRange));
                actorState.addFlag(4);
                actorState.speed = 1.0E7f;
                break;
            }
            case 7:
                stateStack.pushState(PooledObjects.walkTo(180.0f));
                actorState.addFlag(8);
                actorState.maxDistance = 150.0f;
                break;
            case 8:
                stateStack.pushState(PooledObjects.walkTo(180.0f));
                actorState.addFlag(2);
                break;
            case 9:
                stateStack.pushState(PooledObjects.walkTo(180.0f));
                // Two states are pushed in this order: the walk to 180, then the ranged attack at
                // the bottom line. Behavior 13 below does the same with a hold at 230.
                stateStack.pushState(PooledObjects.rangedAttack(GameText.bottomLineY));
                break;
            case 10:
                stateStack.pushState(PooledObjects.walkTo(GameText.topLineY));
                break;
            case 13:
                stateStack.pushState(PooledObjects.walkTo(180.0f));
                stateStack.pushState(PooledObjects.holdAt(230.0f));
                break;
            default:
                break;
        }

        entity.add(stateStack);

        GameWorld.groups.add(entity, "gp_alien");

        entity.init();

        // The extra entity is built after this one is initialised. It reuses the same min value,
        // spawn and lane value, and its reference is not kept.
        if (monster.id == 33) {
            createOxheadMonster(world, minRange, monster, monsterSpawn, maxRange);
        }
        return entity;
    }

    /**
     * Spell sprite that uses avatar resource 149 at scale 1.3 and sweeps 60 above the fight line
     * with -850 on lane maxRange. createDecorator has already called init before the state stack
     * is added here.
     */
    public static Entity createSpellBullet(World world, float startX, float y, int maxRange) {
        Entity entity;
        AvatarInfo avatar = ServiceLocator.get().getInstance(SaveProfile.class).resources.get(149);
        entity = createDecorator(world, startX, y, avatar.skeleton, "move", avatar.width, avatar.height);
        // The view is fetched back through GameWorld.bulletPool, because createDecorator returns
        // only the entity.
        ActorView actorView = GameWorld.bulletPool.get(entity);
        actorView.visible = true;
        actorView.scale = 1.3f;

        StateStack stateStack = world.createComponent(StateStack.class);
        stateStack.pushState(PooledObjects.sweepLine(GameText.fightLineY + 60.0f, -850, maxRange, false));
        entity.add(stateStack);
        GameWorld.groups.add(entity, "gp_spell");
        return entity;
    }

    /**
     * Background marcher whose max sits half of height f3 above lane roll's offset, so offset 300
     * and f3 80 give 340. duration, nationic, roll, speed, flag and sprite_id go into spellMarch
     * together with the fixed values 0.3 and 200.
     */
    public static Entity createBackgroundSprite(World world, float f, float f2, float f3, String sprite, String nationic, int roll, float speed, long duration, boolean flag, int sprite_id) {
        Entity entity = world.createEntity();

        Range range = world.createComponent(Range.class);
        range.min = f;
        range.max = (GameUtils.getLineOffset(roll) + (f3 / 2.0f));
        entity.add(range);

        StateStack stateStack = world.createComponent(StateStack.class);
        stateStack.pushState(PooledObjects.spellMarch(duration, nationic, 0.3f, 200.0f, roll, speed, flag, sprite_id));
        entity.add(stateStack);

        ActorView actorView = world.createComponent(ActorView.class);
        actorView.width = f2;
        actorView.height = f3;
        actorView.atlasName = sprite;
        actorView.regionName = "idle";
        actorView.flipX = false;
        actorView.layer = RenderLayer.BACKGROUND;
        entity.add(actorView);

        entity.init();
        GameWorld.groups.add(entity, "gp_spell");
        return entity;
    }

    public static Entity createNanaBullet(World world, float f, float y) {
        // Returns null when the alien group is empty, so callers must check the result. Otherwise
        // the bullet aims at the alien chosen by findMaxYTarget.
        if (GameWorld.alienGroup.size() == 0) {
            return null;
        } else {
            Entity findMaxYTarget = GameUtils.findMaxYTarget(GameWorld.alienGroup);
            Entity entity = createBasicEntity(world, f, y, "bullet_nana", 64, 64, 34);
            Camera2D camera2D = world.createComponent(Camera2D.class);
            // The target is followed with smoothing 1.5, and homingFlight(5) drives the flight
            // from the pushed state.
            camera2D.followWithSmoothing(findMaxYTarget, 1.5f);
            entity.add(camera2D);

            entity.add(world.createComponent(Vector3Data.class));
            MoveTween moveTween = world.createComponent(MoveTween.class);
            moveTween.weight = 5;
            moveTween.speed = 0.2f;
            moveTween.velocityY = 0.1f;
            entity.add(moveTween);

            entity.add(world.createComponent(FloatValue.class));

            StateStack stateStack = world.createComponent(StateStack.class);
            stateStack.pushState(PooledObjects.homingFlight(5));
            entity.add(stateStack);
            GameWorld.groups.add(entity, "gp_miss");
            return entity;
        }
    }

    /**
     * Companion monster built by createMonster for id 33. Its lane comes from
     * getHeroRollCount(maxRange), and it always uses the oxhead atlas with the passed monster's
     * avatar size. Unlike createMonster, both max and current hp carry the monsterHpDecrease
     * reduction.
     */
    public static Entity createOxheadMonster(World world, float minRange, MonsterInfo monster, MonsterSpawn monsterData, int maxRange) {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        AvatarInfo avatar = profile.resources.get(monster.radius);
        int roll = GameUtils.getHeroRollCount(maxRange);
        Entity entity = world.createEntity(); 

        Range range = world.createComponent(Range.class);
        range.min = minRange;
        range.max = (GameUtils.getLineOffset(roll) + (avatar.height / 2.0f));
        entity.add(range);

        ActorView view = world.createComponent(ActorView.class);
        view.width = (int) avatar.width;
        view.height = (int) avatar.height;
        view.atlasName = "oxhead"; 
        view.regionName = "move";
        view.flipX = true;
        // Lanes 1 and 2 pick their own monster layers. Every other value, including 3, uses the
        // bottom layer.
        view.layer = roll == 1 ? RenderLayer.FIGHTLINE_TOP_MONSTER :
                     roll == 2 ? RenderLayer.FIGHTLINE_MIDDLE_MONSTER :
                     RenderLayer.FIGHTLINE_BOTTOM_MONSTER;

        view.visible = true;
        entity.add(view);

        ForceField force = world.createComponent(ForceField.class);
        force.maxSpeed = (view.height / 2.0f) + 30.0f;
        entity.add(force);

        Health health = world.createComponent(Health.class);
        float hp = monsterData.hp * (1.0f - ServiceLocator.get().getInstance(ArtifactStats.class).monsterHpDecrease);
        health.maxHp = hp;
        health.currentHp = hp;
        entity.add(health);

        HealthBar bar = world.createComponent(HealthBar.class);
        // The bar's maximum is the already reduced hp, so the bar starts full: spawn hp 1000 with
        // a decrease of 0.1 gives 900 of 900.
        bar.maxValue = health.currentHp;
        bar.value = bar.maxValue;
        bar.color = Color.GREEN;
        bar.currentY = (view.height / 2.0f) + 10.0f;
        bar.width = 80; 
        bar.visible = true;
        bar.stage = 1; 
        bar.fadeSpeed = 4.0f;
        entity.add(bar);

        ActorState state = world.createComponent(ActorState.class);
        state.tickCount = roll;
        // facing takes the spawn level here, where createMonster stores the spawn index.
        state.facing = monsterData.level;
        state.canBlock = true;
        state.idleAnim = monster.idle;
        state.applyMonster(monsterData);
        state.updateHitTimer();
        entity.add(state);

        StateStack stack = world.createComponent(StateStack.class);
        stack.pushState(PooledObjects.walkTo(180.0f));
        entity.add(stack);

        // Only lanes 1 to 3 join a lane group, while gp_alien is joined for any lane value.
        if (roll == 1) {
            GameWorld.groups.add(entity, "gp_top");
        } else if (roll == 2) {
            GameWorld.groups.add(entity, "gp_middle");
        } else if (roll == 3) {
            GameWorld.groups.add(entity, "gp_bottom");
        }
        GameWorld.groups.add(entity, "gp_alien");

        entity.init();
        return entity;
    }

    /**
     * Background pink_small sprite placed at (startX, endX) that floats across using speed,
     * duration and lineId.
     */
    public static Entity createPinkSmall(World world, float startX, float endX, float speed, long duration, int lineId) {
        Entity entity = world.createEntity();

        Range range = world.createComponent(Range.class);
        range.min = startX;
        range.max = endX;
        entity.add(range);

        ActorView view = world.createComponent(ActorView.class);
        view.width = 54.0f;
        view.height = 51.0f;
        view.atlasName = "pink_small";
        view.regionName = "idle";
        view.flipX = false;
        view.layer = RenderLayer.BACKGROUND;
        entity.add(view);

        StateStack stack = world.createComponent(StateStack.class);
        stack.pushState(PooledObjects.floatAcross(speed, duration, lineId));
        entity.add(stack);

        GameWorld.groups.add(entity, "gp_miss");
        GameWorld.groups.add(entity, "gp_parkas");

        entity.init();
        return entity;
    }

    /**
     * Spawns a particle entity rather than text: effectName and effectPath go to a
     * ParticleSpawner, which loops when loop is true. Nothing is returned, so the entity can only
     * be reached through the world.
     */
    public static void addLabel(World world, float startX, float endY, String effectName, String effectPath, boolean loop) {
        Entity entity = world.createEntity();
        Range range = world.createComponent(Range.class);
        range.min = startX;
        range.max = endY;
        entity.add(range);

        ParticleSpawner spawner = world.createComponent(ParticleSpawner.class);
        spawner.effectName = effectName;
        spawner.effectPath = effectPath;
        spawner.looping = loop;
        entity.add(spawner);

        entity.init();
    }

    /**
     * Builds the pet defender for a lane. It is published to one lane global: 1 is alienSprite, 2
     * is missSprite, 3 is cloneSprite.
     */
    public static Entity createDefender(World world, float startX, PetInfo petInfo, int level, int roll) {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        // The record index is level - 1 clamped at 0, so levels 0 and 1 both use the first record.
        PetRecord record = petInfo.records.get(Math.max(0, level - 1));
        AvatarInfo avatar = profile.resources.get(record.rewardDrop);

        PetAbilityIndex abilityIndex = ServiceLocator.get().getInstance(PetAbilityIndex.class);
        ArtifactStats artifactStats = ServiceLocator.get().getInstance(ArtifactStats.class);
        GemPowers gemPowers = ServiceLocator.get().getInstance(GemPowers.class);
        PetAbilityIndex.PetAbilityPlus ability = abilityIndex.getAbility(petInfo.id);
        BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);
        PetStatCache.PetStat runtimeStats = ServiceLocator.get().getInstance(PetStatCache.class).getStats(petInfo.id);
        SuperOrbResolver orbResolver = ServiceLocator.get().getInstance(SuperOrbResolver.class);
        StatBonuses bonuses = ServiceLocator.get().getInstance(StatBonuses.class);
        GemPowers.GemPowerState gemState = gemPowers.findState(petInfo.id);
        // f adds 1.0 to the hp multiplier when land is unlocked.
        float f = profile.userData.isLandUnlocked() ? 1.0f : 0.0f;

        Entity entity = world.createEntity();

        Range range = world.createComponent(Range.class);
        range.min = startX;
        range.max = (GameUtils.getLineOffset(roll) + (avatar.height / 2.0f));
        entity.add(range);

        ActorView view = world.createComponent(ActorView.class);
        view.width = (int) avatar.width;
        view.height = (int) avatar.height;
        view.atlasName = avatar.skeleton;
        view.regionName = "move";
        // flipX follows petInfo.postAttack.
        view.flipX = petInfo.postAttack;
        view.layer = roll == 1 ? RenderLayer.FIGHTLINE_TOP_DEFENDER :
                     roll == 2 ? RenderLayer.FIGHTLINE_MIDDLE_DEFENDER :
                     RenderLayer.FIGHTLINE_BOTTOM_DEFENDER;

        entity.add(view);

        ItemList itemList = world.createComponent(ItemList.class);
        entity.add(itemList);

        ForceField force = world.createComponent(ForceField.class);
        force.maxSpeed = (view.height / 2.0f) + 10.0f;
        entity.add(force);

        KeyedEffects keyed = world.createComponent(KeyedEffects.class);
        entity.add(keyed);

        // Pet 5 walks to the middle line, and every other pet walks to the fight line.
        float lineOffset = (petInfo.id == 0x05) ? GameText.midLineY : GameText.fightLineY; 
        StateStack stack = world.createComponent(StateStack.class);
        stack.pushState(PooledObjects.walkTo(lineOffset));
        entity.add(stack);

        ActorState state = world.createComponent(ActorState.class);
        // The same record as above is fetched again and applied. applyHeroStats runs only after
        // applyHero, the lane and the idle animation are set.
        PetRecord hatchedRecord = petInfo.records.get(Math.max(0, level - 1));
        state.applyHero(hatchedRecord);
        state.tickCount = roll;
        state.idleAnim = "idle";

        state.applyHeroStats();
        entity.add(state);

        Health health = world.createComponent(Health.class);
        // Health is hatchTime times (1 + ability hp + orb dragonHp + gem hp + f + artifact
        // petHpAdded + dashSpeed), plus criticalBonus * (1 + gem hp) when cached stats exist.
        // Example: hatchTime 200, ability 0.1, gem 0.1, petHpAdded 0.05 and the rest 0 give 250. A
        // criticalBonus of 40 then adds 44, for 294.
        health.maxHp = (record.hatchTime * (((ability.hp + 1.0f + orbResolver.dragonHp) + gemState.hp + f + artifactStats.petHpAdded) + battleHero.dashSpeed)) + (
                        runtimeStats != null ? (runtimeStats.criticalBonus * ((gemState.hp) + 1.0f)) : 0.0f);
        health.currentHp = health.maxHp;
        entity.add(health);

        // A pet on any lane outside 1 to 3 is built but stored in none of the lane globals.
        if (roll == 1) {
            GameGlobals.alienSprite = entity;
        } else if (roll == 2) {
            GameGlobals.missSprite = entity;
        } else if (roll == 3) {
            GameGlobals.cloneSprite = entity;
        }

        GameWorld.groups.add(entity, "gp_defender");

        ServiceLocator.get().getInstance(SkeletonRegistry.class).attachSkeleton(world, entity);

        // The toggle is applied to the model after the skeleton is attached, and is true only for
        // levels above 120.
        GameUtils.setExclusiveToggle(view.model, level > 120);

        // Pet 12 also gets an offset sprite effect built with 0.8 and 0.5.
        if (petInfo.id == 12) {
            GameUtils.applyEffectToTarget(world, entity, EffectFactory.obtainOffsetSprite(0.8f, 0.5f));
        }

        entity.init();
        return entity;
    }

    public static Entity createRandomBullet(World engine, float x, float y, long seed) {
        // Picks a random attack id from GameData.attackIds and draws that bullet at twice its
        // table size. The scatter gets the seed and the negated result of
        // MathHelper.randomInt(900, 1200).
        Bullet bullet = ServiceLocator.get().getInstance(SaveProfile.class).bullets.get(GameData.attackIds.random());
        Entity entity = createBasicEntity(engine, x, y, bullet.spriteName, bullet.width * 2, bullet.height * 2, 34);

        StateStack stack = engine.createComponent(StateStack.class);
        stack.pushState(PooledObjects.scatter(seed, -MathHelper.randomInt(900, 1200), 80.0f, 140.0f, -60.0f));
        entity.add(stack);

        GameWorld.groups.add(entity, "gp_bullet");
        return entity;
    }

    public static Entity createConfigBullet(World world, float startX, float y2, Bullet bullet) {
        Entity config = createBasicEntity(world, startX, y2, bullet.spriteName, 58, 58, 34);

        // bombProbAdded is subtracted from 1 before it reaches dropBomb, so 0.25 gives 0.75.
        float f = 1.0f - ServiceLocator.get().getInstance(ArtifactStats.class).bombProbAdded;

        StateStack stateStack = world.createComponent(StateStack.class);
        stateStack.pushState(PooledObjects.dropBomb(bullet, startX, y2, f));
        config.add(stateStack);
        return config;
    }

    /**
     * Plain decorator entity with an ActorView on the DECORATOR layer, initialised before it is
     * returned. createSpellBullet, createSpellWalker and createSkeletonMage add their state stacks
     * after that init.
     */
    public static Entity createDecorator(World world, float startX, float endX, String sprite, String nationic, float f, float f2) {
        Entity config = world.createEntity(); 

        Range range = world.createComponent(Range.class);
        range.min = startX;
        range.max = endX;
        config.add(range);

        ActorView actorView = world.createComponent(ActorView.class);
        actorView.width = f;
        actorView.height = f2;
        actorView.atlasName = sprite; 
        actorView.regionName = nationic;
        actorView.flipX = false;
        actorView.layer = RenderLayer.DECORATOR;
        config.add(actorView);
        config.init();
        return config;
    }

    /**
     * Small 60 by 60 snow sprite centred at 30,30 with vector z 180. snowballFlight takes the
     * bounds, seed, f, right, mask and size flag, along with the hit_nose effect name and the snow
     * ball sound file.
     */
    public static Entity createSnowEffect(World world, float start, float end, long seed, float f, float right, float top, float bottom, SortableList<Entity> mask, boolean isSmall) {
        Entity config = world.createEntity();
        Range range = world.createComponent(Range.class);
        range.min = start;
        range.max = end;
        config.add(range);

        SpriteState spriteState = world.createComponent(SpriteState.class);
        spriteState.name = "snow_small"; 
        spriteState.frameCount = 60;
        spriteState.frameIndex = 60;
        spriteState.originX = 60 / 2;
        spriteState.originY = 60 / 2;
        spriteState.zOrder = 34;
        spriteState.layer = SpriteState.RenderLayer.PARTICLES;
        config.add(spriteState);

        Vector3Data vector3Data = world.createComponent(Vector3Data.class);
        vector3Data.z = 180.0f;
        config.add(vector3Data);

        StateStack stack = world.createComponent(StateStack.class);
        stack.pushState(PooledObjects.snowballFlight(bottom, top, seed, f, right, mask, isSmall, "hit_nose", "sfx_snow_ball.mp3"));
        config.add(stack);

        GameWorld.groups.add(config, "gp_bullet");
        config.init();
        return config;
    }

    public static Entity createBigSnowball(World world, float f, float y, long seed) {
        Entity entity = world.createEntity(); 

        Range range = world.createComponent(Range.class);
        range.min = f;
        range.max = y;
        entity.add(range);

        SpriteState spriteState = world.createComponent(SpriteState.class);
        spriteState.name = "snowball_big"; 
        spriteState.frameCount = 130;
        spriteState.frameIndex = 125;
        spriteState.originX = 130 / 2;
        spriteState.originY = 125 / 2;
        spriteState.zOrder = 34;
        spriteState.layer = SpriteState.RenderLayer.PARTICLES;
        entity.add(spriteState);

        StateStack stack = world.createComponent(StateStack.class);
        // The arc runs from (f, y) to (f - 200, y - 150) with 0.4, the seed and the alien group,
        // so from (500, 400) it aims at (300, 250).
        stack.pushState(PooledObjects.arcThrow(f, y, f - 200.0f, y - 150.0f, 0.4f, seed, GameWorld.alienGroup));
        entity.add(stack);

        GameWorld.groups.add(entity, "gp_bullet");
        entity.init();
        return entity;
    }

    /**
     * Decorator carrying a slowAura state built from f2, registered in GameWorld.mainAtlas under
     * tg_slow once the state stack is added.
     */
    public static Entity createSkeletonMage(World world, float f, float y, float f2) {
        Entity referenceSprite = createDecorator(world, f, y, "skeleton_mage", "idle", 89.0f, 101.0f);

        StateStack stack = world.createComponent(StateStack.class);
        stack.pushState(PooledObjects.slowAura(f2));
        referenceSprite.add(stack);

        GameWorld.mainAtlas.register("tg_slow", referenceSprite);
        return referenceSprite;
    }

    public static Entity createFlashSprite(World world, float f, float y, String nationic, int duration1, int duration2, float f2, float duration0, Interpolation interpolation) {
        // Timing is split around duration0: the tween gets duration0 - 0.1 with speed 0.1, and the
        // gravity force gets duration0 + 0.1. For duration0 1.0 those are 0.9 and 1.1.
        Entity referenceSprite = createTweenSprite(world, f, y, nationic, duration1, duration2, 34, duration0 - 0.1f, 0.1f, interpolation);

        MoveTween moveTween = world.createComponent(MoveTween.class);
        moveTween.weight = 6;
        moveTween.velocityX = f2;
        referenceSprite.add(moveTween);

        Gravity gravity = world.createComponent(Gravity.class);
        gravity.force = duration0 + 0.1f;
        referenceSprite.add(gravity);

        referenceSprite.add(world.createComponent(NoopComponent.class));
        return referenceSprite;
    }

    /**
     * Base for most sprite effects: a Range from the two values and a PARTICLES SpriteState. If
     * either size is -1, the sprite loops and keeps its default size and origin. Otherwise the
     * origin is the centre by integer division, so 64 by 129 gives 32 and 64. The entity is
     * initialised before return, so callers add their components after init.
     */
    public static Entity createBasicEntity(World world, float f, float f2, String nationic, int duration1, int duration2, int zOrder) {
        Entity config = world.createEntity();

        Range range = world.createComponent(Range.class);
        range.min = f;
        range.max = f2;
        config.add(range);

        SpriteState spriteState = world.createComponent(SpriteState.class);
        spriteState.name = nationic;
        if (duration1 == -1 || duration2 == -1) {
            spriteState.loop = true;
        } else {
            spriteState.frameCount = duration1;
            spriteState.frameIndex = duration2;
            spriteState.originX = duration1 / 2;
            spriteState.originY = duration2 / 2;
        }
        spriteState.zOrder = zOrder;
        spriteState.layer = SpriteState.RenderLayer.PARTICLES;
        config.add(spriteState);

        config.init();
        return config;
    }

    /**
     * Tinted 220 by 214 storm sprite centred at 110,107, whose stormFlight receives storm_time,
     * f3, seed and mask.
     */
    public static Entity createBulletStorm(World world, float storm_time, float f, float f2, long seed, float f3, Color color, SortableList<Entity> mask) {
        Entity config = world.createEntity();
        Range range = world.createComponent(Range.class);
        range.min = f;
        range.max = f2;
        config.add(range);

        SpriteState spriteState = world.createComponent(SpriteState.class);
        spriteState.name = "bullet_storm"; 
        
        int image_width = 220;
        int image_height = 214;
        
        spriteState.frameCount = image_width;
        spriteState.frameIndex = image_height;
        spriteState.originX = image_width / 2; 
        spriteState.originY = image_height / 2; 
        
        spriteState.zOrder = 34;
        spriteState.layer = SpriteState.RenderLayer.PARTICLES;
        
        spriteState.setTint(color);
        config.add(spriteState);

        StateStack stack = world.createComponent(StateStack.class);
        stack.pushState(PooledObjects.stormFlight(storm_time, f3, seed, mask));
        config.add(stack);

        GameWorld.groups.add(config, "gp_bullet");
        config.init();
        return config;
    }

    public static Entity createMonsterWithHalo(World world, float f, MonsterInfo monster, MonsterSpawn monsterData, int roll) {
        // Builds the monster with index 0 and the given spawn, then puts a 0.8 pulse effect on it.
        // Any id-33 companion that createMonster spawns gets no pulse.
        Entity entity = createMonster(world, f, monster, monsterData, 0, roll);
        GameUtils.applyEffectToTarget(world, entity, EffectFactory.obtainPulse(0.8f));
        return entity;
    }

    /**
     * Builds the tower for lane id from an upgrade level. Its view, collision box and bar come
     * from the upgrade's avatar, and its stats from applySwordman. Only one tower stays
     * registered: an entity found under tg_swordman is destroyed before this one takes that key.
     */
    public static Entity createTower(World world, UpgradeLevel upgrade, int id) {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        AvatarInfo avatar = profile.resources.get(upgrade.rid);

        BattleStats battleStats = ServiceLocator.get().getInstance(BattleStats.class);
        BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);
        GemPowers.GemPowerState gemState = battleHero.gemPowers.getSwordmanState();
        // Pet stats are looked up under the fixed id 3000 and may be null, in which case the hp
        // formula adds nothing for them.
        PetStatCache.PetStat petRuntime = ServiceLocator.get().getInstance(PetStatCache.class).getStats(3000);

        Entity entity = world.createEntity();
        float f3 = GameText.midLineY;
        float lineOffset = (GameUtils.getLineOffset(id) + 66.0f);

        Range range = world.createComponent(Range.class);
        range.min = f3;
        range.max = lineOffset;
        entity.add(range);

        ActorView actorView = world.createComponent(ActorView.class);
        actorView.width = avatar.width;
        actorView.height = avatar.height;
        actorView.atlasName = avatar.skeleton;
        actorView.regionName = "idle";
        actorView.flipX = true;
        actorView.layer = RenderLayer.DECORATOR;
        entity.add(actorView);

        ForceField forceField = world.createComponent(ForceField.class);
        forceField.maxSpeed = (actorView.height / 2.0f) + 10.0f;
        entity.add(forceField);

        BehaviorStack behaviorStack = world.createComponent(BehaviorStack.class);
        float areaBonus = battleStats.areaBonus;
        // The speed effect is added only for a positive areaBonus, with that bonus as its value.
        if (areaBonus > 0.0f) {
            behaviorStack.addBehavior(EffectFactory.obtainSpeedSprite(areaBonus));
        }
        entity.add(behaviorStack);

        entity.add(world.createComponent(KeyedEffects.class));

        StateStack stateStack = world.createComponent(StateStack.class);
        stateStack.pushState(PooledObjects.towerBehavior(upgrade));
        entity.add(stateStack);

        ActorState state = world.createComponent(ActorState.class);
        state.applySwordman(upgrade);
        state.tickCount = id;
        state.idleAnim = "idle";
        entity.add(state);

        CollisionShape collisionShape = world.createComponent(CollisionShape.class);
        collisionShape.type = 2;
        collisionShape.width = actorView.width;
        collisionShape.height = actorView.height;
        collisionShape.zIndex = 1000;
        entity.add(collisionShape);

        Health health = world.createComponent(Health.class);
        // hp * (1 + hitBonus + dashSpeed + gem hp), plus criticalBonus * (1 + gem hp) when pet
        // stats exist. Example: hp 500, hitBonus 0.2, dash 0 and gem 0.1 give 650. A criticalBonus
        // of 20 then adds 22, for 672.
        health.maxHp = (upgrade.hp * ((battleStats.hitBonus + 1.0f + battleHero.dashSpeed) + gemState.hp)) + (petRuntime != null ? petRuntime.criticalBonus * ((gemState.hp) + 1.0f) : 0.0f);
        health.currentHp = health.maxHp;
        entity.add(health);

        HealthBar healthBar = world.createComponent(HealthBar.class);
        healthBar.maxValue = health.maxHp;
        healthBar.value = health.currentHp;
        healthBar.color = Color.GREEN;
        healthBar.currentY = (actorView.height / 2.0f) + 10.0f;
        healthBar.width = 80;
        // The bar starts hidden, at stage 2 with fadeSpeed -1.
        healthBar.visible = false;
        healthBar.stage = 2;
        healthBar.fadeSpeed = -1.0f;
        entity.add(healthBar);

        if (profile.userData.swman.hasPassiveSkills()) {
            GameUtils.applyEffectToTarget(world, entity, EffectFactory.obtainPooled(TrackingBuff.class));
        }
        
        entity.init();

        // Replacement happens after init. The previous entity is destroyed and the key cleared,
        // and only then is the new tower grouped and registered, so the registry never holds both
        // at once.
        Entity cached = GameWorld.mainAtlas.findEntity("tg_swordman");
        if (cached != null) {
            cached.destroy();
        }
        GameWorld.mainAtlas.unregister("tg_swordman");
        GameWorld.groups.add(entity, "gp_defender");
        GameWorld.mainAtlas.register("tg_swordman", entity);

        ServiceLocator.get().getInstance(SkeletonRegistry.class).attachSkeleton(world, entity);

        // The view is read back after attachSkeleton, and track 0's time is set to 0 so its
        // animation starts from the beginning.
        ActorView view = GameWorld.bulletPool.get(entity);
        view.effects.getCurrent(0).setTrackTime(0.0f);

        GameUtils.refreshSwordIcons(actorView.model);

        return entity;
    }

    /**
     * Running sword clone that uses the current swordman level's avatar. Its speed term is that
     * level's spd plus the BattleStats cooldown, for example 2.0 + 0.5 = 2.5. It is passed to
     * swordCloneRun with sandLevel, delay, lineAenemy and the lane.
     */
    public static Entity createSwordClone(World world, int startLine, float startX, long delay, float sandLevel, float sandEffect, float lineAenemy) {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);

        UpgradeTable swordman = profile.getSwordman();
        UpgradeLevel sandEg = swordman.getByLevel(profile.userData.swman.getLevel());
        AvatarInfo avatar = profile.resources.get(sandEg.rid);

        BattleStats battleStats = ServiceLocator.get().getInstance(BattleStats.class);
        float sandLevelSword = sandEg.spd + battleStats.cooldown; 

        float endX = (GameUtils.getLineOffset(startLine) + 66.0f);
        Entity entity = world.createEntity();
        Range range = world.createComponent(Range.class);
        range.min = startX;
        range.max = endX;
        entity.add(range);

        ActorView actorView = world.createComponent(ActorView.class);
        actorView.width = avatar.width;
        actorView.height = avatar.height;
        actorView.atlasName = avatar.skeleton;
        actorView.regionName = "move";
        actorView.flipX = false;
        actorView.layer = RenderLayer.DECORATOR;
        entity.add(actorView);

        StateStack stateStack = world.createComponent(StateStack.class);
        stateStack.pushState(PooledObjects.swordCloneRun(sandLevel, delay, sandLevelSword, lineAenemy, startLine));
        entity.add(stateStack);
        entity.init();

        GameWorld.groups.add(entity, "gp_sw_clone");
        GameWorld.groups.add(entity, "gp_spell");
        return entity;
    }

    /**
     * Arcing swordman sprite running from (f, y) toward (f2, f3) with 0.4, planet_speed and seed.
     * It is visible only when f2 < f, so an arc toward larger values starts hidden.
     */
    public static Entity createSpellMove(World world, float f, float y, float f2, float f3, float planet_speed, long seed) {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);

        UpgradeTable swordman = profile.getSwordman();
        UpgradeLevel planetInfo = swordman.getByLevel(profile.userData.swman.getLevel());
        AvatarInfo avatar = profile.resources.get(planetInfo.rid);

        Entity entity = world.createEntity();
        Range range = world.createComponent(Range.class);
        range.min = f;
        range.max = y;
        entity.add(range);

        ActorView actorView = world.createComponent(ActorView.class);
        actorView.width = avatar.width;
        actorView.height = avatar.height;
        actorView.atlasName = avatar.skeleton;
        actorView.regionName = "move";
        actorView.flipX = false;
        actorView.layer = RenderLayer.DECORATOR;
        actorView.visible = f2 < f;
        entity.add(actorView);

        StateStack stateStack = world.createComponent(StateStack.class);
        stateStack.pushState(PooledObjects.arcMove(f, y, f2, f3, 0.4f, planet_speed, seed));
        entity.add(stateStack);
        entity.init();
        GameWorld.groups.add(entity, "gp_spell");
        return entity;
    }

    /**
     * Generic bullet flight with the sprite size taken from the bullet table. flipX follows
     * headRight directly here, while createParticleBurst uses its negation.
     */
    public static Entity createParticleEffect(World world, float f, float f2, Bullet bullet, long seed, int roll, boolean isEffect) {
        Entity referenceSprite = world.createEntity(); 

        Range range = world.createComponent(Range.class);
        range.min = f;
        range.max = f2;
        referenceSprite.add(range);

        SpriteState spriteState = world.createComponent(SpriteState.class);
        spriteState.name = bullet.spriteName; 
        spriteState.frameCount = bullet.width;
        spriteState.frameIndex = bullet.height;
        spriteState.originX = spriteState.frameCount / 2;
        spriteState.originY = spriteState.frameIndex / 2;
        spriteState.zOrder = 34;
        spriteState.flipX = bullet.headRight;
        spriteState.scaleX = bullet.fromScale;
        spriteState.layer = SpriteState.RenderLayer.PARTICLES;
        referenceSprite.add(spriteState);

        StateStack stack = world.createComponent(StateStack.class);
        stack.pushState(PooledObjects.bulletFlight(bullet, seed, roll, isEffect));
        referenceSprite.add(stack);

        referenceSprite.init();
        GameWorld.groups.add(referenceSprite, "gp_bullet");
        return referenceSprite;
    }

    /**
     * Missile that follows target with smoothing 0.1 and range bullet.velocity, spins at
     * bullet.rotVelocity, and carries the bullet and seed in MissileData. createHomingMissile
     * builds the same components but pushes homingFlight instead of seekingFlight.
     */
    public static Entity createSeekingMissile(World world, Bullet bullet, float f, float y, long seed, Entity target, int roll) {
        Entity entity = createBasicEntity(world, f, y, bullet.spriteName, bullet.width, bullet.height, 34);

        Vector3Data vector3Data = world.createComponent(Vector3Data.class);
        vector3Data.z = bullet.rotVelocity;
        entity.add(vector3Data);

        Camera2D camera2D = world.createComponent(Camera2D.class);
        camera2D.maxRange = bullet.velocity;
        camera2D.followWithSmoothing(target, 0.1f);
        entity.add(camera2D);

        MissileData missileData = world.createComponent(MissileData.class);
        missileData.bullet = bullet;
        missileData.damage = seed;
        entity.add(missileData);

        StateStack stateStack = world.createComponent(StateStack.class);
        stateStack.pushState(PooledObjects.seekingFlight(roll));
        entity.add(stateStack);

        GameWorld.groups.add(entity, "gp_missile");
        return entity;
    }

    /**
     * Runner of pet 9 at half size and half scale, 1/6 of its height above the lane. The sign of
     * total sets the side: it is visible only when moving with negative x.
     */
    public static Entity createSpellWave(World world, float f, int roll, long seed, int total, SortableList<Entity> mask, boolean isSmall) {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        PetInfo petInfo = profile.pets.getPet(9);
        AvatarInfo resource = profile.resources.get(petInfo.records.get(0).rewardDrop);

        Entity entity = world.createEntity();
        // y sits one sixth of the avatar height above the lane, so offset 300 and height 120 give
        // 320.
        float y2 = (GameUtils.getLineOffset(roll) + (resource.height / 6.0f));

        Range range = world.createComponent(Range.class);
        range.min = f;
        range.max = y2;
        entity.add(range);

        ActorView actorView = world.createComponent(ActorView.class);
        actorView.width = (int) (resource.width * 0.5f);
        actorView.height = (int) (resource.height * 0.5f);
        actorView.atlasName = resource.skeleton;
        actorView.regionName = "move";
        actorView.layer = RenderLayer.BACKGROUND;
        actorView.scale = 0.5f;
        actorView.visible = total < 0;
        actorView.flipX = false;
        entity.add(actorView);

        // the skeleton data is loaded once and shared by every pet runner
        if (sharedAnimation == null) {
            sharedAnimation = ServiceLocator.get().getInstance(SkeletonRegistry.class).createAnimationState(resource.skeleton, 0.5f);
        }

        // Each runner gets its own Skeleton built from the shared data, while its animation state
        // uses the shared AnimationStateData. The state is owned by this entity and starts move
        // looping on track 0.
        actorView.model = new Skeleton(sharedAnimation.getSkeletonData());
        actorView.effects.setData(sharedAnimation);

        actorView.effects.setOwner(entity);
        actorView.playAnimation(0, actorView.regionName, true);

        Vector3Data vector3Data = world.createComponent(Vector3Data.class);
        // vector x carries total, whose sign also decides visibility above.
        vector3Data.x = total;
        vector3Data.y = 0.0f;
        entity.add(vector3Data);

        Gravity gravity = world.createComponent(Gravity.class);
        // The gravity force is 1.5 screen widths divided by |total|, so width 720 and total -600
        // give 1.8. Because the division is in float, a total of 0 yields Infinity rather than
        // throwing.
        gravity.force = (ScreenSize.width * 1.5f) / Math.abs(total);
        entity.add(gravity);

        StateStack stack = world.createComponent(StateStack.class);
        stack.pushState(PooledObjects.petRun(seed, mask, roll, isSmall));
        entity.add(stack);

        GameWorld.groups.add(entity, "gp_spell");
        entity.init();
        return entity;
    }

    /**
     * Sprite flown from (startX, endX) with f, duration and speed. Camera2D.target is set directly
     * here, without followWithSmoothing.
     */
    public static Entity createTrackedSprite(World world, float startX, float endX, String sprite, int duration1, int duration2, float f, float speed, long duration, Entity target) {
        Entity entity = createBasicEntity(world, startX, endX, sprite, duration1, duration2, 34);

        StateStack stateStack = world.createComponent(StateStack.class);
        stateStack.pushState(PooledObjects.flyTo(startX, endX, f, duration, speed));
        entity.add(stateStack);

        Camera2D camera2D = world.createComponent(Camera2D.class);
        camera2D.target = target;
        entity.add(camera2D);
        return entity;
    }

    /**
     * Text label that uses f2 both as its gravity force and as its line spacing, with vector y
     * starting at 30. createTextLabel instead uses a fixed gravity of 100 and spacing -1.
     */
    public static Entity createLabelText(World world, BitmapFont bitmapFont, float f, float y, String string, Color color, float f2) {
        Entity entity = world.createEntity(); 

        Range range = world.createComponent(Range.class);
        range.min = f;
        range.max = y;
        entity.add(range);

        Gravity gravity = world.createComponent(Gravity.class);
        gravity.force = f2;
        entity.add(gravity);

        Vector3Data vector3Data = world.createComponent(Vector3Data.class);
        vector3Data.y = 30.0f;
        entity.add(vector3Data);

        TextLabel textLabel = world.createComponent(TextLabel.class);
        textLabel.text = string;
        textLabel.font = bitmapFont;
        textLabel.tint.set(color);
        textLabel.lineSpacing = f2;
        entity.add(textLabel);

        entity.init();
        return entity;
    }

    public static Entity createHomingMissile(World world, Bullet bullet, float f, float y, long seed, Entity target, int roll) {
        Entity entity = createBasicEntity(world, f, y, bullet.spriteName, bullet.width, bullet.height, 34);

        Vector3Data vector3Data = world.createComponent(Vector3Data.class);
        vector3Data.z = bullet.rotVelocity;
        entity.add(vector3Data);

        Camera2D camera2D = world.createComponent(Camera2D.class);
        camera2D.maxRange = bullet.velocity;
        camera2D.followWithSmoothing(target, 0.1f);
        entity.add(camera2D);

        MissileData missileData = world.createComponent(MissileData.class);
        missileData.bullet = bullet;
        missileData.damage = seed;
        entity.add(missileData);

        StateStack stateStack = world.createComponent(StateStack.class);
        stateStack.pushState(PooledObjects.homingFlight(roll));
        entity.add(stateStack);
        GameWorld.groups.add(entity, "gp_missile");
        return entity;
    }

    /**
     * Chest that stores id as its slot count. Its states are pushed in this order: waitFor(5.0),
     * then chestIdle. createBasicEntity already ran init before these components were added. The
     * chest replaces the reference in GameGlobals.defenderSprite.
     */
    public static Entity createBossChest(World world, float f, float f2, int id) {
        Entity entity = createBasicEntity(world, f, f2, "boss_chest_normal", 128, 142, 34);

        GenericSlot loot = world.createComponent(GenericSlot.class);
        loot.count = id;
        entity.add(loot);

        StateStack stateStack = world.createComponent(StateStack.class);
        stateStack.pushState(PooledObjects.waitFor(5.0f));
        stateStack.pushState(PooledObjects.chestIdle());
        entity.add(stateStack);

        entity.init();
        GameGlobals.defenderSprite = entity;
        return entity;
    }

    /**
     * Pickup for one item: a PARTICLES sprite with a matching collision box, a Touchable and a
     * DropItem, moved by dropBounce. Items of type 3 also get an extra-attribute id in a
     * GenericSlot and a coloured name label, and type 4 gets a white name label. spawnDrops
     * repeats this build inline.
     */
    public static Entity createDrop(World world, float f, float y, Item item, boolean isEffect) {
        Entity entity = world.createEntity(); 

        Range range = world.createComponent(Range.class);
        range.min = f;
        range.max = y;
        entity.add(range);

        SpriteState spriteState = world.createComponent(SpriteState.class);
        spriteState.name = item.spriteName;
        spriteState.frameCount = item.width;
        spriteState.frameIndex = item.height;
        spriteState.zOrder = 34;
        spriteState.layer = SpriteState.RenderLayer.PARTICLES;
        spriteState.originX = spriteState.frameCount / 2;
        spriteState.originY = spriteState.frameIndex / 2;
        entity.add(spriteState);

        CollisionShape collisionShape = world.createComponent(CollisionShape.class);
        collisionShape.width = spriteState.frameCount;
        collisionShape.height = spriteState.frameIndex;
        entity.add(collisionShape);

        entity.add(world.createComponent(Touchable.class));
        entity.add(world.createComponent(Vector3Data.class));

        DropItem dropItem = world.createComponent(DropItem.class);
        dropItem.item = item;
        entity.add(dropItem);

        StateStack stateStack = world.createComponent(StateStack.class);
        stateStack.pushState(PooledObjects.dropBounce(item, isEffect));
        entity.add(stateStack);
        if (item.itemType == 3) {
            GenericSlot loot = world.createComponent(GenericSlot.class);
            entity.add(loot);

            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            String text = GameUtils.getText(item.name);

            // A point2 of 0 means roll: MathUtils.randomBoolean(extraAttrChance) is true with that
            // probability, so 0.2 succeeds one time in five on average, adding a random recipe id
            // and its name. A non-zero point2 names a fixed recipe. If none is found, count keeps
            // its default and the text stays plain.
            float extraAttr = item.point2;
            if (extraAttr == 0.0f) {
                if (MathUtils.randomBoolean(profile.gameConfig.extraAttrChance)) {
                    ForgeTable.ForgeRecipe recipe = profile.gemAttributes.roll();
                    text = GameUtils.formatText("tip_gem_extra_attr_name", text, GameUtils.getText(recipe.name));
                    loot.count = recipe.id;
                } else {
                    loot.count = 0;
                }
            } else {
                ForgeTable.ForgeRecipe recipe = profile.gemAttributes.get((int) extraAttr);
                if (recipe != null) {
                    loot.count = recipe.id;
                    text = GameUtils.formatText("tip_gem_extra_attr_name", text, GameUtils.getText(recipe.name));
                }
            }

            if (!StringUtils.isBlank(text)) {
                // The label colour comes from the gemNames entry at point1, and is white when
                // there is no entry.
                DropEntry dropEntry = profile.gemNames.get((int) item.point1);
                GameUtils.spawnLabel(world, entity, text, dropEntry == null ? Color.WHITE : dropEntry.color);
            }

        } else if (item.itemType == 4) {
            String text = GameUtils.getText(item.name);
            if (!StringUtils.isBlank(text)) {

                GameUtils.spawnLabel(world, entity, text, Color.WHITE);
            }
        }

        GameWorld.groups.add(entity, "gp_dropable");
        entity.init();
        return entity;
    }

    /**
     * Builds the current boss with min GameText.defenderY and max 200 on the BOSS layer. It joins
     * all three lane groups and gp_alien, and is stored as GameGlobals.bulletSprite.
     */
    public static Entity createBossMonster(World world, BossInfo boss) {

        Entity entity = world.createEntity();
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        ArtifactStats artifactStats = ServiceLocator.get().getInstance(ArtifactStats.class);
        BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);

        Range range = world.createComponent(Range.class);
        range.min = GameText.defenderY;
        range.max = 200.0f;
        entity.add(range);

        AvatarInfo avatar = profile.resources.get(boss.resId);

        ActorView actorView = world.createComponent(ActorView.class);
        actorView.width = boss.w;
        actorView.height = boss.h;
        actorView.atlasName = boss.skelName;
        actorView.regionName = "move";
        actorView.visible = true;
        actorView.flipX = true;
        // The scale fits the avatar to the boss's table size.
        actorView.scale = GameUtils.fitScale(actorView.width, actorView.height, avatar.width, avatar.height);
        actorView.layer = RenderLayer.BOSS;
        entity.add(actorView);

        Health health = world.createComponent(Health.class);
        long bossHp = boss.hp;
        health.maxHp = bossHp;
        // As in createMonster, maxHp is full while currentHp is reduced by monsterHpDecrease, so
        // 5000 with 0.2 gives 4000 of 5000.
        health.currentHp = bossHp * (1.0f - artifactStats.monsterHpDecrease);
        entity.add(health);

        ForceField forceField = world.createComponent(ForceField.class);
        forceField.maxSpeed = (actorView.height / 2.0f) + 20.0f;
        entity.add(forceField);

        CollisionShape collisionShape = world.createComponent(CollisionShape.class);

        // The collision box is half again as large as the boss size, so 100 by 120 becomes 150 by
        // 180.
        collisionShape.width = boss.w * 1.5f;
        collisionShape.height = boss.h * 1.5f;
        entity.add(collisionShape);

        ActorState state = world.createComponent(ActorState.class);
        // applySkill gets false only for chapter type 2 while land is locked, and true otherwise.
        if (battleHero.chapter.type == 2 && !profile.userData.isLandUnlocked()) {
            state.applySkill(boss, false);
        } else {
            state.applySkill(boss, true);
        }
        state.tickCount = 0;
        state.canBlock = true;
        entity.add(state);

        StateStack stateStack = world.createComponent(StateStack.class);
        switch (boss.behavior) {
            case 1:
                stateStack.pushState(PooledObjects.walkTo(GameText.fightLineY));
                break;
            // Behavior 100 runs a mirror-hero state for this boss id. It clears flipX, shows idle,
            // lowers range.min by 60 and disables blocking. It is the only case that attaches a
            // skeleton, and the eye and skin helpers read actorView.model only after that.
            case 100:
                stateStack.pushState(PooledObjects.mirrorHeroBehavior(profile.mirrorHeroes.getByBossId(boss.id)));
                state.addFlag(1);
                state.maxDistance = 140.0f;
                state.speed = 1.0E7f;
                state.canBlock = false;
                state.tickCount = 2;
                actorView.flipX = false;
                actorView.regionName = "idle";
                range.min -= 60.0f;

                ServiceLocator.get().getInstance(SkeletonRegistry.class).attachSkeleton(world, entity);

                GameUtils.setEyeState(actorView.model, true);
                GameUtils.setPlayerSkinVisibility(actorView.model, false, false);
                break;
            case 2:
                stateStack.pushState(PooledObjects.walkTo(180.0f));
                break;
            case 3:
                stateStack.pushState(PooledObjects.walkTo(GameText.midLineY));
                break;
            case 4:
                // Behavior 4 also forces tickCount to 2 and sets flag 1.
                state.tickCount = 2;
                stateStack.pushState(PooledObjects.walkTo(GameText.bottomLineY));
                state.addFlag(1);
                break;
            case 5:
                stateStack.pushState(PooledObjects.chargeAt(state.monsterData.chargeX));
                state.addFlag(1);
                state.maxDistance = 140.0f;
                state.speed = 1000000.0f;
                break;
            case 7:
                stateStack.pushState(PooledObjects.walkTo(180.0f));
                state.addFlag(8);
                state.maxDistance = 150.0f;
                break;
            case 8:
                stateStack.pushState(PooledObjects.walkTo(180.0f));
                state.addFlag(2);
                break;
            case 9:
                stateStack.pushState(PooledObjects.walkTo(180.0f));
                stateStack.pushState(PooledObjects.rangedAttack(GameText.bottomLineY));
                break;
            case 10:
                stateStack.pushState(PooledObjects.walkTo(GameText.topLineY));
                break;
            default:
                break;
        }
        // These rules run after the switch, so a snowman_boss gets flag 1 whatever its behavior,
        // and only boss 10 gets an ItemList.
        if ("snowman_boss".equals(boss.skelName)) {
            state.addFlag(1);
        }
        if (boss.id == 10) {
            entity.add(world.createComponent(ItemList.class));
        }

        entity.add(stateStack);

        GameWorld.groups.add(entity, "gp_top");
        GameWorld.groups.add(entity, "gp_middle");
        GameWorld.groups.add(entity, "gp_bottom");
        GameWorld.groups.add(entity, "gp_alien");

        // Stored after all groups are joined and before init, so a later boss overwrites this
        // reference.
        GameGlobals.bulletSprite = entity;
        entity.init();

        return entity;
    }

    /**
     * Works like createSpellBullet, but with resource 132, scale 1.5, a -500 sweep and true as the
     * last sweep argument.
     */
    public static Entity createSpellWalker(World world, float start, float fight, int roll) {
        AvatarInfo avatar = ServiceLocator.get().getInstance(SaveProfile.class).resources.get(132);
        Entity referenceSprite = createDecorator(world, start, fight, avatar.skeleton, "move", avatar.width, avatar.height);

        ActorView actorView = GameWorld.bulletPool.get(referenceSprite);
        actorView.visible = true;
        actorView.scale = 1.5f;

        StateStack stateStack = world.createComponent(StateStack.class);
        stateStack.pushState(PooledObjects.sweepLine(GameText.fightLineY + 60.0f, -500, roll, true));
        referenceSprite.add(stateStack);

        GameWorld.groups.add(referenceSprite, "gp_spell");
        return referenceSprite;
    }

    /**
     * Hero bullet for table row rid. Type 15 picks a pet id from GameData.dropSequence, draws that
     * pet's hero bullet sprite, and passes the pet id on as extra_idx. Other types use their own
     * sprite and extra_idx 0. Size and flight data still come from row rid.
     */
    public static Entity createParticleBurst(World world, float f, float y, int rid, long seed, SortableList<Entity> mask, int playerBoard, boolean useRandomSkin, boolean isEffect) {
        Entity entity = world.createEntity(); 
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        Bullet bullet = profile.bullets.get(rid);

        Range range = world.createComponent(Range.class);
        range.min = f;
        range.max = y;
        entity.add(range);

        SpriteState spriteState = world.createComponent(SpriteState.class);
        int extra_idx;
        if (bullet.type == 15) {
            int[] slotIds = GameData.dropSequence;
            extra_idx = slotIds[MathHelper.randomInt(slotIds.length - 1)];
            spriteState.name = profile.bullets.get(profile.pets.getPet(extra_idx).heroBullet).spriteName; 
        } else {
            spriteState.name = bullet.spriteName; 
            extra_idx = 0;
        }
        spriteState.frameCount = bullet.width;
        spriteState.frameIndex = bullet.height;
        spriteState.originX = spriteState.frameCount / 2;
        spriteState.originY = spriteState.frameIndex / 2;
        spriteState.zOrder = 34;
        // flipX is the negation of headRight here.
        spriteState.flipX = !bullet.headRight;
        spriteState.scaleX = bullet.fromScale;
        spriteState.layer = SpriteState.RenderLayer.PARTICLES;
        entity.add(spriteState);

        StateStack stack = world.createComponent(StateStack.class);
        stack.pushState(PooledObjects.heroBulletFlight(bullet, seed, mask, playerBoard, useRandomSkin, extra_idx));
        entity.add(stack);
        entity.init();
        GameWorld.groups.add(entity, "gp_bullet");
        return entity;
    }
    
    /**
     * Returns null for a blank string, so callers must check the result. Otherwise it builds a
     * label with vector x f2, gravity 100 and spacing -1, and adds it to gp_miss.
     */
    public static final Entity createTextLabel(World world, float f, float y, float f2, String string, BitmapFont bitmapFont, Color color) {
        if (StringUtils.isBlank(string)) {
            return null;
        }
        Entity e = world.createEntity();

        Range range = world.createComponent(Range.class);
        range.min = f;
        range.max = y;
        e.add(range);

        // The shared static layout is refilled with this text on every call.
        GlyphLayout glyphLayout = EntityFactory.glyphLayout;
        glyphLayout.setText(bitmapFont, string);

        float width = glyphLayout.width;

        Vector3Data vector3Data = world.createComponent(Vector3Data.class);
        vector3Data.x = f2;
        vector3Data.y = 0.0f;
        e.add(vector3Data);

        Gravity gravity = world.createComponent(Gravity.class);
        gravity.force = 100.0f;
        e.add(gravity);

        TextLabel textLabel = world.createComponent(TextLabel.class);
        textLabel.font = bitmapFont;
        textLabel.tint.set(color);

        textLabel.text = string;

        textLabel.lineSpacing = -1.0f;
        e.add(textLabel);

        e.init();
        GameWorld.groups.add(e, "gp_miss");
        return e;
    }

    /**
     * Bare particle with no Range. start becomes speed, y becomes angle, duration becomes seed and
     * time becomes cycle, at size 0.15, age 0 and frame 1, inside the given pool.
     */
    public static Entity createParticle(World world, float start, float y, long duration, int time, SortableList<Entity> mask) {
        Entity entity = world.createEntity(); 

        Particle particle = world.createComponent(Particle.class);
        particle.size = 0.15f;
        particle.seed = duration;
        particle.age = 0;
        particle.cycle = time;
        particle.speed = start;
        particle.angle = y;
        particle.pool = mask;
        particle.frame = 1;
        entity.add(particle);

        entity.init();
        return entity;
    }

    /**
     * Hero clone on lane line. In assistant battles the level is the swordman level; otherwise it
     * is 180 while Guide.isAt(3) holds, and the energy value if not. A non-zero dress slot swaps
     * in that dress's avatar and bullet id.
     */
    public static Entity createHeroClone(World world, int line, float startY, float endY, float speed) {
        Entity entity = world.createEntity();

        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);

        int nextPetId = (Guide.isAt(3) ? 180 : profile.userData.getEnergy());
        int wealth = profile.userData.assistantBattle ? profile.userData.swman.getLevel() : nextPetId;
        PetLevel levelInfo = profile.heroes.getLevel(wealth);
        int rollCount = levelInfo.bullet;

        AvatarInfo avatar;
        if(battleHero.previousSlot == 0) {
            avatar = profile.resources.get(levelInfo.resId);
        } else {
            ArtifactInfo artifact = profile.dresses.get(battleHero.previousSlot);
            avatar = profile.resources.get(artifact.resId);
            rollCount = artifact.bulletId;
        }

        float lineOffset = GameUtils.getLineOffset(line) + 66.0f;
        Range range = world.createComponent(Range.class);
        range.min = GameText.heroBaseY + 80.0f;
        range.max = lineOffset;
        entity.add(range);

        ActorView actorView = world.createComponent(ActorView.class);
        actorView.width = 98.0f;
        actorView.height = 133.0f;
        actorView.atlasName = avatar.skeleton;
        actorView.regionName = "idle";
        actorView.layer = RenderLayer.DECORATOR;
        entity.add(actorView);

        entity.add(world.createComponent(KeyedEffects.class));

        // The time is BattleHero's total damage scaled by speed and truncated to long, so 1200 *
        // 0.55 gives 660.
        long time = (long) (ServiceLocator.get().getInstance(BattleHero.class).getTotalDamage() * speed);

        StateStack stateStack = world.createComponent(StateStack.class);
        // The last argument is the target list for lane line, where createSpellEffect passes the
        // whole alien group.
        stateStack.pushState(PooledObjects.cloneAttack(startY, endY, time, rollCount, line, false, GameUtils.getTargetLineList(line)));
        entity.add(stateStack);

        GameWorld.groups.add(entity, "gp_spell");
        GameWorld.groups.add(entity, "gp_clone");

        entity.init();
        return entity;
    }

    /**
     * Uses the spawn's level as the index. monsterSpawn must be non-null because it is
     * dereferenced here.
     */
    public static Entity createMonsterWithConfig(World world, float startX, MonsterInfo monster, MonsterSpawn monsterSpawn, int maxRange) {
        return createMonster(world, startX, monster, monsterSpawn, monsterSpawn.level, maxRange);
    }

    /**
     * Child sprite linked to referenceSprite through an Impulse with offsets f and y. The explicit
     * sizes are used only when neither is -1; otherwise the entry's size is used, and if either is
     * still -1 the sprite loops. It joins gp_deco through the world's GroupRegistry rather than
     * GameWorld.groups.
     */
    public static Entity attachDecorator(World world, SpriteEntry config, Entity referenceSprite, float f, float y, int frameCount, int frameIndex) {
        Entity entity = world.createEntity();
        entity.add(world.createComponent(Range.class));

        SpriteState spriteState = world.createComponent(SpriteState.class);
        if (frameCount != -1 && frameIndex != -1) {
            spriteState.frameCount = frameCount;
            spriteState.frameIndex = frameIndex;
        } else {
            spriteState.frameCount = config.width;
            spriteState.frameIndex = config.height;
        }

        if (spriteState.frameCount == -1 || spriteState.frameIndex == -1) {
            spriteState.loop = true;
        }
        spriteState.name = config.spriteName;
        spriteState.tintA = config.alpha;
        spriteState.layer = SpriteState.RenderLayer.DECORATOR;
        spriteState.paused = config.paused;
        spriteState.originX = spriteState.frameCount / 2;
        spriteState.originY = spriteState.frameIndex / 2;
        entity.add(spriteState);
        entity.add(world.createComponent(Touchable.class));

        // A rotation component is added only when config.rotate is non-zero.
        if (config.rotate != 0.0f) {
            Vector3Data vector3Data = world.createComponent(Vector3Data.class);
            vector3Data.z = config.rotate;
            entity.add(vector3Data);
        }

        Impulse impulse = world.createComponent(Impulse.class);
        impulse.magnitudeX = f;
        impulse.magnitudeY = y;
        impulse.source = referenceSprite; 
        entity.add(impulse);

        // Shining entries get a Tint that starts disabled, with 4 steps, strength 2 and a duration
        // of 100000.
        if (config.shine) {
            Tint tint = world.createComponent(Tint.class);
            tint.steps = 4;
            tint.strength = 2.0f;
            tint.enabled = false;
            tint.duration = 100000.0f;
            entity.add(tint);
        }

        world.getManager(GroupRegistry.class).add(entity, "gp_deco");

        entity.init();
        return entity;
    }

    /**
     * Butterfly dragon running PlayerCombatBehavior. Only one is kept through this path: the
     * previous GameGlobals.middleSprite is destroyed before the new entity is stored.
     */
    public static Entity createButterflyDragon(World world, float start, float y) {
        Entity entity = world.createEntity(); 

        Range range = world.createComponent(Range.class);
        range.min = start;
        range.max = y;
        entity.add(range);

        ActorView actorView = world.createComponent(ActorView.class);
        actorView.width = 120.0f;
        actorView.height = 106.0f;
        actorView.atlasName = "Butterfly_dragon"; 
        actorView.regionName = "idle";
        actorView.layer = RenderLayer.DEFAULT;
        entity.add(actorView);

        CollisionShape collisionShape = world.createComponent(CollisionShape.class);
        collisionShape.type = 2;
        collisionShape.width = actorView.width;
        collisionShape.height = actorView.height;
        collisionShape.disabled = false;
        entity.add(collisionShape);

        StateStack stateStack = world.createComponent(StateStack.class);
        stateStack.pushState(PooledObjects.obtain(PlayerCombatBehavior.class));
        entity.add(stateStack);

        Entity lastsprite = GameGlobals.middleSprite;
        if (lastsprite != null) {
            lastsprite.destroy();
        }

        GameGlobals.middleSprite = entity;
        entity.init();
        return entity;
    }

    public static Entity createProjectileSprite(World world, float f, float y, String sprite, int roll, int playerBoard, long seed, int difficulty) {
        // Square sprite whose two sizes both equal roll. It flies from heroBaseY + 80 to lane
        // difficulty's offset + 40 against that lane's targets.
        Entity entity = createBasicEntity(world, f, y, sprite, roll, roll, 34);
        entity.add(world.createComponent(NoopComponent.class));

        float start = GameText.heroBaseY + 80.0f;
        float line = GameUtils.getLineOffset(difficulty) + 40.0f;
        StateStack stateStack = world.createComponent(StateStack.class);
        stateStack.pushState(PooledObjects.flyToLine(start, line, GameUtils.getTargetLineList(difficulty), seed, playerBoard));

        entity.add(stateStack);

        return entity;
    }

    /**
     * Rolls the bomb package for playerRoll and spawns the drops at (startX, endX); a missing
     * package spawns nothing. Coins (item 1001) are scaled by the dress coinBombRateAdded, so 0.5
     * * 1.2 = 0.6. Item 1007 is further multiplied by 1 + lootBonus + extraChanceAdded, only when
     * lootBonus is positive: 0.6 with 0.5 and 0.1 becomes 0.96.
     */
    public static void spawnDrops(World world, float startX, float endX, int playerRoll) {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);

        Array<ItemPackageTable.ItemPackageEntry> xpackage = profile.bombPackages.getItems(playerRoll);
        if (xpackage == null) {
            return;
        }

        BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);
        for (int i = 0; i < xpackage.size; i++) {
            ItemPackageTable.ItemPackageEntry itemPackage = xpackage.get(i);
            Item item = profile.items.get(itemPackage.itemId);

            float chance = itemPackage.prob;
            int itemId = item.id;
            float temp_chance = chance * (itemId == 1001 ? battleHero.dress.coinBombRateAdded + 1.0f : 1.0f);

            if (itemId == 1007) {
                float stageBonus = battleHero.stat.lootBonus;
                if (stageBonus > 0.0f) {
                    temp_chance *= stageBonus + 1.0f + battleHero.dress.extraChanceAdded;
                }
            }

            // each whole unit of chance is one roll, the remainder a partial roll
            for(float j = temp_chance; j > 0.0f; j--) {
                // For 2.3 the values tested are 2.3, 1.3 and 0.3, giving up to three drops. A
                // chance of 0 or less never enters the loop.
                if(MathHelper.chance(j)){
                    Entity referenceSprite = world.createEntity(); 

                    Range range = world.createComponent(Range.class);
                    range.min = startX;
                    range.max = endX;
                    referenceSprite.add(range);

                    SpriteState spriteState = world.createComponent(SpriteState.class);
                    spriteState.name = item.spriteName;
                    spriteState.frameCount = item.width;
                    spriteState.frameIndex = item.height;
                    spriteState.zOrder = 34;
                    spriteState.layer = SpriteState.RenderLayer.PARTICLES;
                    spriteState.originX = spriteState.frameCount / 2;
                    spriteState.originY = spriteState.frameIndex / 2;
                    referenceSprite.add(spriteState);

                    CollisionShape collisionShape = world.createComponent(CollisionShape.class);
                    collisionShape.width = spriteState.frameCount;
                    collisionShape.height = spriteState.frameIndex;
                    referenceSprite.add(collisionShape);

                    referenceSprite.add(world.createComponent(Touchable.class));
                    referenceSprite.add(world.createComponent(Vector3Data.class));

                    DropItem dropItem = world.createComponent(DropItem.class);
                    dropItem.item = item;
                    referenceSprite.add(dropItem);

                    StateStack stateStack = world.createComponent(StateStack.class);
                    // Drops spawned here always pass false as the bounce flag, unlike createDrop.
                    stateStack.pushState(PooledObjects.dropBounce(item, false));
                    referenceSprite.add(stateStack);

                    if (item.itemType == 3) {
                        GenericSlot loot = world.createComponent(GenericSlot.class);
                        referenceSprite.add(loot);

                        String text = GameUtils.getText(item.name);
                        float extraAttr = item.point2;
                        if (extraAttr == 0.0f) {

                            // Unlike createDrop, item 3025 never rolls an extra attribute here,
                            // and MathHelper.chance decides the roll.
                            if (item.id != 3025 && MathHelper.chance(profile.gameConfig.extraAttrChance)) {
                                ForgeTable.ForgeRecipe randomRecipe = profile.gemAttributes.roll();
                                text = GameUtils.formatText("tip_gem_extra_attr_name", text, GameUtils.getText(randomRecipe.name));
                                loot.count = randomRecipe.id;
                            } else {
                                loot.count = 0;
                            }
                        } else {
                            ForgeTable.ForgeRecipe recipe = profile.gemAttributes.get((int) extraAttr);
                            if (recipe != null) {
                                loot.count = recipe.id;
                                text = GameUtils.formatText("tip_gem_extra_attr_name", text, GameUtils.getText(recipe.name));
                            }
                        }

                        if (!StringUtils.isBlank(text)) {
                            DropEntry dropEntry = profile.gemNames.get((int) item.point1);
                            GameUtils.spawnLabel(world, referenceSprite, text, dropEntry == null ? Color.WHITE : dropEntry.color);
                        }

                    } else if (item.itemType == 4) {
                        String text = GameUtils.getText(item.name);
                        if (!StringUtils.isBlank(text)) {

                            GameUtils.spawnLabel(world, referenceSprite, text, Color.WHITE);
                        }
                    }

                    GameWorld.groups.add(referenceSprite, "gp_dropable");
                    referenceSprite.init();
                }
            }
        }
    }

    /**
     * Basic sprite with a single popIn state, which receives f3, lifetime, f4 and interpolation.
     */
    public static Entity createTweenEffect(World world, float startX, float f2, String sprite, int duration1, int duration2, int zOrder, float f3, float lifetime, float f4, Interpolation interpolation) {
        Entity config = createBasicEntity(world, startX, f2, sprite, duration1, duration2, zOrder);
        StateStack stack = world.createComponent(StateStack.class);
        stack.pushState(PooledObjects.popIn(f3, lifetime, f4, interpolation));
        config.add(stack);
        return config;
    }

    /**
     * Basic sprite with a single fadeTween state, which receives lifetime, speed and
     * interpolation.
     */
    public static Entity createTweenSprite(World world, float f, float f2, String sprite, int duration1, int duration2, int zOrder, float lifetime, float speed, Interpolation interpolation) {
        Entity config = createBasicEntity(world, f, f2, sprite, duration1, duration2, zOrder);
        StateStack stack = world.createComponent(StateStack.class);
        stack.pushState(PooledObjects.fadeTween(lifetime, speed, interpolation));
        config.add(stack);
        return config;
    }

    /**
     * Pickup moved by a BezierMissile state: item isEffect drawn at 100 by 100 and carried in a
     * GenericSlot with index 102 and the item as owner. Gem items get the same extra-attribute
     * roll as createDrop, but the label is always white.
     */
    public static Entity createMonsterSprite(World world, float f, float f2, int isEffect) {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        Item pickupItem = profile.items.get(isEffect);

        world.createEntity();
        Entity config = createBasicEntity(world, f, f2, pickupItem.spriteName, 100, 100, 34);
        StateStack stateStack = world.createComponent(StateStack.class);
        stateStack.pushState(PooledObjects.obtain(BezierMissile.class));
        config.add(stateStack);

        GenericSlot loot = world.createComponent(GenericSlot.class);
        loot.index = 102;
        loot.owner = pickupItem;
        config.add(loot);

        CollisionShape collisionShape = world.createComponent(CollisionShape.class);
        collisionShape.width = 100.0f;
        collisionShape.height = 100.0f;
        collisionShape.type = 2;
        config.add(collisionShape);
        if (pickupItem.itemType == 3) {

            String text = GameUtils.getText(pickupItem.name);

            float extraAttr = pickupItem.point2;
            if (extraAttr == 0.0f) {

                if (MathUtils.randomBoolean(profile.gameConfig.extraAttrChance)) {
                    ForgeTable.ForgeRecipe recipe = profile.gemAttributes.roll();
                    text = GameUtils.formatText("tip_gem_extra_attr_name", text, GameUtils.getText(recipe.name));
                    loot.count = recipe.id;
                } else {
                    loot.count = 0;
                }

            } else {
                ForgeTable.ForgeRecipe recipe = profile.gemAttributes.get((int) extraAttr);
                if (recipe != null) {
                    loot.count = recipe.id;
                    text = GameUtils.formatText("tip_gem_extra_attr_name", text, GameUtils.getText(recipe.name));
                }
            }

            if (!StringUtils.isBlank(text)) {
                GameUtils.spawnLabel(world, config, text, Color.WHITE);
            }
        }
        config.init();
        return config;
    }

    /**
     * Small dragon that follows GameGlobals.roadSprite with smoothing 3 and range upgrade.speed,
     * driven by EnemyAiSkill with the tower level as its stats. It replaces the reference in
     * GameGlobals.spellSprite.
     */
    public static Entity createSmallDragon(World world, float f, float f2, TowerLevel upgrade) {
        Entity config = world.createEntity(); 

        Range range = world.createComponent(Range.class);
        range.min = f;
        range.max = f2;
        config.add(range);

        StateStack stateStack = world.createComponent(StateStack.class);
        EnemyAiSkill enemyAiSkill = PooledObjects.obtain(EnemyAiSkill.class);
        enemyAiSkill.stats = upgrade;
        stateStack.pushState(enemyAiSkill);
        config.add(stateStack);

        Camera2D camera2D = world.createComponent(Camera2D.class);
        camera2D.followWithSmoothing(GameGlobals.roadSprite, 3.0f);
        camera2D.maxRange = upgrade.speed; 
        camera2D.viewHeight = 60.0f;
        config.add(camera2D);

        Vector3Data vector3Data = world.createComponent(Vector3Data.class);
        config.add(vector3Data);

        ActorView actorView = world.createComponent(ActorView.class);
        actorView.width = 64.0f;
        actorView.height = 54.0f;
        actorView.atlasName = "small_dragon";
        actorView.regionName = "move";
        actorView.flipX = true;
        actorView.layer = RenderLayer.DECORATOR;
        config.add(actorView);

        CollisionShape collisionShape = world.createComponent(CollisionShape.class);
        collisionShape.width = actorView.width;
        collisionShape.height = actorView.height;
        collisionShape.type = 2;
        config.add(collisionShape);

        config.init();

        GameGlobals.spellSprite = config;
        return config;
    }

    /**
     * The throw value is 800 scaled by 1 + bombProbAdded, so 0.25 gives 1000. count and the start
     * point also go to throwBomb.
     */
    public static Entity createBomb(World world, float f, float y, Bullet bullet, int count) {
        Entity config = createBasicEntity(world, f, y, bullet.spriteName, 58, 58, 34);

        float f3 = 1.0f + ServiceLocator.get().getInstance(ArtifactStats.class).bombProbAdded;

        StateStack stateStack = world.createComponent(StateStack.class);
        stateStack.pushState(PooledObjects.throwBomb(bullet, count, f, y, 800.0f * f3));
        config.add(stateStack);
        return config;
    }

    public static Entity createEffect(World world, float startX, float startY, String sprite) {
        return createEffectByName(world, startX, startY, sprite, 1.0f);
    }

    /**
     * Returns null when frameAnimations has no entry for the name.
     */
    public static Entity createEffectByName(World world, float startX, float startY, String sprite,float scale) {
        EffectEntry effect = ServiceLocator.get().getInstance(SaveProfile.class).frameAnimations.get(sprite);
        return effect != null ? createScaledEffectFromEntry(world, startX, startY, effect, scale) : null;
    }

    public static Entity createEffectFromDef(World world, float startX, float startY, EffectEntry effect) {
        return createScaledEffectFromEntry(world, startX, startY, effect, 1.0f);
    }

    /**
     * Frame effect built from a table entry. A -1 in either size gives a looping sprite with both
     * sizes set to -1; otherwise the origin is centred. The scale applies to both axes, and the
     * gravity force takes the entry's duration. PlayMode.NORMAL plays the frames once.
     */
    public static Entity createScaledEffectFromEntry(World world, float f, float startY, EffectEntry effect, float scale) {
        Entity entity = world.createEntity(); 

        Range range = world.createComponent(Range.class);
        range.min = f;
        range.max = startY;
        entity.add(range);

        SpriteState spriteState = world.createComponent(SpriteState.class);
        spriteState.name = effect.resName; 
        if (effect.width == -1 || effect.height == -1) {
            spriteState.frameCount = -1;
            spriteState.frameIndex = -1;
            spriteState.loop = true;
        } else {
            spriteState.frameCount = effect.width;
            spriteState.frameIndex = effect.height;
            spriteState.originX = spriteState.frameCount / 2;
            spriteState.originY = spriteState.frameIndex / 2;
        }

        spriteState.scaleY = scale; 
        spriteState.scaleX = scale; 
        spriteState.zOrder = effect.zOrder;
        spriteState.flipX = effect.flipX;
        spriteState.paused = effect.paused;
        spriteState.layer = SpriteState.RenderLayer.PARTICLES;
        spriteState.playMode = Animation.PlayMode.NORMAL;
        entity.add(spriteState);

        Gravity gravity = world.createComponent(Gravity.class);
        gravity.force = effect.duration;
        entity.add(gravity);

        entity.init();

        return entity;
    }

    /**
     * Seeking companion that carries data in its SeekAction, with range 130 and view height 60.
     * previousSlot 1 picks the mary_black atlas and every other slot picks mary_angel. The entity
     * is stored as GameGlobals.bubbleSprite.
     */
    public static Entity createAngel(World world, float f, float y, app.data.EpicArtifactTable.EpicArtifactInfo data) {
        Entity entity = world.createEntity(); 

        Range range = world.createComponent(Range.class);
        range.min = f;
        range.max = y;
        entity.add(range);

        StateStack seekState = world.createComponent(StateStack.class);

        SeekAction seekTask = PooledObjects.obtain(SeekAction.class);
        seekTask.trail = data;
        seekState.pushState(seekTask);
        entity.add(seekState);

        Camera2D camera2D = world.createComponent(Camera2D.class);
        camera2D.maxRange = 130.0f;
        camera2D.viewHeight = 60.0f;
        entity.add(camera2D);

        Vector3Data vector3Data = world.createComponent(Vector3Data.class);
        entity.add(vector3Data);

        BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);

        ActorView actorView = world.createComponent(ActorView.class);
        actorView.width = 215.0f;
        actorView.height = 158.0f;
        actorView.atlasName = battleHero.previousSlot == 1 ? "mary_black" : "mary_angel";
        actorView.regionName = "move";
        actorView.visible = true;
        actorView.layer = RenderLayer.DECORATOR;
        entity.add(actorView);

        entity.init();
        GameGlobals.bubbleSprite = entity;
        return entity;
    }

    /**
     * The gift icon floats across the screen holding the artifact it gives; it becomes
     * GameGlobals.giftIcon.
     */
    public static Entity createGiftIcon(World world, float x, float y, app.data.EpicArtifactTable.EpicArtifactInfo artifact) {
        Entity entity = createBasicEntity(world, x, y, artifact.icon, 80, 80, 34);

        StateStack stateStack = world.createComponent(StateStack.class);
        app.skill.GiftFloatAction floatAction = PooledObjects.obtain(app.skill.GiftFloatAction.class);
        floatAction.artifact = artifact;
        stateStack.pushState(floatAction);
        entity.add(stateStack);

        entity.init();
        GameGlobals.giftIcon = entity;
        return entity;
    }

    /**
     * An orb launched from (x, y) along the given line (1 to 3); it hits that line's target and
     * hands the orb's level info on with message 34.
     */
    public static Entity createEnemyProjectile(World world, float x, float y, app.data.LevelTable.LevelInfo orb, int line) {
        Entity entity = createBasicEntity(world, x, y, orb.spriteName, 58, 58, 34);

        StateStack stateStack = world.createComponent(StateStack.class);
        stateStack.pushState(PooledObjects.createSineShotSkill(orb, line, 0, y, 800.0f));
        entity.add(stateStack);

        GameWorld.groups.add(entity, "gp_spell");
        return entity;
    }
}
