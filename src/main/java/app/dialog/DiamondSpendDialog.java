/*
 * Shows a confirmation dialog for spending diamonds: a message, then a row with a fixed prompt, a
 * diamond icon and the amount. showSpend fills in the message and amount, remembers a callback and
 * shows the dialog; result runs that callback when the dialog ends with "ok".
 */
package app.dialog;

import app.core.ServiceLocator;
import app.game2.GameAssets;
import app.core.Localizer;
import app.ui.effects.FixedSizeWidget;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import java.text.NumberFormat;
import java.util.Locale;

public class DiamondSpendDialog extends BaseDialog
{
    Label messageLabel;
    Label countLabel;
    Runnable callback;
    
    public DiamondSpendDialog(Skin skin)
    {
        super(skin);
        
        Localizer l = ServiceLocator.get().getInstance(Localizer.class);
        GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
        
        Table table = new Table();
        
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = ga.getGeneratedFont();
        labelStyle.fontColor = Color.WHITE;
        
        // The style's font colour is white, so the actor colour set here is the colour that shows,
        // because a Label multiplies the two.
        Actor actor = new Label(l.get("tip_spend_diamond"), labelStyle);
        actor.setColor(Color.valueOf("474745"));
        Group node = new HorizontalGroup();
        node.addActor(actor);
        // A 20 by 0 FixedSizeWidget sits between the prompt text and the diamond icon.
        node.addActor(new FixedSizeWidget(20, 0));
        node.addActor(new Image(skin.getDrawable("diamond")));
        // " x 10" is only the initial text; showSpend replaces it on each call.
        node.addActor(countLabel = new Label(" x 10", labelStyle));
        countLabel.setColor(Color.valueOf("474745"));
        
        table.add(messageLabel = new Label("", labelStyle)).center().expand().pad(20, 50, 0, 50).fill();
        messageLabel.setAlignment(Align.center);
        messageLabel.setWrap(true);
        messageLabel.setColor(Color.valueOf("474745"));
        table.row();
        table.add(node).center().expand();
        
        
        okButton.setText(l.get("text_confirm"));
        removeButtons(false, true);
        
        setContent(table, 80, 40, 0, 40);
        setPrefSize(800, 350);
        
    }

    public void showSpend(String msg, int spend, Stage stage, Runnable callback)
    {
        // The callback field is overwritten on every call, so result runs the action of the latest
        // caller.
        this.callback = callback;
        messageLabel.setText(msg);
        // Groups digits with US separators whatever the device locale; for example, spend 12500
        // gives " x 12,500".
        countLabel.setText(" x " + NumberFormat.getInstance(Locale.US).format(spend));
        show(stage);
    }
    
    @Override
    protected void result(Object object)
    {
        // With any other result, or with no callback, nothing runs.
        if(callback != null && object == "ok")
        {
            callback.run();
        }
    }
    
}
