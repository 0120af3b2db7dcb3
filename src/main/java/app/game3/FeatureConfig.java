/*
 * Holds client feature switches and numeric limits, each starting at a built-in default. read()
 * overrides the fields key by key from a JSON object, and any key absent from the data leaves its
 * field as it was.
 */
package app.game3;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import app.game2.GameConfig;

public class FeatureConfig implements Json.Serializable {
    public boolean showPhoneVersion = false;
    /**
     * The default depends on the debug flag as it stands when the instance is created: login by
     * code is shown unless debug mode is on.
     */
    public boolean showCodeLogin = !GameConfig.debugMode;
    /**
     * Starts false and is only set by read(), so callers can tell whether any configuration has
     * been applied.
     */
    public boolean loaded = false;
    public boolean crossPlatform = true;
    public boolean invitePay = false;
    public boolean qrCodePay = false;
    public boolean showQRCodeBattle = true;
    public boolean todayShareReward = false;
    public boolean exchangeVerify = true;
    public boolean gemSpiritBonus = true;
    public int travelCount = 4;
    public int maxOfflineTime = 10800;
    public int maxOfflineBattle = 100;
    public int maxUnlimitWave = 7000;
    public String qqGroup = "QQ群:123456789";
    public boolean shareEnabled = true;
    public int dailyLimit = 100;
    public int syncInterval = 300;
    /**
     * On: a magic box reward is granted at once with a tip. Off: the reward dialog offers it.
     */
    public boolean showRewardTips = false;

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Set before any key is read, so it becomes true even when the JSON object has none of the
        // expected keys.
        loaded = true;
        // Each getter falls back to the field's current value, so a missing key keeps either the
        // default or the value from an earlier read().
        showPhoneVersion = jsonData.getBoolean("showPhoneVersion",showPhoneVersion);
        showCodeLogin = jsonData.getBoolean("showCodeLogin",showCodeLogin);
        qrCodePay = jsonData.getBoolean("qrCodePay",qrCodePay);
        invitePay = jsonData.getBoolean("invitePay",invitePay);
        crossPlatform = jsonData.getBoolean("crossPlatform",crossPlatform);
        showQRCodeBattle = jsonData.getBoolean("showQRCodeBattle",showQRCodeBattle);
        todayShareReward = jsonData.getBoolean("todayShareReward",todayShareReward);
        // The JSON key is spelled "exchangeVarify". The field only picks up data written under
        // that exact key.
        exchangeVerify = jsonData.getBoolean("exchangeVarify",exchangeVerify);
        gemSpiritBonus = jsonData.getBoolean("gemSpiritBonus",gemSpiritBonus);
        maxOfflineTime = jsonData.getInt("maxOfflineTime", maxOfflineTime);
        maxOfflineBattle = jsonData.getInt("maxOfflineBattle", maxOfflineBattle);
        travelCount = jsonData.getInt("travelCount",travelCount);
        // The group string comes from the key "qq", not "qqGroup".
        qqGroup=jsonData.getString("qq",qqGroup);
        maxUnlimitWave=jsonData.getInt("maxUnlimitWave",maxUnlimitWave);
        shareEnabled=jsonData.getBoolean("shareEnabled",shareEnabled);
        dailyLimit=jsonData.getInt("dailyLimit",dailyLimit);
        syncInterval=jsonData.getInt("syncInterval",syncInterval);
        showRewardTips=jsonData.getBoolean("showRewardTips",showRewardTips);
    }

    @Override
    public void write(Json json) {
    }
}
