/*
 * Shows a payment QR code and checks with the WeChat pay manager while the dialog is open. A
 * caller passes the code string to setQrCode, which renders it into a texture, hides the manual
 * button and restarts the timers. act then requests an automatic check about every two seconds for
 * the first 120 seconds, after which it reveals the manual pay button. Tapping that button hides
 * it and forces a check, up to 20 times per code. Closing during a purchase asks for confirmation
 * first, and hide(Action) clears the pending payment and the order.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import app.core.EventBus;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.battle.PaymentManager;
import app.battle.WechatPayManager;
import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.hit.LabelWidget;
import app.hit.TextButtonWidget;
import app.game2.ImageLoader;

/// 微信支付二维码
public class QrPayDialog extends BaseDialog {

    DialogRouter host;
    Image qrImage;
    /**
     * This dialog owns the texture: setQrCode disposes the previous one before it creates the
     * next.
     */
    Texture qrTexture;
    /// 已完成支付
    TextButtonWidget payButton;
    // 自显示二维码起经过的时间
    float elapsed;
    /**
     * Counts manual check taps since the last setQrCode; the click handler stops forcing checks
     * once this has passed 20.
     */
    int tapCount;
    /**
     * Seconds since the last two-second tick in act; set back to 0 on each tick, by setQrCode and
     * by finishPayment.
     */
    float blinkTimer;

    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor actor = event.getListenerActor();
            if (actor == payButton) {
                // The post-increment compares the old value, so taps with old counts 0 through 19
                // (20 taps) go through, and later taps do nothing until setQrCode resets the
                // count.
                if (tapCount++ < 20) {
                    payButton.setVisible(false);
                    ServiceLocator.get().getInstance(WechatPayManager.class).checkPayment(true);
                }
            }
        }
    };

    public QrPayDialog(DialogRouter host) {
        super(host.getSkin());
        this.host = host;
        buildUi();
    }

    private void buildUi() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Table content = new Table();
        {
            final Label noteLabel = new Label(GameUtils.getText("tip_qr_code_note"), assets.getLabelStyle());
            content.add(noteLabel).center();
            noteLabel.setColor(Color.valueOf("5a4531"));
        }
        content.row();
        {
            qrImage = new Image();
            content.add(qrImage).size(360).pad(10);
        }
        content.row();
        qrImage.setScaling(Scaling.fill);
        {
            LabelWidget label = new LabelWidget(GameUtils.getText("tip_qr_pay_wx"), assets.getLabelStyle());
            content.add(label).height(60).expandX().fillX();
            content.row();
            label.setWrap(true);
            label.setAlignment(Align.center);
            label.setFontScale(0.7f);
            label.setColor(Color.valueOf("5a4531"));
            // 完成支付
            TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
            style.up = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_green"));
            style.font = assets.getGeneratedFont();
            payButton = new TextButtonWidget(GameUtils.getText("tip_payment_ok"), style);
            content.add(payButton).size(200, 50).center();
            payButton.addListener(clickListener);
        }
        setContent(content, 90, 50, 10, 50);
        setTitle(GameUtils.getText("tip_qr_code_pay"));
        resetButtons();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        elapsed += delta;
        blinkTimer += delta;
        // The test is strictly greater than 2, so at 1/60-second frames the tick fires on about
        // the 121st frame rather than the 120th.
        if (blinkTimer > 2) {
            blinkTimer = 0;
            if (elapsed < 120) {
                // 每2秒检查一次
                ServiceLocator.get().getInstance(WechatPayManager.class).checkPayment(false);
            } else if (!payButton.isVisible()) {
                payButton.setVisible(true);
                ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
            }
        }
    }

    @Override
    public boolean isKeepOpen() {
        // Returning true keeps the dialog open, so during a purchase it closes only through the
        // confirm callback, which calls finishPayment; otherwise the base class decides.
        WechatPayManager manager = ServiceLocator.get().getInstance(WechatPayManager.class);
        if (manager.isPurchasing()) {
            host.showConfirm(GameUtils.getText("tip_confirm_close_qr_pay"), new Runnable() {
                @Override
                public void run() {
                    finishPayment();
                }
            });
            return true;
        }
        return super.isKeepOpen();
    }

    @Override
    public void hide(Action action) {
        // The pending WeChat payment and the order are cleared before the base hide runs,
        // whichever path led here.
        ServiceLocator.get().getInstance(WechatPayManager.class).clearPending();
        ServiceLocator.get().getInstance(PaymentManager.class).clearOrder();
        super.hide(action);
    }

    public void finishPayment() {
        // The timers are reset before hiding, so if the dialog is shown again without a new code,
        // act starts a fresh 120-second polling window.
        elapsed = 0;
        blinkTimer = 0;
        hide();
    }

    /**
     * Needs qrImage and payButton from buildUi, which the constructor guarantees. Each new code
     * hides the pay button and zeroes all counters, so it gets a full 120 seconds of automatic
     * checks and 20 manual taps.
     */
    public void setQrCode(String qrCode) {
        ImageLoader imageLoader = ServiceLocator.get().getInstance(ImageLoader.class);
        Pixmap pixmap = imageLoader.createPixmap(qrCode);
        if (qrTexture != null) {
            qrTexture.dispose();
        }
        qrTexture = new Texture(pixmap);
        qrImage.setDrawable(new TextureRegionDrawable(new TextureRegion(qrTexture)));
        payButton.setVisible(false);
        this.elapsed = 0;
        this.tapCount = 0;
        blinkTimer = 0;
    }
}
