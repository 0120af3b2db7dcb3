/*
 * Waiting dialog for a QR-code payment. setPayment resets the counters and stores the item and
 * index. showPendingDialog then starts the purchase through PaymentManager unless an order is
 * already current. act asks PaymentManager to check the order about every 2 seconds for the first
 * 30 seconds. After that it shows the OK button, and OK clicks trigger manual checks. Closing asks
 * for confirmation through isKeepOpen, and every hide clears the order and posts event 10055.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import app.battle.GameUtils;
import app.battle.PaymentManager;
import app.bounds.UiUtils;
import app.data.StoreTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.hit.TextButtonWidget;
import app.core.EventBus;
import app.core.ServiceLocator;

public class QrPayDialog2 extends BaseDialog{

    private Label noteLabel;
    private TextButtonWidget okButton2;
    DialogRouter game;

    /**
     * Seconds since setPayment or closeDialog; decides between automatic polling and showing the
     * OK button.
     */
    float elapsedTime;
    /**
     * Accumulates frame time and is zeroed at each 2-second tick.
     */
    float pollTimer;
    StoreTable.StoreItem payItem;
    int itemIndex;
    /**
     * Counts OK clicks since setPayment; only the first 20 do anything.
     */
    int okClickCount;
    private Image loadingImage;

    public QrPayDialog2(DialogRouter game) {
        super(game.getSkin());
        this.game = game;
        buildUi();
    }

    private void buildUi() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);

        Table table = new Table();
        table.defaults().space(10);

        noteLabel = new Label(GameUtils.formatText("tip_qr_code_note", 1, 1), assets.getLabelStyle());
        table.add(noteLabel).pad(10,0,10,0);
        noteLabel.setColor(Color.valueOf("474745"));
        table.row();

        loadingImage = new Image(skin.getDrawable("pic_loading"), Scaling.fit);
        table.add(loadingImage).size(90).center().pad(20, 10, 0, 10);
        table.row();
        // Origin at the centre of the 90-pixel cell so the spinner turns in place. rotateBy(-360,
        // 1) makes one clockwise turn per second, forever.
        loadingImage.setOrigin(45f, 45f);
        loadingImage.addAction(Actions.forever(Actions.rotateBy(-360f, 1f)));

        TextButton.TextButtonStyle confirmStyle = new TextButton.TextButtonStyle();
        confirmStyle.up = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_purple"));
        confirmStyle.font = assets.getGeneratedFont();

        okButton2 = new TextButtonWidget(GameUtils.getText("tip_payment_ok"), confirmStyle);
        table.add(okButton2).size(200, 60).center().padTop(20);
        okButton2.addListener(okListener);

        // The dialog can be dismissed only in debug mode.
        setDismissable(GameConfig.debugMode);
        resetButtons();
        setContent(table, 100, 40, 20, 40);
        setTitle(GameUtils.getText("text_system_info"));
    }

    @Override
    public void act(float lastDelta) {
        super.act(lastDelta);
        elapsedTime += lastDelta;
        pollTimer += lastDelta;
        // The leftover time past 2 is dropped when the timer is zeroed. Example at 60 fps (delta
        // ≈0.0167): ticks come at about 2.02 s, 4.03 s and so on, giving roughly 14 automatic
        // checks before elapsedTime reaches 30.
        if(pollTimer > 2) {
            pollTimer = 0;
            if(elapsedTime < 30) {
                ServiceLocator.get().getInstance(PaymentManager.class).checkPendingOrder(false);
            } else {
                // After 30 s each tick re-shows a hidden OK button and posts 1033. An OK click
                // that hides the button therefore makes it reappear, with another 1033, at the
                // next tick.
                if(!okButton2.isVisible()) {
                    okButton2.setVisible(true);
                    ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
                }
            }
        }
    }

    @Override
    public boolean isKeepOpen() {
        // Returns true after queuing a confirmation prompt; only that prompt's Runnable closes the
        // dialog, through closeDialog.
        game.showConfirm(GameUtils.getText("tip_confirm_close_qr_pay"), new Runnable() {
            @Override
            public void run() {
                closeDialog();
            }
        });
        return true;
    }

    @Override
    protected void showPendingDialog() {
        PaymentManager manager = ServiceLocator.get().getInstance(PaymentManager.class);
        game.getApp().getHud().hidePause();

        // A purchase starts only when PaymentManager has no current item. payItem comes from
        // setPayment, which must have run first.
        if(manager.getCurrentItem() == null) {
            boolean started = manager.startPurchase(payItem, itemIndex);
            if(!started) {
                String text = "Cannot start payment... item=" + GameUtils.getText(payItem.name);
                GameUtils.showTip(text);
            }
        } else {
            // Otherwise no new order is started, and the tip names the item already being paid
            // for.
            String text = GameUtils.formatText("tip_current_purchasing_item", GameUtils.getText(manager.getCurrentItem().name));
            GameUtils.showTip(text);
        }

        super.showPendingDialog();
    }

    ClickListener okListener = new ClickListener(){
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Acts only when okButton2 is the actor this listener was attached to.
            if(event.getListenerActor() == okButton2) {
                // Post-increment: the clicks seen while the count is 0 to 19 act, and the 21st and
                // later are ignored until setPayment resets the count.
                if(okClickCount++ < 20) {
                    okButton2.setVisible(false);
                    ServiceLocator.get().getInstance(PaymentManager.class).checkPendingOrder(true);
                }
            }
        }
    };

    @Override
    public void hide(Action action) {
        // Runs on every way out, including closeDialog, so the pending order is cleared whenever
        // the dialog hides.
        ServiceLocator.get().getInstance(PaymentManager.class).clearOrder();
        ServiceLocator.get().getInstance(EventBus.class).post(10055, null);
        super.hide(action);
    }

    public void closeDialog() {
        elapsedTime = 0;
        pollTimer = 0;
        hide();
    }

    /**
     * Call before showing: the spinner is visible and OK hidden until 30 seconds pass, and all
     * timers and the click count start from zero.
     */
    public void setPayment(StoreTable.StoreItem item, int index) {
        loadingImage.setVisible(true);
        okButton2.setVisible(false);
        elapsedTime = 0;
        pollTimer = 0;
        okClickCount = 0;
        this.payItem = item;
        this.itemIndex = index;
    }
}
