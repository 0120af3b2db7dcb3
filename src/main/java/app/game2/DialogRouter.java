/*
 * Opens the game's dialogs and panels on demand, keeping most of them in a public field that is
 * filled lazily, so each later call reuses and reconfigures the same object instead of building a
 * new one. A typical show method builds its dialog on first use and pushes the call's data into it
 * through a setter or refresh call. It then shows the dialog on the stage returned by
 * app.getEngine().update2(). A few methods instead show on the outgoing stage of a FadeSwapBase
 * transition or on the overlay stage. Purchase and shortage helpers chain into one another through
 * confirm dialogs, reading switches from Config and player state from SaveProfile through
 * ServiceLocator. Tutorial steps tracked by Guide add delayed highlight boxes and, in one case, a
 * one-time money grant on top of some dialogs.
 */
package app.game2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Calendar;

import app.game.GameApp;
import app.dialog.AccountDialog;
import app.dialog.ActivityDialog;
import app.dialog.BadgeRewardDialog;
import app.dialog.BaseDialog;
import app.dialog.BigSwordDialog2;
import app.dialog.ChapterBadgeDialog;
import app.dialog.DailyRewardDialog;
import app.dialog.ChapterDialog;
import app.dialog.CollectionDialog;
import app.dialog.MessageDialog;
import app.dialog.ContractSkillDialog;
import app.dialog.DataExpireDialog;
import app.dialog.DiamondSpendDialog;
import app.dialog.DragonDetailPanel;
import app.dialog.DragonInfoDialog;
import app.dialog.DressIntroDialog;
import app.dialog.BadgeDetailDialog;
import app.dialog.PetSkillTable;
import app.dialog.EggDialog;
import app.dialog.EggPurchaseDialog;
import app.dialog.FarmDialog;
import app.dialog.FeedbackDialog;
import app.dialog.ArtifactLegendView;
import app.dialog.BattleBuffDialog;
import app.dialog.BigSwordDialog;
import app.dialog.CoinPurchaseDialog;
import app.dialog.DragonPickDialog;
import app.dialog.UpdateDialog;
import app.game3.UpdateInfo;
import app.game3.PetUpgradeDialog;
import app.dialog.EventDialog;
import app.dialog.GameInfoDialog;
import app.dialog.GemDetailDialog;
import app.dialog.GemDetailDialog2;
import app.dialog.GemRemoveDialog;
import app.dialog.GemSpiritDialog;
import app.dialog.GemTraderPanel;
import app.dialog.GemTipDialog;
import app.dialog.GiftBoxDialog;
import app.dialog.GiftBoxDialog2;
import app.dialog.HelpDialog;
import app.dialog.HeroStatPanel;
import app.dialog.HeroStatsDialog;
import app.dialog.GameScreen;
import app.dialog.InviteDialog;
import app.dialog.ItemActionDialog;
import app.dialog.ItemInfoDialog;
import app.dialog.ItemLevelDialog;
import app.dialog.ItemPreviewDialog;
import app.dialog.LanguageDialog;
import app.dialog.MagicChestDialog;
import app.dialog.MessageDialog2;
import app.dialog.ModifySecurityCodeDialog;
import app.dialog.NameInputDialog;
import app.dialog.NonCloseableDialog;
import app.dialog.OfflineRewardsDialog;
import app.dialog.OptionDialog;
import app.dialog.OptionPanel.Option;
import app.dialog.OrbUnlockDialog;
import app.dialog.OrbUpgradeDialog;
import app.dialog.PageDialog;
import app.dialog.PauseMenu;
import app.dialog.PetColorDialog;
import app.dialog.PetContractScreen;
import app.dialog.PetSelectDialog;
import app.dialog.PetPickerDialog;
import app.dialog.PrestigeDialog;
import app.dialog.PrestigePanel;
import app.dialog.PrivacyDialog;
import app.dialog.PurchaseDiamondTip;
import app.dialog.PurchasePinkDiamondTip;
import app.dialog.QrPayDialog;
import app.dialog.QrPayDialog2;
import app.dialog.QuestDialog;
import app.dialog.RateDialog;
import app.dialog.RateRewardDialog;
import app.dialog.RealNameDialog;
import app.dialog.RedeemDialog;
import app.dialog.RestoreIapDialog;
import app.dialog.RestoreSaveDialog;
import app.dialog.RewardNoticeDialog;
import app.dialog.SafeCodeLoginDialog;
import app.dialog.SaveFileDialog;
import app.dialog.SaveFileDialog2;
import app.dialog.SecurityCodeDialog;
import app.dialog.SelectDialog;
import app.dialog.ServerWaitDialog;
import app.dialog.SettingsDialog;
import app.dialog.SkillDialog;
import app.dialog.SkillTreePage;
import app.dialog.OrbSelectDialog;
import app.dialog.StageClearDialog;
import app.dialog.StageClearDialog2;
import app.dialog.StageDialog;
import app.dialog.StatsDialog;
import app.dialog.EndlessTicketDialog;
import app.dialog.SuperOrbDialog;
import app.dialog.SwitchDialog;
import app.dialog.SyncProgressDialog;
import app.dialog.SystemInfoDialog;
import app.dialog.SystemInfoDialog2;
import app.dialog.TransferDataDialog;
import app.dialog.TravelTimeDialog;
import app.dialog.UpdateDialog2;
import app.dialog.VestigeDialog;
import app.dialog.VestigeDialog2;
import app.dialog.VestigeDialog3;
import app.dialog.VestigeGoldenDialog;
import app.dialog.WaitingScreen;
import app.dialog.WandScreen;
import app.data.CardTable;
import app.data.ChapterTable;
import app.endless.EndlessDialog;
import app.game3.GemForge;
import app.limit.PlayLimit;
import app.battle.GameUtils;
import app.battle.PaymentManager;
import app.data.PetTable3;
import app.data.ItemTable.Item;
import app.data.LevelTable;
import app.data.AchievementTable.Achievement;
import app.data.StoreTable.StoreItem;
import app.dialog.BattleBuffDialog;
import app.game3.ActivityRecord;
import app.game3.BattleHero;
import app.player.ProfileDialog;
import app.host.MainScreen;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.ui2.GameStage;
import game.net.InstructionParams;
import app.core.Localizer;
import game.fade.FadeSwapBase;
import app.bounds.DesCodec;
import android.text.TextUtils;
import app.bounds.UiUtils;
import wardrobe.BallPanel;

/**
 * One router serves one GameApp. Every dialog built here except DiamondSpendDialog receives this
 * router in its constructor, and getApp and getSkin expose the app and skin to them.
 */
public class DialogRouter {
    /**
     * Each dialog field stays null until its show method first runs and then keeps that instance.
     * Its state therefore carries over between openings unless the show method resets it before
     * calling show.
     */
    public SystemInfoDialog2 propDialog;
    public SkillTreePage taskDialog;
    public DiamondSpendDialog diamondSpendDialog;
    public GiftBoxDialog2 dailyDialog;
    /**
     * Holds a DragonDetailPanel that is separate from dragonDetailPanel: showDragon fills this one
     * and showDragonDetail fills the other, so each keeps its own selected dragon.
     */
    public DragonDetailPanel dragonDialog;
    public StatsDialog statsDialog;
    public ItemActionDialog itemActionDialog;
    public PageDialog pageDialog;
    public GemDetailDialog2 gearInfoDialog;
    public SelectDialog selectDialog;
    public EggPurchaseDialog itemUseDialog;
    public BigSwordDialog2 settingsDialog;
    public PurchaseDiamondTip hintDialog;
    public GemSpiritDialog shopDialog;
    public StageClearDialog2 startDialog;
    public RestoreIapDialog itemInfoDialog;
    public StageClearDialog teamDialog;
    public ItemPreviewDialog itemPreviewDialog;
    public VestigeDialog vestigeDialog;
    public SecurityCodeDialog securityCodeDialog;
    public StageDialog stageDialog;
    public ModifySecurityCodeDialog tutorialDialog;
    public GemTipDialog chestDialog;
    public ServerWaitDialog equipDialog;
    public SuperOrbDialog rankingDialog;
    public PetSelectDialog gearCompareDialog;
    public NameInputDialog newsDialog;
    public RealNameDialog realNameDialog;
    public SwitchDialog switchDialog;
    public PrivacyDialog missionDialog;
    public HelpDialog helpDialog;
    public NonCloseableDialog nonCloseableDialog;
    public RateRewardDialog chatDialog;
    public VestigeDialog3 vestigeDialog3;
    public AccountDialog accountDialog;
    public GemDetailDialog albumDialog;
    public GemTraderPanel gearDialog;
    public EventDialog eventDialog;
    public SafeCodeLoginDialog rechargeDialog;
    public MessageDialog2 messageDialog;
    public VestigeGoldenDialog vestigeGoldenDialog;
    public EndlessTicketDialog storeItemDialog;
    /**
     * Holds a BattleBuffDialog that is separate from battleBuffDialog: showOverview uses this
     * instance and showBattleBuff uses the other.
     */
    public BattleBuffDialog overviewPanel;
    /**
     * showIllegalApp and showIllegalSyncTime share this one instance, and each call overwrites its
     * text before showing it.
     */
    public SystemInfoDialog illegalDialog;
    public GameScreen homeDialog;
    public DataExpireDialog dataExpireDialog;
    public MessageDialog confirmDialog;
    public SaveFileDialog dataDialog;
    public GiftBoxDialog giftBoxDialog;
    public RestoreSaveDialog dataViewDialog;
    public SettingsDialog settingsPanel;
    public DailyRewardDialog calendarDialog;
    public LanguageDialog languageDialog;
    public SyncProgressDialog lotteryDialog;
    public PrestigePanel prestigePanel;
    public TransferDataDialog spinDialog;
    public QuestDialog questDialog;
    public UpdateDialog2 updateDialog;
    public PauseMenu pauseMenu;
    public InviteDialog loginDialog;
    public CollectionDialog collectionDialog;
    public QrPayDialog2 buyDialog;
    public OptionDialog optionDialog;
    public QrPayDialog noticeDialog;
    public OrbSelectDialog slotDialog;
    public WaitingScreen codeDialog;
    /**
     * Filled only by showDragonDetail, and never shared with the dragonDialog instance of the same
     * type.
     */
    public DragonDetailPanel dragonDetailPanel;
    public OfflineRewardsDialog offlineDialog;
    public ChapterDialog chapterDialog;
    public PetColorDialog vipRewardDialog;
    public ContractSkillDialog rewardDialog;
    public ActivityDialog activityDialog;
    public OrbUpgradeDialog orbUpgradeDialog;
    public ProfileDialog profileDialog;
    public OrbUnlockDialog orbUnlockDialog;
    public TravelTimeDialog purchaseDialog;
    public SaveFileDialog2 saveFileDialog2;
    public GemRemoveDialog pickDialog;
    public DragonInfoDialog dragonInfoDialog;
    public RateDialog worldMapDialog;
    public GameInfoDialog gameInfoDialog;
    public PrestigeDialog prestigeDialog;
    public PetContractScreen petContractScreen;
    public PurchasePinkDiamondTip pinkDiamondDialog;
    public HeroStatsDialog heroStatsDialog;
    public SkillDialog rouletteDialog;
    public ItemInfoDialog itemDetailDialog;
    public HeroStatPanel heroStatPanel;
    public ItemLevelDialog itemLevelDialog;
    public DressIntroDialog tipDialog;
    public RewardNoticeDialog rewardNoticeDialog;
    public VestigeDialog2 sumDialog;
    public EndlessDialog challengeDialog;
    public EggDialog eggDialog;
    /** The home dialog's wardrobe tab, once built. */
    public BallPanel dressPanel;
    public FarmDialog farmView;
    public PetPickerDialog petPickerDialog;
    public ChapterBadgeDialog chapterBadgeDialog;
    public MagicChestDialog couponDialog;
    public RedeemDialog redeemDialog;
    public BadgeRewardDialog badgeDialog;
    public WandScreen bagDialog;
    public FeedbackDialog feedbackDialog;
    public DragonPickDialog dragonPickDialog;
    public ArtifactLegendView artifactLegendView;
    public CoinPurchaseDialog coinPurchaseDialog;
    public BattleBuffDialog battleBuffDialog;
    public BigSwordDialog bigSwordDialog;
    public UpdateDialog updateInfoDialog;
    public PetUpgradeDialog petUpgradeDialog;
    public BadgeDetailDialog badgeDetailDialog;
    /**
     * Supplies the engine stage, HUD, platform, scene manager, overlay stage and game state that
     * the show methods use.
     */
    GameApp app;
    /**
     * Looked up once at construction, so a later change to the GameAssets skin does not reach this
     * field.
     */
    Skin skin;

    public DialogRouter(GameApp app) {
        this.app = app;
        // The GameAssets instance must already be registered with ServiceLocator when the router
        // is built, because the skin is read here in the constructor.
        this.skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
    }

    // Shows the dialog on the underlying stage when the current stage is a transition wrapper.
    private void showOnStage(BaseDialog dialog) {
        // A null dialog is ignored rather than shown, so callers can pass a field without checking
        // it first.
        if (dialog == null) {
            return;
        }
        GameStage stage = app.getEngine().update2();
        // If a FadeSwapBase is active, the dialog goes onto the stage it is fading from, the one
        // still holding the current screen. Any other stage is used as it is.
        GameStage root = stage instanceof FadeSwapBase ? ((FadeSwapBase) stage).getFromActor() : stage;
        dialog.show(root);
    }

    // Prefers a category 2 item whose amount exceeds 40, then one whose amount exceeds 10.
    private StoreItem findUpgradeCandidate() {
        // Scans the saved store items in list order. Only items whose category is 2 are
        // considered, and the amount is read from each item's value.
        Array<StoreItem> items = ServiceLocator.get().getInstance(SaveProfile.class).store.getItems();

        StoreItem base = null;
        for (int i = 0, n = items.size; i < n; i++) {
            StoreItem item = items.get(i);
            if (item.category != 2) continue;
            // The first pass stops at the first match above 40. An earlier item above 10 still
            // loses to a later item above 40. For amounts [15, 50], it returns the 50 item.
            if (item.value.get() > 40) {
                base = item;
                break;
            }
        }
        if (base != null) return base;

        // This second pass only runs when nothing exceeded 40. With amounts [15, 30], it returns
        // the 15 item as the first one above 10.
        for (int i = 0, n = items.size; i < n; i++) {
            StoreItem item = items.get(i);
            if (item.category != 2) continue;
            if (item.value.get() > 10) {
                return item;
            }
        }
        // It returns null when no category 2 item exceeds 10, for example with amounts [5, 8] or
        // an empty store. showDiamondPurchase then shows nothing.
        return null;
    }

    public void showTip() {
        if (tipDialog == null) {
            tipDialog = new DressIntroDialog(this);
        }
        // Has no setup step, so a reused instance is shown exactly as it was left.
        tipDialog.show(app.getEngine().update2());
    }

    public void showRecharge() {
        if (rechargeDialog == null) {
            rechargeDialog = new SafeCodeLoginDialog(this);
        }
        // Runs on every call, not only on creation, so a reused dialog is resynchronised before
        // each show.
        rechargeDialog.syncInputMode();
        rechargeDialog.show(app.getEngine().update2());
    }

    public void showVipReward() {
        if (vipRewardDialog == null) {
            vipRewardDialog = new PetColorDialog(this);
        }
        // The price is refreshed on every opening, so a reused dialog does not show a value from
        // an earlier call.
        vipRewardDialog.refreshPrice();
        vipRewardDialog.show(app.getEngine().update2());
    }

    public void showBuy(StoreItem item, int payType) {
        PaymentManager payments = ServiceLocator.get().getInstance(PaymentManager.class);
        // A purchase still in progress blocks a new one. The player gets a tip that names the
        // pending item's localized name, and no dialog opens.
        if (payments.getCurrentItem() != null) {
            GameUtils.showTip(GameUtils.formatText("tip_current_purchasing_item", GameUtils.getText(payments.getCurrentItem().name)));
            return;
        }
        if (buyDialog == null) {
            buyDialog = new QrPayDialog2(this);
        }
        // setPayment overwrites the item and pay type of any earlier call before the reused dialog
        // is shown.
        buyDialog.setPayment(item, payType);
        buyDialog.show(app.getEngine().update2());
    }

    public void showReward(PetTable3.PetInfo dragon) {
        if (rewardDialog == null) {
            rewardDialog = new ContractSkillDialog(this);
        }
        // The skill info comes from the given dragon entry, and it is set before show so the
        // dialog opens already filled.
        rewardDialog.setSkill(dragon);
        rewardDialog.show(app.getEngine().update2());
        // The tutorial extras run only when Guide is at step 2. At any other step, this method
        // only fills and shows the dialog.
        if (Guide.isAt(2)) {
            // The work is delayed by 0.5 through UiUtils.runLater on the current stage, which
            // gives the dialog time to lay out before its OK button's bounds are measured.
            UiUtils.runLater(app.getEngine().update2(), 0.5f, new Runnable() {
                public void run() {
                    // Guide.rewardGranted makes the 300 money, added with type 4, a one-time
                    // grant. Reopening the dialog at step 2 highlights the button again but does
                    // not pay again.
                    if (!Guide.rewardGranted) {
                        Guide.rewardGranted = true;
                        ServiceLocator.get().getInstance(SaveProfile.class).userData.addMoney(300L, 4);
                    }
                    // The HUD box is drawn over the OK button's current on-screen bounds. Passing
                    // true here differs from the false that showStageClear2 passes for its next
                    // button.
                    app.getHud().showBoxInRect(UiUtils.getBounds(rewardDialog.getOkButton()), true);
                    if (Config.guideRecording) {
                        // The OK button is stored as the Guide target only when
                        // Config.guideRecording is on.
                        Guide.target = rewardDialog.getOkButton();
                    }
                }
            });
        }
    }

    public SecurityCodeDialog showSecurityCode() {
        if (securityCodeDialog == null) {
            securityCodeDialog = new SecurityCodeDialog(this);
        }
        // Texts are refreshed before every show, and the same instance is returned so the caller
        // can keep working with it.
        securityCodeDialog.refreshTexts();
        securityCodeDialog.show(app.getEngine().update2());
        return securityCodeDialog;
    }

    public ItemLevelDialog showItemLevel(Item item, int index) {
        if (itemLevelDialog == null) {
            itemLevelDialog = new ItemLevelDialog(this);
        }
        // setup stores the item and index before refresh, because refresh draws from them. Calling
        // them in the other order would show the previous item.
        itemLevelDialog.setup(item, index);
        itemLevelDialog.refresh();
        itemLevelDialog.show(app.getEngine().update2());
        return itemLevelDialog;
    }

    public void showWaitingScreen() {
        if (codeDialog == null) {
            codeDialog = new WaitingScreen(this);
        }
        codeDialog.show(app.getEngine().update2());
    }

    public void showEvents() {
        if (eventDialog == null) {
            eventDialog = new EventDialog(this);
        }
        // refresh runs before show on every call, so the reused dialog reflects current event
        // data.
        eventDialog.refresh();
        eventDialog.show(app.getEngine().update2());
    }

    public void showSystemInfo(InstructionParams info) {
        if (propDialog == null) {
            propDialog = new SystemInfoDialog2(this);
        }
        // The info is applied first. The next two lines then choose the stage in the same way as
        // showOnStage, written out inline.
        propDialog.showInfo(info);
        GameStage stage = app.getEngine().update2();
        GameStage root = stage instanceof FadeSwapBase ? ((FadeSwapBase) stage).getFromActor() : stage;
        propDialog.show(root);
    }

    public void showStoreItem(StoreItem item) {
        // A null item passes this check and reaches setItem. A non-null item opens the dialog only
        // when its category is 7; otherwise the method returns with nothing shown.
        if (item != null && item.category != 7) {
            return;
        }
        if (storeItemDialog == null) {
            storeItemDialog = new EndlessTicketDialog(this);
        }
        storeItemDialog.setItem(item);
        // The countdown is brought up to date after the item is set and before show, so a reused
        // dialog does not briefly display an old time.
        storeItemDialog.updateCountdown();
        storeItemDialog.show(app.getEngine().update2());
    }

    public void showRewardNotice(int first, int second, String title, String content) {
        if (rewardNoticeDialog == null) {
            rewardNoticeDialog = new RewardNoticeDialog(this);
        }
        // The two ints, title and content are handed to the dialog unchanged. The dialog then goes
        // on the outgoing stage of a FadeSwapBase when one is active.
        rewardNoticeDialog.showReward(first, second, title, content);
        GameStage stage = app.getEngine().update2();
        GameStage root = stage instanceof FadeSwapBase ? ((FadeSwapBase) stage).getFromActor() : stage;
        rewardNoticeDialog.show(root);
    }

    public StageDialog showStage(int stageId) {
        if (stageDialog == null) {
            stageDialog = new StageDialog(this);
        }
        // The stage id is set before show and the instance is returned for further setup by the
        // caller.
        stageDialog.setStage(stageId);
        stageDialog.show(app.getEngine().update2());
        return stageDialog;
    }

    public SettingsDialog showSettings() {
        if (settingsPanel == null) {
            settingsPanel = new SettingsDialog(this);
        }
        // State is refreshed on each opening. refreshSettings, by contrast, only refreshes the
        // texts of an already built panel.
        settingsPanel.refreshState();
        settingsPanel.show(app.getEngine().update2());
        return settingsPanel;
    }

    public ItemInfoDialog showItemInfo(Item item) {
        if (itemDetailDialog == null) {
            itemDetailDialog = new ItemInfoDialog(this);
        }
        itemDetailDialog.setItem(item);
        itemDetailDialog.show(app.getEngine().update2());
        return itemDetailDialog;
    }

    public void showMessage(String text, Runnable onClose) {
        if (messageDialog == null) {
            messageDialog = new MessageDialog2(this);
        }
        // The message dialog receives the stage and close callback itself instead of being shown
        // with show. onClose is passed as given, so it may be null.
        messageDialog.showMessage(text, app.getEngine().update2(), onClose);
    }

    public void showCollection(boolean mode) {
        if (collectionDialog == null) {
            collectionDialog = new CollectionDialog(this);
        }
        collectionDialog.setMode(mode);
        collectionDialog.refresh();
        collectionDialog.show(app.getEngine().update2());
    }

    public void showDiamondSpend(String text, int amount, Runnable onConfirm) {
        if (diamondSpendDialog == null) {
            // This dialog is the one built from the skin instead of from the router.
            diamondSpendDialog = new DiamondSpendDialog(skin);
        }
        // The text, amount, stage and confirm callback are all passed in one call. The dialog
        // decides when to run onConfirm.
        diamondSpendDialog.showSpend(text, amount, app.getEngine().update2(), onConfirm);
    }

    public void showGameInfo() {
        if (gameInfoDialog == null) {
            gameInfoDialog = new GameInfoDialog(this);
        }
        gameInfoDialog.refresh();
        gameInfoDialog.show(app.getEngine().update2());
    }

    public SuperOrbDialog showSuperOrb() {
        if (rankingDialog == null) {
            rankingDialog = new SuperOrbDialog(this);
        }
        rankingDialog.refreshStats();
        rankingDialog.show(app.getEngine().update2());
        return rankingDialog;
    }

    public void showDataExpire() {
        if (dataExpireDialog == null) {
            dataExpireDialog = new DataExpireDialog(this);
        }
        dataExpireDialog.show(app.getEngine().update2());
    }

    public void showBigSword() {
        if (settingsDialog == null) {
            settingsDialog = new BigSwordDialog2(this);
        }
        settingsDialog.refresh();
        settingsDialog.show(app.getEngine().update2());
    }

    public void showPauseMenu() {
        if (pauseMenu == null) {
            pauseMenu = new PauseMenu(this);
        }
        // The scene manager is paused before the menu is refreshed and shown, so the values it
        // reads do not change underneath it. showQuest, by contrast, pauses after showing.
        app.getSceneManager().pause();
        pauseMenu.refreshValues();
        pauseMenu.show(app.getEngine().update2());
    }

    public void showSkillTree() {
        if (taskDialog == null) {
            taskDialog = new SkillTreePage(this);
        }
        taskDialog.refresh();
        taskDialog.show(app.getEngine().update2());
    }

    public void showGemDetail() {
        if (albumDialog == null) {
            albumDialog = new GemDetailDialog(this);
        }
        albumDialog.show(app.getEngine().update2());
    }

    public void showHeroStatPanel() {
        if (heroStatPanel == null) {
            heroStatPanel = new HeroStatPanel(this);
        }
        heroStatPanel.refresh();
        heroStatPanel.show(app.getEngine().update2());
    }

    public void showGemSpirit() {
        if (shopDialog == null) {
            shopDialog = new GemSpiritDialog(this);
        }
        shopDialog.refresh();
        shopDialog.show(app.getEngine().update2());
    }

    public void showPrestige() {
        if (prestigeDialog == null) {
            prestigeDialog = new PrestigeDialog(this);
        }
        prestigeDialog.refresh();
        prestigeDialog.show(app.getEngine().update2());
    }

    public void showGiftBox() {
        if (giftBoxDialog == null) {
            giftBoxDialog = new GiftBoxDialog(this);
        }
        giftBoxDialog.show(app.getEngine().update2());
    }

    public void showSyncProgress() {
        if (lotteryDialog == null) {
            lotteryDialog = new SyncProgressDialog(this);
        }
        // onRetryClicked(false) runs on every opening, resetting the reused dialog's progress
        // before it is shown.
        lotteryDialog.onRetryClicked(false);
        lotteryDialog.show(app.getEngine().update2());
    }

    public void showGiftBox2() {
        if (dailyDialog == null) {
            dailyDialog = new GiftBoxDialog2(this);
        }
        dailyDialog.refresh();
        dailyDialog.show(app.getEngine().update2());
    }

    public void showTimeLimit() {
        int reason = ServiceLocator.get().getInstance(PlayLimit.class).reason;
        // Only a reason of exactly 2 selects the not-service-time text. Reasons 0, 1, 3 and any
        // others all get the today limit text.
        String text = reason != 1 && reason == 2 ? GameUtils.getText("time_limit_not_sevice_time") : GameUtils.getText("time_limit_today");
        if (nonCloseableDialog == null) {
            nonCloseableDialog = new NonCloseableDialog(this);
        }
        // Buttons are stripped on every call. The dialog's only way onward is the callback below,
        // so the player cannot dismiss the limit message and keep playing.
        nonCloseableDialog.removeButtons(false, true);
        nonCloseableDialog.showMessage(text, app.getEngine().update2(), new Runnable() {
            @Override
            public void run() {
                // The callback requests a libGDX exit first and then tells the platform layer, so
                // both the game loop and the host are asked to close.
                Gdx.app.exit();
                DialogRouter.this.app.getPlatform().onExit();
            }
        }, null);
    }

    public HeroStatsDialog showHeroStats() {
        if (heroStatsDialog == null) {
            heroStatsDialog = new HeroStatsDialog(this);
        }
        heroStatsDialog.refresh();
        heroStatsDialog.show(app.getEngine().update2());
        return heroStatsDialog;
    }

    public void showTransferData() {
        if (spinDialog == null) {
            spinDialog = new TransferDataDialog(this);
        }
        spinDialog.refresh();
        spinDialog.show(app.getEngine().update2());
    }

    public SystemInfoDialog showIllegalApp() {
        if (illegalDialog == null) {
            illegalDialog = new SystemInfoDialog(this);
        }
        // The shared instance's text is overwritten with the illegal-app message on every call,
        // replacing any sync-time text left from showIllegalSyncTime.
        illegalDialog.setText(GameUtils.getText("tip_illegal_app_running"));
        illegalDialog.show(app.getEngine().update2());
        return illegalDialog;
    }

    public void showTravelTime(boolean mode) {
        if (purchaseDialog == null) {
            purchaseDialog = new TravelTimeDialog(this);
        }
        purchaseDialog.setSelected(mode);
        purchaseDialog.refresh();
        purchaseDialog.show(app.getEngine().update2());
    }

    public void showSkill() {
        if (rouletteDialog == null) {
            rouletteDialog = new SkillDialog(this);
        }
        rouletteDialog.refresh();
        rouletteDialog.show(app.getEngine().update2());
    }

    public LanguageDialog showLanguage() {
        if (languageDialog == null) {
            languageDialog = new LanguageDialog(this);
        }
        languageDialog.updateChecked();
        languageDialog.show(app.getEngine().update2());
        return languageDialog;
    }

    public void showOverview() {
        if (overviewPanel == null) {
            overviewPanel = new BattleBuffDialog(this);
        }
        overviewPanel.refresh();
        overviewPanel.show(app.getEngine().update2());
    }

    // A tab of -1 keeps the currently selected tab.
    public GameScreen showHome(int tab) {
        if (homeDialog == null) {
            homeDialog = new GameScreen(this);
        }
        // Any other value, including out-of-range tabs, is passed to selectTab as it is.
        // refreshAll then runs whether or not the tab changed.
        if (tab != -1) {
            homeDialog.selectTab(tab);
        }
        homeDialog.refreshAll();
        homeDialog.show(app.getEngine().update2());
        return homeDialog;
    }

    public void showVestige() {
        if (vestigeDialog == null) {
            vestigeDialog = new VestigeDialog(this);
        }
        vestigeDialog.refreshSlots();
        vestigeDialog.show(app.getEngine().update2());
    }

    public void showHome() {
        // This is the same as showHome(-1): it shows the home screen on whichever tab it already
        // had, or its default tab on first creation.
        showHome(-1);
    }

    public void showStageClear() {
        if (teamDialog == null) {
            teamDialog = new StageClearDialog(this);
        }
        teamDialog.refresh();
        teamDialog.show(app.getEngine().update2());
    }

    public void showGemTip(StoreItem item) {
        // The item must be non-null because its category is read at once. Only category 6 opens
        // the dialog; anything else returns silently.
        if (item.category != 6) {
            return;
        }
        if (chestDialog == null) {
            chestDialog = new GemTipDialog(this);
        }
        chestDialog.setItem(item);
        chestDialog.show(app.getEngine().update2());
    }

    public VestigeDialog2 showVestige2(boolean mode) {
        if (sumDialog == null) {
            sumDialog = new VestigeDialog2(this);
        }
        // The golden flag is set before refreshRewards so the rewards are computed for the chosen
        // mode. The instance is returned for the caller.
        sumDialog.setGolden(mode);
        sumDialog.refreshRewards();
        sumDialog.show(app.getEngine().update2());
        return sumDialog;
    }

    public void showStageClear2() {
        // Both services are fetched before the dialog is shown, because the ad and tutorial checks
        // below read the hero level and the reincarnation count.
        BattleHero state = ServiceLocator.get().getInstance(BattleHero.class);
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        if (startDialog == null) {
            startDialog = new StageClearDialog2(this);
        }
        startDialog.refresh();
        startDialog.show(app.getEngine().update2());
        // Stopping the current sound before starting music keeps the two from overlapping when the
        // clear screen appears.
        ServiceLocator.get().getInstance(SoundManager.class).stopCurrent();
        ServiceLocator.get().getInstance(SoundManager.class).playMusic();
        // The ad needs progress (level above 1 or at least one reincarnation), a tutorial state of
        // step 0 or step 32 finished, and ads switched off neither by the player nor by Config. A
        // first clear at level 1 with no reincarnation never shows one.
        if ((state.level > 1 || profile.userData.getReincarnationCount() > 0) && (Guide.isAt(0) || Guide.isFinished(32)) && !profile.userData.disableAd && !Config.adsDisabled) {
            app.getPlatform().showAd();
        }
        // This branch applies during the first clear at level 1 while the tutorial is at step 1.
        // The close button is hidden so the player must use the highlighted next button.
        if (!Guide.isFinished(32) && state.level == 1 && Guide.isAt(1)) {
            startDialog.setCloseVisible(false);
            UiUtils.runLater(app.getEngine().update2(), 0.5F, new Runnable() {
                @Override
                public void run() {
                    // After a 0.5 delay, Guide advances to step 2 before the highlight is drawn.
                    // This is the step that showReward and showSlots then check for.
                    Guide.advance(2);
                    DialogRouter.this.app.getHud().showBoxInRect(UiUtils.getBounds(DialogRouter.this.startDialog.nextButton), false);
                    if (Config.guideRecording) {
                        Guide.target = DialogRouter.this.startDialog.nextButton;
                    }
                }
            });
        } else {
            // The close button is made visible again here, because the reused dialog would
            // otherwise keep the hidden state left by an earlier tutorial run.
            startDialog.setCloseVisible(true);
        }
        // Event 1036 is posted last, after the dialog, music, ad and tutorial setup have all run.
        ServiceLocator.get().getInstance(EventBus.class).post(1036, null);
    }

    public VestigeGoldenDialog showVestigeGolden() {
        if (vestigeGoldenDialog == null) {
            vestigeGoldenDialog = new VestigeGoldenDialog(this);
        }
        vestigeGoldenDialog.refreshChests();
        vestigeGoldenDialog.show(app.getEngine().update2());
        return vestigeGoldenDialog;
    }

    public void showModifySecurityCode() {
        if (tutorialDialog == null) {
            tutorialDialog = new ModifySecurityCodeDialog(this);
        }
        tutorialDialog.show(app.getEngine().update2());
    }

    public VestigeDialog3 showVestige3() {
        if (vestigeDialog3 == null) {
            vestigeDialog3 = new VestigeDialog3(this);
        }
        vestigeDialog3.refreshHeroes();
        vestigeDialog3.show(app.getEngine().update2());
        return vestigeDialog3;
    }

    public void showSaveData(String json) {
        JsonValue value;
        try {
            // A parse failure is caught and printed, and the dialog is simply not shown. A null
            // parse result is treated the same way, so the caller receives no error.
            value = new JsonReader().parse(json);
        } catch (Exception e) {
            e.printStackTrace();
            value = null;
        }
        if (value != null) {
            if (saveFileDialog2 == null) {
                saveFileDialog2 = new SaveFileDialog2(this);
            }
            // Both the parsed tree and the original text are passed on, so the dialog has the
            // structured values and the raw string.
            saveFileDialog2.showSaveData(value, json);
            saveFileDialog2.show(app.getEngine().update2());
        }
    }

    public void showServerWait(int mode) {
        if (equipDialog == null) {
            equipDialog = new ServerWaitDialog(this);
        }
        // start(mode) runs before showing. The dialog then goes through showOnStage, which places
        // it on the outgoing stage during a FadeSwapBase transition.
        equipDialog.start(mode);
        showOnStage(equipDialog);
    }

    public void showNameInput() {
        if (newsDialog == null) {
            newsDialog = new NameInputDialog(this);
        }
        // The input mode is refreshed on every call, not only when the dialog is first built.
        newsDialog.refreshInputMode();
        newsDialog.show(app.getEngine().update2());
    }

    public GameApp getApp() {
        return app;
    }

    public DragonInfoDialog showDragonInfo() {
        if (dragonInfoDialog == null) {
            dragonInfoDialog = new DragonInfoDialog(this);
        }
        dragonInfoDialog.refresh();
        dragonInfoDialog.show(app.getEngine().update2());
        return dragonInfoDialog;
    }

    public Skin getSkin() {
        return skin;
    }

    public PetContractScreen showPetContract() {
        if (petContractScreen == null) {
            petContractScreen = new PetContractScreen(this);
        }
        petContractScreen.refresh();
        petContractScreen.show(app.getEngine().update2());
        return petContractScreen;
    }

    public void refreshSettings() {
        // The settings panel is refreshed only if it already exists. Before the first showSettings
        // call this does nothing and does not build the panel.
        SettingsDialog dialog = settingsPanel;
        if (dialog != null) {
            dialog.refreshTexts();
        }
    }

    public void showOfflineRewards(long duration) {
        // Without user flag 6 the method returns and shows nothing; the duration is not even
        // passed on. This flag is read from app.getGameState() rather than from ServiceLocator.
        if (!app.getGameState().userData.hasFlag(6)) {
            return;
        }
        if (offlineDialog == null) {
            offlineDialog = new OfflineRewardsDialog(this);
        }
        // The reward is computed from the duration before show, and the dialog prefers the
        // outgoing stage of a FadeSwapBase in the same way as showOnStage.
        offlineDialog.refreshReward(duration);
        GameStage stage = app.getEngine().update2();
        GameStage root = stage instanceof FadeSwapBase ? ((FadeSwapBase) stage).getFromActor() : stage;
        offlineDialog.show(root);
    }

    public QuestDialog showQuest(Achievement quest) {
        if (questDialog == null) {
            questDialog = new QuestDialog(this);
        }
        questDialog.setQuest(quest);
        questDialog.show(app.getEngine().update2());
        // The scene is paused after the quest dialog is shown, the opposite order to
        // showPauseMenu.
        app.getSceneManager().pause();
        return questDialog;
    }

    public void showUpdate(boolean force, int version, String title, String content) {
        if (updateDialog == null) {
            updateDialog = new UpdateDialog2(this);
        }
        updateDialog.setUpdateInfo(force, version, title, content);
        // The overlay stage is used when the app has one. Only when it is null does the update
        // dialog fall back to the engine stage.
        MainScreen popupStage = app.getOverlayStage();
        if (popupStage != null) {
            updateDialog.show(popupStage);
        } else {
            updateDialog.show(app.getEngine().update2());
        }
    }

    public void showGear(GemForge.Gem gear) {
        if (gearDialog == null) {
            gearDialog = new GemTraderPanel(this);
        }
        // The gem is shown with the flag true on every call. The caller cannot change that flag
        // through this method.
        gearDialog.showGem(gear, true);
        gearDialog.show(app.getEngine().update2());
    }

    public void showDiamondShortage() {
        // When Config.purchaseLocked is set, the player only gets a red HUD message, and every
        // share or purchase route below is skipped.
        if (Config.purchaseLocked) {
            app.getHud().showTextColored(GameUtils.getText("tip_noenough_diamond"), Color.RED);
            return;
        }
        // A possible share takes precedence over buying. If the user can share, the confirm dialog
        // triggers the platform share, and the purchase routes are not reached.
        if (ServiceLocator.get().getInstance(SaveProfile.class).userData.canShare()) {
            showConfirm(GameUtils.getText("tip_share_get_100_diamonds"), new Runnable() {
                @Override
                public void run() {
                    DialogRouter.this.app.getPlatform().share();
                }
            });
            return;
        }
        // With currency exchange on, this defers to showDiamondPurchase. Otherwise the confirm
        // dialog offers to go to the home screen's tab 2.
        if (Config.currencyExchange) {
            showDiamondPurchase("tip_purchase_diamond");
        } else {
            showConfirm(ServiceLocator.get().getInstance(Localizer.class).get("tip_diamond_not_enough"), new Runnable() {
                @Override
                public void run() {
                    GameScreen home = DialogRouter.this.homeDialog;
                    // showHome(2) is skipped when the home screen exists and is already on tab 2,
                    // so it is not refreshed and reshown needlessly.
                    if (home == null || home.getTabIndex() != 2) {
                        DialogRouter.this.showHome(2);
                    }
                }
            });
        }
    }

    public void showSwitch(boolean mode) {
        if (switchDialog == null) {
            switchDialog = new SwitchDialog(this);
        }
        switchDialog.setup(mode);
        switchDialog.show(app.getEngine().update2());
    }

    public void showCoinShortage() {
        // This always uses the tip_purchase_coin key. Other callers can pass their own key to
        // showCoinPurchase.
        showCoinPurchase("tip_purchase_coin");
    }

    public void showOption(Option option) {
        if (optionDialog == null) {
            optionDialog = new OptionDialog(this);
        }
        optionDialog.setOption(option);
        optionDialog.show(app.getEngine().update2());
    }

    public void showCoinPurchase(String key) {
        String text;
        Runnable runnable;
        if (Config.currencyExchange) {
            // The amount in the text is the purchase value at the time the prompt opens. The
            // confirm callback reads getPurchaseValue again, so the credited amount is whatever
            // that call returns when confirmed.
            text = GameUtils.formatText(key, GameUtils.formatCompactNumber(GameUtils.getPurchaseValue()));
            runnable = new Runnable() {
                @Override
                public void run() {
                    SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                    // A fixed 100 diamonds is spent with type 2. Only a successful spend credits
                    // money, plays the sound and posts events 1016 then 1007.
                    if (profile.userData.spendDiamondOn(100, 2)) {
                        long amount = GameUtils.getPurchaseValue();
                        profile.userData.addMoney(amount, 2);
                        GameUtils.showGetCoinTip(amount);
                        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_coin.mp3");
                        ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                    } else {
                        // A failed spend falls through to the diamond shortage flow, which may in
                        // turn lead to showDiamondPurchase, a share offer or the home screen.
                        DialogRouter.this.showDiamondShortage();
                    }
                }
            };
        } else {
            // Without currency exchange there is nothing to convert, so confirming only moves the
            // player to home tab 2. The same tab check as in showDiamondShortage skips a needless
            // reshow.
            text = ServiceLocator.get().getInstance(Localizer.class).get("tip_money_not_enough");
            runnable = new Runnable() {
                @Override
                public void run() {
                    GameScreen home = DialogRouter.this.homeDialog;
                    if (home == null || home.getTabIndex() != 2) {
                        DialogRouter.this.showHome(2);
                    }
                }
            };
        }
        showConfirm(text, runnable);
    }

    public void showStats() {
        if (statsDialog == null) {
            statsDialog = new StatsDialog(this);
        }
        statsDialog.refresh();
        statsDialog.show(app.getEngine().update2());
    }

    public void showSilverCoinPurchase() {
        // The amount is read once, before the dialog opens. The prompt text and the amount
        // credited on confirm are therefore the same number.
        long amount = GameUtils.getSilverCoinValue();
        showConfirm(GameUtils.formatText("tip_purchase_silver_coin", GameUtils.formatCompactNumber(amount)), new Runnable() {
            @Override
            public void run() {
                SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                // This spends 100 pink diamonds with type 2. On failure the player is sent to the
                // pink diamond purchase tip instead of the ordinary diamond shortage flow.
                if (profile.userData.spendPinkDiamondOn(100, 2)) {
                    profile.userData.addLongyu(amount, 2);
                    GameUtils.showSilverCoinTip(amount);
                    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_purchase_coin.mp3");
                    ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                    ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                } else {
                    DialogRouter.this.showPinkDiamondPurchase();
                }
            }
        });
    }

    public SystemInfoDialog showIllegalSyncTime() {
        if (illegalDialog == null) {
            illegalDialog = new SystemInfoDialog(this);
        }
        illegalDialog.setText(GameUtils.getText("tip_illegal_sync_time"));
        illegalDialog.show(app.getEngine().update2());
        // Event 10065 is posted after the sync-time warning is shown, which showIllegalApp does
        // not do for its message.
        ServiceLocator.get().getInstance(EventBus.class).post(10065, null);
        return illegalDialog;
    }

    public void showOrbUpgrade(LevelTable.LevelInfo orb) {
        if (orbUpgradeDialog == null) {
            orbUpgradeDialog = new OrbUpgradeDialog(this);
        }
        // The artifact is loaded into the dialog before show, so a reused dialog never opens with
        // a previous orb's data.
        orbUpgradeDialog.showArtifact(orb);
        orbUpgradeDialog.show(app.getEngine().update2());
    }

    public void showSelect() {
        if (selectDialog == null) {
            selectDialog = new SelectDialog(this);
        }
        // The selection is cleared to null on every opening, so a reused dialog starts with
        // nothing chosen.
        selectDialog.setSelection(null);
        selectDialog.show(app.getEngine().update2());
    }

    public OrbUnlockDialog showOrbUnlock(LevelTable.LevelInfo orb) {
        if (orbUnlockDialog == null) {
            orbUnlockDialog = new OrbUnlockDialog(this);
        }
        orbUnlockDialog.setArtifact(orb);
        orbUnlockDialog.show(app.getEngine().update2());
        return orbUnlockDialog;
    }

    public void showPage(int page) {
        if (pageDialog == null) {
            pageDialog = new PageDialog(this);
        }
        pageDialog.setPage(page);
        // setPage runs before refresh, so the refresh draws the requested page rather than the
        // previous one.
        pageDialog.refresh();
        pageDialog.show(app.getEngine().update2());
    }

    public void showEggPurchase(StoreItem item) {
        if (itemUseDialog == null) {
            itemUseDialog = new EggPurchaseDialog(this);
        }
        itemUseDialog.setItem(item);
        itemUseDialog.show(app.getEngine().update2());
    }

    public ItemActionDialog showItemAction(Item item) {
        if (itemActionDialog == null) {
            itemActionDialog = new ItemActionDialog(this);
        }
        itemActionDialog.setItem(item);
        itemActionDialog.show(app.getEngine().update2());
        return itemActionDialog;
    }

    public void showDragonDetail(PetTable3.PetInfo dragon) {
        if (dragonDetailPanel == null) {
            dragonDetailPanel = new DragonDetailPanel(this);
        }
        dragonDetailPanel.setDragon(dragon);
        dragonDetailPanel.show(app.getEngine().update2());
    }

    public void showChapter(int chapter) {
        if (chapterDialog == null) {
            chapterDialog = new ChapterDialog(this);
        }
        chapterDialog.setChapter(chapter);
        chapterDialog.show(app.getEngine().update2());
    }

    public PrestigePanel showPrestigePanel() {
        if (prestigePanel == null) {
            prestigePanel = new PrestigePanel(this);
        }
        prestigePanel.refresh();
        prestigePanel.show(app.getEngine().update2());
        return prestigePanel;
    }

    public void showSlots(int index) {
        if (slotDialog == null) {
            slotDialog = new OrbSelectDialog(this);
        }
        // The slot list is rebuilt for the given index before show. The tutorial check below then
        // needs the built slots for its bounds.
        slotDialog.populateSlots(index);
        slotDialog.show(app.getEngine().update2());
        if (Guide.isAt(2)) {
            // This mirrors showReward's tutorial step: after a 0.5 delay at Guide step 2, the slot
            // dialog reports where the highlight belongs.
            UiUtils.runLater(app.getEngine().update2(), 0.5F, new Runnable() {
                @Override
                public void run() {
                    Rectangle rectangle = DialogRouter.this.slotDialog.getGuideBounds();
                    // With no bounds to highlight, tutorial step 32 is marked finished and saved,
                    // so the guide ends here instead of waiting on a box that cannot be drawn.
                    if (rectangle == null) {
                        Guide.finish(32);
                        Guide.save();
                    } else {
                        DialogRouter.this.app.getHud().showBoxInRect(rectangle, true);
                        if (Config.guideRecording) {
                            Guide.target = DialogRouter.this.slotDialog.getGuideTarget();
                        }
                    }
                }
            });
        }
    }

    public void showPrivacy() {
        if (missionDialog == null) {
            missionDialog = new PrivacyDialog(this);
        }
        missionDialog.show(app.getEngine().update2());
    }

    public void showGearInfo(GemForge.Gem gear) {
        if (gearInfoDialog == null) {
            gearInfoDialog = new GemDetailDialog2(this);
        }
        gearInfoDialog.showGem(gear);
        gearInfoDialog.show(app.getEngine().update2());
    }

    public void showDiamondPurchase(String tipKey) {
        // On channel 10 the tip key is ignored. The candidate from findUpgradeCandidate opens the
        // egg purchase dialog, and when none qualifies nothing is shown.
        if (Config.channel == 10) {
            StoreItem item = findUpgradeCandidate();
            if (item != null) {
                showEggPurchase(item);
            }
        } else {
            if (hintDialog == null) {
                hintDialog = new PurchaseDiamondTip(this);
            }
            // Every other channel reuses one tip dialog and applies the caller's tip key to the
            // price text before showing it.
            hintDialog.updatePrice(tipKey);
            hintDialog.show(app.getEngine().update2());
        }
    }

    public void showProfile() {
        if (profileDialog == null) {
            profileDialog = new ProfileDialog(this);
        }
        profileDialog.refresh();
        profileDialog.show(app.getEngine().update2());
    }

    public void showPinkDiamondPurchase() {
        if (pinkDiamondDialog == null) {
            pinkDiamondDialog = new PurchasePinkDiamondTip(this);
        }
        // The pink diamond tip always uses the same fixed key, unlike showDiamondPurchase, which
        // takes one from its caller.
        pinkDiamondDialog.updatePrice("tip_purchase_pink_diamond");
        pinkDiamondDialog.show(app.getEngine().update2());
    }

    public void showConfirm(String text, Runnable onConfirm) {
        // The two-argument form passes a null cancel callback, leaving cancellation to whatever
        // the message dialog does with null.
        showConfirm(text, onConfirm, null);
    }

    public void showInvite() {
        if (loginDialog == null) {
            loginDialog = new InviteDialog(this);
        }
        loginDialog.show(app.getEngine().update2());
    }

    public void showConfirm(String text, Runnable onConfirm, Runnable onCancel) {
        if (confirmDialog == null) {
            confirmDialog = new MessageDialog(this);
        }
        // The stage and both callbacks are passed straight to the shared confirm dialog. A new
        // confirm therefore replaces the callbacks of any earlier one on the same instance.
        confirmDialog.showMessage(text, app.getEngine().update2(), onConfirm, onCancel);
    }

    public void showQrPay(String content) {
        if (noticeDialog == null) {
            noticeDialog = new QrPayDialog(this);
        }
        // The QR content string is set before show, and no check is made on it here.
        noticeDialog.setQrCode(content);
        noticeDialog.show(app.getEngine().update2());
    }

    public void showItemPreview(StoreItem item) {
        if (itemPreviewDialog == null) {
            itemPreviewDialog = new ItemPreviewDialog(this);
        }
        itemPreviewDialog.setItem(item);
        itemPreviewDialog.show(app.getEngine().update2());
    }

    public void showRate() {
        if (worldMapDialog == null) {
            worldMapDialog = new RateDialog(this);
        }
        worldMapDialog.show(app.getEngine().update2());
    }

    public void showDragon(PetTable3.PetInfo dragon) {
        if (dragonDialog == null) {
            dragonDialog = new DragonDetailPanel(this);
        }
        // This fills dragonDialog, not dragonDetailPanel, although both hold the same panel type.
        dragonDialog.setDragon(dragon);
        dragonDialog.show(app.getEngine().update2());
    }

    public void showRateReward() {
        if (chatDialog == null) {
            chatDialog = new RateRewardDialog(this);
        }
        chatDialog.show(app.getEngine().update2());
    }

    public void showHelp() {
        if (helpDialog == null) {
            helpDialog = new HelpDialog(this);
        }
        helpDialog.show(app.getEngine().update2());
    }

    public void showRealName() {
        if (realNameDialog == null) {
            realNameDialog = new RealNameDialog(this);
        }
        realNameDialog.show(app.getEngine().update2());
    }

    public void showAccount(boolean editable, boolean cancelable) {
        if (accountDialog == null) {
            accountDialog = new AccountDialog(this);
        }
        // Both flags are set before refresh, so the refresh can lay out the dialog for the
        // requested editing and cancel options.
        accountDialog.setEditable(editable);
        accountDialog.setCancelable(cancelable);
        accountDialog.refresh();
        accountDialog.show(app.getEngine().update2());
    }

    public void showGemRemove(GemForge.Gem gear, GemForge.GemAttr slot) {
        if (pickDialog == null) {
            pickDialog = new GemRemoveDialog(this);
        }
        pickDialog.setSelection(gear, slot);
        pickDialog.show(app.getEngine().update2());
    }

    public void showGearCompare(GemForge.Gem gear) {
        if (gearCompareDialog == null) {
            gearCompareDialog = new PetSelectDialog(this);
        }
        // open(gear) prepares the dialog, and showOnStage then places it on the outgoing stage
        // while a FadeSwapBase is active.
        gearCompareDialog.open(gear);
        showOnStage(gearCompareDialog);
    }

    public void showSaveFile() {
        String data = GamePrefs.getOldData();
        // A null or empty stored string returns at once without creating the dialog.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // The dialog is built before decryption and parsing, so it exists even if parsing then
        // throws.
        if (dataDialog == null) {
            dataDialog = new SaveFileDialog(this);
        }
        JsonReader reader = new JsonReader();
        // The stored text is decrypted with the save key it was stored with (toEncryptedString)
        // before parsing. Unlike showSaveData, parse errors here are not caught, so they reach the
        // caller; only a null parse result reaches the "data is incorrect" tip.
        String json = DesCodec.decryptHex(data, SaveProfile.getSaveKey());
        JsonValue value = reader.parse(json);
        // On a non-null result, the parsed tree and the decrypted text both go to the dialog
        // before it is shown.
        if (value != null) {
            dataDialog.loadSaveData(value, json);
            dataDialog.show(app.getEngine().update2());
        } else {
            GameUtils.showTip("data is incorrect..");
        }
    }

    public void showCalendar(Calendar calendar) {
        if (calendarDialog == null) {
            calendarDialog = new DailyRewardDialog(this);
        }
        calendarDialog.refreshDays(calendar);
        calendarDialog.show(app.getEngine().update2());
    }

    public void showRestoreIap(StoreItem item) {
        if (itemInfoDialog == null) {
            itemInfoDialog = new RestoreIapDialog(this);
        }
        itemInfoDialog.showProduct(item);
        GameStage stage = app.getEngine().update2();
        // The product is loaded first. The dialog then goes on the outgoing stage of a
        // FadeSwapBase in the same way as showOnStage.
        GameStage root = stage instanceof FadeSwapBase ? ((FadeSwapBase) stage).getFromActor() : stage;
        itemInfoDialog.show(root);
    }

    public void showActivity(ActivityRecord activity) {
        if (activityDialog == null) {
            activityDialog = new ActivityDialog(this);
        }
        // The activity is set before show, and the dialog then goes through showOnStage like the
        // server wait and gear compare dialogs.
        activityDialog.setActivity(activity);
        showOnStage(activityDialog);
    }

    public void showRestoreSave(String title, String content, JsonValue value, String raw, int slot) {
        if (dataViewDialog == null) {
            dataViewDialog = new RestoreSaveDialog(this);
        }
        // All five values are handed over unchanged in one call, so the dialog shows whichever
        // slot and data the caller supplies.
        dataViewDialog.setUserData(title, content, value, raw, slot);
        dataViewDialog.show(app.getEngine().update2());
    }

    public void showChallenge() {
        if (challengeDialog == null) {
            challengeDialog = new EndlessDialog(this);
        }
        challengeDialog.refresh();
        challengeDialog.show(app.getEngine().update2());
    }

    public void startFarming(ChapterTable.Chapter chapter) {
        if (farmView == null) {
            farmView = new FarmDialog(this);
        }
        // The farm data is set before refresh, so the refresh reads the given chapter rather than
        // one left from an earlier call.
        farmView.setFarmData(chapter);
        farmView.refresh();
        farmView.show(app.getEngine().update2());
    }

    public void showMail(ChapterTable.Chapter farm) {
        if (petPickerDialog == null) {
            petPickerDialog = new PetPickerDialog(this);
        }
        // The farm is stored first and refreshList then rebuilds the list from it before the
        // dialog is shown.
        petPickerDialog.setFarm(farm);
        petPickerDialog.refreshList();
        petPickerDialog.show(app.getEngine().update2());
    }

    public void enterStage(ChapterTable.Chapter chapter, int level) {
        if (chapterBadgeDialog == null) {
            chapterBadgeDialog = new ChapterBadgeDialog(this);
        }
        // The chapter and level are set before refreshBadges, which rebuilds the badge display for
        // that pair.
        chapterBadgeDialog.setChapter(chapter, level);
        chapterBadgeDialog.refreshBadges();
        chapterBadgeDialog.show(app.getEngine().update2());
    }

    public void showPurchaseCoupon(CardTable.Card card) {
        if (couponDialog == null) {
            couponDialog = new MagicChestDialog(this);
        }
        couponDialog.setReward(card);
        couponDialog.show(app.getEngine().update2());
    }

    public void showLevelSelect() {
        if (redeemDialog == null) {
            redeemDialog = new RedeemDialog(this);
        }
        redeemDialog.show(app.getEngine().update2());
    }

    public void showBadge(boolean courage) {
        if (badgeDialog == null) {
            badgeDialog = new BadgeRewardDialog(this);
        }
        // The courage flag is passed straight to showBadge before the dialog opens.
        badgeDialog.showBadge(courage);
        badgeDialog.show(app.getEngine().update2());
    }

    public void showBag(boolean readOnly, boolean toggleHidden) {
        if (bagDialog == null) {
            bagDialog = new WandScreen(this);
        }
        // Both flags are applied before refresh, so the bag's layout matches them on this opening.
        bagDialog.setReadOnly(readOnly);
        bagDialog.setToggleHidden(toggleHidden);
        bagDialog.refresh();
        bagDialog.show(app.getEngine().update2());
    }

    /**
     * Picks the dragon for a lane: -1 assistant, 1 top, 2 middle, 3 bottom.
     */
    public void showDragonPick(int mode) {
        if (dragonPickDialog == null) {
            dragonPickDialog = new DragonPickDialog(this);
        }
        dragonPickDialog.populate(mode);
        // The list is scrolled back to the top each time, because the reused dialog would
        // otherwise keep the scroll position from its last opening.
        dragonPickDialog.scrollToTop();
        dragonPickDialog.show(app.getEngine().update2());
    }

    public void showArtifactLegend(int level) {
        if (artifactLegendView == null) {
            artifactLegendView = new ArtifactLegendView(this);
        }
        artifactLegendView.setLevel(level);
        artifactLegendView.show(app.getEngine().update2());
    }

    public void showCoinPurchaseConfirm(StoreItem item) {
        if (coinPurchaseDialog == null) {
            coinPurchaseDialog = new CoinPurchaseDialog(this);
        }
        // Item info is refreshed on every call before the reused dialog is shown.
        coinPurchaseDialog.refreshInfo(item);
        coinPurchaseDialog.show(app.getEngine().update2());
    }

    public void showBattleBuff() {
        if (battleBuffDialog == null) {
            // This is a separate instance from overviewPanel, so refreshing one does not update
            // the other.
            battleBuffDialog = new BattleBuffDialog(this);
        }
        battleBuffDialog.refresh();
        battleBuffDialog.show(app.getEngine().update2());
    }

    public void showFeedback() {
        if (feedbackDialog == null) {
            feedbackDialog = new FeedbackDialog(this);
        }
        feedbackDialog.refreshInputMode();
        feedbackDialog.show(app.getEngine().update2());
    }

    public void showBigSwordOffer() {
        if (bigSwordDialog == null) {
            bigSwordDialog = new BigSwordDialog(this);
        }
        // The item is cleared to null before every show, so this offer never carries over an item
        // set on an earlier opening.
        bigSwordDialog.setItem(null);
        bigSwordDialog.show(app.getEngine().update2());
    }

    public void showUpdateInfo(UpdateInfo info) {
        if (updateInfoDialog == null) {
            updateInfoDialog = new UpdateDialog(this);
        }
        // The update info is replaced on each call before show. UpdateDialog2, by contrast, is the
        // one showUpdate uses.
        updateInfoDialog.setInfo(info);
        updateInfoDialog.show(app.getEngine().update2());
    }

    public void showPetUpgrade() {
        if (petUpgradeDialog == null) {
            petUpgradeDialog = new PetUpgradeDialog(this);
        }
        // The labels are updated before every show, so the reused dialog reflects the current
        // state.
        petUpgradeDialog.updateLabels();
        petUpgradeDialog.show(app.getEngine().update2());
    }

    public void showBadgeDetail(PetSkillTable.PetSkillEntry badge) {
        if (badgeDetailDialog == null) {
            badgeDetailDialog = new BadgeDetailDialog(this);
        }
        // The badge entry is set before show, and no check for null is made here.
        badgeDetailDialog.setBadgeInfo(badge);
        badgeDetailDialog.show(app.getEngine().update2());
    }

}
