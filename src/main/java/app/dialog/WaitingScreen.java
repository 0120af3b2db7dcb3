/*
 * Shows a 600 by 300 dialog holding only the centered, shadow-coloured text "Waiting for server
 * script"; with the close control hidden and dismissal turned off, the dialog offers the user no
 * way to leave it.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameData;

public class WaitingScreen extends BaseDialog {
    DialogRouter context;

    public WaitingScreen(DialogRouter context) {
        super(context.getSkin());
        this.context = context;
        build();
    }

    private void build() {
        var assets = ServiceLocator.get().getInstance(GameAssets.class);


        Table content = new Table();

        Label textLabel =
            new Label("Waiting for server script", assets.getLabelStyle());

        // expand() lets the single cell fill the content so center() puts the text in the middle.
        content.add(textLabel)
            .center()
            .expand();

        textLabel.setColor(GameData.shadowColor);

        setContent(content, 100, 40, 10, 40);


        setPrefSize(600, 300);
        setCloseVisible(false);
        setDismissable(false);
    }


}
