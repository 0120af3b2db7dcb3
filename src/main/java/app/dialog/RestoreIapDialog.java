/*
 * Shows one restored in-app purchase, with its icon and a localized message naming it. The dialog
 * closes only through its own confirm button, because the close button is hidden. showProduct is
 * the entry point: besides filling in the view, it reports the restore to the server, records it
 * with the payment service and hands the item to GameUtils.processPurchase. Every call repeats all
 * three steps for the product it is given.
 */
package app.dialog;

import app.battle.GameUtils;
import app.battle.ServerClient;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.data.StoreTable.StoreItem;
import app.game2.GameAssets;
import app.game2.PaymentService;
import app.hit.TextButtonWidget;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import app.game2.DialogRouter;

/**
 * 恢复内购对话框。
 * 显示已恢复的内购商品信息并完成恢复处理。
 */

public class RestoreIapDialog extends BaseDialog {

    DialogRouter context;

    // 状态数据
    StoreItem pendingProduct;

    // UI组件
    Image heroImage;
    Label messageLabel;
    TextButtonWidget confirmButton;

    /**
     * 构造恢复内购对话框。
     *
     * @param context 场景引用
     */
    public RestoreIapDialog(DialogRouter context) {
        super(context.getSkin());
        this.context = context;
        buildUi();
    }

    private void buildUi() {

        // 创建英雄图片
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Table content = new Table();

        // 确认按钮
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = UiUtils.wrapDrawable(Assets.newDrawable("btn_lv_up"));
        style.font = assets.getGeneratedFont();

        confirmButton = new TextButtonWidget(GameUtils.getText("text_confirm"), style);

        // 添加事件处理
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Confirm only hides the dialog; all restore work has already run in showProduct.
                hide();
            }
        });

        // egg_billy is the picture shown until showProduct swaps in the product's icon.
        content.add(heroImage = new Image(Assets.getDrawable("egg_billy"), Scaling.fit)).size(148).expand().center().padTop(20);
        content.row();

        // 提示文本
        content.add(messageLabel = new Label("", assets.getLabelStyle())).pad(10, 0, 10, 0);

        messageLabel.setColor(Color.valueOf("474745"));
        content.row();
        content.add(confirmButton).size(200, 55).center().padTop(20);


        setTitle(GameUtils.getText("tip_restore_iap"));
        setContent(content, 80, 40, 10, 40);
        setPrefSize(500, 400);

        resetButtons();
        setCloseVisible(false);
    }

    public void showProduct(StoreItem product) {
        // A null product is ignored entirely: no view change, server call or tracking happens.
        if (product == null) return;
        this.pendingProduct = product;
        heroImage.setDrawable(Assets.getDrawable(product.icon));
        messageLabel.setText(GameUtils.formatText("tip_restore_iap_item", GameUtils.getText(product.name)));

        // The same integer value goes to the server as the price and is tracked with the currency
        // fixed to USD.
        int price = product.value.get();
        ServerClient client = ServiceLocator.get().getInstance(ServerClient.class);
        client.pay("serverRestore", price, product.identify);

        PaymentService payService = ServiceLocator.get().getInstance(PaymentService.class);
        payService.trackPurchase("", product.identify, price, "USD", "iap");
        // Processing comes after both the server report and the tracking call.
        GameUtils.processPurchase(product);
    }

}
