/*
 * Grants the reward for a picked-up item, then flies its entity to a collection point. onStart
 * does all the granting at once. The branch is chosen by the item's id or, for ids not listed, by
 * its itemType. It credits the save profile, tallies the amount on BattleHero, and for some items
 * shows a floating amount label, plays a sound or logs a stats event. onUpdate then moves the
 * entity with pow3Out easing toward the road sprite (only when collected is set) or a fixed point,
 * shrinking it. When time is up, it dispatches message 10 with the entity as source and destroys
 * it.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.data.ItemTable;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameAssets;
import app.game2.GameData;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game2.StatsReporter;
import app.game3.BattleHero;
import app.geom.GenericSlot;
import app.geom.Range;
import app.geom.SpriteState;
import app.core.ServiceLocator;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Interpolation;
import systems.Context2;
import systems.EventSystem;

public class PickupBehavior extends BaseTask {
   public static final int typeId96 = IdGenerator.nextId();

   /**
    * Flight time in seconds; defaults to one second.
    */
   public float duration = 1.0f;
   /**
    * The item being collected; its id picks the reward branch in onStart.
    */
   public ItemTable.Item event;
   
   { this.typeId = typeId96; }
   
   private float startX, startY;
   private float elapsed;
   /**
    * Set only by the 1005 branch; it sends the flight to the road sprite instead of the default
    * point.
    */
   private boolean collected;
   
   @Override
   protected void onStart(World world, Context2 ctx, Entity entity, float dt) {
      Range pos = Components.positions.get(entity);
      
      ServiceLocator locator = ServiceLocator.get();
      BattleHero hero = locator.getInstance(BattleHero.class);
      SaveProfile profile = locator.getInstance(SaveProfile.class);
      
      startX = pos.min;
      startY = pos.max;
      elapsed = 0;
      collected = false;
      
      long reward;
      switch (event.id) {
      case 1001:
      case 1003:{
         reward = GameUtils.calculateIncome() *
               (event.id == 1003 ? 5 : 1);
         GameAssets assets = locator.getInstance(GameAssets.class);
         String text = "+" + GameUtils.formatCountShort(reward);
         profile.userData.addMoney(reward, 4);
         hero.earnedCoins += reward;                        
         // Only the label is skipped when the profile hides damage labels; the money is still
         // added.
         if (!profile.userData.hideDmgLabel) {
            GlyphLayout layout = EntityFactory.glyphLayout;
            // The text is measured first so the label can be centred: x shifts left by half its
            // width, and the label sits 50 units above the item.
            layout.setText(assets.getGoldenFont(), text);              
            EntityFactory.createLabelText(world, assets.getGoldenFont(), 
                  pos.min - layout.width / 2, pos.max + 50, text, 
                  event.id == 1003 ? Color.RED : Color.WHITE, 1);
         }
         locator.getInstance(SoundManager.class).playSound("point_s.mp3");
         locator.getInstance(StatsReporter.class).logEvent(6, reward);
         }break;
      
      case 5001:
         profile.userData.addDragonLevels(1);
         break;
      
      case 1007:
      case 1011:{         
         reward = GameUtils.calculateCoinReward() *
               (event.id == 1011 ? 2 : 1);         
         GameAssets assets = locator.getInstance(GameAssets.class);
         String text = "+" + GameUtils.formatCountShort(reward);
         profile.userData.addCoin(reward, 1);
         hero.earnedFastCoins += reward;
         if (!profile.userData.hideDmgLabel) {
            GlyphLayout layout = EntityFactory.glyphLayout;
            layout.setText(assets.getGoldenFont(), text);              
            EntityFactory.createLabelText(world, assets.getGoldenFont(), 
                  pos.min - layout.width / 2, pos.max + 50, text, 
                  event.id == 1011 ? Color.RED : Color.WHITE, 1);
         }
         locator.getInstance(SoundManager.class).playSound("point_s.mp3");
         locator.getInstance(StatsReporter.class).logEvent(23, reward);
         }break;
         
      case 1005:{
         int coinCount = profile.userData.getDragonCount();
         // A count of zero or less is treated as one, so the reward is at least one fallback
         // value.
         if (coinCount <= 0) coinCount = 1;
         reward = GameUtils.getFallbackValue() * coinCount;
         // The label shows the amount returned by addForgeExp, which may differ from reward, while
         // the hero tally adds the full reward.
         long used = profile.userData.addForgeExp(reward);
         hero.earnedSpiritGems += reward;
         
         if (!profile.userData.hideDmgLabel) {         
            GameAssets assets = locator.getInstance(GameAssets.class);
            String text = "+" + used;
            GlyphLayout layout = EntityFactory.glyphLayout;
            layout.setText(assets.getGoldenFont(), text);
            EntityFactory.createLabelText(world, assets.getGoldenFont(), 
                  pos.min - layout.width / 2, pos.max + 50, 
                  text, Color.GREEN, 1);
         }
         locator.getInstance(SoundManager.class).playSound("sfx_collect_gem.mp3");
         collected = true;
         }break;
         
      case 1004:
         profile.userData.addLongzhu(1, 3);
         hero.earnedDragonSouls++;
         locator.getInstance(StatsReporter.class).logEvent(13, 1);
         break;
         
      case 1002:          
         // A diamond is added only when the profile allows one more; otherwise this pickup grants
         // nothing.
         if (profile.userData.canGainDiamonds(1)) {
            profile.userData.addDiamondSrc(1, 4);
            hero.earnedDiamonds++;
         }
         break;
         
      case 1009:
         if (profile.userData.canGainPinkDiamonds(1)) {
            profile.userData.addPinkDiamond(1, 1);
            hero.earnedPinkDiamonds++;
         }
         break;
      
      case 5008:
         profile.userData.swman.addPrestige(1);
         int current = profile.userData.swman.getSkillPoints();
         GameUtils.showTip(GameUtils.formatText("tip_swordman_add_sk_point", 1, current));
         locator.getInstance(StatsReporter.class).logEvent(29, 1);
         break;
         
      case 1010:
         profile.userData.addLongyu(1, 3);         
         locator.getInstance(StatsReporter.class).logEvent(27, 1);
         break;
      
      default:
         if (event.itemType == 2) {
            // For badge items, point1 holds the badge id.
            int blockId = (int) event.point1;            
            if (profile.userData.addBadge(blockId)) {
               locator.getInstance(SoundManager.class).playSound("decision8.mp3");
            }
            
         } else if (event.itemType == 3) {
            // A payload entity held in the slot is destroyed with the pickup, and the item count
            // comes from the slot.
            GenericSlot slots = Components.genericSlots.get(entity);
            if (slots != null && slots.payload instanceof Entity) {
               ((Entity) slots.payload).destroy();
            }
            int attackId = (int) event.point1;
            profile.userData.addItem(attackId, slots.count);
            
            GameGlobals.topSprite = null; 
            
         } else if (event.itemType == 4) {
            GenericSlot slots = Components.genericSlots.get(entity);
            if (slots != null && slots.payload instanceof Entity) {
               ((Entity) slots.payload).destroy();
            }
            // Type 4 sets a flag keyed by the item's own id, not by point1.
            int blockId = event.id;            
            profile.userData.setFlag(blockId);
         }
      }      
   }
   
   @Override public void onUpdate(World world, Context2 ctx, Entity entity, float dt) {
      elapsed += dt;
      float progress = elapsed / duration;      
      Interpolation ip = Interpolation.pow3Out;
      // pow3Out covers most of the way early: at progress 0.5, t is already 0.875.
      float t = ip.apply(progress);
      
      if (progress < 1.0f) {
         Range pos = Components.positions.get(entity);
         SpriteState sprite = Components.sprites.get(entity);
         
         Entity goldPile;
         float goldX, goldY;
         // Falls back to the default point when the road sprite is missing, dead or has no
         // position.
         if (collected && (goldPile = GameGlobals.roadSprite) != null &&
               goldPile.id != -1) {
            Range goldPos = Components.positions.get(goldPile);
            if (goldPos != null) {
               goldX = goldPos.min;
               goldY = goldPos.max;
            } else {
               goldX = GameData.leftMargin;
               goldY = GameData.topY;
            }
         } else {
            goldX = GameData.leftMargin;
            goldY = GameData.topY;
         }
            
         pos.min = startX + t * (goldX - startX);
         pos.max = startY + t * (goldY - startY);
         // Shrinks with raw progress, not eased t, and is clamped at 0.2. Example: at progress 0.9
         // the scale is 0.2, not 0.1.
         float finalScale = Math.max(0.2f, 1 - progress);
         sprite.scaleX = sprite.scaleY = finalScale;
         
      } else {
         MessageEvent msg = MessageEvent.create(10);
         msg.source = entity;         
         world.getSystem(EventSystem.class).dispatchEvent(msg);
         entity.destroy();
      }
   }
}
