/*
 * Builds its layout once in the constructor: a row with the hero name and an edit button, then a
 * row with the device id. The labels stay empty until refresh copies the current name from the
 * save profile and the id from GameUtils, so refresh must run each time before the dialog is
 * shown. The edit button closes this dialog and asks the router for the name input.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.hit.TextButtonWidget;

/**
 * The player's account: hero name and device id. When editable, the name can be changed; when
 * not cancelable, the dialog can only be left with its button.
 */
public class AccountDialog extends BaseDialog {
    DialogRouter game;
    Label nameLabel;
    Label idLabel;
    TextButtonWidget editButton;

    public AccountDialog(DialogRouter game) {
        super(game.getSkin());
        this.game = game;
        buildUi();
    }

    private void buildUi() {
        GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
        // The style is copied, so changing its font color leaves the shared label style untouched.
        Label.LabelStyle style = new Label.LabelStyle(ga.getLabelStyle());
        style.fontColor = Color.valueOf("474745");
        Table table = new Table();
        table.defaults().space(10).left();
        table.add(new Label(GameUtils.getText("text_hero_name"), style));
        table.add(nameLabel = new Label("", style)).expandX();
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        // newDrawable gives a private copy of the drawable, so wrapping it does not touch the
        // skin's shared instance.
        buttonStyle.up = UiUtils.wrapDrawable(Assets.newDrawable("btn_bg_green"));
        buttonStyle.font = ga.getGeneratedFont();
        editButton = new TextButtonWidget(GameUtils.getText("text_confirm_modify"), buttonStyle);
        editButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The dialog hides before the router shows the name input.
                hide();
                game.showNameInput();
            }
        });
        table.add(editButton).size(160, 50);
        table.row();
        table.add(new Label("UUID:", style));
        // colspan(2) lets the id span both the name and button columns.
        table.add(idLabel = new Label("", style)).colspan(2);

        setContent(table, 80, 40, 10, 40);
        removeButtons(false, true);
        setPrefSize(700, 340);
        setTitle(GameUtils.getText("text_hero_name"));
    }

    public void setEditable(boolean editable) {
        editButton.setVisible(editable);
    }

    public void setCancelable(boolean cancelable) {
        setCloseVisible(cancelable);
        setDismissable(cancelable);
    }

    public void refresh() {
        String name = ServiceLocator.get().getInstance(SaveProfile.class).userData.heroName;
        // A profile with no name yet shows an empty label instead of "null".
        nameLabel.setText(name == null ? "" : name);
        idLabel.setText(GameUtils.getDeviceId());
    }
}
