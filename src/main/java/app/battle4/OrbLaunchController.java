/*
 * Handles press-and-hold charging on the road sprite, whose health bar shows progress.
 * beginOrbCharge or beginChargeFromSkill sets charging and phase 1, and onOneShot fills the bar
 * over chargeDuration. When full, a skill charge completes at once. An orb charge either waits
 * while the lane's alien carries items, or moves to phase 2, where a floating label entity
 * (orbActor) cycles through the road sprite's orbs once a second. completeOrbCharge on release
 * launches the shown orb or fires the skill; resetOrbCharge cancels.
 */
package app.battle4;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.battle2.SpawnEvent;
import app.data.LevelTable;
import app.data.SkillTable;
import app.game2.AnimationCache;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.game2.ModeFlags;
import app.game2.SoundManager;
import app.game3.ArtifactStats;
import app.game3.BattleHero;
import app.geom.HealthBar;
import app.geom.Range;
import app.geom.SpriteState;
import app.slot.CooldownComponent;
import app.slot.ItemList;
import app.core.ServiceLocator;
import ecs.Entity;
import game.action.OneShotAction;
import systems.EventSystem;
import app.core.Components;

public class OrbLaunchController extends OneShotAction {
    public boolean charging;
    /**
     * Orb chosen in phase 2; null until phase 2 is reached, and completeOrbCharge uses it to
     * decide between throwing and casting.
     */
    private LevelTable.LevelInfo currentSkill;

    private int targetIndex;
    // 0 idle, 1 charging, 2 cycling through the orb choices
    private int phase;
    /**
     * Nonzero only for charges started from a skill; selects the SpawnEvent path over the orb
     * path.
     */
    private int skillId;
    private float phaseTimer;
    private float chargeProgress;
    /**
     * Seconds needed to fill the bar; progress is phaseTimer divided by this.
     */
    private float chargeDuration;
    /**
     * Single label entity reused across updates; created lazily by showOrbLabel and destroyed by
     * clearOrbActor.
     */
    private Entity orbActor;

    /**
     * Also restores fadeSpeed to 0, undoing the -1 set when charging began.
     */
    private void finishOrbCharge() {
        clearOrbActor();
        if (GameGlobals.roadSprite != null && GameGlobals.roadSprite.id != -1)
            Components.healthBars.get(GameGlobals.roadSprite).fadeSpeed = 0;
    }

    private void clearOrbActor() {
        if (orbActor != null) {
            orbActor.destroy();
            orbActor = null;
        }
    }

    /**
     * Creates the label the first time, later only renames it; applyRegion is needed so the new
     * name takes effect on the sprite.
     */
    private void showOrbLabel(float ox, float oy, String text) {
        if (orbActor == null) {
            orbActor = EntityFactory.createBasicEntity(world, ox, oy,
                    text, 58, 58, 34);
        } else {
            Components.sprites.get(orbActor).name = text;
            ServiceLocator.get().getInstance(AnimationCache.class).applyRegion(world, orbActor);
        }
    }

    /**
     * The projectile starts at the label's position and uses the road sprite's lane, so no orb is
     * thrown without a visible label.
     */
    private void launchOrb(LevelTable.LevelInfo skill) {
        if (orbActor == null || GameGlobals.roadSprite == null) return;
        CooldownComponent ap = GameWorld.coinPool.get(GameGlobals.roadSprite);
        Range p = Components.positions.get(orbActor);
        EntityFactory.createEnemyProjectile(world, p.min, p.max, skill, ap.line);
        // The orb is thrown: flag 2048 ends the stage's throw hint (BattleWaveController).
        ModeFlags.addFlag(2048);
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_launch_orb.mp3");
    }

    private void setOrbLabel(String label) {
        if (orbActor != null) {
            Components.sprites.get(orbActor).name = label;
            ServiceLocator.get().getInstance(AnimationCache.class).applyRegion(world, orbActor);
        }
    }

    /**
     * Release handler. It throws the selected orb if phase 2 was reached. Otherwise, if the bar
     * filled, it casts skillId through SpawnEvent 2 or sends message 36 when there is no skill.
     * Releasing early fires nothing. The label and bar are cleaned up even when not charging.
     */
    public void completeOrbCharge() {
        if (charging) {
            ServiceLocator.get().getInstance(BattleHero.class).stopAttack();
            if (currentSkill != null) {
                launchOrb(currentSkill);
            } else if (chargeProgress >= 1) {
                if (skillId != 0) {
                    SpawnEvent ec = SpawnEvent.create(2);
                    ec.time = skillId;
                    world.getSystem(EventSystem.class).dispatchEvent(ec);
                } else {
                    MessageEvent mc = MessageEvent.create(36);
                    world.getSystem(EventSystem.class).dispatchEvent(mc);
                }
            }
            ServiceLocator.get().getInstance(SoundManager.class).stopChargeLoop();
            GameUtils.playIdleAnimation();
            charging = false;
        }
        finishOrbCharge();
    }

    public void resetOrbCharge() {
        charging = false;
        finishOrbCharge();
        phase = 0;
        ServiceLocator.get().getInstance(BattleHero.class).stopAttack();
        ServiceLocator.get().getInstance(SoundManager.class).stopChargeLoop();
    }

    /**
     * Starts an orb charge; ignored while already charging or without a live road sprite.
     */
    public void beginOrbCharge() {
        if (charging || GameGlobals.roadSprite == null || GameGlobals.roadSprite.id == -1) {
            return;
        }
        charging = true;
        chargeProgress = 0;
        skillId = 0;
        HealthBar hp = Components.healthBars.get(GameGlobals.roadSprite);
        ArtifactStats artifactStats = ServiceLocator.get().getInstance(ArtifactStats.class);
        hp.value = 0;
        hp.maxValue = 1;
        hp.fadeSpeed = -1;
        phaseTimer = 0;
        targetIndex = 0;
        currentSkill = null;
        // For example, a longPressDecrease of 0.2 gives a 0.8 s charge; a decrease of 1 or more
        // gives zero or negative duration, so progress is at least 1 on the first frame.
        chargeDuration = (1 - artifactStats.longPressDecrease) * 1;
        phase = 1;
        GameUtils.playEffectScaled(GameGlobals.roadSprite, "prepare", 0, true, 1);
        ServiceLocator.get().getInstance(SoundManager.class).playChargeLoop();
        ServiceLocator.get().getInstance(BattleHero.class).startAttack();
    }

    /**
     * A skill with no chant is cast immediately with no charging state. Otherwise the charge lasts
     * chantDuration × (1 − longPressTime), for example 2 × 0.75 = 1.5 s.
     */
    public void beginChargeFromSkill(SkillTable.Skill skill) {
        if (GameGlobals.roadSprite == null || GameGlobals.roadSprite.id == -1) {
            return;
        }
        if (skill.chantDuration == 0) {
            SpawnEvent ec = SpawnEvent.create(2);
            ec.time = skill.skillId;
            world.getSystem(EventSystem.class).dispatchEvent(ec);
        } else {
            ArtifactStats artifactStats = ServiceLocator.get().getInstance(ArtifactStats.class);
            charging = true;
            chargeProgress = 0;
            skillId = skill.skillId;
            chargeDuration = skill.chantDuration * (1 - artifactStats.longPressTime);
            HealthBar hp = Components.healthBars.get(GameGlobals.roadSprite);
            hp.value = 0;
            hp.maxValue = 1;
            hp.fadeSpeed = -1;
            phaseTimer = 0;
            targetIndex = 0;
            currentSkill = null;
            phase = 1;
            GameUtils.playEffectScaled(GameGlobals.roadSprite, "prepare", 0, true, 1);
            ServiceLocator.get().getInstance(SoundManager.class).playChargeLoop();
            ServiceLocator.get().getInstance(BattleHero.class).startAttack();
        }
    }

    /**
     * Runs only while charging with a live road sprite; phaseTimer accumulates across frames and
     * is reset at each phase or orb change.
     */
    @Override protected void onOneShot() {
        if (charging && GameGlobals.roadSprite != null && GameGlobals.roadSprite.id != -1) {
            CooldownComponent ap = GameWorld.coinPool.get(GameGlobals.roadSprite);
            phaseTimer += world.delta;
            switch (phase) {
                case 1:
                    chargeProgress = phaseTimer / chargeDuration;
                    Components.healthBars.get(GameGlobals.roadSprite).value = Math.min(1, chargeProgress);

                    // A skill charge finishes by itself at full. An orb charge stays in phase 1
                    // while the lane's alien holds items, and is re-checked each frame with
                    // progress above 1.
                    if (chargeProgress >= 1) {
                        if (skillId != 0) {
                            completeOrbCharge();
                        } else {
                            Entity targetAlien = GameUtils.getAlienByLine(ap.line);
                            boolean isMiniWorld = false;
                            if (targetAlien != null) {
                                ItemList mw = GameWorld.trailPool.get(targetAlien);
                                isMiniWorld = mw.items.size != 0;
                            }
                            if (targetAlien == null || !isMiniWorld) {
                                phaseTimer = 0;
                                ItemList p = GameWorld.trailPool.get(GameGlobals.roadSprite);
                                if (p.items.size > 0) {
                                    Range ptr = Components.positions.get(GameGlobals.roadSprite);
                                    targetIndex = 0;
                                    LevelTable.LevelInfo pm = p.items.get(targetIndex);
                                    currentSkill = pm;
                                    showOrbLabel(ptr.min + 91, ptr.max + 4, pm.spriteName);
                                    phase = 2;
                                } else {
                                    clearOrbActor();
                                    phase = 0;
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    ItemList mw = GameWorld.trailPool.get(GameGlobals.roadSprite);
                    // Cycling needs at least two orbs; with one, that orb stays selected and the
                    // label does not bounce.
                    if (mw.items.size > 1) {
                        float progress = phaseTimer / 1;
                        if (orbActor != null) {
                            SpriteState props = Components.sprites.get(orbActor);
                            if (props != null) {
                                // swingOut maps 0 to 0 and 1 to 1, so the scale starts and ends at
                                // 1 and swells up to 1.5 in between.
                                float bounce = MathUtils.sin(Interpolation.swingOut.apply(progress) * MathUtils.PI) * 0.5f;
                                props.scaleX = 1 + bounce;
                                props.scaleY = props.scaleX;
                            }
                        }
                        if (progress >= 1) {
                            phaseTimer = 0;
                            // Advances once per second and wraps; with three orbs the index runs
                            // 0, 1, 2, 0.
                            targetIndex = (targetIndex + 1) % mw.items.size;
                            currentSkill = mw.items.get(targetIndex);
                            setOrbLabel(currentSkill.spriteName);
                        }
                    }
                    break;
            }
        }
    }
}
