/*
 * Builds and keeps current a ten-tab dialog. TabPanel asks tabProvider for each tab's content by
 * index, so most panel fields stay null until their tab is first built, and the refresh methods
 * check for that. Click listeners held as fields spend currencies from the SaveProfile's userData,
 * open follow-up dialogs through the DialogRouter, post numbered EventBus events and then call
 * refreshAll. refreshAll updates the currency bar and only the selected tab's content, then syncs
 * the visibility of tabs 6 and 9 and the new badge. act calls refreshAll about once a second, and
 * onSelected refreshes a tab and sets the bar's gold mode when a tab is chosen. Many pages swap
 * between a home and a foreign-land layout by reading userData.foreignLand on every refresh.
 */
package app.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

import app.ui.TabPanel;
import app.ui.SkillCardPanel;
import app.ui.SkillInfoPanel;
import app.ui.ArtifactPanel;
import app.ui.LandProgressPanel;
import app.ui.ArtifactCard;
import app.ui.LevelUpButton;
import app.ui.ArtifactPanel2;
import app.ui.HeroInfoPanel;
import app.ui.SkillInfoPanel2;
import app.ui.HeroInfoPanel2;
import app.ui.OrbPanel;
import app.ui.WaresCard;
import app.ui.AvatarFrame;
import app.ui.TabPanel.ContentFactory;
import app.hit.StyledButton;
import app.gem.ui.ForgePanel;
import ui.hero.SkillsPanel;
import app.ui4.Grid;
import wardrobe.BallPanel;
import app.data.AchievementTable.Achievement;
import app.data.UnitTable.Unit;
import app.data.PetTable.PetLevel;
import app.data.PetTable3.PetInfo;
import app.data.PetTable3.PetRecord;
import app.data.EffectTable.Effect;
import app.data.StoreTable.StoreItem;
import app.data.CharacterTable2;
import app.data.CharacterTable2.CharacterEntry;
import app.data.EpicArtifactTable.EpicArtifactInfo;
import app.data2.AnimationTable.AnimationEntry;
import app.game2.SaveProfile;
import app.game2.GameGlobals;
import app.game2.GameConfig;
import app.game2.GameAssets;
import app.game2.GameController;
import app.game2.SoundManager;
import app.game2.DialogRouter;
import app.game2.AnimationCache;
import app.battle.GameUtils;
import app.battle.DescText;
import app.battle.ServerClient;
import app.battle.ActorRemover;
import app.bounds.ProtectedInt;
import app.bounds.UiUtils;
import app.game3.PlayerData2;
import app.game3.PlayerStats;
import app.game3.ActionParams;
import app.game3.ActivityRecord;
import app.game3.ArtifactStats;
import app.game3.TriggerManager;
import app.game3.HeroStateResolver;
import app.game3.StageProgress;
import app.battle2.MessageEvent;
import app.battle3.BattleStats;
import app.core.ServiceLocator;
import app.core.EventBus;

/**
 * Registered as the TabPanel's SelectionListener in buildLayout, so onSelected receives the index
 * of each tab the player picks.
 */
public class GameScreen extends BaseDialog implements TabPanel.SelectionListener {
   ForgePanel dragonPanel;
   BallPanel gemPanel;
   SkillsPanel epicPanel;
   HeroInfoPanel heroPanel;
   /**
    * Hero-tab table of SkillInfoPanel cards. itemCards holds the same cards in build order, so
    * refreshSkillCards can look up each card's cell to resize it.
    */
   Table itemGrid;
   Array<SkillInfoPanel> itemCards;
   /**
    * The three lane panels of the road tab. getFirstEmptyRoadSlot reads them in top, middle,
    * bottom order, and roadClick maps them to showDragonPick arguments 1, 2 and 3.
    */
   HeroInfoPanel2 roadTop;
   HeroInfoPanel2 roadMiddle;
   HeroInfoPanel2 roadBottom;
   /**
    * Extra slot beside the lanes. refreshRoad shrinks its cell to size 0 while
    * userData.hasAssistant is false, and a click on it passes -1 to showDragonPick.
    */
   AvatarFrame roadBonus;
   Table roadRow;
   Table heroTabTable;
   /**
    * Road-tab column of SkillInfoPanel2 rows. refreshRoad reuses its cells in order, appends rows
    * when there are more pets than cells, and hides leftover rows.
    */
   Table skillGrid;
   /**
    * Home-land page of the artifact stack, built by buildArtifactTabSimple; skillTable below is
    * the foreign-land page built by buildArtifactTab.
    */
   Table artifactTable;
   Table skillTable;
   /**
    * Home-land page of the skill stack (achievements of type 1); skillStackTable is the
    * foreign-land page (type 2).
    */
   Table dragonTable;
   Table skillStackTable;
   Grid dragonGrid;
   Grid skillGridOne;
   Grid skillGridTwo;
   /**
    * Created lazily by setNewBadgeVisible the first time a badge must show.
    */
   Image newBadge;
   Stack artifactStack;
   Stack skillStack;
   LandProgressPanel rewardBanner;
   ScrollPane slotPane;
   Label artifactHint;
   Label skillHint;
   Table artifactSlots;
   Table slotsTable;
   Table heroSlots;
   OrbPanel rewardPanel;
   /**
    * Shown-card counts from the previous refresh. Each refresh compares its new count with these,
    * so invalidateHierarchy runs only when the number of visible cards changes, not on every
    * once-a-second refresh.
    */
   int lastCardCount;
   int lastSkillCount;
   int filledSlots;
   /**
    * Shop card whose item has param1 equal to 3, set while buildShopTab creates cards; it stays
    * null if no such item is shown.
    */
   public WaresCard featuredItem;
   TabPanel tabBar;
   /**
    * Set by show and cleared by refreshShopItems, which then relays out the shop grid once for
    * each showing of the dialog.
    */
   boolean needsLayout;
   Button heroTab;
   Button dragonTab;
   Button shopTab;
   Button artifactTab;
   Button achievementTab;
   Button epicArtifactTab;
   Button gemTab;
   Button clothesTab;
   Button cosmosTab;
   Button ballTab;
   CurrencyBar currencyBar;
   ScrollPane artifactPane;
   ScrollPane skillPane;
   LevelUpButton purchaseArtifactButton;
   LevelUpButton purchaseSkillButton;
   /**
    * Seconds gathered by act since the last timed refreshAll.
    */
   float refreshTimer;
   DialogRouter game;
   /**
    * Maps a tab index to freshly built content and returns null for any index above 9. refreshAll
    * and onSelected switch on the same indices, so all three switches must agree on which page
    * each number means.
    */
   TabPanel.ContentFactory tabProvider = new ContentFactory() {
      @Override
      public Actor createContent(int index) {
         switch (index) {
            case 0:
               return GameScreen.this.buildHeroTab();
            case 1:
               return GameScreen.this.buildRoadTab();
            case 2:
               return GameScreen.this.buildShopTab();
            case 3:
               return GameScreen.this.buildArtifactStack();
            case 4:
               return GameScreen.this.buildSkillStack();
            case 5:
               return GameScreen.this.buildRewardTab();
            case 6:
               return GameScreen.this.buildSlotTab();
            case 7:
               return GameScreen.this.buildDragonTab();
            case 8:
               return GameScreen.this.buildGemTab();
            case 9:
               return GameScreen.this.buildEpicTab();
            default:
               return null;
         }
      }
   };
   /**
    * Shared by the four road slots. It stores the clicked actor in GameGlobals.overlayActor before
    * opening the pick dialog, passing lane number 1 to 3, or -1 for the bonus slot.
    */
   ClickListener roadClick = new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
         Actor actor = event.getListenerActor();
         ServiceLocator.get().getInstance(SoundManager.class).playClick();
         GameGlobals.overlayActor = actor;
         if (actor == GameScreen.this.roadBottom) {
            GameScreen.this.game.showDragonPick(3);
         } else if (actor == GameScreen.this.roadMiddle) {
            GameScreen.this.game.showDragonPick(2);
         } else if (actor == GameScreen.this.roadTop) {
            GameScreen.this.game.showDragonPick(1);
         } else if (actor == GameScreen.this.roadBonus) {
            GameScreen.this.game.showDragonPick(-1);
         }
      }
   };
   /**
    * Shared by every SkillInfoPanel2 row on the road tab. A click is routed by where it lands in
    * stage coordinates: first the panel's own level-up area, then the evolve button's bounds, and
    * otherwise the pet detail view.
    */
   ClickListener slotClick = new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
         SkillInfoPanel2 panel = (SkillInfoPanel2)event.getListenerActor();
         final PetInfo info = (PetInfo)panel.getUserObject();
         LevelUpButton levelUpButton = panel.getEvolveButton();
         // hitsLevelUp is tested before the evolve-button bounds, so a point inside both is
         // handled as a level-up.
         if (panel.hitsLevelUp(event.getStageX(), event.getStageY())) {
            ServiceLocator.get().getInstance(SoundManager.class).playClick();
            PlayerStats playerStats = ServiceLocator.get().getInstance(PlayerStats.class);
            PetRecord record = info.getCurrentRecord();
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            // The foreign-land flag picks the currency for this whole branch: coins with reason 2
            // in foreign land, money with reason 1 at home.
            boolean foreignLand = profile.userData.foreignLand;
            // calcSkillDamage serves here as the price for the record's current level. A result of
            // 0 or less hides the level-up control and charges nothing.
            long cost = playerStats.calcSkillDamage(info.id, record.level);
            if (cost > 0L) {
               boolean paid = foreignLand
                  ? profile.userData.spendCoinOn(cost, 2)
                  : profile.userData.spendMoneyOn(cost, 1);
               int dragonLevel = playerStats.getUnitLevel(info.id);
               // The level rises only when three things hold: the charge went through, the
               // record's level plus ten does not pass the unit level, and addDragonLevels reports
               // success. For example, record level 20 needs a unit level of at least 30.
               if (paid && record.level + 10 <= dragonLevel && profile.userData.addDragonLevels(info.id)) {
                  // Message type 15 carrying the pet goes to the scene manager after each level
                  // rise.
                  MessageEvent msg = MessageEvent.create(15);
                  msg.source = info;
                  GameScreen.this.game.getApp().getSceneManager().addListener(msg);
                  // The next price is read from skillCounter and compared with the balance of the
                  // same currency, which decides whether the control stays offered. A next price
                  // of 0 or less leaves the control as it is.
                  long nextCost = playerStats.calcSkillDamage(info.id, info.skillCounter.get());
                  if (nextCost > 0L) {
                     PlayerData2 user = profile.userData;
                     if (foreignLand) {
                        // Foreign land checks the longyu balance and shows the "scoin" icon; the
                        // home branch below checks money and shows "coin".
                        if (user.getLongyuCount() < nextCost) {
                           panel.hideLevelUp();
                        } else {
                           Drawable ico = GameScreen.this.skin.getDrawable("scoin");
                           panel.showLevelUp(nextCost, ico);
                        }
                     } else if (user.getMoneyCount() < nextCost) {
                        panel.hideLevelUp();
                     } else {
                        Drawable ico = GameScreen.this.skin.getDrawable("coin");
                        panel.showLevelUp(nextCost, ico);
                     }
                  }
                  // Redraws the selected tab and the currency bar before posting events 1016 and
                  // 1007.
                  GameScreen.this.refreshAll();
                  ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                  ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
               }
            } else {
               panel.hideLevelUp();
            }
         } else if (UiUtils.getBounds(levelUpButton).contains(event.getStageX(), event.getStageY())) {
            if (!levelUpButton.isDisabled()) {
               final SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
               boolean foreignLand = profile.userData.foreignLand;
               ServiceLocator.get().getInstance(SoundManager.class).playClick();
               // A dragon level of 0 marks a pet not yet hatched, so the button hatches it instead
               // of levelling it.
               if (profile.userData.getDragonLevel(info.id) == 0) {
                  // Remaining incubation is cast to int; a value of 0 hatches at once at no cost.
                  int eggCost = (int)profile.userData.getIncubation(info.id);
                  if (eggCost == 0) {
                     profile.userData.hatchDragon(info.id);
                     // In foreign land a hatched pet is also given level 1 in flm and a
                     // skillCounter of 1, so both level stores start at one.
                     if (foreignLand) {
                        profile.userData.flm.setDragonLevel(info.id, 1);
                        profile.pets.getPet(info.id).skillCounter.set(1);
                     }

                     ServiceLocator.get().getInstance(EventBus.class).post(1028, info);
                  } else {
                     // minutesToLevel turns the remaining incubation into the diamond price shown
                     // in the confirm dialog.
                     int diamondCost = GameUtils.minutesToLevel(eggCost);
                     GameScreen.this.game.showDiamondSpend(
                        GameUtils.formatText("tip_inbocate_egg_by_diamond", GameUtils.getText(info.name)),
                        diamondCost,
                        new Runnable() {
                           @Override
                           public void run() {
                              // The price is computed again when the player confirms, from the
                              // incubation left at that moment, rather than reusing diamondCost
                              // from when the dialog opened. The foreign-land flag is also read
                              // again here.
                              int cost = GameUtils.minutesToLevel((int)profile.userData.getIncubation(info.id));
                              if (profile.userData.spendDiamondOn(cost, 4)) {
                                 profile.userData.hatchDragon(info.id);
                                 if (profile.userData.foreignLand) {
                                    profile.userData.flm.setDragonLevel(info.id, 1);
                                    profile.pets.getPet(info.id).skillCounter.set(1);
                                 }
                                 ServiceLocator.get().getInstance(EventBus.class).post(1028, info);
                                 ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                              } else {
                                 // Not enough diamonds: the shortage dialog opens and the pet
                                 // stays unhatched.
                                 GameScreen.this.game.showDiamondShortage();
                              }
                           }
                        }
                     );
                  }
               } else {
                  // An owned pet is levelled by paying record.lastUpdate.
                  PetRecord record = info.getCurrentRecord();
                  ArtifactStats artifactStats = ServiceLocator.get().getInstance(ArtifactStats.class);
                  PlayerStats playerStats = ServiceLocator.get().getInstance(PlayerStats.class);
                  PlayerData2 user = profile.userData;
                  // Foreign land pays the full lastUpdate in coins. Home pays money reduced by
                  // petLevelupMoneyDecrease, with fractions cut off: lastUpdate 1000 with a
                  // decrease of 0.2 charges (long)(1000 * 0.8) = 800.
                  boolean paid = user.foreignLand
                     ? user.spendCoinOn(record.lastUpdate, 2)
                     : user.spendMoneyOn((long)(record.lastUpdate * (1.0F - artifactStats.petLevelupMoneyDecrease)), 1);
                  if (paid) {
                     // The saved level and message 15 change only when levelUp returns true. The
                     // price display and refresh below run whenever the payment succeeded.
                     if (info.levelUp()) {
                        profile.userData.addDragonLevel(info.id);
                        MessageEvent msg = MessageEvent.create(15);
                        msg.source = info;
                        GameScreen.this.game.getApp().getSceneManager().addListener(msg);
                     }

                     // The next price is taken for record.level + 1 and shown only if the balance
                     // of this land's currency covers it.
                     long cost = playerStats.calcSkillDamage(info.id, record.level + 1);
                     if (cost > 0L) {
                        PlayerData2 userData = profile.userData;
                        if (userData.foreignLand) {
                           if (userData.getLongyuCount() < cost) {
                              panel.hideLevelUp();
                           } else {
                              Drawable ico = GameScreen.this.skin.getDrawable("scoin");
                              panel.showLevelUp(cost, ico);
                           }
                        } else if (userData.getMoneyCount() < cost) {
                           panel.hideLevelUp();
                        } else {
                           Drawable ico = GameScreen.this.skin.getDrawable("coin");
                           panel.showLevelUp(cost, ico);
                        }
                     }

                     GameScreen.this.refreshAll();
                  }
               }
            } else {
               // Disabled button: if a next level exists and GameConfig.featureC is on, the player
               // is sent to the purchase dialog for this land's currency instead.
               PetRecord record = info.getCurrentRecord();
               if (record != null) {
                  PlayerStats playerStats = ServiceLocator.get().getInstance(PlayerStats.class);
                  SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                  if (playerStats.getSkillEntry(record.petId, record.level + 1) != null && GameConfig.featureC) {
                     if (profile.userData.foreignLand) {
                        ServiceLocator.get()
                           .getInstance(GameController.class)
                           .screen
                           .getDialogRouter()
                           .showSilverCoinPurchase();
                     } else {
                        ServiceLocator.get()
                           .getInstance(GameController.class)
                           .screen
                           .getDialogRouter()
                           .showCoinShortage();
                     }
                  }
               }
            }
         } else if (info.getCurrentRecord() != null) {
            GameScreen.this.game.showDragonDetail(info);
         }
      }
   };
   /**
    * Opens the detail view for the PetInfo stored as the clicked actor's user object, and does
    * nothing when the pet has no current record.
    */
   ClickListener itemClick = new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
         Actor actor = event.getListenerActor();
         PetInfo item = (PetInfo)actor.getUserObject();
         PetRecord record = item.getCurrentRecord();
         if (record != null) {
            GameScreen.this.game.showDragonDetail(item);
         }
      }
   };
   /**
    * Handles a click on any shop card according to its StoreItem's category. Every branch first
    * plays the click sound and stores the card as overlayActor.
    */
   ClickListener shopClick = new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
         WaresCard card = (WaresCard)event.getListenerActor();
         StoreItem item = card.getItem();
         final SaveProfile user = ServiceLocator.get().getInstance(SaveProfile.class);
         ServiceLocator.get().getInstance(SoundManager.class).playClick();
         GameGlobals.overlayActor = card;
         switch (item.category) {
            // Category 1: when userData.noPrompt is set, the upgrade is bought directly for the
            // current land; otherwise applyItem opens a confirm dialog first.
            case 1:
               if (user.userData.noPrompt) {
                  GameUtils.purchaseUpgrade(item, user.userData.foreignLand);
               } else {
                  GameScreen.this.applyItem(item);
               }
               break;
            case 2:
            case 8:
               // The two weekly promotion ids go on only after GameUtils.isDayChanged reports a
               // new day.
               if ("week_promote".equals(item.identify) || "foreign_week_promote".equals(item.identify)) {
                  if (!GameUtils.isDayChanged()) {
                     return;
                  }
               }

               // Category 2 needs canGainDiamonds(param1) and category 8 needs
               // canGainPinkDiamonds(param1) to return true before the buy request is sent.
               if (item.category == 2) {
                  if (!user.userData.canGainDiamonds(item.param1)) {
                     return;
                  }
               } else if (!user.userData.canGainPinkDiamonds(item.param1)) {
                  return;
               }

               GameUtils.handleBuyRequest(item);
               break;
            case 3:
               // For category 3, param1 holds a pet id, the same field refreshShopItems and
               // refreshRoad use to find the pet.
               int heroId = item.param1;
               PetInfo pet = user.pets.getPet(heroId);
               GameScreen.this.game.showReward(pet);
               break;
            case 4:
               // A remove-ad item does nothing once ads are already disabled; "dragon_nana" opens
               // the pet contract dialog instead of buying.
               if ("remove_ad".equals(item.identify) && user.userData.disableAd) {
                  return;
               }

               if ("dragon_nana".equals(item.identify)) {
                  GameScreen.this.game.showPetContract();
                  return;
               }

               // For "dragon_color" the left part is always true, since that id is not
               // "remove_ad". The test therefore reduces to the id check and opens the VIP reward
               // dialog; every other category-4 id is sent as a buy request.
               if ((!"remove_ad".equals(item.identify) || user.userData.disableAd) && "dragon_color".equals(item.identify)) {
                  GameScreen.this.game.showVipReward();
                  return;
               }

               GameUtils.handleBuyRequest(item);
               break;
            case 5:
               GameScreen.this.game.showGemSpirit();
               break;
            case 6:
               GameScreen.this.game.showGemTip(item);
               break;
            case 7:
               GameScreen.this.game.showStoreItem(item);
               break;
            case 11:
               // Category 11 costs 250 diamonds. This check happens before the server call, and
               // spendDiamondOn must still succeed inside the callback.
               if (user.userData.getDiamonds() < 250) {
                  GameScreen.this.game.showDiamondShortage();
                  return;
               }

               ActionParams pm = new ActionParams(19);
               pm.paramInt1 = user.userData.swman.getLevel();
               ServerClient cp = ServiceLocator.get().getInstance(ServerClient.class);
               // A failed server call is ignored, so nothing is spent or granted.
               cp.connectServer(pm, true, new ServerClient.ConnectCallback() {
                  @Override
                  public void onFailure(ActivityRecord resp) {
                  }

                  @Override
                  public void onSuccess(ActivityRecord resp) {
                     // The day of year comes from the server's time, not the device clock. The
                     // exchange runs at most once per recorded pddDay: a day equal to pddDay, or a
                     // failed spend, does nothing.
                     int day = GameUtils.getDayOfYear(resp.time);
                     if (day != user.userData.pddDay && user.userData.spendDiamondOn(250, 19)) {
                        // pddDay is written only after the 250 diamonds are spent; then 50 pink
                        // diamonds are added with source 4, and a light animation and sound play.
                        user.userData.pddDay = day;
                        user.userData.addPinkDiamond(50, 4);
                        AnimationEntry entry = user.spriteRes.getAnimation("diamondp_light");
                        Animation<TextureRegion> anim = ServiceLocator.get()
                           .getInstance(AnimationCache.class)
                           .buildAnimation(entry);
                        GameScreen.this.game.getApp().getHud().showBannerAnim(anim, 50);
                        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_diamond.mp3");
                        ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                        GameScreen.this.refreshAll();
                     }
                  }
               });
               break;
            case 12:
               GameScreen.this.game.showBigSwordOffer();
               break;
            default:
               break;
         }
      }
   };
   /**
    * Levels the Unit attached to a home-land artifact panel. A Unit with no next level returns
    * before any sound, and a cost of 0 or less does nothing.
    */
   ClickListener upgradeClick = new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
         Unit art = (Unit)event.getListenerActor().getUserObject();
         SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
         if (!art.hasNextLevel()) {
            return;
         }

         ServiceLocator.get().getInstance(SoundManager.class).playClick();
         int cost = art.getUpgradeCost();
         if (cost > 0) {
            // Currency 4 is paid in longzhu. On success this path shows the tip and plays the
            // sound but, unlike the diamond and fragment paths, posts no 1016 event.
            if (art.levelupCurrency == 4) {
               if (profile.userData.spendLongzhuOn(cost, 1)) {
                  GameUtils.applyGrowthUpgrade(art);
                  GameScreen.this.refreshAll();
                  GameScreen.this.game
                     .getApp()
                     .getHud()
                     .showTextColored(GameUtils.getText("tip_levelup_artifact_success"), Color.YELLOW);
                  ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_upgrade_artifact.mp3");
               }
            } else {
               // Currency 3 is paid in diamonds. Once the land is unlocked, the cost is cut to a
               // third when a trace is pending and to a half otherwise; integer division rounds
               // down, so 100 becomes 33 or 50.
               if (art.levelupCurrency == 3) {
                  if (profile.userData.isLandUnlocked()) {
                     if (profile.userData.hasPendingTrace()) {
                        cost /= 3;
                     } else {
                        cost /= 2;
                     }
                  }

                  if (!profile.userData.spendDiamondOn(cost, 3)) {
                     GameScreen.this.game.showDiamondShortage();
                     return;
                  }
               } else if (art.levelupCurrency != 7 || !profile.userData.spendFragment(cost)) {
                  return;
               }

               GameUtils.applyGrowthUpgrade(art);
               GameScreen.this.refreshAll();
               GameScreen.this.game
                  .getApp()
                  .getHud()
                  .showTextColored(GameUtils.getText("tip_levelup_artifact_success"), Color.YELLOW);
               ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_upgrade_artifact.mp3");
               ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
            }
         }
      }
   };
   /**
    * Levels the CharacterEntry on a foreign-land ArtifactCard, paying the levelupCost entry for
    * the current level in longyu with reason 2.
    */
   ClickListener artifactClick = new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
         CharacterEntry art = (CharacterEntry)event.getListenerActor().getUserObject();
         SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
         if (!art.isMaxLevel()) {
            int level = art.getLevel();
            // Math.max clamps a negative level to entry 0, so level -1 pays the same as level 0.
            int cost = art.levelupCost[Math.max(0, level)].get();
            if (profile.userData.spendLongyuOn(cost, 2)) {
               GameUtils.upgradeGemSlot(art);
               GameScreen.this.refreshAll();
               GameScreen.this.game
                  .getApp()
                  .getHud()
                  .showTextColored(GameUtils.getText("tip_levelup_artifact_success"), Color.YELLOW);
               ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_upgrade_artifact.mp3");
            }
         }
      }
   };
   /**
    * Starts at the listener actor and climbs parent links until it reaches an ArtifactPanel2; if
    * none is found, the click does nothing.
    */
   ClickListener heroClick = new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
         Actor actor = event.getListenerActor();
         ArtifactPanel2 artPanel = null;

         while (actor != null) {
            if (actor instanceof ArtifactPanel2) {
               artPanel = (ArtifactPanel2)actor;
               break;
            }

            actor = actor.getParent();
         }

         if (artPanel != null && artPanel instanceof ArtifactPanel2) {
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            int artifactId = artPanel.getArtifactId();
            // A level above 0 opens the legend dialog. Otherwise a red tip is queued through
            // showMessage.
            if (profile.userData.getEpicArtifactLevel(artifactId) > 0) {
               GameScreen.this.game.showArtifactLegend(artPanel.getArtifactId());
            } else {
               GameScreen.this.showMessage(GameUtils.getText("tip_epic_artifact_unlocked"), Color.RED);
            }
         }
      }
   };

   /**
    * The skin comes from the router, so the router must already hold one. This builds the tab bar
    * and currency row; tab contents come from tabProvider, not from here.
    */
   public GameScreen(DialogRouter game) {
      super(game.getSkin());
      this.game = game;
      this.buildLayout();
   }

   /**
    * Also gives the BallPanel to the router as dressPanel, so the router and this dialog share one
    * panel instance.
    */
   private Actor buildGemTab() {
      Table gemTab = new Table();
      this.gemPanel = new BallPanel(this);
      this.game.dressPanel = this.gemPanel;
      gemTab.add(this.gemPanel).expand().fill().pad(5.0F, 5.0F, 0.0F, 5.0F).height(550.0F).width(1140.0F);
      return gemTab;
   }

   /**
    * Builds thirteen ArtifactPanel2 slots in one horizontal row: ids 1 to 6 fixed, then seven with
    * id 0 that updateHeroSlots fills from the unlocked list. Every slot uses heroClick, and
    * updateHeroSlots runs before return so the ids are set before first display.
    */
   private Actor buildSlotTab() {
      Table cont = new Table();
      this.heroSlots = new Table();
      this.heroSlots.left();
      this.heroSlots.defaults().space(20.0F).expandY().fillY().width(470.0F);
      ArtifactPanel2 panel = new ArtifactPanel2(1);
      this.heroSlots.add(panel);
      panel.setClickListener(this.heroClick);
      panel = new ArtifactPanel2(2);
      this.heroSlots.add(panel);
      panel.setClickListener(this.heroClick);
      panel = new ArtifactPanel2(3);
      this.heroSlots.add(panel);
      panel.setClickListener(this.heroClick);
      panel = new ArtifactPanel2(4);
      this.heroSlots.add(panel);
      panel.setClickListener(this.heroClick);
      panel = new ArtifactPanel2(5);
      this.heroSlots.add(panel);
      panel.setClickListener(this.heroClick);
      panel = new ArtifactPanel2(6);
      this.heroSlots.add(panel);
      panel.setClickListener(this.heroClick);
      panel = new ArtifactPanel2(0);
      this.heroSlots.add(panel);
      panel.setClickListener(this.heroClick);
      panel = new ArtifactPanel2(0);
      this.heroSlots.add(panel);
      panel.setClickListener(this.heroClick);
      panel = new ArtifactPanel2(0);
      this.heroSlots.add(panel);
      panel.setClickListener(this.heroClick);
      panel = new ArtifactPanel2(0);
      this.heroSlots.add(panel);
      panel.setClickListener(this.heroClick);
      panel = new ArtifactPanel2(0);
      this.heroSlots.add(panel);
      panel.setClickListener(this.heroClick);
      panel = new ArtifactPanel2(0);
      this.heroSlots.add(panel);
      panel.setClickListener(this.heroClick);
      panel = new ArtifactPanel2(0);
      this.heroSlots.add(panel);
      panel.setClickListener(this.heroClick);
      ScrollPane scroller = new ScrollPane(this.heroSlots);
      scroller.setScrollingDisabled(false, true);
      // Overscroll settings match the other scroll panes of this dialog.
      scroller.setupOverscroll(200.0F, 250.0F, 500.0F);
      cont.add(scroller).width(1140.0F).height(550.0F).padLeft(10.0F).padRight(10.0F).padTop(10.0F);
      this.updateHeroSlots();
      return cont;
   }

   /**
    * Foreign-land skill page: one SkillCardPanel for each achievement of type 2, in a vertically
    * scrolling grid. Cards are made once here; refreshSlots later only calls refresh on them.
    */
   private Table buildSkillTabTwo() {
      Table skills = new Table();
      SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
      this.skillGridTwo = new Grid(10, 2, true);
      this.skillGridTwo.setSpacing(10.0F, 10.0F);

      for (Achievement skill : profile.achievements.getEntries().values()) {
         if (skill.type == 2) {
            SkillCardPanel card = new SkillCardPanel();
            card.setSkill(skill);
            this.skillGridTwo.addActor(card);
         }
      }

      ScrollPane scrollPane = new ScrollPane(this.skillGridTwo);
      scrollPane.setScrollingDisabled(true, false);
      scrollPane.setupOverscroll(200.0F, 250.0F, 500.0F);
      skills.add(scrollPane).expandX().fillX().height(550.0F).padLeft(16.0F).padRight(16.0F).padTop(11.0F).width(1140.0F);
      return skills;
   }

   /**
    * Home-land twin of buildSkillTabTwo, keeping achievements of type 1.
    */
   private Table buildSkillTabOne() {
      Table skills = new Table();
      SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
      this.skillGridOne = new Grid(10, 2, true);
      this.skillGridOne.setSpacing(10.0F, 10.0F);

      for (Achievement skill : profile.achievements.getEntries().values()) {
         if (skill.type == 1) {
            SkillCardPanel card = new SkillCardPanel();
            card.setSkill(skill);
            this.skillGridOne.addActor(card);
         }
      }

      ScrollPane scrollPane = new ScrollPane(this.skillGridOne);
      scrollPane.setScrollingDisabled(true, false);
      scrollPane.setupOverscroll(200.0F, 250.0F, 500.0F);
      skills.add(scrollPane).expandX().fillX().height(550.0F).padLeft(16.0F).padRight(16.0F).padTop(11.0F).width(1140.0F);
      return skills;
   }

   /**
    * The OrbPanel is kept in rewardPanel, which the orb and banner methods near the end check for
    * null before use.
    */
   private Actor buildRewardTab() {
      Table rewardTab = new Table();
      this.rewardPanel = new OrbPanel(this);
      rewardTab.add(this.rewardPanel).expand().fill().pad(15.0F, 10.0F, 0.0F, 10.0F).width(1140.0F);
      return rewardTab;
   }

   /**
    * The SkillsPanel scrolls vertically only and is refreshed by refreshAll and onSelected for tab
    * 9.
    */
   private Actor buildEpicTab() {
      Table epicTab = new Table();
      this.epicPanel = new SkillsPanel(this);
      ScrollPane scroller = new ScrollPane(this.epicPanel);
      scroller.setScrollingDisabled(true, false);
      epicTab.add(scroller).pad(5.0F, 5.0F, 0.0F, 5.0F).height(550.0F).width(1140.0F);
      return epicTab;
   }

   /**
    * Foreign-land page of the artifact tab. It fills skillHint, purchaseSkillButton and slotsTable
    * rather than the artifact-named fields, and refreshMyArtifacts and refreshSkillHeader later
    * read them. Its buy button calls buySkill and shows longyu as the currency.
    */
   private Table buildArtifactTab() {
      Table artifact = new Table();
      GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
      Skin skin = assets.getSkin();
      Table cont = new Table();
      cont.defaults().space(10.0F);
      Label.LabelStyle style = new Label.LabelStyle(assets.getGeneratedFont(), Color.WHITE);
      style.background = skin.newDrawable("artifact_title_bg");
      style.background.setMinWidth(250.0F);
      style.background.setLeftWidth(25.0F);
      Table unlockPanel = new Table();
      unlockPanel.setBackground(UiUtils.wrapDrawable(skin.newDrawable("frame_bg1")));
      Label.LabelStyle style2 = new Label.LabelStyle(assets.getGeneratedFont(), Color.WHITE);
      style2.background = skin.newDrawable("hpdmg_bg");
      style2.background.setMinWidth(250.0F);
      style2.background.setLeftWidth(30.0F);
      style2.background.setRightWidth(10.0F);
      style2.background.setTopHeight(10.0F);
      unlockPanel.add(new Image(skin.getDrawable("ic_artifact"), Scaling.fit)).pad(20.0F, 40.0F, 20.0F, 20.0F);
      Label title = new Label(GameUtils.getText("text_artifacts"), assets.getLabelStyle());
      unlockPanel.add(title).center().padLeft(10.0F).padRight(30.0F);
      title.setColor(Color.valueOf("ffcb21"));
      this.skillHint = new Label(GameUtils.getText("tip_purchase_artifact"), style2);
      unlockPanel.add(this.skillHint).size(640.0F, 80.0F).pad(8.0F);
      this.skillHint.setWrap(true);
      this.skillHint.setFontScale(0.7F);
      // Alignment 10 is libGDX's top and left bits combined, so the wrapped hint starts at the
      // top-left corner.
      this.skillHint.setAlignment(10);
      this.purchaseSkillButton = new LevelUpButton();
      unlockPanel.add(this.purchaseSkillButton).expand().fill().pad(15.0F, 20.0F, 15.0F, 20.0F);
      this.purchaseSkillButton.setCoinIcon(skin.getDrawable("longyu"));
      this.purchaseSkillButton.setTitle(GameUtils.getText("tip_purchase_new_combat_skill"));
      this.purchaseSkillButton.showGreenBackground();
      this.purchaseSkillButton.setTitleColor(Color.WHITE);
      this.purchaseSkillButton.setTitleScale(0.9F);
      this.purchaseSkillButton.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            GameScreen.this.buySkill();
         }
      });
      cont.add(unlockPanel).expandX().fillX().pad(0.0F, 15.0F, 0.0F, 15.0F).height(100.0F);
      cont.row();
      Label slotTitle = new Label(GameUtils.getText("text_my_artifacts"), style);
      cont.add(slotTitle).left().width(250.0F).height(40.0F).padLeft(7.0F);
      slotTitle.setAlignment(8);
      cont.row();
      this.slotsTable = new Table();
      cont.add(this.slotsTable).expandX().fillX();
      this.slotsTable.defaults().size(560.0F, 200.0F).space(10.0F);
      // Twelve ArtifactCards, two per row: a row break comes before every even index after 0,
      // giving six rows.
      int slotCount = 12;

      for (int i = 0; i < slotCount; i++) {
         if (i != 0 && i % 2 == 0) {
            this.slotsTable.row();
         }

         ArtifactCard panel = new ArtifactCard();
         panel.addButtonListener(this.artifactClick);
         this.slotsTable.add(panel);
      }

      cont.top();
      this.skillPane = new ScrollPane(cont);
      this.skillPane.setScrollingDisabled(true, false);
      this.skillPane.setupOverscroll(200.0F, 250.0F, 500.0F);
      artifact.add(this.skillPane).expandX().fillX().height(550.0F).padTop(10.0F);
      return artifact;
   }

   /**
    * Category-1 shop items go through a coin purchase confirm dialog when noPrompt is off.
    */
   private void applyItem(StoreItem item) {
      this.game.showCoinPurchaseConfirm(item);
   }

   /**
    * Refreshes only the grid for the current land, and only if that grid has been built; a grid
    * not built yet is skipped.
    */
   private void refreshSlots() {
      SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
      if (profile.userData.foreignLand) {
         if (this.skillGridTwo != null) {
            Array<Actor> children = this.skillGridTwo.getChildren();

            for (int i = 0; i < children.size; i++) {
               SkillCardPanel card = (SkillCardPanel)children.get(i);
               card.refresh();
            }
         }
      } else if (this.skillGridOne != null) {
         Array<Actor> children = this.skillGridOne.getChildren();

         for (int i = 0; i < children.size; i++) {
            SkillCardPanel card = (SkillCardPanel)children.get(i);
            card.refresh();
         }
      }
   }

   /**
    * Refreshes whichever artifact page the current land uses, guarded by that page's table being
    * built, so the hint labels are not touched before they exist.
    */
   private void refreshSkillHeader() {
      SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
      if (profile.userData.foreignLand) {
         if (this.skillTable != null) {
            this.skillHint.setText(GameUtils.formatText("tip_swordman_skill", GameUtils.getHeroName()));
            this.refreshMyArtifacts();
         }
      } else if (this.artifactTable != null) {
         this.artifactHint.setText(GameUtils.getText("tip_purchase_artifact"));
         this.refreshArtifactStats();
      }
   }

   /**
    * A negative price means nothing is left to buy, so the button turns gray and shows the max
    * text. Otherwise it is green when the longzhu balance covers the price; for example, a price
    * of 500 with 499 longzhu shows gray.
    */
   private void refreshArtifactStats() {
      SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
      int coinCount = profile.userData.getArtifactPrice();
      long diamond = profile.userData.getLongzhuCount();
      if (coinCount < 0) {
         this.purchaseArtifactButton.showGrayBackground();
         this.purchaseArtifactButton.setCost(GameUtils.getText("text_max"));
      } else {
         long levelUpCost = coinCount;
         if (levelUpCost <= diamond) {
            this.purchaseArtifactButton.showGreenBackground();
         } else {
            this.purchaseArtifactButton.showGrayBackground();
         }

         this.purchaseArtifactButton.setCost(GameUtils.formatCompactNumber(levelUpCost));
      }

      Array<Cell> slotCards = this.artifactSlots.getCells();
      IntArray artifacts = profile.userData.artTime;

      // Each id in artTime fills the panel at the same index. Ids past the fifteenth panel are
      // skipped, and an id with no Unit leaves its panel as it was.
      for (int i = 0; i < artifacts.size; i++) {
         int artifactId = artifacts.get(i);
         Unit art = profile.artifacts.get(artifactId);
         if (i < slotCards.size) {
            if (art != null) {
               Cell cell = slotCards.get(i);
               ArtifactPanel panel = (ArtifactPanel)cell.getActor();
               panel.setVisible(true);
               panel.setArtifact(art);
            }
         }
      }

      // Panels past the number of owned artifacts are hidden.
      for (int i = artifacts.size; i < slotCards.size; i++) {
         Cell cell = slotCards.get(i);
         Actor card = cell.getActor();
         card.setVisible(false);
      }

      // The table is relaid out only when the number of owned artifacts differs from the last
      // refresh.
      if (this.lastCardCount != artifacts.size) {
         this.lastCardCount = artifacts.size;
         this.artifactSlots.invalidateHierarchy();
      }
   }

   private void refreshGemPanel() {
      if (this.gemPanel != null) {
         this.gemPanel.refresh();
      }
   }

   /**
    * Shows a panel only when userData holds its artifact id. Hidden panels get cell width 1 so the
    * row closes the gap, and shown ones get width 490.
    */
   private void refreshHeroSlots() {
      if (this.heroSlots != null) {
         Array<Cell> children = this.heroSlots.getCells();
         SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
         int count = 0;

         for (int i = 0; i < children.size; i++) {
            Cell cell = children.get(i);
            Actor actor = cell.getActor();
            if (actor != null && actor instanceof ArtifactPanel2) {
               ArtifactPanel2 card = (ArtifactPanel2)actor;
               int artifactId = card.getArtifactId();
               if (profile.userData.hasEpicArtifact(artifactId)) {
                  card.setVisible(true);
                  card.refresh();
                  cell.width(490.0F);
                  count++;
               } else {
                  card.setVisible(false);
                  cell.width(1.0F);
               }
            }
         }

         // Relayout only when the number of shown panels changed since the last call.
         if (this.filledSlots != count) {
            this.filledSlots = count;
            this.heroSlots.invalidateHierarchy();
         }
      }
   }

   private void refreshDragonPanel() {
      if (this.dragonPanel != null) {
         this.dragonPanel.refresh();
      }
   }

   /**
    * Refreshes the hero panel, then shows or collapses the banner and each skill card.
    */
   private void refreshSkillCards() {
      this.heroPanel.refresh();
      HeroStateResolver resolver = ServiceLocator.get().getInstance(HeroStateResolver.class);
      PlayerStats playerStats = ServiceLocator.get().getInstance(PlayerStats.class);
      SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
      // While hidden, the banner's cell height and padding are 0 so it takes no space in
      // heroTabTable. Showing it restores a height of 95 with side padding 5.
      if (profile.userData.hasDresses(8)) {
         if (!this.rewardBanner.isVisible()) {
            this.rewardBanner.setVisible(true);
            this.heroTabTable.getCell(this.rewardBanner).height(95.0F).pad(0.0F, 5.0F, 0.0F, 5.0F);
         }

         this.rewardBanner.refreshProgress();
      } else if (this.rewardBanner.isVisible()) {
         this.heroTabTable.getCell(this.rewardBanner).height(0.0F).pad(0.0F);
         this.rewardBanner.setVisible(false);
      }

      for (int i = 0; i < this.itemCards.size; i++) {
         SkillInfoPanel card = this.itemCards.get(i);
         Effect ent = (Effect)card.getUserObject();
         Cell cell = this.itemGrid.getCell(card);
         // A skill the resolver already holds is shown with required level 0. Otherwise the card
         // appears, with its level shown, once the player reaches the level the resolver gives,
         // and stays collapsed to height 0 before that; for example, a required level of 30 with
         // player level 25 hides the card.
         if (resolver.containsId(ent.id)) {
            card.setRequiredLevel(0);
            cell.height(130.0F);
            card.setVisible(true);
         } else {
            int expectPlayerLvl = resolver.getLevelOf(ent.id);
            if (expectPlayerLvl <= playerStats.getPlayerLevel()) {
               card.setVisible(true);
               card.setRequiredLevel(expectPlayerLvl);
               cell.height(130.0F);
            } else {
               card.setVisible(false);
               cell.height(0.0F);
            }
         }
      }
   }

   /**
    * Sets each shop card's visibility from its category and the land, refreshes every card, and
    * relays out the grid once per show.
    */
   private void refreshShopItems() {
      Array<Actor> actors = this.dragonGrid.getChildren();
      SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);

      for (int i = 0; i < actors.size; i++) {
         WaresCard item = (WaresCard)actors.get(i);
         StoreItem store = item.getItem();
         switch (store.category) {
            case 2:
            case 8:
               // Diamond packs of category 2 show only at home, and pink packs of category 8 only
               // in foreign land.
               if (store.category == 2 && profile.userData.foreignLand
                  || store.category == 8 && !profile.userData.foreignLand) {
                  item.setVisible(false);
               } else {
                  item.setVisible(true);
               }
               break;
            case 3:
               // A pet id with no PetInfo leaves the card's visibility as it was, though the card
               // is still refreshed below.
               PetInfo petInfo = profile.pets.getPet(store.param1);
               if (petInfo == null) {
                  break;
               }

               boolean homeDragon = petInfo.type == 1;
               // Pets of type 1 show only at home, and all other types only in foreign land.
               item.setVisible(!homeDragon ? profile.userData.foreignLand : !profile.userData.foreignLand);
               break;
            case 11:
            case 12:
               // Categories 11 and 12 show only in foreign land; every other category is always
               // shown.
               item.setVisible(profile.userData.foreignLand);
               break;
            default:
               item.setVisible(true);
         }

         item.refresh();
      }

      // needsLayout is reset here, so the grid relays out once after each show rather than every
      // second.
      if (this.needsLayout) {
         this.needsLayout = false;
         this.dragonGrid.invalidateHierarchy();
      }
   }

   private void refreshReward() {
      this.rewardPanel.refreshSlots();
   }

   /**
    * Fills the three lane panels from the saved lane ids of the current land (top, middle and
    * bottom at home; top2, middle2 and bottom2 in foreign land), then rebuilds the pet rows below.
    */
   private void refreshRoad() {
      SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
      if (!profile.userData.foreignLand) {
         // A lane whose pet is farming is shown as empty: loadHero(0) is passed, the same as for
         // an unset lane.
         if (profile.userData.top != 0 && profile.userData.isFarming(profile.userData.top)) {
            this.roadTop.loadHero(0);
         } else {
            this.roadTop.loadHero(profile.userData.top);
         }

         if (profile.userData.middle != 0 && profile.userData.isFarming(profile.userData.middle)) {
            this.roadMiddle.loadHero(0);
         } else {
            this.roadMiddle.loadHero(profile.userData.middle);
         }

         if (profile.userData.bottom != 0 && profile.userData.isFarming(profile.userData.bottom)) {
            this.roadBottom.loadHero(0);
         } else {
            this.roadBottom.loadHero(profile.userData.bottom);
         }
      } else {
         if (profile.userData.top2 != 0 && profile.userData.isFarming(profile.userData.top2)) {
            this.roadTop.loadHero(0);
         } else {
            this.roadTop.loadHero(profile.userData.top2);
         }

         if (profile.userData.middle2 != 0 && profile.userData.isFarming(profile.userData.middle2)) {
            this.roadMiddle.loadHero(0);
         } else {
            this.roadMiddle.loadHero(profile.userData.middle2);
         }

         if (profile.userData.bottom2 != 0 && profile.userData.isFarming(profile.userData.bottom2)) {
            this.roadBottom.loadHero(0);
         } else {
            this.roadBottom.loadHero(profile.userData.bottom2);
         }
      }

      // The bonus cell is 130 by 120 while an assistant exists and is shrunk to 0 otherwise; its
      // selected state mirrors assistantBattle.
      Cell bonusCell = this.roadRow.getCell(this.roadBonus);
      if (profile.userData.hasAssistant) {
         bonusCell.size(130.0F, 120.0F);
         bonusCell.getActor().setVisible(true);
         this.roadBonus.setSelected(profile.userData.assistantBattle);
      } else {
         bonusCell.size(0.0F);
         bonusCell.getActor().setVisible(false);
      }

      this.roadRow.invalidateHierarchy();
      IntMap<ProtectedInt> dragons = profile.userData.dragons;
      Array<StoreItem> items = profile.store.getItems();
      int n = items.size;
      Array<Cell> slots = this.skillGrid.getCells();
      int slotIndex = 0;

      // Store items are walked from last to first, so pets appear in reverse store order. Only
      // category 3 items whose pet id is a key of userData.dragons qualify, and in foreign land
      // only pets of type 2.
      for (int i = n - 1; i >= 0; i--) {
         StoreItem item = items.get(i);
         if (item.category == 3 && dragons.containsKey(item.param1)) {
            PetInfo pet = profile.pets.getPet(item.param1);
            if (!profile.userData.foreignLand || pet.type == 2) {
               // Existing rows are reused in order. When pets outnumber rows, a new empty row with
               // slotClick is appended; getCells returns the table's live cell array, so later
               // passes, including the timed refresh, see the new row.
               if (slotIndex < slots.size) {
                  Cell cell = slots.get(slotIndex);
                  SkillInfoPanel2 panel = (SkillInfoPanel2)cell.getActor();
                  panel.setVisible(true);
                  panel.refresh(pet);
               } else {
                  SkillInfoPanel2 panel = new SkillInfoPanel2(null);
                  panel.addListener(this.slotClick);
                  this.skillGrid.row();
                  this.skillGrid.add(panel).expandX().fillX().height(110.0F).padBottom(15.0F);
               }

               slotIndex++;
            }
         }
      }

      // In foreign land the current dragon from flm gets the next row after the store pets.
      if (profile.userData.foreignLand && profile.userData.flm.currentDragon != 0) {
         PetInfo pet = profile.pets.getPet(profile.userData.flm.currentDragon);
         if (slotIndex < slots.size) {
            Cell cell = slots.get(slotIndex);
            SkillInfoPanel2 panel = (SkillInfoPanel2)cell.getActor();
            panel.setVisible(true);
            panel.refresh(pet);
         } else {
            SkillInfoPanel2 panel = new SkillInfoPanel2(null);
            panel.addListener(this.slotClick);
            this.skillGrid.row();
            this.skillGrid.add(panel).expandX().fillX().height(110.0F).padBottom(15.0F);
         }

         slotIndex++;
      }

      // Rows past the last pet are hidden rather than removed, so they can be reused when more
      // pets qualify.
      while (slotIndex < slots.size) {
         Cell cell = slots.get(slotIndex);
         Actor actor = cell.getActor();
         actor.setVisible(false);
         slotIndex++;
      }
   }

   /**
    * Foreign-land counterpart of refreshArtifactStats. It prices the next skill in longyu and
    * binds one ArtifactCard for each learned ability with its level. Abilities with no
    * CharacterEntry are skipped without using a card, so the shown cards stay packed from the
    * first.
    */
   private void refreshMyArtifacts() {
      SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
      CharacterTable2 characters = profile.getSwordmanSkills();
      int coinCount = profile.userData.getSwordPrice();
      long longyu = profile.userData.getLongyuCount();
      if (coinCount < 0) {
         this.purchaseSkillButton.showGrayBackground();
         this.purchaseSkillButton.setCost(GameUtils.getText("text_max"));
      } else {
         long levelUpCost = coinCount;
         if (levelUpCost <= longyu) {
            this.purchaseSkillButton.showGreenBackground();
         } else {
            this.purchaseSkillButton.showGrayBackground();
         }

         this.purchaseSkillButton.setCost(GameUtils.formatCompactNumber(levelUpCost));
      }

      Array<Cell> slotCards = this.slotsTable.getCells();
      int count = 0;

      for (Map.Entry<Integer, ProtectedInt> entry : profile.userData.swman.abilityLevels.entrySet()) {
         int skillId = entry.getKey().intValue();
         int level = entry.getValue().get();
         CharacterEntry character = characters.get(skillId);
         if (count < slotCards.size && character != null) {
            ArtifactCard card = (ArtifactCard)slotCards.get(count).getActor();
            card.setVisible(true);
            card.bind(character, level);
            count++;
         }
      }

      for (int i = count; i < slotCards.size; i++) {
         slotCards.get(i).getActor().setVisible(false);
      }

      if (this.lastSkillCount != count) {
         this.lastSkillCount = count;
         this.slotsTable.invalidateHierarchy();
      }
   }

   /**
    * Creates the badge on first need at fixed position (544, 655) in the content table. Hiding
    * never creates it.
    */
   private void setNewBadgeVisible(boolean visible) {
      if (visible) {
         if (this.newBadge == null) {
            this.newBadge = new Image(this.skin.getDrawable("tip_new"));
            this.newBadge.pack();
            this.newBadge.setPosition(544.0F, 655.0F);
            this.newBadge.setVisible(false);
            this.getContentTable().addActor(this.newBadge);
         }

         this.newBadge.setVisible(true);
      } else if (this.newBadge != null) {
         this.newBadge.setVisible(false);
      }
   }

   /**
    * Sets up the currency row and ten tab buttons. refreshAll's getTabActor(6) and getTabActor(9)
    * refer to the seventh and tenth buttons added, so this order must stay in step with the index
    * switches.
    */
   private void buildLayout() {
      Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
      SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
      this.currencyBar = new CurrencyBar();
      this.currencyBar.setSize(1140.0F, 40.0F);
      this.currencyBar.setPosition(30.0F, 562.0F);
      this.tabBar = new TabPanel(this.tabProvider);
      this.tabBar.setSelectionListener(this);
      this.tabBar
         .addTab(
            this.heroTab = new StyledButton(skin.getDrawable("tab_hero_nomal"), null, skin.getDrawable("tab_hero_select"))
         );
      this.tabBar
         .addTab(
            this.dragonTab = new StyledButton(skin.getDrawable("tab_dragon_nomal"), null, skin.getDrawable("tab_dragon_select"))
         );
      this.tabBar
         .addTab(this.shopTab = new StyledButton(skin.getDrawable("tab_shop_nomal"), null, skin.getDrawable("tab_shop_select")));
      this.tabBar
         .addTab(
            this.artifactTab = new StyledButton(skin.getDrawable("tab_artifact_nomal"), null, skin.getDrawable("tab_artifact_select"))
         );
      this.tabBar
         .addTab(
            this.achievementTab = new StyledButton(
               skin.getDrawable("tab_achievement_nomal"), null, skin.getDrawable("tab_achievement_select")
            )
         );
      this.tabBar
         .addTab(
            this.ballTab = new StyledButton(skin.getDrawable("tab_ball_nomal"), null, skin.getDrawable("tab_ball_select"))
         );
      this.tabBar
         .addTab(
            this.epicArtifactTab = new StyledButton(
               skin.getDrawable("tab_epic_artifact_nomal"), null, skin.getDrawable("tab_epic_artifact_select")
            )
         );
      this.tabBar
         .addTab(this.gemTab = new StyledButton(skin.getDrawable("tab_gem_normal"), null, skin.getDrawable("tab_gem_select")));
      this.tabBar
         .addTab(
            this.clothesTab = new StyledButton(skin.getDrawable("tab_clothes_nomal"), null, skin.getDrawable("tab_clothes_select"))
         );
      this.tabBar
         .addTab(
            this.cosmosTab = new StyledButton(skin.getDrawable("tab_cosmos_nomal"), null, skin.getDrawable("tab_cosmos_select"))
         );
      // The epic artifact tab starts hidden when the player holds none; refreshAll keeps updating
      // its visibility afterwards.
      if (profile.userData.epicArtifacts.size > 0) {
         this.epicArtifactTab.setVisible(true);
      } else {
         this.epicArtifactTab.setVisible(false);
      }

      // the currency row runs under the close button (made with the dialog), which stays on top
      this.addActorBefore(this.closeButton, this.currencyBar);
      // The tab bar fills the content area with 5 units of side padding, inside a preferred dialog
      // size of 1200 by 650.
      this.setContent(this.tabBar, 0.0F, 5.0F, 0.0F, 5.0F);
      this.setPrefSize(1200.0F, 650.0F);
      this.resetButtons();
      this.setCloseVisible(true);
   }

   /**
    * The text is shown through Gdx.app.postRunnable, so it appears on the next frame on the render
    * thread rather than during the click.
    */
   private void showMessage(final String msg, final Color color) {
      Gdx.app.postRunnable(new Runnable() {
         @Override
         public void run() {
            GameScreen.this.game.getApp().getHud().showTextColored(msg, color);
         }
      });
   }

   /**
    * The badge shows when any achievement progress has reached its value while isStepAtLeastFive
    * is still false; the scan stops at the first match.
    */
   private void refreshNewBadge() {
      SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
      boolean hasNewReward = false;

      for (StageProgress progress : profile.userData.achievements.values()) {
         if (progress.isValueReached() && !progress.isStepAtLeastFive()) {
            hasNewReward = true;
            break;
         }
      }

      this.setNewBadgeVisible(hasNewReward);
   }

   /**
    * Home-land page of the artifact tab, using artifactHint, purchaseArtifactButton with a longzu
    * icon, and artifactSlots. Its buy button calls upgradeArtifact.
    */
   private Table buildArtifactTabSimple() {
      Table artifact = new Table();
      GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
      Skin skin = assets.getSkin();
      Table cont = new Table();
      cont.defaults().space(10.0F);
      Label.LabelStyle style = new Label.LabelStyle(assets.getGeneratedFont(), Color.WHITE);
      style.background = skin.newDrawable("artifact_title_bg");
      style.background.setMinWidth(250.0F);
      style.background.setLeftWidth(25.0F);
      Table unlockPanel = new Table();
      unlockPanel.setBackground(UiUtils.wrapDrawable(skin.newDrawable("frame_bg1")));
      Label.LabelStyle style2 = new Label.LabelStyle(assets.getGeneratedFont(), Color.WHITE);
      style2.background = skin.newDrawable("hpdmg_bg");
      style2.background.setMinWidth(250.0F);
      style2.background.setLeftWidth(30.0F);
      style2.background.setRightWidth(10.0F);
      style2.background.setTopHeight(10.0F);
      unlockPanel.add(new Image(skin.getDrawable("ic_artifact"), Scaling.fit)).pad(20.0F, 40.0F, 20.0F, 20.0F);
      Label title = new Label(GameUtils.getText("text_artifacts"), assets.getLabelStyle());
      unlockPanel.add(title).center().padLeft(10.0F).padRight(30.0F);
      title.setColor(Color.valueOf("ffcb21"));
      this.artifactHint = new Label(GameUtils.getText("tip_purchase_artifact"), style2);
      unlockPanel.add(this.artifactHint).size(640.0F, 80.0F).pad(8.0F);
      this.artifactHint.setWrap(true);
      this.artifactHint.setFontScale(0.7F);
      this.artifactHint.setAlignment(10);
      this.purchaseArtifactButton = new LevelUpButton();
      unlockPanel.add(this.purchaseArtifactButton).expand().fill().pad(15.0F, 20.0F, 15.0F, 20.0F);
      this.purchaseArtifactButton.setCoinIcon(skin.getDrawable("longzu"));
      this.purchaseArtifactButton.setTitle(GameUtils.getText("text_purchase_next_artifact"));
      this.purchaseArtifactButton.showGreenBackground();
      this.purchaseArtifactButton.setTitleColor(Color.WHITE);
      this.purchaseArtifactButton.setTitleScale(0.9F);
      this.purchaseArtifactButton.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            GameScreen.this.upgradeArtifact();
         }
      });
      cont.add(unlockPanel).expandX().fillX().pad(0.0F, 15.0F, 0.0F, 15.0F).height(100.0F);
      cont.row();
      Label slotTitle = new Label(GameUtils.getText("text_my_artifacts"), style);
      cont.add(slotTitle).left().width(250.0F).height(40.0F).padLeft(7.0F);
      slotTitle.setAlignment(8);
      cont.row();
      this.artifactSlots = new Table();
      cont.add(this.artifactSlots).expandX().fillX();
      this.artifactSlots.defaults().size(370.0F, 270.0F).space(10.0F);
      // Fifteen ArtifactPanels, three per row: a row break comes before every index divisible by 3
      // after 0, giving five rows.
      int slotCount = 15;

      for (int i = 0; i < slotCount; i++) {
         if (i != 0 && i % 3 == 0) {
            this.artifactSlots.row();
         }

         ArtifactPanel panel = new ArtifactPanel();
         panel.addSlotListener(this.upgradeClick);
         // In debug mode the same upgradeClick is also attached as the panel's tooltip listener.
         if (GameConfig.debugMode) {
            panel.addTooltipListener(this.upgradeClick);
         }

         this.artifactSlots.add(panel);
      }

      cont.top();
      this.artifactPane = new ScrollPane(cont);
      this.artifactPane.setScrollingDisabled(true, false);
      this.artifactPane.setupOverscroll(200.0F, 250.0F, 500.0F);
      artifact.add(this.artifactPane).expandX().fillX().height(550.0F).padTop(10.0F);
      return artifact;
   }

   /**
    * The ForgePanel fills the page and is refreshed by refreshDragonPanel.
    */
   protected Actor buildDragonTab() {
      Table dragonTab = new Table();
      this.dragonPanel = new ForgePanel(this);
      dragonTab.add(this.dragonPanel).expand().fill().pad(5.0F, 5.0F, 0.0F, 5.0F).height(550.0F).width(1140.0F);
      return dragonTab;
   }

   /**
    * Builds the hero panel, the banner and a two-column grid of skill cards, all inside a vertical
    * scroller.
    */
   protected Actor buildHeroTab() {
      this.heroTabTable = new Table();
      SaveProfile rootNode = ServiceLocator.get().getInstance(SaveProfile.class);
      this.heroTabTable.top();
      this.heroTabTable.add(this.heroPanel = new HeroInfoPanel()).expandX().fillX().height(220.0F).pad(0.0F, 5.0F, 0.0F, 5.0F);
      this.heroTabTable.row();
      this.heroTabTable.add(this.rewardBanner = new LandProgressPanel()).expandX().fillX().height(95.0F).pad(5.0F);
      this.heroTabTable.row();
      // Tapping the banner opens the battle buff dialog.
      this.rewardBanner.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            ServiceLocator.get().getInstance(SoundManager.class).playClick();
            GameScreen.this.game.showBattleBuff();
         }
      });
      this.itemGrid = new Table();
      this.itemGrid.defaults().space(6.0F).expandX().fillX();
      this.itemCards = new Array();
      // Only hero levels with a non-zero skill become cards, each carrying its Effect as user
      // object for refreshSkillCards.
      Array<PetLevel> skills = rootNode.heroes.getLevels();
      int n = skills.size;
      int pos = 1;

      for (int i = 0; i < n; i++) {
         PetLevel rs = skills.get(i);
         int skillId = rs.skill;
         if (skillId != 0) {
            Effect ent = rootNode.heroSkills.get(skillId);
            SkillInfoPanel card;
            // Only the first card created gets the key-handling subclass.
            if (this.itemCards.size == 0) {
               // The first card passes the "up" key (19) on to the panel above it.
               card = new SkillInfoPanel() {
                  @Override
                  public boolean handleInput(InputEvent event, int keycode) {
                     SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                     if (profile.userData.hasDresses(8)) {
                        if (GameScreen.this.rewardBanner != null && keycode == 19 && ActorRemover.focusActor(GameScreen.this.rewardBanner)) {
                           return true;
                        }
                     } else if (keycode == 19 && ActorRemover.focusActor(GameScreen.this.heroPanel.prestigeButton)) {
                        return true;
                     }

                     return super.handleInput(event, keycode);
                  }
               };
            } else {
               card = new SkillInfoPanel();
            }

            card.setIcon(this.skin.getDrawable(ent.icon));
            card.setTitle(GameUtils.getText(ent.name));
            card.setDescription(DescText.heroSkillDesc(ent));
            card.setUserObject(ent);
            this.itemGrid.add(card);
            // pos counts cards from 1, so a row break follows every second card: cards 1 and 2
            // share the first row and card 3 starts the second.
            if (pos % 2 == 0) {
               this.itemGrid.row();
            }

            pos++;
            this.itemCards.add(card);
         }
      }

      this.heroTabTable.add(this.itemGrid).expandX().fillX().pad(5.0F);
      this.heroTabTable.row();
      ScrollPane scroller = new ScrollPane(this.heroTabTable);
      scroller.setScrollingDisabled(true, false);
      scroller.setupOverscroll(200.0F, 250.0F, 500.0F);
      Table contentTable = new Table();
      contentTable.add(scroller).expandX().fillX().height(550.0F).padTop(14.0F).padLeft(10.0F).padRight(10.0F);
      return contentTable;
   }

   /**
    * Calls store.verify before reading items. Some ids are never shown, remove_ad only while
    * GameConfig.removeAdEnabled, and with limitedShop on, categories 2 and 4 and "dragon_golden"
    * are left out too.
    */
   protected Actor buildShopTab() {
      Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
      Table shopTab = new Table();
      this.dragonGrid = new Grid(5, 5, true);
      this.dragonGrid.setSpacing(10.0F, 10.0F);
      this.dragonGrid.setPadding(0.0F, 5.0F, 0.0F, 5.0F);
      SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
      profile.store.verify();
      Array<StoreItem> items = profile.store.getItems();

      for (int i = 0; i < items.size; i++) {
         StoreItem item = items.get(i);
         if (!"giftbox2".equals(item.identify) && !"dress_man".equals(item.identify) && !"foreign_giftbox2".equals(item.identify)) {
            if (!"gem_spirit_x4".equals(item.identify) && !"gem_spirit_x8".equals(item.identify)) {
               if (!"remove_ad".equals(item.identify) || GameConfig.removeAdEnabled) {
                  if (!GameConfig.limitedShop
                     || item.category != 2 && item.category != 4 && !"dragon_golden".equals(item.identify)) {
                     Drawable icon = null;
                     // Price icon by category. Categories 1, 5, 7 and 11 use diamond and 12 uses
                     // pink diamond. For category 3 the currency decides: 2 is coin, 4 is longzu,
                     // 1 gets no icon, and 103, or 10 with param1 13, is pink; for example,
                     // currency 10 with param1 5 gets the plain diamond.
                     switch (item.category) {
                        case 1:
                        case 5:
                        case 7:
                           icon = skin.newDrawable("diamond");
                           break;
                        case 3:
                           if (item.currency == 2) {
                              icon = skin.getDrawable("coin");
                           } else if (item.currency == 4) {
                              icon = skin.getDrawable("longzu");
                           } else if (item.currency != 1) {
                              if (item.currency != 103 && (item.currency != 10 || item.param1 != 13)) {
                                 icon = skin.newDrawable("diamond");
                              } else {
                                 icon = skin.getDrawable("diamond_pink");
                              }
                           }
                           break;
                        case 11:
                           icon = skin.newDrawable("diamond");
                           break;
                        case 12:
                           icon = skin.getDrawable("diamond_pink");
                           break;
                        default:
                           break;
                     }

                     WaresCard card = new WaresCard(skin.getDrawable(item.icon), icon);
                     card.setItem(item);
                     card.addListener(this.shopClick);
                     this.dragonGrid.addActor(card);
                     // A later item with param1 3 replaces an earlier one as featuredItem.
                     if (item.param1 == 3) {
                        this.featuredItem = card;
                     }
                  }
               }
            }
         }
      }

      ScrollPane scrollPane = new ScrollPane(this.dragonGrid);
      scrollPane.setScrollingDisabled(true, false);
      scrollPane.setupOverscroll(200.0F, 250.0F, 500.0F);
      shopTab.add(scrollPane).expandX().fillX().height(550.0F).padLeft(10.0F).padRight(10.0F).padTop(10.0F);
      return shopTab;
   }

   /**
    * Builds a row of three lane panels and a bonus slot, all sharing roadClick, above a scrolling
    * column of four starting pet rows. Only the first row is linked to roadTop through its
    * constructor; refreshRoad reuses, extends and hides these rows.
    */
   protected Actor buildRoadTab() {
      Table roadTab = new Table();
      roadTab.pad(0.0F, 5.0F, 0.0F, 5.0F);
      roadTab.add().colspan(4).height(10.0F);
      roadTab.row();
      this.roadRow = new Table();
      this.roadRow.add(this.roadTop = new HeroInfoPanel2(GameUtils.getText("title_road_top")))
         .expandX()
         .fillX()
         .padRight(10.0F)
         .padLeft(10.0F);
      this.roadRow.add(this.roadMiddle = new HeroInfoPanel2(GameUtils.getText("title_road_middle"))).expandX().fillX().padRight(10.0F);
      this.roadRow.add(this.roadBottom = new HeroInfoPanel2(GameUtils.getText("title_road_bottom"))).expandX().fillX().padRight(10.0F);
      this.roadRow.add(this.roadBonus = new AvatarFrame()).padRight(10.0F);
      roadTab.add(this.roadRow).expandX().fillX();
      roadTab.row();
      this.roadTop.addListener(this.roadClick);
      this.roadMiddle.addListener(this.roadClick);
      this.roadBottom.addListener(this.roadClick);
      this.roadBonus.addListener(this.roadClick);
      this.skillGrid = new Table();

      SkillInfoPanel2 slot;
      for (int i = 0; i < 4; i++) {
         if (i == 0) {
            slot = new SkillInfoPanel2(this.roadTop);
         } else {
            slot = new SkillInfoPanel2(null);
         }

         slot.addListener(this.slotClick);
         this.skillGrid.add(slot).expandX().fillX().height(110.0F).padBottom(15.0F);
         this.skillGrid.row();
      }

      this.slotPane = new ScrollPane(this.skillGrid);
      this.slotPane.setScrollingDisabled(true, false);
      // The pet column is 420 high, shorter than other tabs because the lane row sits above it.
      roadTab.add(this.slotPane).colspan(4).expandX().fillX().height(420.0F).padTop(10.0F).padLeft(10.0F).padRight(10.0F);
      return roadTab;
   }

   public int getTabIndex() {
      return this.tabBar.getSelectedIndex();
   }

   public DialogRouter getGame() {
      return this.game;
   }

   /**
    * Checks lanes in top, middle, bottom order and returns the first whose getHero is null, or
    * null when all three hold a hero. The bonus slot is never returned.
    */
   public Actor getFirstEmptyRoadSlot() {
      if (this.roadTop.getHero() == null) {
         return this.roadTop;
      } else if (this.roadMiddle.getHero() == null) {
         return this.roadMiddle;
      } else {
         return this.roadBottom.getHero() == null ? this.roadBottom : null;
      }
   }

   /**
    * Same lane order as getFirstEmptyRoadSlot, but returns the chosen panel's stage bounds, or
    * null when every lane is filled.
    */
   public Rectangle getFirstEmptyRoadBounds() {
      HeroInfoPanel2 slot;
      if (this.roadTop.getHero() == null) {
         slot = this.roadTop;
      } else if (this.roadMiddle.getHero() == null) {
         slot = this.roadMiddle;
      } else {
         if (this.roadBottom.getHero() != null) {
            return null;
         }

         slot = this.roadBottom;
      }

      return UiUtils.getBounds(slot);
   }

   public HeroInfoPanel getHeroPanel() {
      return this.heroPanel;
   }

   /**
    * Looks for the road row whose PetInfo id is 3 and returns its evolve button, or null when no
    * row holds that pet.
    */
   public Actor getEggSlotActor() {
      Array<Cell> slots = this.skillGrid.getCells();

      for (int i = 0; i < slots.size; i++) {
         Cell cell = slots.get(i);
         Actor actor = cell.getActor();
         if (actor != null && actor instanceof SkillInfoPanel2) {
            SkillInfoPanel2 card = (SkillInfoPanel2)actor;
            PetInfo petInfo = (PetInfo)card.getUserObject();
            if (petInfo.id == 3) {
               return card.getEvolveButton();
            }
         }
      }

      return null;
   }

   /**
    * Same search as getEggSlotActor, returning the evolve button's stage bounds.
    */
   public Rectangle getEggSlotBounds() {
      Array<Cell> slots = this.skillGrid.getCells();

      for (int i = 0; i < slots.size; i++) {
         Cell cell = slots.get(i);
         Actor actor = cell.getActor();
         if (actor != null && actor instanceof SkillInfoPanel2) {
            SkillInfoPanel2 card = (SkillInfoPanel2)actor;
            PetInfo petInfo = (PetInfo)card.getUserObject();
            if (petInfo.id == 3) {
               return UiUtils.getBounds(card.getEvolveButton());
            }
         }
      }

      return null;
   }

   /**
    * A price of 0 or less, or a longzhu balance below it, does nothing. After paying, a random
    * artifact is unlocked and ArtifactStats is resolved again; a unit of type 1 also updates the
    * coin rate, and type 6 updates gold income and clears target effects on the three global
    * sprites.
    */
   protected void upgradeArtifact() {
      SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
      int coinCount = profile.userData.getArtifactPrice();
      long diamond = profile.userData.getLongzhuCount();
      if (coinCount > 0) {
         long levelUpCost = coinCount;
         if (diamond >= levelUpCost) {
            if (profile.userData.spendLongzhuOn(levelUpCost, 2)) {
               Unit unit = profile.userData.unlockRandomArtifact();
               ArtifactStats stats = ServiceLocator.get().getInstance(ArtifactStats.class);
               stats.resolve();
               if (unit.type == 1) {
                  GameUtils.updateCoinRate();
               } else if (unit.type == 6) {
                  GameUtils.updateGoldIncome(GameGlobals.alienSprite);
                  GameUtils.updateGoldIncome(GameGlobals.missSprite);
                  GameUtils.updateGoldIncome(GameGlobals.cloneSprite);
                  GameUtils.clearTargetEffects(GameGlobals.alienSprite);
                  GameUtils.clearTargetEffects(GameGlobals.missSprite);
                  GameUtils.clearTargetEffects(GameGlobals.cloneSprite);
               }

               this.refreshAll();
               ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_upgrade_artifact.mp3");
               ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
               // Event 1033 carries the purchase button itself, as onSelected does with tab
               // actors.
               ServiceLocator.get()
                  .getInstance(EventBus.class)
                  .post(1033, this.purchaseArtifactButton);
            }
         }
      }
   }

   /**
    * Buys a random skill for the swordman in longyu, after checking that the price is above 0 and
    * the balance covers it; the click sound plays only once those checks pass.
    */
   protected void buySkill() {
      SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
      int coinCount = profile.userData.getSwordPrice();
      long diamond = profile.userData.getLongyuCount();
      if (coinCount > 0) {
         long levelUpCost = coinCount;
         if (diamond >= levelUpCost) {
            ServiceLocator.get().getInstance(SoundManager.class).playClick();
            if (profile.userData.spendLongyuOn(levelUpCost, 1)) {
               int skillId = profile.userData.swman.pickRandomAbility();
               // An ability id of 0 from pickRandomAbility unlocks nothing and skips the refresh.
               // Otherwise the ability is unlocked, the dialog refreshed and BattleStats reloaded.
               if (skillId != 0) {
                  profile.userData.swman.unlockAbility(skillId);
                  this.refreshAll();
                  ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_sword_skill.mp3");
                  ServiceLocator.get()
                     .getInstance(BattleStats.class)
                     .load();
               }
            }
         }
      }
   }

   /**
    * Marks the tab bar and this dialog for layout in both directions and asks the tab bar to lay
    * out again.
    */
   public void invalidateTabs() {
      this.tabBar.invalidateHierarchy();
      this.tabBar.invalidate();
      this.tabBar.refreshLayout();
      this.invalidate();
      this.invalidateHierarchy();
   }

   /**
    * Refreshes only the selected tab's content, plus the currency bar, tab visibility and badge,
    * which keeps the once-a-second call from act limited to what is on screen. Tab 8 has no case
    * here and is refreshed in onSelected.
    */
   public void refreshAll() {
      int tab = this.tabBar.getSelectedIndex();
      this.currencyBar.refreshValues();
      switch (tab) {
         case 0:
            this.refreshSkillCards();
            break;
         case 1:
            this.refreshRoad();
            break;
         case 2:
            this.refreshShopItems();
            break;
         case 3:
            this.refreshSkillHeader();
            break;
         case 4:
            this.refreshSlots();
            break;
         case 5:
            this.refreshReward();
            break;
         case 6:
            this.refreshHeroSlots();
            break;
         case 7:
            this.refreshDragonPanel();
            break;
         case 9:
            if (this.epicPanel != null) {
               this.epicPanel.refresh();
            }
      }

      SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
      // Tab 6 is visible exactly when the player holds at least one epic artifact.
      Actor slotTab = this.tabBar.getTabActor(6);
      slotTab.setVisible(profile.userData.epicArtifacts.size > 0);
      Actor slotTab2 = this.tabBar.getTabActor(9);
      // Tab 9 is revealed through showSlotTab the first time hasDresses(16) holds, which also
      // relays out the bar; it is hidden again whenever that check fails.
      if (profile.userData.hasDresses(16)) {
         if (!slotTab2.isVisible()) {
            this.showSlotTab();
         }
      } else {
         slotTab2.setVisible(false);
      }

      this.refreshNewBadge();
   }

   /**
    * The timer is reset to 0 rather than reduced by 1. With a delta of 0.4, refreshAll runs on the
    * third frame at 1.2 and counting restarts from 0, so any excess is dropped.
    */
   @Override
   public void act(float delta) {
      super.act(delta);
      this.refreshTimer = this.refreshTimer + delta;
      if (this.refreshTimer > 1.0F) {
         this.refreshTimer = 0.0F;
         this.refreshAll();
      }
   }

   /**
    * Refreshes the chosen tab and sets the currency bar's mode: tabs 1 to 4 follow the land flag,
    * tab 9 always uses gold mode, and the rest use home mode.
    */
   @Override
   public void onSelected(int index) {
      SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
      switch (index) {
         case 0:
            this.refreshSkillCards();
            this.currencyBar.setGoldMode(false);
            break;
         case 1:
            this.refreshRoad();
            this.slotPane.setScrollY(0.0F);
            this.currencyBar.setGoldMode(profile.userData.foreignLand);
            break;
         case 2:
            this.refreshShopItems();
            this.currencyBar.setGoldMode(profile.userData.foreignLand);
            break;
         case 3:
            this.refreshSkillHeader();
            this.currencyBar.setGoldMode(profile.userData.foreignLand);
            break;
         case 4:
            this.refreshSlots();
            this.currencyBar.setGoldMode(profile.userData.foreignLand);
            break;
         case 5:
            this.refreshReward();
            this.currencyBar.setGoldMode(false);
            break;
         case 6:
            this.refreshHeroSlots();
            this.currencyBar.setGoldMode(false);
            break;
         case 7:
            this.refreshDragonPanel();
            this.currencyBar.setGoldMode(false);
            break;
         case 8:
            this.refreshGemPanel();
            this.currencyBar.setGoldMode(false);
            if (this.gemPanel != null) {
               // Besides refresh, the gem tab's panel gets onShown each time the tab is selected.
               this.gemPanel.onShown();
            }
            break;
         case 9:
            if (this.epicPanel != null) {
               this.epicPanel.refresh();
            }

            this.currencyBar.setGoldMode(true);
      }

      // Posts event 1033 with the selected tab's button actor after every selection.
      ServiceLocator.get()
         .getInstance(EventBus.class)
         .post(1033, this.tabBar.getTabActor(index));
   }

   public void refreshRewardBanner() {
      if (this.rewardPanel != null) {
         this.rewardPanel.refreshBanner();
      }
   }

   /**
    * Selection goes through the TabPanel, which reports back through onSelected.
    */
   public void selectTab(int index) {
      this.tabBar.selectTab(index);
   }

   /**
    * Makes tab 9's button visible and relays out the tab bar so the new button gets space.
    */
   public void showSlotTab() {
      Actor slotTab = this.tabBar.getTabActor(9);
      slotTab.setVisible(true);
      this.tabBar.refreshLayout();
      this.tabBar.invalidateHierarchy();
   }

   /**
    * The orb methods below check rewardPanel for null, since it exists only after tab 5's content
    * has been built.
    */
   public void refreshOrbs() {
      if (this.rewardPanel != null) {
         this.rewardPanel.refreshSlots();
      }
   }

   public void updateOrbSelection() {
      if (this.rewardPanel != null) {
         this.rewardPanel.startCharging();
      }
   }

   public void clearOrbSelection() {
      if (this.rewardPanel != null) {
         this.rewardPanel.stopCharging();
      }
   }

   /**
    * Runs only after the slot tab is built and the player holds at least five epic artifacts. It
    * collects leList plus every artifact with maxLevel above 0 whose trigger is 0 or has fired,
    * then hands those ids to the panels from the seventh on.
    */
   public void updateHeroSlots() {
      SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
      if (this.heroSlots != null) {
         if (profile.userData.epicArtifacts.size >= 5) {
            // The IntArray comes from the pool and may hold values from an earlier use, so it is
            // cleared first; it goes back through Pools.free once the ids are assigned.
            IntArray list = Pools.obtain(IntArray.class);
            list.clear();
            list.addAll(profile.userData.leList);
            TriggerManager manager = ServiceLocator.get().getInstance(TriggerManager.class);

            for (EpicArtifactInfo info : profile.epicArtifacts.getAll().values()) {
               if (info.maxLevel > 0) {
                  if (!list.contains(info.id)) {
                     // Trigger 0 passes without asking TriggerManager; ids already in the list are
                     // not added twice.
                     if (info.trigger == 0 || manager.isTriggered(info.trigger)) {
                        list.add(info.id);
                        if (!profile.userData.hasEpicArtifact(info.id)) {
                           // A listed artifact not yet held gets a level-0 entry written into
                           // userData.epicArtifacts, which changes the saved data, not just the
                           // display.
                           profile.userData.epicArtifacts.put(info.id, new ProtectedInt(0));
                        }
                     }
                  }
               }
            }

            Array<Cell> slots = this.heroSlots.getCells();
            int index = 0;
            int count = 0;

            // The first six panels keep their fixed artifact ids.
            for (int i = 0; i < slots.size; i++) {
               Cell cell = slots.get(i);
               Actor actor = cell.getActor();
               if (actor != null && actor instanceof ArtifactPanel2) {
                  ArtifactPanel2 card = (ArtifactPanel2)actor;
                  count++;
                  if (count > 6) {
                     // From the seventh panel on, ids are taken from the list in order. Panels past
                     // the list length keep the id they already had.
                     if (index >= list.size) {
                        break;
                     }

                     card.setArtifactId(list.get(index));
                     index++;
                  }
               }
            }

            Pools.free(list);
            // Visibility and cell widths are recomputed after the ids change.
            this.refreshHeroSlots();
         }
      }
   }

   /**
    * Puts the skill page for the current land into the stack, building it on first need, and hides
    * the other page if it exists.
    */
   public void updateSkillStack() {
      if (this.skillStack != null) {
         SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
         if (profile.userData.foreignLand) {
            if (this.skillStackTable == null) {
               this.skillStackTable = this.buildSkillTabTwo();
            }

            // remove detaches the table from any parent first, so adding it again leaves one copy
            // and places it last in the stack, drawn above the other page.
            this.skillStackTable.remove();
            this.skillStack.add(this.skillStackTable);
            if (!this.skillStackTable.isVisible()) {
               this.skillStackTable.setVisible(true);
            }

            // If the other page was never built there is nothing to hide, so the method returns
            // early.
            if (this.dragonTable == null) {
               return;
            }

            this.dragonTable.setVisible(false);
         } else {
            if (this.dragonTable == null) {
               this.dragonTable = this.buildSkillTabOne();
            }

            this.dragonTable.remove();
            this.skillStack.add(this.dragonTable);
            if (!this.dragonTable.isVisible()) {
               this.dragonTable.setVisible(true);
            }

            if (this.skillStackTable == null) {
               return;
            }

            this.skillStackTable.setVisible(false);
         }
      }
   }

   /**
    * Marks the shop grid for one relayout before the base dialog is shown.
    */
   @Override
   public Dialog show(Stage stage) {
      this.needsLayout = true;
      return super.show(stage);
   }

   /**
    * Same swap as updateSkillStack for the artifact tab. The home branch also refreshes prices and
    * panels right away, since refreshAll only covers the page when tab 3 is selected.
    */
   public void updateArtifactStack() {
      if (this.artifactStack != null) {
         SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
         if (profile.userData.foreignLand) {
            if (this.skillTable == null) {
               this.skillTable = this.buildArtifactTab();
            }

            this.skillTable.remove();
            this.artifactStack.add(this.skillTable);
            if (!this.skillTable.isVisible()) {
               this.skillTable.setVisible(true);
            }

            if (this.artifactTable != null) {
               this.artifactTable.setVisible(false);
            }
         } else {
            if (this.artifactTable == null) {
               this.artifactTable = this.buildArtifactTabSimple();
            }

            this.artifactTable.remove();
            this.artifactStack.add(this.artifactTable);
            if (!this.artifactTable.isVisible()) {
               this.artifactTable.setVisible(true);
            }

            if (this.skillTable != null) {
               this.skillTable.setVisible(false);
            }

            this.refreshArtifactStats();
         }
      }
   }

   /**
    * Forwards to dismissLinks when the reward panel has been built.
    */
   public void refreshRewardPanel() {
      if (this.rewardPanel != null) {
         this.rewardPanel.dismissLinks();
      }
   }

   /**
    * The stack is created empty and filled by updateSkillStack, which needs skillStack set first.
    */
   protected Actor buildSkillStack() {
      this.skillStack = new Stack();
      this.updateSkillStack();
      return this.skillStack;
   }

   /**
    * Same order as buildSkillStack: the stack field must exist before updateArtifactStack fills
    * it.
    */
   protected Actor buildArtifactStack() {
      this.artifactStack = new Stack();
      this.updateArtifactStack();
      return this.artifactStack;
   }

   /**
    * Row of currency icons and counts shown above the tabs. setGoldMode swaps the first three
    * icons between home and foreign-land currencies, and refreshValues swaps what their labels
    * read.
    */
   private class CurrencyBar extends Table {
      Image coinIcon;
      Image diamondIcon;
      Image longzuIcon;
      Label goldLabel;
      Label diamondLabel;
      Label longzuLabel;
      Label fragmentGoldenLabel;
      Label fragmentParkLabel;
      Label fragmentSilverLabel;
      Label coinDressLabel;
      /**
       * Seconds since the bar last refreshed itself in act.
       */
      float elapsed;
      /**
       * True while the first three slots show foreign-land currencies (longyu, pink diamonds,
       * longyu) instead of money, diamonds and longzhu.
       */
      boolean goldMode;

      /**
       * Starts in home mode with values read once here; the last three counts come from
       * getItemCount with ids 5002, 5003 and 1008.
       */
      public CurrencyBar() {
         GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
         Skin skin = assets.getSkin();
         this.setBackground(UiUtils.wrapDrawable(skin.getDrawable("money_tab_bg")));
         SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
         this.add(this.coinIcon = new Image(skin.getDrawable("coin"), Scaling.fit)).size(25.0F).padRight(10.0F).padLeft(15.0F);
         this.add(this.goldLabel = new Label(GameUtils.formatCompactNumber(profile.userData.getMoneyCount()), assets.getLabelStyle()))
            .width(120.0F);
         this.goldLabel.setFontScale(0.7F);
         this.add(this.diamondIcon = new Image(skin.getDrawable("diamond"), Scaling.fit)).size(25.0F).padLeft(10.0F).padRight(10.0F);
         this.add(this.diamondLabel = new Label(GameUtils.formatCompactNumber(profile.userData.getDiamonds()), assets.getLabelStyle())).width(120.0F);
         this.diamondLabel.setFontScale(0.7F);
         this.add(this.longzuIcon = new Image(skin.getDrawable("longzu"), Scaling.fit)).size(25.0F).padLeft(10.0F).padRight(10.0F);
         this.add(this.longzuLabel = new Label(GameUtils.formatCompactNumber(profile.userData.getLongzhuCount()), assets.getLabelStyle())).width(120.0F);
         this.longzuLabel.setFontScale(0.7F);
         this.add(new Image(skin.getDrawable("fragment_golden"), Scaling.fit)).size(25.0F).padLeft(10.0F).padRight(10.0F);
         this.add(
               this.fragmentGoldenLabel = new Label(GameUtils.formatCompactNumber(profile.userData.getFragmentCounter()), assets.getLabelStyle())
            )
            .width(120.0F);
         this.fragmentGoldenLabel.setFontScale(0.7F);
         this.add(new Image(skin.getDrawable("fragment_park"), Scaling.fit)).size(25.0F).padLeft(10.0F).padRight(10.0F);
         this.add(this.fragmentParkLabel = new Label(GameUtils.formatCompactNumber(profile.userData.getItemCount(5002)), assets.getLabelStyle()))
            .width(120.0F);
         this.fragmentParkLabel.setFontScale(0.7F);
         this.add(new Image(skin.getDrawable("fragment_silver"), Scaling.fit)).size(25.0F).padLeft(10.0F).padRight(10.0F);
         this.add(this.fragmentSilverLabel = new Label(GameUtils.formatCompactNumber(profile.userData.getItemCount(5003)), assets.getLabelStyle()))
            .width(120.0F);
         this.fragmentSilverLabel.setFontScale(0.7F);
         this.add(new Image(skin.getDrawable("coin_dress"), Scaling.fit)).size(25.0F).padLeft(10.0F).padRight(10.0F);
         this.add(this.coinDressLabel = new Label(GameUtils.formatCompactNumber(profile.userData.getItemCount(1008)), assets.getLabelStyle()))
            .width(120.0F);
         this.coinDressLabel.setFontScale(0.7F);
         // An empty expanding cell takes the spare width so the icon and label pairs stay packed
         // on the left.
         this.add().expandX();
      }

      /**
       * Subtracting 0.5 instead of resetting keeps the cadence: deltas of 0.3 give 0.3, then 0.6,
       * which refreshes and leaves 0.1.
       */
      @Override
      public void act(float delta) {
         super.act(delta);
         this.elapsed += delta;
         if (this.elapsed > 0.5F) {
            this.elapsed -= 0.5F;
            this.refreshValues();
         }
      }

      /**
       * In gold mode the first label shows longyu, the diamond label shows pink diamonds and the
       * third label shows longyu again; in home mode they show money, diamonds and longzhu.
       */
      public void refreshValues() {
         SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
         int diamonds;
         long trace;
         if (this.goldMode) {
            diamonds = profile.userData.getPinkDiamonds();
            trace = profile.userData.getLongyuCount();
            this.goldLabel.setText(GameUtils.formatCompactNumber(profile.userData.getLongyuCount()));
         } else {
            diamonds = profile.userData.getDiamonds();
            trace = profile.userData.getLongzhuCount();
            this.goldLabel.setText(GameUtils.formatCompactNumber(profile.userData.getMoneyCount()));
         }

         // Diamonds use full digits with US grouping, so 12345 shows as "12,345".
         this.diamondLabel.setText(NumberFormat.getInstance(Locale.US).format(diamonds));
         // Values below 10000 show every digit, so 9999 shows as "9999", while 10000 and above go
         // through formatCompactNumber.
         if (trace < 10000L) {
            this.longzuLabel.setText(String.valueOf(trace));
         } else {
            this.longzuLabel.setText(GameUtils.formatCompactNumber(trace));
         }

         this.fragmentGoldenLabel.setText(GameUtils.formatCompactNumber(profile.userData.getFragmentCounter()));
         this.fragmentParkLabel.setText(GameUtils.formatCompactNumber(profile.userData.getItemCount(5002)));
         this.fragmentSilverLabel.setText(GameUtils.formatCompactNumber(profile.userData.getItemCount(5003)));
         // The item 1008 count is shown as plain digits, unlike the constructor, which formats it
         // compactly.
         this.coinDressLabel.setText(String.valueOf(profile.userData.getItemCount(1008)));
      }

      /**
       * Acts only when the mode changes: it swaps the three icons and refreshes the values at
       * once, instead of waiting for the next half-second tick.
       */
      public void setGoldMode(boolean gold) {
         if (this.goldMode != gold) {
            this.goldMode = gold;
            this.coinIcon.setDrawable(GameScreen.this.skin.getDrawable(gold ? "scoin" : "coin"));
            this.diamondIcon.setDrawable(GameScreen.this.skin.getDrawable(this.goldMode ? "diamond_pink" : "diamond"));
            this.longzuIcon.setDrawable(GameScreen.this.skin.getDrawable(this.goldMode ? "longyu" : "longzu"));
            this.refreshValues();
         }
      }
   }
}
