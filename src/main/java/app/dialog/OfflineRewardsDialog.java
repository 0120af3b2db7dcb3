/*
 * Shows an offline-earnings popup with an animated figure, a reward label and a claim button.
 * refreshReward turns the offline time and the player's star count into a payout, stores it in a
 * ProtectedLong and prints it. Claiming sends that stored amount to the server and credits it
 * locally only inside the success callback. Because the label, the request and the credit all read
 * the same stored value, refreshReward has to run before the dialog is shown. Whether the payout
 * is silver coin or ordinary coin follows the profile's foreignLand flag, which is read again at
 * claim time.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameData;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game2.SoundManager;
import app.battle.GameUtils;
import app.battle.ServerClient;
import app.bounds.ProtectedLong;
import app.bounds.UiUtils;
import app.game3.ActionParams;
import app.game3.ActivityRecord;
import app.hit.TextButtonWidget;
import app.ui.ShaderActor;
import app.core.EventBus;
import app.core.ServiceLocator;

public class OfflineRewardsDialog extends BaseDialog {

    private DialogRouter host;

    private Label rewardLabel;
    private ShaderActor heroView;
    private TextButtonWidget claimButton;

    /**
     * Epoch milliseconds of the last accepted claim tap. It starts at 0, so the first tap passes
     * the ten-second guard.
     */
    public long lastClaimMillis;
    /**
     * Payout last computed by refreshReward. The label, the server request and the local credit
     * all read it from here.
     */
    private ProtectedLong offlineReward = new ProtectedLong();

    /**
     * The identity check makes this listener react only when the actor it is attached to is the
     * claim button.
     */
    ClickListener claimListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (event.getListenerActor() == claimButton) {
                claimReward();
            }
        }
    };

    private void claimReward() {
        long now = TimeUtils.millis();
        // ignore repeated taps within 10 seconds
        if (now - lastClaimMillis < 10000) {
            return;
        }
        // The timestamp is stored before the request goes out. A second tap while the call is
        // pending is therefore rejected, and a failed call also blocks retries for ten seconds.
        lastClaimMillis = now;
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        ServerClient server = ServiceLocator.get().getInstance(ServerClient.class);
        // The request carries the current star count, the energy and the payout, which is
        // converted from long to float for paramFloat1.
        ActionParams params = new ActionParams(13);
        params.paramInt1 = save.userData.getStarCount(save.userData.foreignLand);
        params.paramInt2 = save.userData.getEnergy();
        params.paramFloat1 = offlineReward.get();
        server.connectServer(params, true, new ServerClient.ConnectCallback() {
            @Override
            public void onSuccess(ActivityRecord record) {
                // The amount is read from offlineReward when the callback runs, not when the
                // request was sent. A refreshReward that happens before the response arrives
                // changes what gets credited.
                hide();
                String text;
                if (save.userData.foreignLand) {
                    save.userData.addLongzhu(offlineReward.get(), 4);
                    text = GameUtils.formatText("tip_get_something", GameUtils.getText("text_silver_coin_wealth") + " " + GameUtils.formatCompactNumber(offlineReward.get()));
                } else {
                    save.userData.addMoney(offlineReward.get(), 6);
                    text = GameUtils.formatText("tip_get_something", GameUtils.getText("text_coin_wealth") + " " + GameUtils.formatCompactNumber(offlineReward.get()));
                }
                GameUtils.showTip(text);
                ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_coin.mp3");
                // Each successful claim posts this same pair of event ids with null payloads; the
                // settings dialog posts the same pair after the first rating reward.
                ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
            }

            @Override
            public void onFailure(ActivityRecord record) {
            }
        });

    }

    public OfflineRewardsDialog(DialogRouter host) {
        super(host.getSkin());
        this.host = host;
        buildUi();
    }

    private void buildUi() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Table box = new Table();
        // The figure is a Spine skeleton built from the registry's shared animation data, looping
        // "make_money" on track 0.
        AnimationStateData skeletonData = ServiceLocator.get().getInstance(SkeletonRegistry.class).getAnimationState("Butterfly_dragon");
        Skeleton drawable = new Skeleton(skeletonData.getSkeletonData());
        AnimationState actor = new AnimationState(skeletonData);
        heroView = new ShaderActor(assets.batchQueue, drawable, actor);
        heroView.getStateMachine().setAnimation(0, "make_money", true);
        heroView.setOffset(58, 55);
        box.add(heroView).size(116, 151).expand().center().padTop(25);
        box.row();
        // The 100 is only a placeholder until refreshReward replaces the text with the real
        // amount.
        rewardLabel = new Label(GameUtils.formatText("tip_offline_rewards_is", 100), assets.getLabelStyle());
        box.add(rewardLabel).size(550, 70).padBottom(15);
        box.row();
        rewardLabel.setAlignment(Align.topLeft);
        rewardLabel.setWrap(true);
        rewardLabel.setColor(GameData.shadowColor);

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_purple"));
        style.font = assets.getGeneratedFont();
        claimButton = new TextButtonWidget(GameUtils.getText("text_claim"), style);
        box.add(claimButton).size(200, 60).padTop(10);
        claimButton.addListener(claimListener);

        setContent(box, 80, 50, 20, 50);
        setPrefSize(650, 450);
        resetButtons();
        setCloseVisible(true);
        // Taps outside the dialog do not close it; it closes through the close control or a
        // successful claim.
        setDismissable(false);
        setTitle(GameUtils.getText("text_offline_rewards"));
    }

    /**
     * Recomputes the payout for an offline span. The result of getOfflineTime is treated as
     * milliseconds and turned into whole minutes, so an offline time of 120,000 ms gives 2
     * minutes.
     */
    public void refreshReward(long elapsedMillis) {
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        boolean foreignLand = save.userData.foreignLand;
        int rawMinutes = Math.round(save.userData.getOfflineTime(elapsedMillis) / 1000L / 60L);
        int missions = save.userData.getStarCount(foreignLand);
        // mm is the star count as a double for Math.pow. For 10 stars the sum below is 100000 +
        // 100000 + 1000 + 50 + 10 + 0.1 + about 0.013, which rounds to 201060. With 0 stars it is
        // exactly 100000.
        double mm = missions;
        // full reward grows with the number of missions
        long totalGold = Math.round(100000 + missions * 10000 + Math.pow(mm, 2) * 10 + Math.pow(mm, 5) * 0.0005f + Math.pow(mm, 6) * 1e-5f + Math.pow(mm, 7) * 1e-8f + Math.pow(mm, 8) * 1.3e-10f);
        // the full amount is reached after 960 minutes offline
        float ratio = Math.min(1, rawMinutes / 960f);
        // The ratio is capped at 1, so any span past 960 minutes pays the full amount. At 240
        // minutes the ratio is 0.25, and 201060 × 0.25 = 50265. The long cast drops any fraction.
        offlineReward.set((long) (totalGold * ratio));
        // The label key follows foreignLand, so the text names the same currency that a claim will
        // credit. The amount is shown in compact form.
        String baseKey = save.userData.foreignLand ? "tip_offline_foreign_rewards_is" : "tip_offline_rewards_is";
        rewardLabel.setText(GameUtils.formatText(baseKey, GameUtils.formatCompactNumber(offlineReward.get())));
    }
}
