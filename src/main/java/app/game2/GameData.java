/*
 * Holds the game's shared lookup tables: weighted drop and reward pools, id lists for attacks and
 * skills, a price map, rarity colors, falloff factors, screen layout coordinates and label arrays
 * indexed by code. All of them are filled in instance-initializer blocks when the class loads,
 * except miniBossIds, which starts empty. The tables are mutable static objects, so a change made
 * by any caller is seen by every other caller.
 */
package app.game2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;

import app.bounds.WeightedPool;
import app.bounds.XorCipher;

import java.util.HashSet;

/**
 * 游戏数据
 */
public class GameData {
    /**
     * Both strings are computed once, when the class loads, by XorCipher.decryptXor with the key
     * that follows.
     */
    public static final String firstDecodedString = new XorCipher().decryptXor("DBFQWEpdRBE=", "jd333210");
    public static final String secondDecodedString = new XorCipher().decryptXor("HwsQFhMMXEY=", "ssiureiru23!");
    /**
     * 平台ID
     */
    public static final HashSet<String> platformIds = new HashSet<String>() {
        {
            add("taptap");
            add("huawei");
            add("360");
            add("uc");
            add("wdj");
            add("oppo");
            add("vivo");
            add("playstore");
        }
    };
    /**
     * 图集资源
     */
    public static final String[] atlasPaths = {"pack/scene_forest.atlas", "pack/scene_desert.atlas", "pack/scene_lava.atlas", "pack/scene_snow.atlas", "pack/scene_sky.atlas", "pack/scene_castle.atlas", "pack/scene_sea.atlas", "pack/scene_magic.atlas"};
    /**
     * 宝石缩略图
     */
    public static final String[] orbThumbnails = {"orb_green_thumb", "orb_green_thumb", "orb_water_thumb", "orb_fire_thumb", "orb_earth_thumb", "orb_thunder_thumb", "orb_golden_thumb"};
    /**
     * Contains each id from 1 to 13 exactly once, in a fixed order.
     */
    public static final int[] dropSequence = {1, 3, 2, 6, 5, 7, 8, 9, 4, 10, 11, 12, 13};
    /**
     * 普通攻击动画列表
     */
    public static final Array<String> attackAnimations = new Array<String>() {
        {
            // attack1 is listed twice, so it fills two of the three slots; a uniform pick by index
            // chooses it twice as often as attack2.
            add("attack1");
            add("attack1");
            add("attack2");
        }
    };
    /**
     * 普通攻击ID列表
     */
    public static final IntArray attackIds = new IntArray() {
        {
            // Holds the same values as attackIdList but is a separate object, so changing one does
            // not change the other.
            addAll(19, 20, 21);
        }
    };
    /**
     * Indexed by rarity from 0 to 4; an index of 5 or more throws ArrayIndexOutOfBoundsException.
     */
    public static final Color[] rarityColors = {
            Color.WHITE, // 白色
            Color.valueOf("ed8b53"), // 橙色
            Color.valueOf("56c1f1"), // 蓝色
            Color.valueOf("bf87da"), // 紫色
            Color.valueOf("bf1f1f"), // 红色
    };
    /**
     * 通关奖励
     */
    public static final WeightedPool stageRewards = new WeightedPool() {
        {
            // The second arguments sum to 100: ids 1 and 3 get 25 each, and id 2 gets 50.
            add(1, 25);
            add(2, 50);
            add(3, 25);
        }
    };
    /**
     * BOSS奖励
     */
    public static final WeightedPool bossRewards = new WeightedPool() {
        {
            // The second arguments total 185; id 4 holds 100 of them, and id 1 holds only 5.
            add(4, 100);
            add(2, 50);
            add(3, 30);
            add(1, 5);
        }
    };
    /**
     * 龙蛋掉落
     */
    public static final WeightedPool dragonDrops = new WeightedPool() {
        {
            // Nine ids, all with the same second argument 2. extendedDragonDrops repeats this
            // order and adds 10 to 12.
            add(1, 2);
            add(3, 2);
            add(2, 2);
            add(6, 2);
            add(5, 2);
            add(7, 2);
            add(9, 2);
            add(8, 2);
            add(4, 2);
        }
    };
    /**
     * 扩展的龙蛋掉落
     */
    public static final WeightedPool extendedDragonDrops = new WeightedPool() {
        {
            add(1, 2);
            add(3, 2);
            add(2, 2);
            add(6, 2);
            add(5, 2);
            add(7, 2);
            add(9, 2);
            add(8, 2);
            add(4, 2);
            add(10, 2);
            add(11, 2);
            add(12, 2);
        }
    };
    public static final WeightedPool specialDrops = new WeightedPool() {
        {
            // Twelve ids in the 400 range, all with the same second argument.
            add(403, 2);
            add(404, 2);
            add(405, 2);
            add(401, 2);
            add(406, 2);
            add(402, 2);
            add(407, 2);
            add(410, 2);
            add(408, 2);
            add(409, 2);
            add(415, 2);
            add(416, 2);
        }
    };
    /**
     * 价格
     */
    public static final IntIntMap priceMap = new IntIntMap() {
        {
            // Key 9 is absent, so get(9, default) returns the default. Keys 1, 7, 8 and 10 are
            // present and map to 0.
            put(1, 0);
            put(2, 3);
            put(3, 4);
            put(4, 5);
            put(5, 8);
            put(6, 15);
            put(7, 0);
            put(8, 0);
            put(10, 0);
        }
    };
    /**
     * 宝箱掉落
     */
    public static final WeightedPool treasureDrops = new WeightedPool() {
        {
            // The second arguments total 555: 400 for ids 4, 6, 7 and 8, then 150 for ids 101 to
            // 106, falling by 2 at each step, and 5 for id 201.
            add(7, 100);
            add(4, 100);
            add(6, 100);
            add(8, 100);
            add(101, 30);
            add(102, 28);
            add(103, 26);
            add(104, 24);
            add(105, 22);
            add(106, 20);
            add(201, 5);
        }
    };
    public static final IntArray attackIdList = new IntArray() {
        {
            addAll(19, 20, 21);
        }
    };
    /**
     * 技能ID列表
     */
    public static final IntArray skillIds = new IntArray() {
        {
            // Fifteen single ids followed by 135 to 146, giving 27 ids in all.
            add(30);
            add(31);
            add(32);
            add(33);
            add(34);
            add(35);
            add(41);
            add(42);
            add(43);
            add(45);
            add(46);
            add(47);
            add(56);
            add(55);
            add(57);
            addAll(135, 136, 137, 138, 139, 140, 141, 142, 143, 144, 145, 146);
        }
    };
    /**
     * 小BOSS（精英怪）ID列表，怪物表载入时填入
     */
    public static final IntArray miniBossIds = new IntArray();
    public static final Array<String> cloudSoundNames = new Array<String>() {
        {
            add("cloud_lighting1");
            add("cloud_lighting2");
            add("cloud_lighting3");
        }
    };
    /**
     * A single shared GlyphLayout. Each setText overwrites the previous result, so a caller has to
     * read width and height before any other code reuses it.
     */
    public static final GlyphLayout glyphLayout = new GlyphLayout();
    /**
     * Public, non-final layout coordinates that any code can reassign while the game runs.
     */
    public static float leftMargin = 80.0F;
    public static float topY = 690.0F;
    public static float rightX = 1220.0F;
    public static float wideRightX = 1240.0F;
    public static float bottomMargin = 80.0F;
    public static float panelHeight = 180.0F;
    public static float panelWidthA = 1120.0F;
    public static float panelWidthB = 1020.0F;
    public static float panelWidthC = 1020.0F;
    public static float panelWidthD = 1200.0F;
    public static float panelWidthE = 1100.0F;
    public static float panelWidthF = 1000.0F;
    public static float panelWidthG = 1500.0F;
    /**
     * Ten factors indexed from 0; index 10 or higher throws. chanceFalloff falls more slowly at
     * first (0.8 at index 1 against 0.6 here), and both are 0.4 at index 2.
     */
    public static final float[] damageFalloff = {1.0F, 0.6F, 0.4F, 0.3F, 0.2F, 0.1F, 0.08F, 0.06F, 0.04F, 0.02F};
    public static final float[] chanceFalloff = {1.0F, 0.8F, 0.4F, 0.2F, 0.1F, 0.08F, 0.04F, 0.02F, 0.01F, 0.005F};
    public static final Color shadowColor = Color.valueOf("474745");
    /**
     * The label arrays are read by position, so a code maps to the string at that index;
     * reordering entries changes what every later code means.
     */
    public static final String[] categoryLabels = {"2.0钻石", "服务端下发", "成就", "内购", "捡取", "打野", "卖宝石", "彩壳龙蛋"};
    public static final String[] upgradeLabels = {"", "复活龙", "兑换金币", "升级圣物", "加速孵化", "升级绝世神器", "合成宝石", "双倍灵矿", "购买龙", "幻蝶龙技能", "进入遗迹", "解锁技能槽", "解锁超级龙珠", "购买无尽时间", "勇气回收", "购买勇气权杖", "购买金圣龙碎片", "升级彩壳龙"};
    public static final String[] exchangeLabels = {"2.0金币", "服务器下发", "钻石兑换", "章节过关奖励", "捡取", "打野", "离线收益"};
    public static final String[] dragonUpgradeLabels = {"", "升级龙", "召唤龙", "祭品召唤龙", "合成宝石", "升级英雄", "购买龙", "蜕变回收"};
    public static final String[] dragonPearlLabels = {"2.0龙珠", "服务端下发", "蜕变奖励", "捡取", "转生奖励"};
    public static final String[] holyItemLabels = {"", "升级圣物", "购买圣物", "升级法球", "熔炼超级龙珠", "升级绝世神器", "购买龙", "转生回收"};
}
