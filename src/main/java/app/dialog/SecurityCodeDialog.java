/*
 * Shows the player's hero name and security code and offers a button to change the code. The OK
 * button closes the dialog only once the read-confirmation checkbox is ticked. The labels start
 * empty, and the modify button's enabled state is not set until refreshTexts reads both from
 * SaveProfile, so refreshTexts must be called before the dialog is shown. One ClickListener serves
 * both buttons and tells them apart by identity.
 */
package app.dialog;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.hit.StyledButton;
import app.hit.TextButtonWidget;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class SecurityCodeDialog extends BaseDialog {
    Label heroNameLabel;
    Label safeCodeLabel;
    TextButtonWidget modifyButton;
    TextButtonWidget okButton3;
    Button readCheckBox;
    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor target = event.getListenerActor();
            if (target == SecurityCodeDialog.this.okButton3) {
                if (SecurityCodeDialog.this.readCheckBox.isChecked()) {
                    SecurityCodeDialog.this.hide();
                } else {
                    // Without the tick the dialog stays open and a HUD message asks the player to
                    // read the tip.
                    SecurityCodeDialog.this.game.getApp().getHud().showText(GameUtils.getText("tip_check_read_security_tip"));
                }
            } else if (!SecurityCodeDialog.this.modifyButton.isDisabled()) {
                SecurityCodeDialog.this.game.showModifySecurityCode();
            }

        }
    };
    DialogRouter game;

    public SecurityCodeDialog(DialogRouter gameDialogRouter) {
        super(gameDialogRouter.getSkin());
        game = gameDialogRouter;
        buildLayout();
    }

    private void buildLayout() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Table table = new Table();
        Color textColor = Color.valueOf("474745");
        table.defaults().space(10.0F);
        this.heroNameLabel = new Label("", assets.getLabelStyle());
        table.add(this.heroNameLabel);
        this.heroNameLabel.setColor(textColor);
        table.row();
        this.safeCodeLabel = new Label("", assets.getLabelStyle());
        table.add(this.safeCodeLabel);
        this.safeCodeLabel.setColor(Color.RED);
        table.row();
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.up = UiUtils.wrapDrawable(Assets.newDrawable("btn_bg_purple"));
        // The gray disabled drawable is what the player sees once refreshTexts disables the
        // button.
        buttonStyle.disabled = UiUtils.wrapDrawable(Assets.newDrawable("btn_bg_gray"));
        buttonStyle.font = assets.getGeneratedFont();
        this.modifyButton = new TextButtonWidget(GameUtils.getText("text_modify_security_code"), buttonStyle);
        table.add(this.modifyButton).size(180.0F, 46.0F);
        this.modifyButton.addListener(this.clickListener);
        this.modifyButton.getLabel().setFontScale(0.8F);
        table.row();
        Label tip1Label = new Label(GameUtils.getText("tip_modify_security_code1"), assets.getLabelStyle());
        table.add(tip1Label).left().padTop(10.0F);
        tip1Label.setColor(textColor);
        tip1Label.setFontScale(0.7F);
        table.row();
        Label tip2Label = new Label(GameUtils.getText("tip_modify_security_code2"), assets.getLabelStyle());
        table.add(tip2Label).left();
        tip2Label.setColor(textColor);
        tip2Label.setFontScale(0.7F);
        table.row();
        Label tip3Label = new Label(GameUtils.getText("tip_modify_security_code3"), assets.getLabelStyle());
        table.add(tip3Label).left();
        tip3Label.setColor(textColor);
        tip3Label.setFontScale(0.7F);
        table.row();
        TextButton.TextButtonStyle okBtnStyle = new TextButton.TextButtonStyle();
        okBtnStyle.up = UiUtils.wrapDrawable(Assets.newDrawable("btn_lv_up"));
        okBtnStyle.font = assets.getGeneratedFont();
        this.okButton3 = new TextButtonWidget(GameUtils.getText("text_ok"), okBtnStyle);
        table.add(this.okButton3).size(180.0F, 50.0F).center().padTop(10.0F).padBottom(10.0F);
        this.okButton3.getLabel().setFontScale(0.8F);
        table.row();
        this.okButton3.addListener(this.clickListener);
        HorizontalGroup hGroup = new HorizontalGroup();
        hGroup.space(5.0F);
        // readCheckBox is a plain button with separate up and checked drawables; its checked state
        // is what the OK handler tests.
        Button.ButtonStyle buttonStyle2 = new Button.ButtonStyle();
        buttonStyle2.up = Assets.getDrawable("checkbox2_uncheck");
        buttonStyle2.checked = Assets.getDrawable("checkbox2_checked");
        hGroup.addActor(this.readCheckBox = new StyledButton(buttonStyle2));
        Label readTipLabel = new Label(GameUtils.getText("tip_read_security_tip"), assets.getLabelStyle());
        hGroup.addActor(readTipLabel);
        readTipLabel.setColor(Color.valueOf("7f671e"));
        readTipLabel.setFontScale(0.7F);
        // pack sizes the group to fit its checkbox and label so that the left-aligned cell gets a
        // width.
        hGroup.pack();
        table.add(hGroup).left();
        setContent(table, 100.0F, 60.0F, 10.0F, 60.0F);
        resetButtons();
        setCloseVisible(false);
        setDismissable(false);
        setTitle(GameUtils.getText("text_my_tips"));
    }

    public void refreshTexts() {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        this.heroNameLabel.setText(GameUtils.formatText("tip_hero_name_is", GameUtils.getHeroName()));
        // Shown in red, the colour set on this label in buildLayout.
        this.safeCodeLabel.setText(GameUtils.formatText("tip_safe_code_is", profile.userData.safeCode));
        // Once secMod is true the button is disabled and the click handler will not open the
        // modify screen. The code can therefore be changed from this dialog only while secMod is
        // false.
        this.modifyButton.setDisabled(profile.userData.secMod);
    }
}
