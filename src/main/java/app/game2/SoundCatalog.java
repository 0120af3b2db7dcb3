/*
 * Holds the game's sound-effect catalog as static data: a map from each MP3 file name to a
 * NamedPair built from that name and a path under the sounds folder, two short name lists for boss
 * swipes and sword attacks, and a list of names for preloading. Every name in the three lists is
 * also a key in assetsByName, so any of them can be turned into a path through the map. All fields
 * are filled once, during class initialization, and no code here opens, loads or plays audio.
 */
package app.game2;

import com.badlogic.gdx.utils.Array;

import app.pair.NamedPair;

import java.util.HashMap;

/**
 * Only static fields are declared, so callers reach them through the class name and never need an
 * instance. The final modifier on three of them fixes only the reference. The libGDX Array and the
 * HashMap stay mutable, so code that adds or removes names at run time changes what every other
 * reader sees.
 */
public class SoundCatalog {

    /**
     * Built with double-brace initialization: an anonymous subclass of the libGDX Array whose
     * instance initializer appends the names right after construction. The result holds four names
     * at indices 0 to 3, in the listed order. Each one has a matching key among the swipe_boss
     * entries of assetsByName and also appears in preloadFiles. A fifth swipe sound needs a line
     * here and a map entry, and it needs a preloadFiles entry to join the preload list.
     */
    public static final Array<String> swipeBossFiles = new Array<String>() {{
        add("swipe_boss1.mp3");
        add("swipe_boss2.mp3");
        add("swipe_boss3.mp3");
        add("swipe_boss4.mp3");
    }};

    /**
     * Holds two names, attack1 at index 0 and attack2 at index 1, and both are keys in
     * assetsByName. The map also lists sfx_sword_attack3 and sfx_sword_attack4, which are not in
     * this array, so code that draws only from here never reaches those two. Adding them means
     * extending the addAll call below. Neither name here is in preloadFiles.
     */
    public static final Array<String> swordAttackFiles = new Array<String>() {{
        // The varargs addAll appends its arguments in order, so the array's size equals the number
        // of names passed, here 2.
        addAll("sfx_sword_attack1.mp3",
                "sfx_sword_attack2.mp3");
    }};

    // Sound assets keyed by file name, each paired with its path under "sounds/"
    public static final HashMap<String, NamedPair> assetsByName = new HashMap<String, NamedPair>() {{
        // Each entry uses the file name as the key and as the pair's first argument, and forms the
        // second argument by putting sounds/ in front of it. For example, looking up point_s.mp3
        // yields the pair holding sounds/point_s.mp3. Keys are exact strings, including case and
        // the .mp3 suffix, so a get with point_s or POINT_S.mp3 returns null, as HashMap.get does
        // for any absent key.
        put("point_s.mp3", new NamedPair("point_s.mp3", "sounds/point_s.mp3"));

        put("sfx_hero_levelup.mp3", new NamedPair("sfx_hero_levelup.mp3", "sounds/sfx_hero_levelup.mp3"));

        put("hit_lightning.mp3", new NamedPair("hit_lightning.mp3", "sounds/hit_lightning.mp3"));

        put("sfx_healing.mp3", new NamedPair("sfx_healing.mp3", "sounds/sfx_healing.mp3"));

        put("sfx_fire_burning.mp3", new NamedPair("sfx_fire_burning.mp3", "sounds/sfx_fire_burning.mp3"));

        put("sfx_magic_arrow.mp3", new NamedPair("sfx_magic_arrow.mp3", "sounds/sfx_magic_arrow.mp3"));

        put("sfx_launch_bullet_cure.mp3", new NamedPair("sfx_launch_bullet_cure.mp3", "sounds/sfx_launch_bullet_cure.mp3"));

        put("sfx_explosion.mp3", new NamedPair("sfx_explosion.mp3", "sounds/sfx_explosion.mp3"));

        put("sfx_click_null.mp3", new NamedPair("sfx_click_null.mp3", "sounds/sfx_click_null.mp3"));

        put("sfx_b1.mp3", new NamedPair("sfx_b1.mp3", "sounds/sfx_b1.mp3"));

        put("sfx_launch_bullet_explosion.mp3", new NamedPair("sfx_launch_bullet_explosion.mp3", "sounds/sfx_launch_bullet_explosion.mp3"));

        put("sfx_diamond.mp3", new NamedPair("sfx_diamond.mp3", "sounds/sfx_diamond.mp3"));
        // The put calls follow no sorting rule. Because this is a HashMap, iterating over it
        // yields entries in hash order, not in the order they are written here.
        put("sfx_purchase_coin.mp3", new NamedPair("sfx_purchase_coin.mp3", "sounds/sfx_purchase_coin.mp3"));
        put("sfx_purchase_diamond.mp3", new NamedPair("sfx_purchase_diamond.mp3", "sounds/sfx_purchase_diamond.mp3"));
        put("sfx_cast_watson.mp3", new NamedPair("sfx_cast_watson.mp3", "sounds/sfx_cast_watson.mp3"));

        put("sfx_rain_drop.mp3", new NamedPair("sfx_rain_drop.mp3", "sounds/sfx_rain_drop.mp3"));

        put("sfx_egg_cracking.mp3", new NamedPair("sfx_egg_cracking.mp3", "sounds/sfx_egg_cracking.mp3"));

        put("sfx_egg_incubate.mp3", new NamedPair("sfx_egg_incubate.mp3", "sounds/sfx_egg_incubate.mp3"));

        put("sfx_click.mp3", new NamedPair("sfx_click.mp3", "sounds/sfx_click.mp3"));
        put("sfx_ts_billy.mp3", new NamedPair("sfx_ts_billy.mp3", "sounds/sfx_ts_billy.mp3"));

        put("sfx_monster_a1.mp3", new NamedPair("sfx_monster_a1.mp3", "sounds/sfx_monster_a1.mp3"));
        put("sfx_monster_a2.mp3", new NamedPair("sfx_monster_a2.mp3", "sounds/sfx_monster_a2.mp3"));

        // Numbered families such as these are separate keys, and the map stores no pattern. Code
        // that builds a name as sfx_monster_d plus n plus .mp3 finds an entry only for n from 1 to
        // 5.
        put("sfx_monster_d1.mp3", new NamedPair("sfx_monster_d1.mp3", "sounds/sfx_monster_d1.mp3"));
        put("sfx_monster_d2.mp3", new NamedPair("sfx_monster_d2.mp3", "sounds/sfx_monster_d2.mp3"));
        put("sfx_monster_d3.mp3", new NamedPair("sfx_monster_d3.mp3", "sounds/sfx_monster_d3.mp3"));
        put("sfx_monster_d4.mp3", new NamedPair("sfx_monster_d4.mp3", "sounds/sfx_monster_d4.mp3"));
        put("sfx_monster_d5.mp3", new NamedPair("sfx_monster_d5.mp3", "sounds/sfx_monster_d5.mp3"));

        put("sfx_pet_a1.mp3", new NamedPair("sfx_pet_a1.mp3", "sounds/sfx_pet_a1.mp3"));
        put("sfx_pet_a2.mp3", new NamedPair("sfx_pet_a2.mp3", "sounds/sfx_pet_a2.mp3"));

        put("sfx_dragon_flee.mp3", new NamedPair("sfx_dragon_flee.mp3", "sounds/sfx_dragon_flee.mp3"));

        put("sfx_win.mp3", new NamedPair("sfx_win.mp3", "sounds/sfx_win.mp3"));
        put("sfx_fail.mp3", new NamedPair("sfx_fail.mp3", "sounds/sfx_fail.mp3"));
        put("sfx_kingkong_a1.mp3", new NamedPair("sfx_kingkong_a1.mp3", "sounds/sfx_kingkong_a1.mp3"));
        put("sfx_scorpion_cri.mp3", new NamedPair("sfx_scorpion_cri.mp3", "sounds/sfx_scorpion_cri.mp3"));
        put("decision4.mp3", new NamedPair("decision4.mp3", "sounds/decision4.mp3"));
        put("decision8.mp3", new NamedPair("decision8.mp3", "sounds/decision8.mp3"));
        put("sfx_hero_attack.mp3", new NamedPair("sfx_hero_attack.mp3", "sounds/sfx_hero_attack.mp3"));
        put("sfx_open_bosschest.mp3", new NamedPair("sfx_open_bosschest.mp3", "sounds/sfx_open_bosschest.mp3"));

        put("sfx_lavabeast_a1.mp3", new NamedPair("sfx_lavabeast_a1.mp3", "sounds/sfx_lavabeast_a1.mp3"));

        put("sfx_b4.mp3", new NamedPair("sfx_b4.mp3", "sounds/sfx_b4.mp3"));
        put("sfx_b5.mp3", new NamedPair("sfx_b5.mp3", "sounds/sfx_b5.mp3"));


        // Names keep their own spelling, hyphens included, and no prefix is added or removed. The
        // key magic-flame2.mp3 maps to the path sounds/magic-flame2.mp3, so a new entry must spell
        // the key and the path the same way as the file.
        put("magic-flame2.mp3", new NamedPair("magic-flame2.mp3", "sounds/magic-flame2.mp3"));
        put("magic-electron2.mp3", new NamedPair("magic-electron2.mp3", "sounds/magic-electron2.mp3"));
        put("magic-charge1.mp3", new NamedPair("magic-charge1.mp3", "sounds/magic-charge1.mp3"));
        put("magic_slowdown.mp3", new NamedPair("magic_slowdown.mp3", "sounds/magic_slowdown.mp3"));
        put("sfx_magic_shield.mp3", new NamedPair("sfx_magic_shield.mp3", "sounds/sfx_magic_shield.mp3"));
        put("sfx_magic_reduce_dmg.mp3", new NamedPair("sfx_magic_reduce_dmg.mp3", "sounds/sfx_magic_reduce_dmg.mp3"));


        put("sfx_purchase_egg.mp3", new NamedPair("sfx_purchase_egg.mp3", "sounds/sfx_purchase_egg.mp3"));

        put("sfx_snow_ball.mp3", new NamedPair("sfx_snow_ball.mp3", "sounds/sfx_snow_ball.mp3"));

        put("sfx_prestige.mp3", new NamedPair("sfx_prestige.mp3", "sounds/sfx_prestige.mp3"));

        put("launch_bullet_storm.mp3", new NamedPair("launch_bullet_storm.mp3", "sounds/launch_bullet_storm.mp3"));

        put("sfx_griffin_attack.mp3", new NamedPair("sfx_griffin_attack.mp3", "sounds/sfx_griffin_attack.mp3"));
        put("sfx_clone_hero.mp3", new NamedPair("sfx_clone_hero.mp3", "sounds/sfx_clone_hero.mp3"));
        put("sfx_revive_pet.mp3", new NamedPair("sfx_revive_pet.mp3", "sounds/sfx_revive_pet.mp3"));
        put("sfx_levelup_dragon.mp3", new NamedPair("sfx_levelup_dragon.mp3", "sounds/sfx_levelup_dragon.mp3"));
        put("sfx_monster_hit.mp3", new NamedPair("sfx_monster_hit.mp3", "sounds/sfx_monster_hit.mp3"));

        put("sfx_upgrade_artifact.mp3", new NamedPair("sfx_upgrade_artifact.mp3", "sounds/sfx_upgrade_artifact.mp3"));

        put("sfx_barlong_summon.mp3", new NamedPair("sfx_barlong_summon.mp3", "sounds/sfx_barlong_summon.mp3"));

        put("sfx_hero_b2.mp3", new NamedPair("sfx_hero_b2.mp3", "sounds/sfx_hero_b2.mp3"));
        put("sfx_hero_b3.mp3", new NamedPair("sfx_hero_b2.mp3", "sounds/sfx_hero_b3.mp3"));
        put("sfx_hero_b4.mp3", new NamedPair("sfx_hero_b2.mp3", "sounds/sfx_hero_b4.mp3"));
        put("sfx_hero_b5.mp3", new NamedPair("sfx_hero_b2.mp3", "sounds/sfx_hero_b5.mp3"));

        put("sfx_launch_orb.mp3", new NamedPair("sfx_launch_orb.mp3", "sounds/sfx_launch_orb.mp3"));
        put("sfx_recycle_orb.mp3", new NamedPair("sfx_recycle_orb.mp3", "sounds/sfx_recycle_orb.mp3"));
        put("launch_missile_stanley2.mp3", new NamedPair("launch_missile_stanley2.mp3", "sounds/launch_missile_stanley2.mp3"));
        put("sfx_golden_bubble.mp3", new NamedPair("sfx_golden_bubble.mp3", "sounds/sfx_golden_bubble.mp3"));
        put("sfx_launch_deep_dmg.mp3", new NamedPair("sfx_launch_deep_dmg.mp3", "sounds/sfx_launch_deep_dmg.mp3"));
        put("launch_lightning_storm.mp3", new NamedPair("launch_lightning_storm.mp3", "sounds/launch_lightning_storm.mp3"));
        put("sfx_hit_bomb.mp3", new NamedPair("sfx_hit_bomb.mp3", "sounds/sfx_hit_bomb.mp3"));

        put("sfx_shoot_sky.mp3", new NamedPair("sfx_shoot_sky.mp3", "sounds/sfx_shoot_sky.mp3"));

        put("sfx_monster_buff_dmg.mp3", new NamedPair("sfx_monster_buff_dmg.mp3", "sounds/sfx_monster_buff_dmg.mp3"));

        put("sfx_reincarnation_start.mp3", new NamedPair("sfx_reincarnation_start.mp3", "sounds/sfx_reincarnation_start.mp3"));

        put("sfx_monster_buff_cure.mp3", new NamedPair("sfx_monster_buff_cure.mp3", "sounds/sfx_monster_buff_cure.mp3"));

        put("sfx_fireball_bomb.mp3", new NamedPair("sfx_fireball_bomb.mp3", "sounds/sfx_fireball_bomb.mp3"));

        put("sfx_launch_fire_world.mp3", new NamedPair("sfx_launch_fire_world.mp3", "sounds/sfx_launch_fire_world.mp3"));

        put("sfx_summon_monster.mp3", new NamedPair("sfx_summon_monster.mp3", "sounds/sfx_summon_monster.mp3"));
        put("sfx_upgrade_epic_artifact.mp3", new NamedPair("sfx_upgrade_epic_artifact.mp3", "sounds/sfx_upgrade_epic_artifact.mp3"));
        put("sfx_gain_orb.mp3", new NamedPair("sfx_gain_orb.mp3", "sounds/sfx_gain_orb.mp3"));
        put("sfx_explode_short.mp3", new NamedPair("sfx_explode_short.mp3", "sounds/sfx_explode_short.mp3"));
        put("sfx_cast_drop_evil.mp3", new NamedPair("sfx_cast_drop_evil.mp3", "sounds/sfx_cast_drop_evil.mp3"));
        put("sfx_rage_xo1.mp3", new NamedPair("sfx_rage_xo1.mp3", "sounds/sfx_rage_xo1.mp3"));
        put("sfx_rage_xo2.mp3", new NamedPair("sfx_rage_xo2.mp3", "sounds/sfx_rage_xo2.mp3"));
        put("sfx_twine_space.mp3", new NamedPair("sfx_twine_space.mp3", "sounds/sfx_twine_space.mp3"));
        put("sfx_hero_dead.mp3", new NamedPair("sfx_hero_dead.mp3", "sounds/sfx_hero_dead.mp3"));
        put("sfx_bounce_monster.mp3", new NamedPair("sfx_bounce_monster.mp3", "sounds/sfx_bounce_monster.mp3"));
        put("sfx_blade_cut.mp3", new NamedPair("sfx_blade_cut.mp3", "sounds/sfx_blade_cut.mp3"));
        put("strange_wave.mp3", new NamedPair("strange_wave.mp3", "sounds/strange_wave.mp3"));

        put("sfx_change_scene.mp3", new NamedPair("sfx_change_scene.mp3", "sounds/sfx_change_scene.mp3"));
        put("sfx_synthesize_gems.mp3", new NamedPair("sfx_synthesize_gems.mp3", "sounds/sfx_synthesize_gems.mp3"));
        put("sword-slash6.mp3", new NamedPair("sword-slash6.mp3", "sounds/sword-slash6.mp3"));
        // These four entries back swipeBossFiles. If one were removed, the matching name in that
        // array and in preloadFiles would have no key left in this map.
        put("swipe_boss1.mp3", new NamedPair("swipe_boss1.mp3", "sounds/swipe_boss1.mp3"));
        put("swipe_boss2.mp3", new NamedPair("swipe_boss2.mp3", "sounds/swipe_boss2.mp3"));
        put("swipe_boss3.mp3", new NamedPair("swipe_boss3.mp3", "sounds/swipe_boss3.mp3"));
        put("swipe_boss4.mp3", new NamedPair("swipe_boss4.mp3", "sounds/swipe_boss4.mp3"));
        // Short or unusual keys such as a.mp3 and crrect_answer2.mp3 are used exactly as spelled.
        // Both are also named in preloadFiles, so renaming either key calls for the same change
        // there.
        put("a.mp3", new NamedPair("a.mp3", "sounds/a.mp3"));
        put("crrect_answer2.mp3", new NamedPair("crrect_answer2.mp3", "sounds/crrect_answer2.mp3"));
        put("magic-cure1.mp3", new NamedPair("magic-cure1.mp3", "sounds/magic-cure1.mp3"));
        put("aura2.mp3", new NamedPair("aura2.mp3", "sounds/aura2.mp3"));
        put("sfx_launch_goddess_firebomb.mp3", new NamedPair("sfx_launch_goddess_firebomb.mp3", "sounds/sfx_launch_goddess_firebomb.mp3"));
        put("sfx_goddess_chant_bomb.mp3", new NamedPair("sfx_goddess_chant_bomb.mp3", "sounds/sfx_goddess_chant_bomb.mp3"));

        put("sfx_drop_sword_hit.mp3", new NamedPair("sfx_drop_sword_hit.mp3", "sounds/sfx_drop_sword_hit.mp3"));
        put("sfx_electric.mp3", new NamedPair("sfx_electric.mp3", "sounds/sfx_electric.mp3"));
        put("sfx_unlock_super_orb.mp3", new NamedPair("sfx_unlock_super_orb.mp3", "sounds/sfx_unlock_super_orb.mp3"));
        put("sfx_forge_dragonball.mp3", new NamedPair("sfx_forge_dragonball.mp3", "sounds/sfx_forge_dragonball.mp3"));
        put("mizu02.mp3", new NamedPair("mizu02.mp3", "sounds/mizu02.mp3"));

        put("sfx_park_summon.mp3", new NamedPair("sfx_park_summon.mp3", "sounds/sfx_park_summon.mp3"));
        put("hit_p13_a.mp3", new NamedPair("hit_p13_a.mp3", "sounds/hit_p13_a.mp3"));
        put("sfx_boss_dead.mp3", new NamedPair("sfx_boss_dead.mp3", "sounds/sfx_boss_dead.mp3"));
        put("sfx_park_skill.mp3", new NamedPair("sfx_park_skill.mp3", "sounds/sfx_park_skill.mp3"));
        put("sfx_collect_gem.mp3", new NamedPair("sfx_collect_gem.mp3", "sounds/sfx_collect_gem.mp3"));

        put("sfx_appraisal_ok.mp3", new NamedPair("sfx_appraisal_ok.mp3", "sounds/sfx_appraisal_ok.mp3"));
        put("sfx_appraisaling.mp3", new NamedPair("sfx_appraisaling.mp3", "sounds/sfx_appraisaling.mp3"));
        put("sfx_goddess_attack.mp3", new NamedPair("sfx_goddess_attack.mp3", "sounds/sfx_goddess_attack.mp3"));

        put("sfx_claw.mp3", new NamedPair("sfx_claw.mp3", "sounds/sfx_claw.mp3"));
        put("sfx_claw_end.mp3", new NamedPair("sfx_claw_end.mp3", "sounds/sfx_claw_end.mp3"));
        put("sfx_silver_explode.mp3", new NamedPair("sfx_silver_explode.mp3", "sounds/sfx_silver_explode.mp3"));
        put("sfx_send_farming.mp3", new NamedPair("sfx_send_farming.mp3", "sounds/sfx_send_farming.mp3"));
        put("sfx_click_egg.mp3", new NamedPair("sfx_click_egg.mp3", "sounds/sfx_click_egg.mp3"));

        put("sfx_sword_attack1.mp3", new NamedPair("sfx_sword_attack1.mp3", "sounds/sfx_sword_attack1.mp3"));
        put("sfx_sword_attack2.mp3", new NamedPair("sfx_sword_attack2.mp3", "sounds/sfx_sword_attack2.mp3"));
        put("sfx_sword_attack3.mp3", new NamedPair("sfx_sword_attack3.mp3", "sounds/sfx_sword_attack3.mp3"));
        put("sfx_sword_attack4.mp3", new NamedPair("sfx_sword_attack4.mp3", "sounds/sfx_sword_attack4.mp3"));

        put("sfx_swordman_spurt.mp3", new NamedPair("sfx_swordman_spurt.mp3", "sounds/sfx_swordman_spurt.mp3"));
        put("sfx_swordman_strike.mp3", new NamedPair("sfx_swordman_strike.mp3", "sounds/sfx_swordman_strike.mp3"));
        put("sfx_sword_whirl_wind.mp3", new NamedPair("sfx_sword_whirl_wind.mp3", "sounds/sfx_sword_whirl_wind.mp3"));
        put("sfx_sword_strike_ground.mp3", new NamedPair("sfx_sword_strike_ground.mp3", "sounds/sfx_sword_strike_ground.mp3"));
        put("sfx_swordman_skill1.mp3", new NamedPair("sfx_swordman_skill1.mp3", "sounds/sfx_swordman_skill1.mp3"));

        put("sfx_swordman_charge1.mp3", new NamedPair("sfx_swordman_charge1.mp3", "sounds/sfx_swordman_charge1.mp3"));
        put("sfx_swordman_charge2.mp3", new NamedPair("sfx_swordman_charge2.mp3", "sounds/sfx_swordman_charge2.mp3"));
        put("sfx_two_punch_lightning.mp3", new NamedPair("sfx_two_punch_lightning.mp3", "sounds/sfx_two_punch_lightning.mp3"));
        put("sfx_two_punch_start.mp3", new NamedPair("sfx_two_punch_start.mp3", "sounds/sfx_two_punch_start.mp3"));
        put("sfx_two_punch_start2.mp3", new NamedPair("sfx_two_punch_start2.mp3", "sounds/sfx_two_punch_start2.mp3"));

        put("sfx_two_punch_shield.mp3", new NamedPair("sfx_two_punch_shield.mp3", "sounds/sfx_two_punch_shield.mp3"));
        put("sfx_swordman_multi_cut.mp3", new NamedPair("sfx_swordman_multi_cut.mp3", "sounds/sfx_swordman_multi_cut.mp3"));
        put("sfx_copy_defender.mp3", new NamedPair("sfx_copy_defender.mp3", "sounds/sfx_copy_defender.mp3"));
        put("sfx_upgrade_two_punch_skill.mp3", new NamedPair("sfx_upgrade_two_punch_skill.mp3", "sounds/sfx_upgrade_two_punch_skill.mp3"));

        put("sfx_swordman_pre_jump.mp3", new NamedPair("sfx_swordman_pre_jump.mp3", "sounds/sfx_swordman_pre_jump.mp3"));
        put("sfx_drop_dragon_hit.mp3", new NamedPair("sfx_drop_dragon_hit.mp3", "sounds/sfx_drop_dragon_hit.mp3"));
        put("sfx_two_punch_ok.mp3", new NamedPair("sfx_two_punch_ok.mp3", "sounds/sfx_two_punch_ok.mp3"));
        put("sfx_swordman_titans.mp3", new NamedPair("sfx_swordman_titans.mp3", "sounds/sfx_swordman_titans.mp3"));

        put("sfx_gear_bounce.mp3", new NamedPair("sfx_gear_bounce.mp3", "sounds/sfx_gear_bounce.mp3"));
        put("sfx_kick.mp3", new NamedPair("sfx_kick.mp3", "sounds/sfx_kick.mp3"));
        put("sfx_swordman_soul_attack.mp3", new NamedPair("sfx_swordman_soul_attack.mp3", "sounds/sfx_swordman_soul_attack.mp3"));
        put("sfx_soul_spurt.mp3", new NamedPair("sfx_soul_spurt.mp3", "sounds/sfx_soul_spurt.mp3"));

        put("sfx_swordman_die.mp3", new NamedPair("sfx_swordman_die.mp3", "sounds/sfx_swordman_die.mp3"));
        put("sfx_fill_land_energy.mp3", new NamedPair("sfx_fill_land_energy.mp3", "sounds/sfx_fill_land_energy.mp3"));
        put("sfx_cure_wave.mp3", new NamedPair("sfx_cure_wave.mp3", "sounds/sfx_cure_wave.mp3"));
        put("sfx_gold_wicked_strike.mp3", new NamedPair("sfx_gold_wicked_strike.mp3", "sounds/sfx_gold_wicked_strike.mp3"));

        put("sfx_bat_flap.mp3", new NamedPair("sfx_bat_flap.mp3", "sounds/sfx_bat_flap.mp3"));
        put("sfx_gold_wick_shout.mp3", new NamedPair("sfx_gold_wick_shout.mp3", "sounds/sfx_gold_wick_shout.mp3"));
        put("sfx_swordman_rescue.mp3", new NamedPair("sfx_swordman_rescue.mp3", "sounds/sfx_swordman_rescue.mp3"));

        put("sfx_purchase_sword_skill.mp3", new NamedPair("sfx_purchase_sword_skill.mp3", "sounds/sfx_purchase_sword_skill.mp3"));
        put("swordman_twopunch_storm.mp3", new NamedPair("swordman_twopunch_storm.mp3", "sounds/swordman_twopunch_storm.mp3"));
        put("sfx_beat_coin.mp3", new NamedPair("sfx_beat_coin.mp3", "sounds/sfx_beat_coin.mp3"));
        // New entries go before the closing braces below. Putting a key that is already present
        // replaces its earlier pair, because HashMap.put keeps only the latest value for a key.
        // The map's size therefore grows only when a name is new.
        put("sfx_swordman_refraction.mp3", new NamedPair("sfx_swordman_refraction.mp3", "sounds/sfx_swordman_refraction.mp3"));
    }};

    /**
     * Lists 36 names, each one a key in assetsByName, including all four swipeBossFiles names but
     * neither swordAttackFiles name. Unlike the fields above it is not final, so the whole array
     * can be replaced as well as edited in place. As a plain Java array, its length stays 36
     * unless a new array is assigned. Indices run 0 to 35 in the listed order. The trailing comma
     * after the last name is legal in a Java array initializer and adds no element. A name written
     * twice would appear twice, since nothing here removes duplicates.
     */
    public static String[] preloadFiles = new String[]{
            "point_s.mp3",
            "sfx_hero_levelup.mp3",
            "sfx_fire_burning.mp3",
            "sfx_launch_bullet_cure.mp3",
            "sfx_explosion.mp3",
            "sfx_egg_incubate.mp3",
            "sfx_egg_cracking.mp3",
            "sfx_click_null.mp3",
            "sfx_diamond.mp3",
            "sfx_purchase_coin.mp3",
            "sfx_purchase_diamond.mp3",
            "sfx_cast_watson.mp3",
            "sfx_click.mp3",
            "sfx_ts_billy.mp3",
            "sfx_prestige.mp3",
            "sfx_monster_a1.mp3",
            "sfx_monster_a2.mp3",
            "sfx_monster_d1.mp3",
            "sfx_pet_a1.mp3",
            "sfx_pet_a2.mp3",
            "sfx_dragon_flee.mp3",
            "sfx_win.mp3",
            "sfx_fail.mp3",
            "sfx_hero_attack.mp3",
            "sfx_purchase_egg.mp3",
            "sfx_levelup_dragon.mp3",
            "sfx_monster_hit.mp3",
            "sfx_recycle_orb.mp3",
            "launch_missile_stanley2.mp3",
            "swipe_boss1.mp3",
            "swipe_boss2.mp3",
            "swipe_boss3.mp3",
            "swipe_boss4.mp3",
            "crrect_answer2.mp3",
            "a.mp3",
            "sfx_boss_dead.mp3",
    };
}
