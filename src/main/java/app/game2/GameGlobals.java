/*
 * Holds game-wide state in static fields that any class can read and write, with no locking or
 * ownership rules in this class. Fields start at Java defaults, except layerVisible, which begins
 * as four false entries. hud stays null until init runs, and syncCheats copies the skill-effect
 * setting from a profile's user data into cheatsEnabled.
 */
package app.game2;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game3.FeatureConfig;
import app.game3.UpdateInfo;
import ecs.Entity;

public class GameGlobals {
   public static String playerName;
   public static boolean isNewGame;
   public static int score;
   public static int difficulty;
   public static int level;
   public static int lives;
   public static int combo;
   public static long startTime;
   public static long playTime;
   public static long lastSaveTime;
   public static boolean isTutorial;
   public static boolean isReplay;
   public static boolean isPendingReset;
   /**
    * Cleared by GameController each time a server time is received.
    */
   public static boolean canResume;
   public static Entity roadSprite;
   public static Entity bulletSprite;
   public static Entity spellSprite;
   public static Entity bubbleSprite;
   public static FeatureConfig hud;
   public static Entity defenderSprite;
   public static Entity topSprite;
   public static Entity middleSprite;
   public static Entity bottomSprite;
   public static Entity dropSprite;
   public static Entity decoSprite;
   public static Entity alienSprite;
   public static Entity missSprite;
   public static Entity cloneSprite;
   public static Entity missileSprite;
   public static Entity holeSprite;
   public static Entity parkasSprite;
   public static UpdateInfo assetBundle;
   public static boolean cheatsEnabled;
   /** Lagging time checks of the battle clock against the server clock so far. */
   public static int syncFailCount;
   /**
    * Exactly four entries, indexed 0 to 3; an index of 4 or more throws.
    */
   public static boolean[] layerVisible = new boolean[]{false, false, false, false};
   public static Actor rootActor;
   public static Actor overlayActor;
   public static boolean isLoading;
   public static boolean isMuted;
   public static Entity weakPoint;
   public static Entity companion;
   public static Entity focusTarget;
   public static Entity giftIcon;
   /** The unit the swordman follows between lanes (FollowLeaderAi); null while there is none. */
   public static Entity leader;
   public static boolean missionStarting;
   public static boolean battleEnded;
   public static boolean inBattle;
   public static boolean hideHealLabels;
   public static long lastActionTime;
   /** Music another scene plays over the game; while set, resuming keeps the game music paused. */
   public static Music bgmPlaying;

   public static void init() {
      // Replaces any earlier hud with a fresh FeatureConfig on every call.
      hud = new FeatureConfig();
   }

   public static void syncCheats(SaveProfile profile) {
      // Needs a profile whose userData is non-null; the flag is read once, so a later change in
      // the profile needs another call.
      cheatsEnabled = profile.userData.isSkillEffectOn();
   }
}
