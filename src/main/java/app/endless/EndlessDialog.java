/*
 * Builds and drives the endless-mode dialog: a level slider with step buttons, a strip of three
 * chapter images centred on the chapter of the chosen level, tip labels, wave and time labels, and
 * a start button. Slider changes go through onLevelChanged, which maps the level to a chapter and
 * redraws the strip only when the chapter changes. Pressing start passes login and gem-slot
 * checks, optionally syncs network time, then startEndless asks the server for permission through
 * ChallengeStartCallback. refresh must be called to bring the slider range and labels up to date
 * with the profile.
 */
package app.endless;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.Scaling;

import java.util.Calendar;

import app.game2.CalendarListener;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.battle.ChallengeConfigs;
import app.battle.GameUtils;
import app.battle.ServerClient;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.dialog.BaseDialog;
import app.game3.ActionParams;
import app.game3.BattleHero;
import app.hit.PressScaleButton;
import app.hit.TextButtonWidget;
import app.data.ChapterRule;

public class EndlessDialog extends BaseDialog {
    private Slider levelSlider;
    private PressScaleButton increaseButton;
    private PressScaleButton reduceButton;
    private Label waveLabel;
    private Label timeLeftLabel;
    private TextButtonWidget startButton;
    private Label sliderValueLabel;
    /**
     * Index of the chapter now shown in the strip; -1 before the first draw, so the first
     * onLevelChanged call always draws.
     */
    private int selectedIndex = -1;
    private Image prevChapterImage;
    private Image currentChapterImage;
    private Image nextChapterImage;
    private ScrollPane chapterScroll;
    private Image avatarImage;

    /**
     * Router that owns this dialog; it supplies the skin and the app used here and by the
     * callbacks for the HUD, scene events and confirm prompts.
     */
    DialogRouter host;

    /**
     * Maps a chapter id to its 1-based position in chapterNames: ids 1 to 8 map to themselves and
     * id 99 maps to 8; showChapter falls back to 1 for any other id.
     */
    static IntIntMap chapterLevels = new IntIntMap();
    static {
        chapterLevels.put(1, 1);
        chapterLevels.put(2, 2);
        chapterLevels.put(3, 3);
        chapterLevels.put(4, 4);
        chapterLevels.put(5, 5);
        chapterLevels.put(6, 6);
        chapterLevels.put(7, 7);
        chapterLevels.put(8, 8);
        chapterLevels.put(99, 8);
    }
    private Label unlimitTip1Label;
    private Label unlimitTip2Label;
    private Label unlimitTip3Label;
    private Label unlimitTip4Label;

    public EndlessDialog (DialogRouter dialogs) {
        super(dialogs.getSkin());
        this.host = dialogs;
        // Must run after super so the skin from the base dialog is available to every drawable
        // lookup.
        buildLayout();
    }

    /**
     * One listener serves the start button and both step buttons, picking the action by comparing
     * the listener actor.
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor actor = event.getListenerActor();
            ServiceLocator.get().getInstance(SoundManager.class).playClick();
            if (actor == startButton) {
                SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
                // A player who is not logged in is handed to the platform's cancel call and the
                // start goes no further.
                if (!profile.userData.isLoggedIn()) {
                    host.getApp().getPlatform().cancel();
                    return;
                }
                // With empty gem slots the start waits for the confirm prompt; on confirm the
                // slots are auto-filled and the normal start path resumes.
                if (profile.userData.gemModel.isSlotsEmpty()) {
                    host.showConfirm(GameUtils.getText("tip_forge_slot_empty"), new Runnable() {
                        @Override
                        public void run() {
                            profile.userData.gemModel.autoFillSlots();
                            checkInternetTime();
                        }
                    });
                    return;
                }
                checkInternetTime();
            }
            else if (actor == reduceButton) {
                // Slider.setValue clamps to the slider's range, so stepping below 1 or above the
                // top wave leaves the value unchanged and fires no change event.
                levelSlider.setValue(levelSlider.getValue() - 1);
            }
            else if (actor == increaseButton) {
                levelSlider.setValue(levelSlider.getValue() + 1);
            }
        }
    };

    /**
     * Starts directly unless the game needs network time; in that case the start runs only after
     * the server time arrives.
     */
    private void checkInternetTime() {
        if (GameUtils.needsNetworkTime()) {
            GameUtils.syncServerTime(new CalendarListener() {
                @Override
                public void onCalendarChanged(Calendar calendar) {
                    // A null calendar means the time could not be fetched, so only a tip is shown
                    // and nothing starts.
                    if (calendar == null) {
                        GameUtils.showTip(GameUtils.getText("tip_cannot_get_internet_time"));
                    }
                    else {
                        BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);
                        EndlessDialog.this.startEndless();
                        // battleStartTime is set from the fetched time after startEndless has been
                        // called, not before.
                        battleHero.battleStartTime = calendar.getTimeInMillis();
                    }
                }
            }, true);
        }
        else {
            startEndless();
        }
    }

    private void startEndless() {
        // An inconsistent currency check stops the start silently.
        if (!GameUtils.checkCurrencyConsistent()) return;

        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        // 发起联网请求验证玩法是否允许开启
        int level = (int) levelSlider.getValue();
        // A level above the reached wave is rejected without a message; the slider range normally
        // prevents this, but the range only updates on refresh.
        if (level > profile.userData.getUnlimitWave()) {
            return;
        }
        ServerClient client = ServiceLocator.get().getInstance(ServerClient.class);
        ActionParams params = new ActionParams(2);
        params.paramInt1 = level;
        params.paramInt2 = profile.userData.getEndlessModelTime();
        // The reply arrives in ChallengeStartCallback, which finishes the start or fetches missing
        // configs first.
        client.connectServer(params, true, new ChallengeStartCallback(this, level, profile));
    }

    private void onLevelChanged() {
        int level = (int) levelSlider.getValue();
        int chapter = chapterForLevel(level);
        // Skips the redraw when the level stays inside the chapter already shown, so most slider
        // steps cost no image swaps.
        if (selectedIndex == chapter) {
            return;
        }

        showChapter(chapter);
    }

    private void buildLayout() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);

        Table contentTable = new Table();
        contentTable.defaults().space(3);

        // layer selector row
        Table layerRow = new Table();
        {
            Slider.SliderStyle style = new Slider.SliderStyle();
            style.background = skin.getDrawable("bar_brown");
            style.knob = skin.getDrawable("cursor_pb");
            style.knobAfter = skin.getDrawable("bar_gray");
            style.background.setLeftWidth(0);
            style.background.setRightWidth(0);
            style.knobAfter.setLeftWidth(0);
            style.knobAfter.setRightWidth(0);

            // At least 1 so the slider range is never empty when no wave has been reached; for
            // example, a wave of 0 gives the range 1 to 1.
            int maxLevel = Math.max(1, profile.userData.getUnlimitWave());
            levelSlider = new Slider(1, maxLevel, 1, false, style);
            // The slider starts at the highest reached wave; the listener is added after this, so
            // no change event fires and the value label stays empty until the first change or
            // refresh.
            levelSlider.setValue(maxLevel);
            levelSlider.addListener(new ChangeListener() {
                @Override
                public void changed (ChangeEvent event, Actor actor) {
                    // The label shows the integer level, and onLevelChanged then updates the
                    // chapter strip.
                    int index = (int) levelSlider.getValue();
                    sliderValueLabel.setText(String.valueOf(index));
                    onLevelChanged();
                }
            });

            sliderValueLabel = new Label("", assets.getLabelStyle());
            sliderValueLabel.setFontScale(0.8f);
            sliderValueLabel.setAlignment(Align.left);
            // The value label spans the three columns of the row below and is pulled down by 8 so
            // it sits just over the slider.
            layerRow.add(sliderValueLabel).center().colspan(3).bottom().padBottom(-8);

            layerRow.row();
            reduceButton = new PressScaleButton(skin.getDrawable("ic_reduce"));
            layerRow.add(reduceButton).size(30).padLeft(20);

            layerRow.add(levelSlider).expandX().fillX().pad(0,6,0,6).height(20);

            increaseButton = new PressScaleButton(skin.getDrawable("ic_increase"));
            layerRow.add(increaseButton).size(30).padRight(20);

            reduceButton.addListener(clickListener);
            increaseButton.addListener(clickListener);
        }

        contentTable.add(layerRow).expand().fill().height(30).padBottom(5).padTop(5);
        contentTable.row();

        // Active layer and chapter explorer
        Table chapterRow = new Table();
        {
            // Prev chapter
            prevChapterImage = new Image(skin.getDrawable("chapter_forest"), Scaling.fit);
            chapterRow.add(prevChapterImage).size(400, 200).center();

            // Current chapter
            currentChapterImage = new Image(skin.getDrawable("chapter_lava"), Scaling.fit);
            // The middle image is larger and padded apart so the current chapter stands out
            // between its neighbours.
            chapterRow.add(currentChapterImage).size(480, 240).pad(0, 30, 0, 30);

            // Next chapter
            nextChapterImage = new Image(skin.getDrawable("chapter_magic"), Scaling.fit);
            chapterRow.add(nextChapterImage).size(400, 200).center();

            // Scroll pane with user scrolling disabled
            chapterScroll = new ScrollPane(chapterRow);
            // The pane is only a viewport: user scrolling is off on both axes, and layout sets its
            // horizontal offset.
            chapterScroll.setScrollingDisabled(true, true);
        }
        contentTable.add(chapterScroll).size(800, 240).padBottom(5);
        contentTable.row();

        // hint label
        Color color = Color.valueOf("c2c9cf");
        contentTable.add(unlimitTip1Label = new Label(GameUtils.getText("tip_unlimit1"), assets.getLabelStyle())).left().padLeft(20).padTop(10).width(800);
        unlimitTip1Label.setFontScale(.7f);
        unlimitTip1Label.setColor(color);
        unlimitTip1Label.setWrap(true);

        contentTable.row();
        contentTable.add(unlimitTip2Label = new Label(GameUtils.getText("tip_unlimit2"), assets.getLabelStyle())).left().padLeft(20).width(800);
        unlimitTip2Label.setFontScale(.7f);
        unlimitTip2Label.setColor(color);
        unlimitTip2Label.setWrap(true);

        contentTable.row();
        contentTable.add(unlimitTip3Label = new Label(GameUtils.getText("tip_unlimit3"), assets.getLabelStyle())).left().padLeft(20).width(800);
        unlimitTip3Label.setFontScale(.7f);
        unlimitTip3Label.setColor(color);
        unlimitTip3Label.setWrap(true);

        contentTable.row();
        contentTable.add(unlimitTip4Label = new Label(GameUtils.getText("tip_unlimit4"), assets.getLabelStyle())).left().padLeft(20).padBottom(10).width(800);
        unlimitTip4Label.setFontScale(.7f);
        unlimitTip4Label.setColor(color);
        unlimitTip4Label.setWrap(true);

        contentTable.row();
        // Challenge button
        TextButton.TextButtonStyle textButtonStyle;
        {
            textButtonStyle = new TextButton.TextButtonStyle();
            textButtonStyle.up = UiUtils.wrapDrawable(skin.newDrawable("btn_lv_up"));
            textButtonStyle.disabled = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_gray"));
            textButtonStyle.font = assets.getGeneratedFont();

            // The start button is a KeyHoldButton, so while the dialog is shown the arrow keys
            // also move the slider.
            contentTable.add(startButton = new KeyHoldButton(GameUtils.getText("text_start_fight"), textButtonStyle)).center().pad(14,0,10,0).size(260, 50);
            startButton.addListener(clickListener);
        }
        avatarImage = new Image(skin.getDrawable("endless_avatar"));
        avatarImage.pack();
        avatarImage.setTouchable(Touchable.disabled);
        // The avatar is added straight to the dialog, outside the content table, and ignores
        // touches; layout positions it.
        addActor(avatarImage);

        Color gold = Color.valueOf("fed559");

        waveLabel = new Label("", assets.getLabelStyle());
        waveLabel.setColor(gold);
        waveLabel.pack();
        addActor(waveLabel);

        rankTitleLabel = new Label(GameUtils.getText("tip_current_endless_rank"), assets.getLabelStyle());
        rankTitleLabel.setFontScale(.8f);
        rankTitleLabel.setColor(gold);
        rankTitleLabel.setSize(190, 30);
        rankTitleLabel.setAlignment(Align.right);
        addActor(rankTitleLabel);

        // The content table starts 150 below the top, leaving room for the avatar and the labels
        // that layout places there.
        setContent(contentTable, 150, 5, 0, 5);

        resetButtons();

        setPrefSize(800, 530);

        timeLeftLabel = new Label("", assets.getLabelStyle());
        timeLeftLabel.setFontScale(0.8f);
        timeLeftLabel.setSize(140, 40);
        timeLeftLabel.setAlignment(Align.right);
        addActor(timeLeftLabel);
    }

    private Label rankTitleLabel;

    /**
     * A start button that also reads the arrow keys on every act call.
     */
    private class KeyHoldButton extends TextButtonWidget {
        public KeyHoldButton(String text, TextButton.TextButtonStyle style) {
            super(text, style);
        }

        @Override
        public void act(float delta) {
            super.act(delta);

            // left/right arrow keys step the slider
            if (Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
                levelSlider.setValue(levelSlider.getValue() - 1);
            } else if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
                levelSlider.setValue(levelSlider.getValue() + 1);
            }
        }
    }

    /**
     * Chapter images in ring order; showChapter uses the neighbours of a position for the previous
     * and next images, wrapping at both ends.
     */
    static String[] chapterNames = new String[] {
        "chapter_forest",
        "chapter_pyramid",
        "chapter_lava",
        "chapter_snow",
        "chapter_sky",
        "chapter_castle",
        "chapter_sea",
        "chapter_magic",
    };

    private void showChapter(int chapterIndex) {
        selectedIndex = chapterIndex;
        // Example: chapter id 3 gives position 3, current index 2 (chapter_lava), previous 1
        // (chapter_pyramid) and next 3 (chapter_snow).
        int index = chapterLevels.get(chapterIndex, 1);
        int current = (index - 1);
        // Adding the length before taking the modulo keeps the index non-negative: for position 1,
        // previous is (8 + 0 - 1) % 8 = 7, chapter_magic.
        int prev = (chapterNames.length + current - 1) % chapterNames.length;
        int next = (chapterNames.length + current + 1) % chapterNames.length;

        prevChapterImage.setDrawable(skin.getDrawable(chapterNames[prev]));
        currentChapterImage.setDrawable(skin.getDrawable(chapterNames[current]));
        nextChapterImage.setDrawable(skin.getDrawable(chapterNames[next]));
    }

    private int chapterForLevel(int level) {
        ChallengeConfigs configs = ServiceLocator.get().getInstance(ChallengeConfigs.class);
        // A loaded challenge config decides the chapter through its sceneId; the banded formula
        // below is used only when no config exists for the level.
        ChapterRule m = configs.getConfig(level);
        if (m != null) return m.sceneId;

        int loopLevel;
        // Each band repeats a cycle of 60, 70 or 80 levels, and every 10 levels of the cycle move
        // to the next scene. Examples: level 75 gives (74 % 60) = 14, scene 2; level 200 gives 19
        // % 70 = 19, scene 2; level 1000 gives 49 % 80 = 49, scene 5.
        if (level <= 180) loopLevel = (level - 1) % 60;
        else if (level <= 390) loopLevel = (level - 181) % 70;
        else if (level <= 950) loopLevel = (level - 391) % 80;
        else if (level <= 1000) loopLevel = (level - 951) % 80;
        else loopLevel = (level - 1001) % 80;

        // An 80-level cycle reaches scene 8, a 60-level cycle reaches at most scene 6, and a
        // 70-level cycle reaches at most scene 7.
        int scene = (loopLevel / 10) + 1;
        return scene;
    }

    /**
     * Call after the profile changes so the slider range, chapter strip, remaining time and wave
     * label match the saved data.
     */
    public void refresh() {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        // Narrowing the range clamps the slider value to the new maximum.
        levelSlider.setRange(1, Math.max(1, profile.userData.getUnlimitWave()));
        sliderValueLabel.setText(String.valueOf((int)levelSlider.getValue()));
        onLevelChanged();

        int timeLeft = profile.userData.getEndlessModelTime();
        // The remaining time is split into minutes and seconds for an mm:ss display; for example,
        // 125 gives 02:05.
        int m = timeLeft / 60;
        int s = timeLeft % 60;
        timeLeftLabel.setText(GameUtils.formatText("tip_time_left", String.format("%02d:%02d", m, s)));

        waveLabel.setText(GameUtils.formatText("tip_current_endless_wave", profile.userData.getUnlimitWave()));
    }

    @Override
    protected void init() {
        // The close drawable name is set before super.init() runs.
        closeDrawableName = "ic_close_white";
        super.init();
        // A new NinePatchDrawable is built from the skin's one, so later changes apply to this
        // dialog's copy.
        background = new NinePatchDrawable((NinePatchDrawable) skin.getDrawable("endless_dialog_bg"));
        UiUtils.wrapDrawable(background);
        setBackground(background);
    }

    @Override
    public void layout() {
        super.layout();
        float w = getWidth();
        float h = getHeight();

        // The fixed offset is applied again on every layout so the strip keeps the middle image in
        // view with its neighbours cut at the pane edges.
        chapterScroll.setScrollX(260);

        // Overlay actors are placed from the dialog's current size after the base layout, so they
        // follow any resize.
        if (closeButton != null) closeButton.setPosition(w - 90, h - 158);

        waveLabel.setPosition(30, h - 128);

        rankTitleLabel.setPosition(w - rankTitleLabel.getWidth() - 85, h - 126);
        timeLeftLabel.setPosition(getWidth() - timeLeftLabel.getWidth() - 25, 15);
        avatarImage.setPosition((w - avatarImage.getWidth()) / 2, h - avatarImage.getHeight());
    }

    @Override
    public Dialog show(Stage stage) {
        Dialog dialog = super.show(stage);
        // Centres the dialog vertically on the stage, then raises it by 40.
        int y = Math.round((stage.getHeight() - getHeight()) / 2);
        setY(y + 40);
        return dialog;
    }
}
