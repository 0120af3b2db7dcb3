/*
 * Builds a four-entry language picker and switches the saved language once the player confirms.
 * Each row shows a flag, a name and a check mark that starts hidden. buildUi creates the rows and
 * attaches one shared click listener to them. updateChecked works out the current language and
 * shows the check mark on the matching row through setCheckedLanguage. Confirming a different
 * language saves it and hides the dialog; outside iOS, a background thread then exits the app half
 * a second later.
 */
package app.dialog;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameGlobals;
import app.game2.GamePrefs;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

/**
 * 语言设置对话框（语言选择列表）。
 */
public class LanguageDialog extends BaseDialog {

    DialogRouter context;

    // UI组件
    LanguageOption chineseOption;
    LanguageOption traditionalChineseOption;
    LanguageOption englishOption;
    LanguageOption japaneseOption;

    // 语言点击监听
    ClickListener languageClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The one listener serves all four rows, so the row that was clicked is taken from the
            // event's listener actor rather than captured.
            LanguageOption option = (LanguageOption) event.getListenerActor();
            // The current language is GameGlobals.difficulty when it is non-zero, otherwise the
            // saved preference. Unlike updateChecked there is no auto-detect step, so when both
            // are 0 every row (ids 1 to 4) counts as different and asks for confirmation.
            int languageIndex = GameGlobals.difficulty;
            if (languageIndex == 0) {
                languageIndex = GamePrefs.getLanguage();
            }
            // Clicking the row that is already current does nothing and shows no prompt.
            if (option.getLanguageId() != languageIndex) {

                String text = GameUtils.formatText("tip_switch_language", option.getText());
                context.showConfirm(text, new Runnable() {
                    @Override
                    public void run() {
                        // The preference is written before the dialog hides, so the choice is
                        // stored before any exit is scheduled.
                        GamePrefs.setLanguage(option.getLanguageId());
                        hide();

                        // 非iOS平台：延迟退出应用
                        if (Gdx.app.getType() != Application.ApplicationType.iOS)
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The 500 ms wait runs on its own thread so the render
                                        // thread is not blocked. On iOS this thread is never
                                        // started, and the new value is only saved.
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // The exit is requested first, then the platform session is
                                    // cleared, both from this background thread.
                                    Gdx.app.exit();
                                    context.getApp().getPlatform().clearSession();
                                }
                            }).start();
                    }
                });
            }
        }
    };

    /**
     * 构造语言设置对话框。
     *
     * @param context 场景引用
     */
    public LanguageDialog(DialogRouter context) {
        super(context.getSkin());
        this.context = context;
        buildUi();
    }

    /**
     * 初始化界面。
     */
    private void buildUi() {

        // 创建语言选项列表
        Table table = new Table();
        table.defaults().padBottom(8).expandX().fillX();
        // Ids do not follow row order: English 1, Simplified Chinese 2, Traditional Chinese 4,
        // Japanese 3. These ids are what is saved and what setCheckedLanguage matches on, so
        // changing one means changing the other; both Chinese rows use the same flag.
        table.add(englishOption = new LanguageOption(1, Assets.getDrawable("flag_usa"), GameUtils.getText("text_lang_english")));
        table.row();
        table.add(chineseOption = new LanguageOption(2, Assets.getDrawable("flag_chinese"), GameUtils.getText("text_lang_chinese")));
        table.row();
        table.add(traditionalChineseOption = new LanguageOption(4, Assets.getDrawable("flag_chinese"), GameUtils.getText("text_lang_chinese_tradition")));
        table.row();
        table.add(japaneseOption = new LanguageOption(3, Assets.getDrawable("flag_japan"), GameUtils.getText("text_lang_japanese")));
        table.row();
        // An empty expanding cell takes up the leftover height, keeping the four rows packed at
        // the top.
        table.add().expand();

        chineseOption.addListener(languageClickListener);
        traditionalChineseOption.addListener(languageClickListener);
        englishOption.addListener(languageClickListener);
        japaneseOption.addListener(languageClickListener);

        setContent(table, 100, 40, 0, 40);

        resetButtons();
        setPrefSize(550, 450);
        setTitle(GameUtils.getText("text_language"));
    }


    /**
     * Works out the language in three steps: GameGlobals.difficulty, then the saved preference,
     * then GameUtils.getLanguageIndex, each used only when the one before gave 0. For example,
     * difficulty 0 and preference 3 checks the Japanese row.
     */
    public void updateChecked() {
        int languageIndex = GameGlobals.difficulty;
        if (languageIndex == 0) {
            languageIndex = GamePrefs.getLanguage();
        }
        if (languageIndex == 0) {
            languageIndex = GameUtils.getLanguageIndex(); // 自动获取语言索引值
        }
        setCheckedLanguage(languageIndex);
    }

    /**
     * Every row is set on each call, so exactly one check mark shows for ids 1 to 4 and none for
     * any other value.
     */
    public void setCheckedLanguage(int selectedLanguage) {
        englishOption.setChecked(1 == selectedLanguage);
        chineseOption.setChecked(2 == selectedLanguage);
        japaneseOption.setChecked(3 == selectedLanguage);
        traditionalChineseOption.setChecked(4 == selectedLanguage);
    }


    /**
     * 语言选项条目（国旗 + 文字 + 选中标记）。
     */
    private class LanguageOption extends Table {
        /**
         * The id compared against the current language and saved on confirm; the dialog only
         * creates rows with 1 to 4.
         */
        public int languageId;
        String text;
        Label label;
        Image checkIcon;

        /**
         * 构造语言选项条目。
         *
         * @param id   语言ID
         * @param flag 国旗图标
         * @param text 语言名称
         */
        public LanguageOption(int id, Drawable flag, String text) {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = assets.getSkin();
            this.languageId = id;
            this.text = text;

            // 背景
            setBackground(UiUtils.wrapDrawable(skin.newDrawable("color_7e6b5a")));
            pad(9);
            add(new Image(flag, Scaling.fit)).size(66, 44).padLeft(20);

            // 标签 - 固定宽度确保文字居中
            add(label = new Label(text, assets.getLabelStyle())).expandX().left().padLeft(30).width(200);
            label.setAlignment(1);          // 文字在Label内居中（水平居中）

            // 选中图标（单位为Image）
            add(checkIcon = new Image(skin.getDrawable("icon_right"), Scaling.fit)).size(40).padRight(20);
            // The check mark starts hidden; only setChecked changes its visibility.
            checkIcon.setVisible(false);

            UiUtils.registerHittable(this);
            GameUtils.attachPressEffect(this);
        }

        /**
         * 获取语言ID。
         *
         * @return 语言ID
         */
        public int getLanguageId() {
            return languageId;
        }

        /**
         * 获取语言名称。
         *
         * @return 语言名称
         */
        public String getText() {
            // Returns the display name, which the click handler passes into the
            // tip_switch_language confirmation text.
            return text;
        }

        /**
         * 设置选中状态。
         *
         * @param checked 是否选中
         */
        public void setChecked(boolean checked) {
            checkIcon.setVisible(checked);
        }
    }
}
