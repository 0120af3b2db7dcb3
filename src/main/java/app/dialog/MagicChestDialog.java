/*
 * Builds and runs a modal reward dialog: a dimmed full-screen backdrop, a tip title, the reward's
 * icon, name and description, and one action button that either shows an ad or posts an event
 * straight away. The constructor calls init() first, creating the background, action button and
 * close button, and then buildLayout(), which fills the content table. setReward must run before
 * the button is pressed, because result() hands the stored card to BattleHero. show() registers a
 * stage capture listener for the BACK key, and hide() removes it.
 */
package app.dialog;

import app.battle.DescText;
import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.CardTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.BattleHero;
import app.core.ScreenSize;
import app.ui.effects.ScaleButton;
import app.ui.effects.ScaleTextButton;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

/**
 * 宝箱弹窗
 */
public class MagicChestDialog extends Dialog {
    protected TextButton watchVideoButton;
    protected Button closeButton;
    protected Actor content;
    protected NinePatchDrawable backgroundDrawable;

    private SpriteBatch spriteBatch;
    private Sprite backdropSprite;

    /**
     * Scales the backdrop's opacity. At full dialog alpha the black backdrop draws at 0.6; halfway
     * through the fade-in (alpha 0.5) it draws at 0.3.
     */
    protected float backdropAlpha = .6f;
    /**
     * getPrefWidth and getPrefHeight use these as floors. A content height preference of 250 still
     * yields a 300 tall dialog.
     */
    protected float minWidth = 400;
    protected float minHeight = 300;

    /**
     * Read in both show() and hide(). The BACK listener is only added and removed as a pair while
     * this value stays the same between the two calls.
     */
    protected boolean keyCaptureEnabled = true;
    protected Label tipLabel;

    private Image artifactImage;
    private Label rewardNameLabel;
    private Label rewardDescLabel;

    protected boolean closeButtonShown;
    /**
     * Stays null until setReward is called. result() copies it into BattleHero as is.
     */
    private CardTable.Card rewardData;

    /**
     * show() registers this as a capture listener, so it sees BACK key releases before the stage's
     * other actors. Returning true consumes the key after hiding the dialog.
     */
    protected InputListener backKeyListener = new InputListener() {
        @Override
        public boolean keyUp(InputEvent event, int keycode) {
            if (keycode == Input.Keys.BACK) {
                hide();
                return true;
            }
            return super.keyUp(event, keycode);
        }
    };

    protected Skin skin;
    private DialogRouter owner;

    public MagicChestDialog(DialogRouter router) {
        super("", router.getSkin());
        skin = router.getSkin();
        owner = router;
        init();
        buildLayout();
    }

    /**
     * Lays out a two-column table: a spanning tip row, then the 100px icon beside a left-aligned
     * name and description stack, then a spanning footer tip. The 90px top padding in setContent
     * leaves room for tipLabel and the close button, which layout() places near the top edge.
     */
    private void buildLayout() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Table table = new Table();
        Label tip = new Label(GameUtils.getText("tip_magic_chest"), assets.getLabelStyle());
        table.add(tip).colspan(2).padBottom(8);
        tip.setFontScale(0.6f);
        tip.setColor(Color.valueOf("3e3e3e"));
        table.row();
        Table infoTable = new Table();
        infoTable.add(rewardNameLabel = new Label("", new Label.LabelStyle(
                assets.getGeneratedFont(), Color.valueOf("33b76e")))).expandX().left().padTop(10);
        rewardNameLabel.setFontScale(0.8f);
        infoTable.row();
        // The fixed 370x90 cell with wrapping keeps long descriptions from resizing the dialog.
        infoTable.add(rewardDescLabel = new Label("", assets.getLabelStyle())).size(370, 90).left().top().padTop(5);
        rewardDescLabel.setWrap(true);
        rewardDescLabel.setFontScale(0.8f);
        rewardDescLabel.setAlignment(Align.topLeft);
        infoTable.left();

        table.add(artifactImage = new Image(skin.getDrawable("ic_artifact3"))).size(100).padLeft(10);
        table.add(infoTable).expandX().fillX().center().padLeft(10);
        table.row();

        Label tip1 = new Label(GameUtils.getText("tip_watch_advideo"), assets.getLabelStyle());
        table.add(tip1).colspan(2).padBottom(5);
        tip1.setFontScale(0.6f);
        tip1.setColor(Color.valueOf("3e3e3e"));
        setTip(GameUtils.getText("title_magic_chest"));
        setContent(table, 90, 10, 0, 10);
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        // The batch must be ended before the separate SpriteBatch begins, and restarted
        // afterwards, because only one batch may be drawing at a time. Copying the projection
        // matrix keeps the backdrop in the same coordinates as the stage.
        batch.end();
        spriteBatch.begin();
        spriteBatch.setProjectionMatrix(batch.getProjectionMatrix());

        backdropSprite.setAlpha(getColor().a * backdropAlpha);
        backdropSprite.draw(spriteBatch);
        spriteBatch.end();

        batch.begin();
        super.drawBackground(batch, parentAlpha, x, y);

        // tipLabel is never added as a child actor, so it is drawn by hand here. Its position
        // comes from layout().
        if (tipLabel != null)
            tipLabel.draw(batch, batch.getColor().a);
    }

    /**
     * 设置礼物内容
     */
    public void setReward(CardTable.Card itemData) {
        // Fills the labels from the card. It also sets the button text from the same disableAd
        // flag that result() checks, so the label always matches the action taken.
        rewardData = itemData;
        artifactImage.setDrawable(skin.getDrawable(itemData.icon));
        rewardNameLabel.setText(GameUtils.getText(itemData.name));
        rewardDescLabel.setText(DescText.adRewardDesc(itemData));
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        watchVideoButton.setText(GameUtils.getText(profile.userData.disableAd ? "text_gain_immediately" : "text_watch_video"));
    }

    /**
     * 设置界面内容
     *
     * @param content 内容面板
     * @param top     上间距
     * @param left    左间距
     * @param bottom  下间距
     * @param right   右间距
     */
    public void setContent(Actor content, float top, float left, float bottom, float right) {
        // Resetting the content table first means repeated calls replace the old content instead
        // of adding more cells.
        this.content = content;
        getContentTable().reset();
        getContentTable().add(content).expand().fill().pad(top, left, bottom, right);
    }

    @Override
    public float getPrefHeight() {
        return Math.max(minHeight, super.getPrefHeight());
    }

    @Override
    public float getPrefWidth() {
        return Math.max(minWidth, super.getPrefWidth());
    }

    /**
     * Set a tip for the top of the dialog pane
     */
    public void setTip(String text) {
        // Created lazily on the first call. Later calls only change the text, and
        // invalidateHierarchy makes layout() re-pack and re-centre it.
        if (tipLabel == null) {
            tipLabel = new Label(text, ServiceLocator.get().getInstance(GameAssets.class).getLabelStyle());
            tipLabel.setColor(Color.valueOf("31c3ff"));
        }
        if (tipLabel != null) {
            tipLabel.setText(text);
            invalidateHierarchy();
        }
    }

    @Override
    public void hide() {
        // Without a stage there is no listener to remove, so only the base hide runs.
        if (getStage() != null) {
            if (keyCaptureEnabled)
                getStage().removeCaptureListener(backKeyListener);
        }
        super.hide();
    }

    @Override
    public void hide(Action action) {
        super.hide(action);
    }

    public void setCloseButtonVisible(boolean visible) {
        // closeButtonShown starts false, so the call from init() always takes the creation path.
        // Repeated calls with the same value return early.
        if (this.closeButtonShown == visible) {
            return;
        }
        this.closeButtonShown = visible;

        if (visible) {
            if (closeButton == null) {

                Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
                closeButton = new ScaleButton(skin.getDrawable("ic_close_blue"));
                closeButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        hide();
                        ServiceLocator.get().getInstance(SoundManager.class).playClick();
                    }
                });
                // pack() gives the button its preferred size. layout() positions it, since it is
                // added as a loose actor outside the tables.
                closeButton.pack();
                addActor(closeButton);
            } else {
                closeButton.setVisible(true);
            }
        } else if (closeButton != null) {
            closeButton.setVisible(false);
        }
    }

    protected void init() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        backdropSprite = new Sprite(assets.getBlackTexture());
        backdropSprite.setSize(ScreenSize.width, ScreenSize.height);
        spriteBatch = assets.batch;

        // Builds a new drawable from the skin's nine-patch and installs that instance as the
        // background.
        backgroundDrawable = new NinePatchDrawable(
                (NinePatchDrawable) skin.getDrawable("dialog_reward_bg"));
        UiUtils.wrapDrawable(backgroundDrawable);
        setBackground(backgroundDrawable);
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle(
                skin.newDrawable("btn_lv_up"), null, null, assets.getGeneratedFont());
        // "ok" is the object that libGDX passes to result() when this button is clicked.
        button(watchVideoButton = new ScaleTextButton(GameUtils.getText("text_watch_video"), textButtonStyle), "ok");

        //设置按钮padding
        getButtonTable().padBottom(20);
        UiUtils.setPadding(watchVideoButton, 30, 10, 30, 10);
        UiUtils.setMinWidth(watchVideoButton, 190);
        setCloseButtonVisible(true);
    }

    @Override
    public void layout() {

        super.layout();
        // Example: for a 400x300 dialog the close button lands at (310, 222), and the tip is
        // centred horizontally 16px below the top edge.
        float w = getWidth(), h = getHeight();

        if (tipLabel != null) {
            tipLabel.pack();
            tipLabel.setPosition((w - tipLabel.getWidth()) * .5f, h - tipLabel.getHeight() - 16);
        }

        if (closeButton != null)
            closeButton.setPosition(w - 90, h - 78);
    }

    @Override
    protected void result(Object object) {
        // libGDX Dialog hides itself after result() returns unless cancel() is called. Pressing
        // the button therefore always closes the dialog after it assigns the card and either posts
        // event 1012 or shows the ad.
        super.result(object);

        BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        battleHero.activeCard = rewardData;
        if (profile.userData.disableAd) {
            ServiceLocator.get().getInstance(EventBus.class).post(1012, null);
        } else {
            owner.getApp().getPlatform().showAd();
        }
    }

    @Override
    public Dialog show(Stage stage) {
        if (keyCaptureEnabled) {
            stage.addCaptureListener(backKeyListener);
        }

        // Starts fully transparent at 20% scale, then over 0.8s fades in while scaling back to
        // full size with an elastic overshoot.
        Action action = Actions.sequence(Actions.alpha(0f),
                Actions.scaleTo(.2f, .2f),
                Actions.parallel(Actions.fadeIn(.8f, Interpolation.fade),
                        Actions.scaleTo(1f, 1f, .8f, Interpolation.elasticOut)));

        show(stage, action);
        // Centring is done after show(stage, action), which adds the dialog to the stage. Example:
        // a 400x300 dialog on an 800x480 stage sits at (200, 90). The centred origin makes the
        // scale animation grow from the middle.
        setPosition(Math.round((stage.getWidth() - getWidth()) / 2),
                Math.round((stage.getHeight() - getHeight()) / 2));
        setOrigin(getWidth() / 2, getHeight() / 2);
        return this;
    }
}
