/*
 * Holds the player's whole game state together with every static data table. The constructor first
 * decrypts and parses all table assets, then reads the encrypted profile from preferences and
 * steps it forward through the migrations, or builds a fresh starting profile if none can be read.
 * Finally it copies the stored player levels into the shared table entries. After that, update()
 * drives an autosave every 30 s and event posts every 240 s. The static saveKey and dataKey are
 * passed to every decryptHex call here, so they have to hold their keys before the constructor
 * runs.
 */
package app.game2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;

import app.battle.GameUtils;
import app.bounds.DesCodec;
import app.bounds.ProtectedInt;
import app.bounds.StringUtils;
import app.bounds.UiUtils;
import app.bounds.XorCipher;
import app.data.AchievementTable;
import app.data.ArtifactSkillTable;
import app.data.ArtifactTable;
import app.data.ArtifactTable2;
import app.data.AtlasTable;
import app.data.AttackSkillTable;
import app.data.AvatarTable;
import app.data.BossTable;
import app.data.BuffTable;
import app.data.BulletTable;
import app.data.CardTable;
import app.data.CharacterTable;
import app.data.CharacterTable2;
import app.data.ChapterTable;
import app.data.DialogTable;
import app.data.DropTable;
import app.data.EffectTable;
import app.data.EffectTable2;
import app.data.EpicArtifactTable;
import app.data.ForgeTable;
import app.data.GameConfigTable;
import app.data.HeroTable;
import app.data.ItemPackageTable;
import app.data.ItemTable;
import app.data.LevelTable;
import app.data.MissionTable;
import app.data.MonsterTable;
import app.data.MonsterTable2;
import app.data.MonsterTable3;
import app.data.ParamTable;
import app.data.PetTable2;
import app.data.PetTable3;
import app.data.PetUpgradeTable;
import app.data.SkillChanceTable;
import app.data.SkillLevelList;
import app.data.SkillTable;
import app.data.SkillTable2;
import app.data.SlotUnlockTable;
import app.data.SpeedUpTable;
import app.data.SpiritTable;
import app.data.SpriteTable;
import app.data.StoreTable;
import app.data.TalentTable;
import app.data.TankTable;
import app.data.TimelineTable;
import app.data.TowerTable;
import app.data.PetTable;
import app.data.UnitTable;
import app.data.UnlockTable;
import app.data.UpgradeTable;
import app.data.WaveTable;
import app.data.WeaponTable;
import app.data2.AnimationTable;
import app.data2.SpriteSheetIndex;
import app.dialog.PetSkillTable;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.game.GameApp;
import app.game3.ChapterProgress;
import app.game3.GemForge;
import app.game3.OrbManager;
import app.game3.PlayerData;
import app.game3.PlayerData2;
import app.game3.StageProgress;
import game.net.RestrictionFlags;
import game.net.SessionState;

/**
 * Implements Json.Serializable so that json.toJson(this) goes through write(). Loading does not
 * use read(); the constructor parses the saved text itself through loadSave.
 */
public class SaveProfile implements Json.Serializable {
    /**
     * Player state. It is assigned either by loadSave or by the fresh-profile branch of the
     * constructor, and stays null before that.
     */
    public PlayerData2 userData;
    public UnitTable artifacts;
    public TalentTable artifactSouls;
    public WeaponTable artifactWands;
    public PetUpgradeTable artifactContracts;
    public ArtifactSkillTable artifactHeroSkills;
    public SkillLevelList goddesses;
    public SkillTable orbSkills;
    public AttackSkillTable attackSkills;
    public SlotUnlockTable orbSkillSlots;
    public TowerTable flyDragons;
    public CardTable magicBubbles;
    public LevelTable orbs;
    public ChapterTable chapters;
    public BossTable bosses;
    public ItemPackageTable bombPackages;
    public ItemTable items;
    public StoreTable store;
    public AchievementTable achievements;
    public MonsterTable2 passiveSkills;
    public int language;
    public boolean activated;
    public int instructionState;
    public SpriteTable sceneDecorators;
    public ArtifactTable2 spawnWaves;
    public TimelineTable monsterTemplates;
    public PetSkillTable badges;
    public AvatarTable resources;
    public PetTable heroes;
    public EffectTable heroSkills;
    public PetTable3 pets;
    public MonsterTable monsters;
    public BulletTable bullets;
    public AnimationTable spriteRes;
    public EffectTable2 frameAnimations;
    public AtlasTable skeletonRes;
    public GameConfigTable gameConfig;
    /**
     * Save format version. It starts at the current build number, is replaced by the stored value
     * in loadSave, and is then raised by each migration step.
     */
    public int versionCode = GameConfig.buildNumber;
    /**
     * Seconds gathered since the last autosave; update() resets it to 0.
     */
    private float saveTimer;
    /**
     * Seconds gathered since the last 2003 post; update() and resetPoll set it back to 0.
     */
    private float eventTimer;
    /**
     * Written to the save only when not blank, so a profile without one loads back as null.
     */
    public String transferCode;
    public SkillChanceTable fighterBuffs;
    public PetTable2 mirrorHeroes;
    public MissionTable missionWaves;
    public EpicArtifactTable epicArtifacts;
    public UnlockTable nanaSkills;
    public SpiritTable gemConfig;
    public MonsterTable3 rageSkills;
    public DropTable gemNames;
    public ParamTable triggers;
    public DialogTable conversations;
    private UpgradeTable swordman;
    private CharacterTable2 swordmanSkills;
    public CharacterTable battleBuffs;
    public TankTable landEnergy;
    public SkillTable2 swordmanExtendSkills;
    public ArtifactTable dresses;
    public HeroTable twoPunchSkills;
    public BuffTable templateEvents;

    /**
     * One Json and one JsonReader are shared by every table load, by the save parse and by toJson.
     */
    public Json json = new Json();
    public JsonReader jsonReader = new JsonReader();
    public String initUuid;
    public String initChannel;
    /**
     * Starts at the build number, but loadSave replaces it with "initVc" or 0 when the key is
     * absent, so only new profiles keep the current build.
     */
    public int initVersionCode = GameConfig.buildNumber;
    /**
     * Reconciled in loadSave against the copy kept by GamePrefs.
     */
    public int tcCounter = 0;
    public int inputType = 1;
    public SpriteSheetIndex decorators;
    public SpeedUpTable colorDragons;
    public ForgeTable gemAttributes;
    /**
     * Created empty in loadData; nothing in this class adds to it.
     */
    public IntMap<WaveTable> monsterById;
    /**
     * Both names default to "" when read from a save and are written back as is.
     */
    public String realName;
    public String realId;

    public SaveProfile() {
        // Tables must exist before any profile code runs, because the fresh-profile branch and the
        // level binding below write into artifacts, orbs, epicArtifacts and pets.
        loadData();
        // Null when no profile has ever been stored, which sends the constructor to the
        // fresh-profile branch.
        String savedData = Gdx.app.getPreferences("dragon_profile.dat").getString("profile", null);
        if (savedData != null) {
            try {
                String decryptedData = DesCodec.decryptHex(savedData, saveKey);
                loadSave(decryptedData);
            } catch (Exception e) {
                e.printStackTrace();
                if (userData == null) {
                    savedData = null;
                    // Restores the build number so a rebuilt profile does not carry an old format
                    // version.
                    versionCode = GameConfig.buildNumber;
                }
            }
        }
        if (savedData == null) {
            userData = new PlayerData2();
            userData.orbSkModel = new OrbManager();
            userData.gemModel = new GemForge();
            userData.swman = new PlayerData();
            // Links the new player data to this profile before the calls below, which may rely on
            // the tables.
            userData.bindGameData(this);
            // The gift box timer is 0 when featureI is on, otherwise 12 * 3600 = 43200 seconds.
            userData.giftboxTime = GameConfig.featureI ? 0 : 12 * 3600;
            userData.addMoney(800, 3);
            userData.dcStatEnabled = true;
            if (GameConfig.featureT) {
                userData.heroName = "测试号011";
                userData.safeCode = "ssstt3";
            }
            // Pads the equipped-orb list to three slots. An empty list, for example, gets three
            // zeros, so set(0, …) below has an index to write.
            for (; userData.usingOrbs.size < 3;) {
                userData.usingOrbs.add(0);
            }
            // Grants orb 1 at level 1 and equips it in slot 0.
            userData.orbs.put(1, new ProtectedInt(1));
            userData.usingOrbs.set(0, 1);
            userData.top = 0;
            userData.middle = 1;
            userData.bottom = 0;
            userData.setDragonLevel(1, 1);
            // In debug mode artifact 14 is granted, and the shared table entry is updated
            // directly, because the artifact loop below would otherwise read its level from
            // userData.
            if (GameConfig.debugMode) {
                userData.artifacts3.put(14, new ProtectedInt(1));
                userData.artTime.add(14);
                artifacts.get(14).level = 1;
            }
            userData.unlockMission(1, 1, 0);
            userData.initTraceSources(0L, 0L, 0);
            userData.addDiamondSrc(10, 0);
            // The device id and channel are recorded only when a profile is first created; loaded
            // profiles keep the stored values.
            initUuid = GameUtils.getDeviceId();
            initChannel = GameConfig.channelId;
        } else {
            // A loaded profile must also be linked to this instance, because json.readValue built
            // it without one.
            userData.bindGameData(this);
        }
        bindPetLevels();
        // Table entries are shared objects, so each construction copies the player's stored
        // artifact, orb and epic artifact levels into them.
        for (UnitTable.Unit unit : artifacts.getEntries().values()) {
            unit.level = userData.getArtifactStep(unit.id);
        }
        for (LevelTable.LevelInfo info : orbs.getEntries().values()) {
            info.levelCounter.set(userData.getOrbLevel(info.id));
        }
        for (EpicArtifactTable.EpicArtifactInfo info : epicArtifacts.getAll().values()) {
            info.level.set(userData.getEpicArtifactLevel(info.id));
        }
        // Runs after the levels are bound, so the gem values see the current levels.
        userData.gemModel.updateGemValues(this);
        GameGlobals.syncCheats(this);
    }

    /**
     * Each migration sets versionCode to its own number, so the next check in loadSave sees the
     * raised value. This step sets a 43200 s gift box timer when epic artifact 1 is not owned and
     * featureI is off.
     */
    private void migrateTo201() {
        if (!userData.hasEpicArtifact(1) && !GameConfig.featureI) {
            userData.giftboxTime = 12 * 3600;
        }
        versionCode = 201;
    }

    private void migrateTo203() {
        // Unlike migrateTo201, this step only touches profiles whose timer is 0.
        if (userData.giftboxTime == 0 && !userData.hasEpicArtifact(1) && !GameConfig.featureI) {
            userData.giftboxTime = 12 * 3600;
        }
        versionCode = 203;
    }

    private void migrateTo204() {
        userData.historyShown = true;
        versionCode = 204;
    }

    private void migrateTo22() {
        // Appends three zero slots. An older list of size 0, for example, becomes size 3, matching
        // what new profiles get.
        userData.usingOrbs.addAll(0, 0, 0);
        versionCode = 22;
    }

    private void migrateTo200() {
        // Grants orb 1 if it is missing, and mirrors its level in the table because the binding
        // loop in the constructor has not run yet.
        if (!userData.hasOrb(1)) {
            userData.orbs.put(1, new ProtectedInt(1));
            orbs.get(1).levelCounter.set(1);
        }
        versionCode = 200;
    }

    private void migrateTo301() {
        // Seeds the tracked sources with the current money, longzhu and diamond balances.
        userData.initTraceSources(userData.getMoneyCount(), userData.getLongzhuCount(), userData.getDiamonds());
        versionCode = 301;
        // When checkBalances fails, restriction flags 256 and 64 are added to the global flags.
        if (!userData.checkBalances()) {
            RestrictionFlags.addFlags(256);
            RestrictionFlags.addFlags(64);
        }
        // Profiles with a zero gift box timer get ads disabled.
        if (userData.giftboxTime == 0 && !userData.disableAd) {
            userData.disableAd = true;
        }
    }

    private void migrateTo303() {
        versionCode = 303;
        // The index is clamped to the last element. With a table of length 5 and a reincarnation
        // count of 7, for example, index 4 is used.
        int maxExtra = gameConfig.maxReincarnationCoinBonus[Math.min(userData.getReincarnationCount(),
                gameConfig.maxReincarnationCoinBonus.length - 1)];
        // The bonus is prestigeCount * 20, capped by the table value. With a prestige count of 3
        // and a cap of 50, for example, min(50, 60) gives 50.
        userData.coinBonusPercent.set(Math.min(maxExtra, userData.prestigeCount * 20));
        if (userData.isChapterCompleted(14)) {
            userData.courageCountdown = 0;
        }
    }

    private void migrateTo304() {
        versionCode = 304;
        // Adds 3600 seconds of endless time.
        userData.addEndlessTime(3600);
        // If land is unlocked, every achievement progress step goes back to 0. Otherwise a running
        // or -1 courage countdown is set to 99 * 3600 = 356400 seconds.
        if (userData.isLandUnlocked()) {
            for (StageProgress progress : userData.achievements.values()) {
                progress.step = 0;
            }
        } else if (userData.courageCountdown > 0 || userData.courageCountdown == -1) {
            userData.courageCountdown = 99 * 3600;
        }
    }

    private void migrateTo305() {
        versionCode = 305;
        userData.traceSrcCount = userData.getTraceSrc2OrDefault(6, 0);
        // Above 1000, flag 512 is added, and the combined global flags are copied into
        // instructionState so that write() persists them.
        if (userData.traceSrcCount > 1000) {
            RestrictionFlags.addFlags(512);
            instructionState = RestrictionFlags.getFlags();
        }
    }

    private void migrateTo307() {
        versionCode = 307;
        // Caps the swipe boss count at 70000 and a positive go-back time at 3600; zero or negative
        // go-back times are left as they are.
        userData.swipeBossCount = Math.min(userData.swipeBossCount, 70000);
        if (userData.goBackTime > 0) {
            userData.goBackTime = Math.min(3600, userData.goBackTime);
        }
    }

    private void migrateTo308() {
        versionCode = 308;
        userData.mTimeout = 0;
    }

    private void migrateTo309() {
        versionCode = 309;
        // Badge 12 is given only when dragon 12 is owned, and hasBadge keeps it from being added
        // twice.
        if (userData.dragons.containsKey(12) && !userData.hasBadge(12)) {
            userData.badges.add(12);
        }
    }

    private void migrateTo400() {
        versionCode = 400;
        // Replaces any earlier swordman data with a new level 1 instance.
        userData.swman = new PlayerData();
        userData.swman.setLevel(1);
        ChapterProgress wave42 = userData.getResult(23);
        // Clears the fourth star entry of result 23, only when at least four entries exist.
        if (wave42 != null && wave42.stars.size >= 4) {
            wave42.stars.set(3, 0);
        }
    }

    private void migrateTo403() {
        versionCode = 403;
        // Owning dress 16 unlocks mission 24.
        if (userData.hasDresses(16)) {
            userData.unlockMission(24, 1, 0);
        }
    }

    private void migrateTo404() {
        // Only advances the version number.
        versionCode = 404;
    }

    private void migrateTo405() {
        versionCode = 405;
        // Any one of the three conditions turns gemStone on; none of them turns it off.
        if (userData.courageWand || userData.reincarnationCount.get() >= 9 || userData.isChapterCompleted(14)) {
            userData.gemStone = true;
        }
    }

    private void migrateTo406() {
        // Only advances the version number.
        versionCode = 406;
    }

    /**
     * Every field is read with a default, so keys missing from older saves fall back instead of
     * throwing. Missing "user", however, is not covered by a default.
     */
    private void loadSave(String content) {
        JsonValue root = jsonReader.parse(content);
        // userData is assigned first; the constructor's catch tests it to decide whether the load
        // got this far.
        userData = json.readValue(PlayerData2.class, root.get("user"));
        versionCode = root.getInt("versionCode", GameConfig.buildNumber);
        language = root.getInt("language", 0);
        // The key "actived" must match the key write() uses.
        activated = root.getBoolean("actived", false);
        initUuid = root.getString("initUUID", null);
        initChannel = root.getString("initChannel", null);
        instructionState = root.getInt("instructionState", 0);
        inputType = root.getInt("inputType", 1);
        // Defaults to the current counter, which is 0 at this point.
        tcCounter = root.getInt("tc", tcCounter);
        transferCode = root.getString("transferCode", null);
        initVersionCode = root.getInt("initVc", 0);
        realName = root.getString("realName", "");
        realId = root.getString("realId", "");
        // The higher cached counter wins. An equal one clears the cache, and a lower one leaves
        // both as they are. For example, saved 3 and cached 5 gives 5.
        int cachedTc = GamePrefs.getTc();
        if (cachedTc > tcCounter) {
            tcCounter = cachedTc;
        } else if (cachedTc == tcCounter) {
            GamePrefs.clearTc();
        }
        // Global flags are restored before the migrations, since migrateTo305 reads them back with
        // getFlags.
        RestrictionFlags.setFlags(instructionState);
        Guide.setState(root.getInt("guideState", 0));
        // bring older saves up to the current format step by step
        if (versionCode < 22) {
            // Each check reads versionCode after the previous step raised it. A save at 0
            // therefore runs every step in ascending order, while a save at 304 starts with
            // migrateTo305.
            migrateTo22();
        }
        if (versionCode < 200) {
            migrateTo200();
        }
        if (versionCode < 201) {
            migrateTo201();
        }
        if (versionCode < 203) {
            migrateTo203();
        }
        if (versionCode < 204) {
            migrateTo204();
        }
        if (versionCode < 301) {
            migrateTo301();
        }
        if (versionCode < 303) {
            migrateTo303();
        }
        if (versionCode < 304) {
            migrateTo304();
        }
        if (versionCode < 305) {
            migrateTo305();
        }
        if (versionCode < 307) {
            migrateTo307();
        }
        if (versionCode < 308) {
            migrateTo308();
        }
        if (versionCode < 309) {
            migrateTo309();
        }
        // Versions 311 and 312 need no data change, only the version number.
        if (versionCode < 311) {
            versionCode = 311;
        }
        if (versionCode < 312) {
            versionCode = 312;
        }
        if (versionCode < 400) {
            migrateTo400();
        }
        if (versionCode < 403) {
            migrateTo403();
        }
        if (versionCode < 404) {
            migrateTo404();
        }
        if (versionCode < 405) {
            migrateTo405();
        }
        if (versionCode < 406) {
            migrateTo406();
        }
    }

    public String toJsonString() {
        // Produces plain JSON through write(), without encryption.
        return json.toJson(this);
    }

    public String toEncryptedString() {
        // Produces the same hex form of the saveKey cipher that the constructor decrypts from
        // preferences.
        return DesCodec.encryptHex(json.toJson(this), saveKey);
    }

    private void loadData() {
        // Each asset is decrypted with dataKey and then handed to its table's loader together with
        // the shared json and reader.
        monsterById = new IntMap<>();
        items = ItemTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/items.json"), dataKey), json, jsonReader);
        bosses = BossTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/boss.json"), dataKey), json, jsonReader);
        orbs = LevelTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/orbs.json"), dataKey), json, jsonReader);
        goddesses = SkillLevelList.load(DesCodec.decryptHex(UiUtils.readAsset("data/goddess.json"), dataKey), json, jsonReader);
        bombPackages = ItemPackageTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/bomb_pkgs.json"), dataKey), json, jsonReader);
        // Debug mode always uses store_android, artifact_tv and chapter_tv; otherwise featureH
        // chooses between the two store files.
        if (GameConfig.debugMode) {
            store = StoreTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/store_android.json"), dataKey), json, jsonReader);
            artifacts = UnitTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/artifact_tv.json"), dataKey), json, jsonReader);
            chapters = ChapterTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/chapter_tv.json"), dataKey), json, jsonReader);
        } else {
            store = StoreTable.load(DesCodec.decryptHex(GameConfig.featureH ? UiUtils.readAsset("data/store_android.json") : UiUtils.readAsset("data/store.json"), dataKey), json, jsonReader);
            artifacts = UnitTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/artifact.json"), dataKey), json, jsonReader);
            chapters = ChapterTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/chapter.json"), dataKey), json, jsonReader);
        }
        artifactSouls = TalentTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/artifact_soul.json"), dataKey), json, jsonReader);
        artifactWands = WeaponTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/artifact_wand.json"), dataKey), json, jsonReader);
        artifactContracts = PetUpgradeTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/artifact_contract.json"), dataKey), json, jsonReader);
        artifactHeroSkills = ArtifactSkillTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/artifact_hero_skill.json"), dataKey), json, jsonReader);
        attackSkills = AttackSkillTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/attack_skill.json"), dataKey), json, jsonReader);
        orbSkillSlots = SlotUnlockTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/orb_skill_slot.json"), dataKey), json, jsonReader);
        flyDragons = TowerTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/fly_dragon.json"), dataKey), json, jsonReader);
        magicBubbles = CardTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/magic_bubble.json"), dataKey), json, jsonReader);
        achievements = AchievementTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/achievement.json"), dataKey), json, jsonReader);
        passiveSkills = MonsterTable2.load(DesCodec.decryptHex(UiUtils.readAsset("data/passive_skill.json"), dataKey), json, jsonReader);
        sceneDecorators = SpriteTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/scene_decorator.json"), dataKey), json, jsonReader);
        spawnWaves = ArtifactTable2.load(DesCodec.decryptHex(UiUtils.readAsset("data/spawn_wave_config.json"), dataKey), json, jsonReader);
        monsterTemplates = TimelineTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/monster_generate_template.json"), dataKey), json, jsonReader);
        badges = PetSkillTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/badge.json"), dataKey), json, jsonReader);
        resources = AvatarTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/res.json"), dataKey), json, jsonReader);
        heroes = PetTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/hero.json"), dataKey), json, jsonReader);
        heroSkills = EffectTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/hero_skill.json"), dataKey), json, jsonReader);
        // Pets are built from two files, the base table and the per-level table, and monsters
        // below work the same way.
        pets = PetTable3.load(DesCodec.decryptHex(UiUtils.readAsset("data/pet.json"), dataKey), DesCodec.decryptHex(UiUtils.readAsset("data/pet_level.json"), dataKey), json, jsonReader);
        monsters = MonsterTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/monster.json"), dataKey), DesCodec.decryptHex(UiUtils.readAsset("data/monster_level.json"), dataKey), json, jsonReader);
        bullets = BulletTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/bullet.json"), dataKey), json, jsonReader);
        frameAnimations = EffectTable2.load(DesCodec.decryptHex(UiUtils.readAsset("data/frame_animation.json"), dataKey), json, jsonReader);
        skeletonRes = AtlasTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/skeleton_res.json"), dataKey), json, jsonReader);
        gameConfig = GameConfigTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/game_config.json"), dataKey), json, jsonReader);
        orbSkills = SkillTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/orb_skills.json"), dataKey), json, jsonReader);
        spriteRes = AnimationTable.parse(DesCodec.decryptHex(UiUtils.readAsset("data/sprite_res.json"), dataKey), json, jsonReader);
        decorators = SpriteSheetIndex.parse(DesCodec.decryptHex(UiUtils.readAsset("data/decorator.json"), dataKey), json, jsonReader);
        fighterBuffs = SkillChanceTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/fighter_buff.json"), dataKey), json, jsonReader);
        mirrorHeroes = PetTable2.load(DesCodec.decryptHex(UiUtils.readAsset("data/mirror_hero.json"), dataKey), json, jsonReader);
        missionWaves = MissionTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/mission_wave.json"), dataKey), json, jsonReader);
        gemAttributes = ForgeTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/gem_attribute.json"), dataKey), json, jsonReader);
        templateEvents = BuffTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/template_event.json"), dataKey), json, jsonReader);
        colorDragons = SpeedUpTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/color_dragon.json"), dataKey), json, jsonReader);
        epicArtifacts = EpicArtifactTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/epic_artifacts.json"), dataKey), json, jsonReader);
        nanaSkills = UnlockTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/nana_skill.json"), dataKey), json, jsonReader);
        gemConfig = SpiritTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/gem_config.json"), dataKey), json, jsonReader);
        rageSkills = MonsterTable3.load(DesCodec.decryptHex(UiUtils.readAsset("data/rage_skill.json"), dataKey), json, jsonReader);
        triggers = ParamTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/trigger.json"), dataKey), json, jsonReader);
        gemNames = DropTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/gem_name.json"), dataKey), json, jsonReader);
        conversations = DialogTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/conversation.json"), dataKey), json, jsonReader);
        swordmanExtendSkills = SkillTable2.load(DesCodec.decryptHex(UiUtils.readAsset("data/swordman_extend_skill.json"), dataKey), json, jsonReader);
        dresses = ArtifactTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/dress.json"), dataKey), json, jsonReader);
        twoPunchSkills = HeroTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/two_punch_skill.json"), dataKey), json, jsonReader);
        battleBuffs = CharacterTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/battle_buff.json"), dataKey), json, jsonReader);
        landEnergy = TankTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/land_energy.json"), dataKey), json, jsonReader);
    }

    public UpgradeTable getSwordman() {
        // Loaded on the first call and cached; later calls return the same instance.
        if (swordman == null) {
            swordman = UpgradeTable.load(DesCodec.decryptHex(UiUtils.readAsset("data/swordman.json"), dataKey), json, jsonReader);
        }
        return swordman;
    }

    public CharacterTable2 getSwordmanSkills() {
        // Levels are bound only on the first load, from userData.swman.abilityLevels, with -1 when
        // a type has no entry. Later changes to abilityLevels are not copied here by this method,
        // and the first call needs userData and swman to be set.
        if (swordmanSkills == null) {
            swordmanSkills = CharacterTable2.load(DesCodec.decryptHex(UiUtils.readAsset("data/swordman_skill.json"), dataKey), json, jsonReader);
            for (CharacterTable2.CharacterEntry info : swordmanSkills.getAll().values()) {
                ProtectedInt val = userData.swman.abilityLevels.get(info.type);
                info.level.set(val == null ? -1 : val.get());
            }
        }
        return swordmanSkills;
    }

    public void bindPetLevels() {
        // Copies the stored dragon level of each pet id into its shared skill counter. It is
        // public so it can run again after levels change.
        for (PetTable3.PetInfo info : pets.getPets().values()) {
            info.skillCounter.set(userData.getDragonLevel(info.id));
        }
    }

    @Override
    public void write(Json json) {
        // Key names here must match those loadSave reads. "guideState" comes from the global Guide
        // state rather than from a field.
        json.writeValue("realName", realName);
        json.writeValue("realId", realId);
        json.writeValue("user", userData);
        json.writeValue("language", language);
        json.writeValue("guideState", Guide.getState());
        json.writeValue("versionCode", versionCode);
        json.writeValue("actived", activated);
        json.writeValue("instructionState", instructionState);
        json.writeValue("initUUID", initUuid);
        json.writeValue("initChannel", initChannel);
        json.writeValue("inputType", inputType);
        json.writeValue("tc", tcCounter);
        json.writeValue("initVc", initVersionCode);
        // A blank transfer code is left out, so loadSave reads it back as null.
        if (!StringUtils.isBlank(transferCode)) {
            json.writeValue("transferCode", transferCode, String.class);
        }
    }

    @Override
    public void read(Json json, JsonValue jsonData) {

    }

    public boolean hasTransferCode() {
        // Uses the same blank test as write(), so this is true exactly when the code would be
        // saved.
        return !StringUtils.isBlank(transferCode);
    }

    public void autoSave() {
        // Only writes when featureB is on. flush() persists the value right away under the key the
        // constructor reads.
        if (GameConfig.featureB) {
            String payload = toEncryptedString();
            Gdx.app.getPreferences("dragon_profile.dat").putString("profile", payload).flush();
        }
    }

    public void saveAndQuit(String payload) {
        // Encrypts the caller's text, not this object, then stores it under the profile key and
        // exits the app.
        payload = DesCodec.encryptHex(payload, saveKey);
        Gdx.app.getPreferences("dragon_profile.dat").putString("profile", payload).flush();
        Gdx.app.exit();
    }

    /**
     * Starts the upload poll of update() over, so the next periodic upload (event 2003) comes a
     * full 240 s from now.
     */
    public void resetPoll() {
        eventTimer = 0;
    }

    public void update(float delta) {
        // Player data is advanced every frame, whatever the timers say.
        saveTimer += delta;
        userData.update(delta);
        eventTimer += delta;
        // The timer is reset to 0 rather than reduced by 30, so any overshoot is dropped. If it
        // reaches 30.4, for example, the next save comes after another full 30 s or more.
        if (saveTimer > 30) {
            saveTimer = 0;
            // The local time is stamped before autoSave, so the saved data carries it.
            userData.setLastLocalTime(TimeUtils.millis());
            autoSave();
        }
        if (eventTimer > 240) {
            eventTimer = 0;
            // Event 2003 is posted on every 240 s tick, and 1060 only when the player data reports
            // that it needs a sync.
            ServiceLocator.get().getInstance(EventBus.class).post(2003, null);
            if (userData.needsSync()) {
                ServiceLocator.get().getInstance(EventBus.class).post(1060, null);
            }
        }
    }

    /**
     * Static keys, shared by every instance; saveKey guards the profile and dataKey the table
     * assets.
     */
    static String saveKey;
    static String dataKey;

    public static void setSaveKey(String key) {
        saveKey = key;
    }

    public static String getSaveKey() {
        return saveKey;
    }

    public static void setDataKey(String key) {
        dataKey = key;
        // Also derives GameApp.tag by running decryptXor over the fixed string with the same key,
        // so the tag depends on the data key.
        GameApp.tag = new XorCipher().decryptXor("ITE+BSwoBXMvKwgkMiBXBygpPCEgOGB1LUw+LSAtdnYFKTIhBjh2Ry4AFlA1H1tTOy8YKA8+eVUaFAlUMDtmbR0PO1sGL1lOXkEBTAwwU3IhGRwpCCMaTSYQEhpWJB5FBAhWEwtZDVJaFigqDS9MWQhMEgYvLF0FWAsdNAMHW3AnS1IRNh90TVkOGDUmO0MEITA7OyxRbQJVNUlMV1tBZ0crHDcpIwQNDQIeUyQkAnY4CDVREitCR1gSTkxRW0JaAUohBlAKZWMiEQ5QLjFTZVwpMCcgOHR2", key);
    }

    public static String getDataKey() {
        return dataKey;
    }

    public static void setSdkChannel(String data) {
        // Stores the given value as the SessionState decrypt key; getSdkChannel reads that same
        // value back.
        SessionState.setDecryptKey(data);
    }

    public static String getSdkChannel() {
        return SessionState.getDecryptKey();
    }

    public static void clearSave() {
        // Wipes the stored profile and the GamePrefs values, so the next construction builds a
        // fresh profile.
        Preferences pref = Gdx.app.getPreferences("dragon_profile.dat");
        pref.clear();
        pref.flush();
        GamePrefs.clearPreferences();
    }
}
