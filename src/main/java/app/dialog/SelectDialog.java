/*
 * Three lane labels built at construction each carry their lane number, 1 to 3, as their user
 * object. Clicking one records it as the selection, colors it orange and enables the ok button. On
 * ok the router is asked to show the dragon pick for that lane.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.battle.GameUtils;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;

/**
 * Picks a lane (1 top, 2 middle, 3 bottom); confirming opens the dragon pick for that lane.
 */
public class SelectDialog extends BaseDialog {
    static final String[] LANE_KEYS = {"title_road_top", "title_road_middle", "title_road_bottom"};
    DialogRouter game;
    Label[] laneLabels = new Label[3];
    /**
     * Null while no lane is chosen; otherwise 1, 2 or 3, one more than the matching LANE_KEYS
     * index.
     */
    Integer selection;

    public SelectDialog(DialogRouter game) {
        super(game.getSkin());
        this.game = game;
        buildUi();
    }

    private void buildUi() {
        GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
        Table table = new Table();
        table.defaults().space(20).size(160, 80);
        for (int i = 0; i < 3; i++) {
            Label label = new Label(GameUtils.getText(LANE_KEYS[i]), ga.getLabelStyle());
            // Storing i + 1 lets the one shared listener read the lane back from whichever label
            // was clicked.
            label.setUserObject(i + 1);
            label.addListener(laneListener);
            laneLabels[i] = label;
            table.add(label);
        }
        setContent(table, 80, 40, 10, 40);
        removeButtons(false, true);
        setPrefSize(620, 320);
        setTitle(GameUtils.getText("text_choose"));
    }

    ClickListener laneListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor actor = event.getListenerActor();
            setSelection((Integer) actor.getUserObject());
        }
    };

    public void setSelection(Integer lane) {
        selection = lane;
        for (int i = 0; i < 3; i++) {
            // The null check comes first because comparing a null Integer with an int would unbox
            // it and throw.
            boolean selected = lane != null && lane == i + 1;
            laneLabels[i].setColor(selected ? Color.ORANGE : Color.valueOf("474745"));
        }
        // Passing null clears every highlight and disables ok, so setSelection(null) resets the
        // dialog.
        okButton.setDisabled(lane == null);
    }

    @Override
    protected void result(Object object) {
        if ("ok".equals(object)) {
            // Guards against an ok arriving with no lane: cancel keeps the dialog open instead of
            // opening the pick.
            if (selection == null) {
                cancel();
                return;
            }
            game.showDragonPick(selection);
        }
    }
}
