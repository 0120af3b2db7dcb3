/*
 * Shows six daily reward cells and lets the player claim one per calendar day, in order.
 * refreshDays works out each cell's state from the saved rewardDay counter and the rewardDate
 * day-of-year stamp. A click on the enabled cell asks the server for its time and converts it to a
 * GMT+8 day of year; claimReward runs only if that day differs from the stamp. claimReward grants
 * the reward for the current counter value, advances the counter, stamps the date and calls
 * refreshDays again, so the next cell unlocks only on a later day.
 */
package app.dialog;

import app.battle.GameUtils;
import app.battle.ServerClient;
import app.battle.Synthesizer;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.DropTable;
import app.data.PetTable3;
import app.data2.AnimationTable;
import app.game2.AnimationCache;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.ActionParams;
import app.game3.ActivityRecord;
import app.game3.ArtifactStats;
import app.game3.GemForge;
import app.game3.PlayerData2;
import app.hit.Hittable;
import app.ui4.Grid;
import app.ui.effects.ScaleTextButton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Cells live in dayGrid in index order, and refreshDays addresses them by position, so child
 * position i must match each cell's dayIndex.
 */
public class DailyRewardDialog extends BaseDialog {
    DialogRouter host;
    Grid dayGrid;

    public DailyRewardDialog(DialogRouter host) {
        super(host.getSkin());
        this.host = host;
        buildLayout();
    }

    /**
     * One grid entry: title, reward icon and a claim button whose disabled state mirrors the
     * claimed flag that the click handler checks.
     */
    private class DayRewardCell extends Table implements Hittable {
        ScaleTextButton claimButton;
        Image icon;
        /**
         * True whenever the cell cannot be claimed, which covers future days as well as days
         * already taken.
         */
        boolean claimed;
        int dayIndex;
        Label titleLabel;

        /**
         * dayIndex must equal the cell's position in dayGrid, because refreshDays finds cells by
         * position rather than by this field.
         */
        public DayRewardCell(String title, Drawable icon, int dayIndex) {
            this.dayIndex = dayIndex;
            GameAssets res = ServiceLocator.get().getInstance(GameAssets.class);
            defaults().space(8);
            add(titleLabel = new Label(title, res.getLabelStyle())).center();
            row();
            titleLabel.setColor(Color.valueOf("7e6b5a"));
            add(this.icon = new Image(icon, Scaling.fit)).size(120);
            row();
            TextButton.TextButtonStyle s = new TextButton.TextButtonStyle();
            s.up = UiUtils.wrapDrawable(DailyRewardDialog.this.skin.newDrawable("btn_bg_green"));
            s.disabled = UiUtils.wrapDrawable(DailyRewardDialog.this.skin.newDrawable("btn_bg_gray"));
            s.font = res.getGeneratedFont();
            add(claimButton = new ScaleTextButton("", s)).size(120, 40);
            // Registered as a Hittable whose handleInput returns false, so clicks are handled by
            // the ClickListener added in buildLayout.
            UiUtils.registerHittable(this);
        }

        /**
         * Only switches the button text between the claimed and claim strings; the enabled state
         * is set separately by setClaimed.
         */
        private void setButtonLabel(boolean claimed) {
            claimButton.setText(GameUtils.getText(claimed ? "text_claimed" : "text_claim"));
        }

        private void setClaimed(boolean claimed) {
            this.claimed = claimed;
            claimButton.setDisabled(claimed);
        }

        @Override
        public boolean handleInput(InputEvent event, int button) {
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }
    }

    /**
     * Recomputes every cell from the saved profile for the day of year in calendar. All cells are
     * first disabled, and index i is labelled claimed when i is below rewardDay. If rewardDate
     * differs from today and rewardDay is still inside the grid, only the cell at rewardDay is
     * enabled. Example: rewardDay 2, rewardDate 100 and today 101 leave cells 0 and 1 labelled
     * claimed, cells 2 to 5 labelled claim, and only cell 2 clickable; with today 100, no cell is
     * clickable.
     */
    public void refreshDays(Calendar calendar) {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        int rewardDate = profile.userData.rewardDate;
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        Array<Actor> list = dayGrid.getChildren();
        int size = list.size;
        for (int i = 0; i < size; ++i) {
            DayRewardCell cell = (DayRewardCell) list.get(i);
            // 先全部置灰，当天可领的一格在下面重新启用
            cell.setClaimed(true);
            // Same test as i < rewardDay.
            cell.setButtonLabel(!(profile.userData.rewardDay <= i));
        }
        if (rewardDate != dayOfYear) {
            int rewardDay = profile.userData.rewardDay;
            // After all six claims rewardDay reaches 6, so no cell is re-enabled.
            if (rewardDay < size) {
                DayRewardCell rewardCell = (DayRewardCell) list.get(rewardDay);
                rewardCell.setClaimed(false);
            }
        }
    }

    private void buildLayout() {
        Table table = new Table();

        dayGrid = new Grid(2, 3);
        float spaceX = 80, spaceY = 30;
        dayGrid.setSpacing(spaceX, spaceY);

        int itemNumber = 6;
        for (int i = 0; i < itemNumber; ++i) {
            // Text keys count from 0 (tip_reward_day0), while drawable names count from 1
            // (day_reward1).
            DayRewardCell rewardCell = new DayRewardCell(GameUtils.getText("tip_reward_day" + i), skin.getDrawable("day_reward" + (i + 1)), i);
            rewardCell.addListener(dayClickListener);
            dayGrid.addActor(rewardCell);
        }

        table.add(dayGrid).expand().center();

        setContent(table, 90, 40, 30, 40);
        resetButtons();
        setPrefSize(700, 480);
        setTitle(GameUtils.getText("tip_day_reward_title"));
    }

    /**
     * Shared by all cells; the clicked cell is read from the event's listener actor.
     */
    ClickListener dayClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            final DayRewardCell cell = (DayRewardCell) event.getListenerActor();
            // Disabled cells still receive clicks, so the claimed flag is checked here.
            if (cell.claimed) {
                return;
            }

            final SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            ServerClient serverClient = ServiceLocator.get().getInstance(ServerClient.class);

            ActionParams params = new ActionParams(16);
            params.paramInt1 = profile.userData.getReincarnationCount();
            params.paramInt2 = profile.userData.getEnergy();
            // The claim waits for the server's time rather than the device clock; on failure the
            // callback does nothing and the cell stays enabled for another try.
            serverClient.connectServer(params, true, new ServerClient.ConnectCallback() {
                @Override
                public void onSuccess(ActivityRecord record) {
                    // A fresh calendar built from the server timestamp in the fixed GMT+8 zone, so
                    // the day boundary does not follow the device's zone.
                    Calendar calendar = new GregorianCalendar();
                    calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    calendar.setTimeInMillis(record.time);
                    // Rejects a second claim on the same server day, for example when two clicks
                    // are in flight before the first one completes.
                    if (profile.userData.rewardDate == calendar.get(Calendar.DAY_OF_YEAR)) {
                        return;
                    }
                    claimReward(cell.dayIndex, calendar);
                }

                @Override
                public void onFailure(ActivityRecord record) {
                }
            });
        }
    };

    /**
     * Grants the reward for dayIndex when it matches the saved counter. It then advances
     * rewardDay, stamps rewardDate with the day of year, redraws the cells from calendar and posts
     * event 1007, whichever branch ran.
     */
    private void claimReward(int dayIndex, Calendar calendar) {
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        ServiceLocator.get().getInstance(SoundManager.class).playClick();
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        PlayerData2 userData = profile.userData;
        // Only the cell at rewardDay is ever enabled, so this normally holds; otherwise the switch
        // is skipped and only the bookkeeping below runs.
        if (userData.rewardDay == dayIndex) {
            switch (userData.rewardDay) {
                case 0: {
                    // Day 0 gives pet 2 as an egg, or 10000 coins instead when the dragons map
                    // already holds key 2.
                    if (profile.userData.dragons.containsKey(2)) {
                        profile.userData.addMoney(10000, 1);
                        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_coin.mp3");
                        String text = GameUtils.formatText("tip_get_something", GameUtils.getText("text_coin_wealth")
                                + " " + GameUtils.formatCompactNumber(10000));
                        GameUtils.showTip(text);
                    } else {
                        ArtifactStats artifactStats = ServiceLocator.get().getInstance(ArtifactStats.class);
                        PetTable3.PetInfo pet = profile.pets.getPet(2);
                        // Incubation is the pet's hatchLevel reduced by the artifact fraction and
                        // then truncated: hatchLevel 100 with eggIncubationDecrease 0.25 gives 75.
                        int inbucation = (int) (pet.hatchLevel * (1f - artifactStats.eggIncubationDecrease));
                        // When both profile conditions hold, the egg needs no incubation.
                        if (profile.userData.isLandUnlocked() && profile.userData.hasPendingTrace()) {
                            inbucation = 0;
                        }
                        userData.setDragonLevel(pet.id, 0);
                        userData.putIncubation(pet.id, inbucation);
                        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_egg.mp3");
                        String text = GameUtils.formatText("tip_purchase_egg_success", GameUtils.getText(pet.name));
                        GameUtils.showTip(text);
                    }
                    break;
                }
                case 1: {
                    // 20万金币
                    int diamond = 200_000;
                    profile.userData.addMoney(diamond, 1);
                    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_coin.mp3");
                    String text = GameUtils.formatText("tip_get_something", GameUtils.getText("text_coin_wealth")
                            + " " + GameUtils.formatCompactNumber(diamond));
                    GameUtils.showTip(text);

                    // Day 1 also posts event 1016 and asks the host to show the rating prompt.
                    ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                    host.showRate();
                    break;
                }
                case 2: {
                    // 100钻
                    int diamond = 100;
                    userData.addDiamondSrc(diamond, 1);
                    // The diamond banner uses the diamond_light animation, built through
                    // AnimationCache, and shows the amount on the HUD.
                    AnimationTable.AnimationEntry animationEntry = profile.spriteRes.getAnimation("diamond_light");
                    Animation<TextureRegion> animation = ServiceLocator.get().getInstance(AnimationCache.class).buildAnimation(animationEntry);
                    host.getApp().getHud().showBannerAnim(animation, diamond);

                    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_diamond.mp3");
                    ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                }
                break;
                case 3: {
                    // A missing gem entry for key 1 skips the grant, but the counter still
                    // advances after the switch.
                    DropTable.DropEntry item = profile.gemNames.get(1);
                    if (item == null) break;
                    Synthesizer synthesizer = ServiceLocator.get().getInstance(Synthesizer.class);
                    // The rolled gem's attributes are replaced by one attribute from gemAttributes
                    // entry 2, and it gains between 300000 and 400000 experience, both ends
                    // inclusive.
                    GemForge.Gem gem = userData.gemModel.rollGem(1, 0);
                    gem.clearAttrs();
                    gem.addAttr(synthesizer.createAttribute(profile.gemAttributes.get(2)));
                    gem.gainExp(MathUtils.random(300000, 400000));
                    // Equipped automatically only when no slot is occupied; otherwise it is not
                    // equipped here.
                    if (userData.gemModel.isSlotsEmpty()) {
                        userData.gemModel.equipToSlot(gem);
                    }
                    String text = GameUtils.formatText("tip_get_something", GameUtils.getText(item.nameKey));
                    GameUtils.showTip(text);
                    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_collect_gem.mp3");
                }
                break;
                case 4: {
                    // Day 4 repeats the day 2 diamond grant with 300.
                    int diamond = 300;
                    userData.addDiamondSrc(diamond, 1);
                    AnimationTable.AnimationEntry animationEntry = profile.spriteRes.getAnimation("diamond_light");
                    Animation<TextureRegion> animation = ServiceLocator.get().getInstance(AnimationCache.class).buildAnimation(animationEntry);
                    host.getApp().getHud().showBannerAnim(animation, diamond);

                    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_diamond.mp3");
                    ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                }
                break;
                case 5: {
                    // Day 5 mirrors day 3, using key 999, two attributes (entries 1 and 2) and
                    // 400000 to 500000 experience.
                    DropTable.DropEntry item = profile.gemNames.get(999);
                    if (item == null) break;
                    Synthesizer synthesizer = ServiceLocator.get().getInstance(Synthesizer.class);
                    GemForge.Gem gem = userData.gemModel.rollGem(999, 0);
                    gem.clearAttrs();
                    gem.addAttr(synthesizer.createAttribute(profile.gemAttributes.get(1)));
                    gem.addAttr(synthesizer.createAttribute(profile.gemAttributes.get(2)));
                    gem.gainExp(MathUtils.random(400000, 500000));
                    if (userData.gemModel.isSlotsEmpty()) {
                        userData.gemModel.equipToSlot(gem);
                    }
                    String text = GameUtils.formatText("tip_get_something", GameUtils.getText(item.nameKey));
                    GameUtils.showTip(text);
                    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_collect_gem.mp3");
                }
                break;
                default:
                    break;
            }
        }
        // Must come after the switch, because the switch reads rewardDay to choose the reward.
        userData.rewardDay++;
        userData.rewardDate = dayOfYear;
        // Refreshing with the same calendar leaves every cell disabled, since rewardDate now
        // equals today.
        refreshDays(calendar);
        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
        // rewardDay reaches 6 after the sixth claim; the overlay stage may be absent, hence the
        // null check.
        if (profile.userData.rewardDay >= 6 && host.getApp().getOverlayStage() != null) {
            host.getApp().getOverlayStage().getMenu().removeSixDayBox();
        }
    }
}
