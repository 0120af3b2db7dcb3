/*
 * Builds a full-screen table that ignores touch and holds a centred vertical group, and adds one
 * label to it per notification. addMessage trims the group to at most four children before adding
 * a label. Each label schedules its own removal, so the column shrinks by itself as notices
 * expire.
 */
package app.message;

import app.core.ScreenSize;
import app.core.ServiceLocator;
import app.game2.GameAssets;
import app.view.Notification;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;

/**
 * Status panel of the battle stage: a column of notices at the top of the screen. Each notice
 * stays for a few seconds and then fades out; the newest is at the bottom, and when the column is
 * full the oldest one is dropped.
 */
public class MessagePanel extends Table {
    static final int MAX_MESSAGES = 4;
    static final float SHOW_TIME = 4;

    VerticalGroup column;

    public MessagePanel() {
        setSize(ScreenSize.width, ScreenSize.height);
        // With touch disabled, input reaches the actors under this full-screen table.
        setTouchable(Touchable.disabled);
        top();
        column = new VerticalGroup();
        column.space(6).center();
        add(column).expandX().fillX().padTop(120);
    }

    public void addMessage(Notification message) {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        // When four notices are shown, the oldest (the first child) is removed first, so adding a
        // fifth still leaves four.
        if (column.getChildren().size >= MAX_MESSAGES) {
            column.getChildren().first().remove();
        }
        final Label label = new Label(message.text, assets.getLabelStyle());
        label.setFontScale(0.8f);
        label.setAlignment(Align.center);
        // Each notice stays visible for 4 s, fades over 0.3 s and then removes itself, about 4.3 s
        // in all.
        label.addAction(Actions.sequence(Actions.delay(SHOW_TIME), Actions.fadeOut(0.3f), Actions.removeActor()));
        column.addActor(label);
    }
}
