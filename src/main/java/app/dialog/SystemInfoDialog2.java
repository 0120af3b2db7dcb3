/*
 * Shows a system message as a title line above a wrapping body text. The layout is built once in
 * the constructor. showInfo then copies the two string parameters of an InstructionParams into the
 * labels, so one dialog can be reused for each message.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import game.net.InstructionParams;

public class SystemInfoDialog2 extends BaseDialog {
    DialogRouter context;
    Label titleLabel2;
    Label bodyLabel;

    public SystemInfoDialog2(DialogRouter sctx) {
        super(sctx.getSkin());
        context = sctx;
        buildUi();
    }

    private void buildUi() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Table content = new Table();
        Table table = new Table();
        table.setBackground(UiUtils.wrapDrawable(Assets.newDrawable("frame_bg2")));
        table.add(titleLabel2 = new Label("", assets.getLabelStyle())).padLeft(10).expandX().fillX();
        titleLabel2.setFontScale(0.8f);
        content.add(table).expandX().fillX().height(50).center();
        content.row();
        Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getGeneratedFont(), Color.WHITE);
        // A 10-pixel inset on every side keeps the wrapped body text off the frame edge.
        labelStyle.background = UiUtils.wrapDrawable(Assets.newDrawable("frame_bg3"));
        labelStyle.background.setTopHeight(10);
        labelStyle.background.setLeftWidth(10);
        labelStyle.background.setRightWidth(10);
        labelStyle.background.setBottomHeight(10);
        bodyLabel = new Label("", labelStyle);
        bodyLabel.setWrap(true);
        bodyLabel.setAlignment(Align.topLeft);
        bodyLabel.setFontScale(0.8f);
        content.add(bodyLabel).expand().fill().padTop(20).padBottom(20);
        setContent(content, 90, 40, 0, 40);
        removeButtons(false, true);
        // The dialog asks for 650 by 500 pixels, whatever the message length.
        setPrefSize(650, 500);
        setTitle(GameUtils.getText("text_system_info"));
    }

    public void showInfo(InstructionParams inst) {
        // stringParam1 becomes the title and stringParam2 the body; no other field of the
        // instruction is read.
        titleLabel2.setText(inst.stringParam1);
        bodyLabel.setText(inst.stringParam2);
    }

    /**
     * Left empty, so a button result starts no action here.
     */
    @Override
    protected void result(Object object) {
    }
}
