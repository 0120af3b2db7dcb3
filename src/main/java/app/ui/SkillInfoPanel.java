/*
 * Shows one skill as a card: icon, title, wrapped description, and a lock overlay (dim mask, lock
 * icon over the skill icon, level text top right) shown when a required level is set. The overlay
 * actors sit outside the table cells, so layout positions them by hand after the table's own
 * layout.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.game2.GameAssets;
import app.hit.Hittable;

public class SkillInfoPanel extends Table implements Hittable {
    Image icon;
    Label titleLabel;
    Label descLabel;

    Image mask;
    Image lockIcon;
    Label lockLabel;

    int requiredLevel;

    /**
     * Sample texts "Strong" and "Lv.30 Learn!" remain until the setters replace them.
     */
    public SkillInfoPanel() {
        GameAssets res = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = res.getSkin();

        setBackground(UiUtils.wrapDrawable(skin.newDrawable("skill_info_bg")));

        icon = new Image(skin.getDrawable("sk_icon1"), Scaling.fit);
        add(icon).size(80).center().padLeft(20);

        Table infoPanel = new Table();
        infoPanel.left();

        infoPanel.add(titleLabel = new Label("Strong", res.getLabelStyle())).left();
        infoPanel.row();
        // Wrapping needs a fixed width; this cell gives 400 by 90.
        infoPanel.add(descLabel = new Label("", new Label.LabelStyle(res.getGeneratedFont(), Color.WHITE)))
                .size(400, 90).padTop(5);
        descLabel.setAlignment(Align.topLeft);
        descLabel.setFontScale(0.6f);
        descLabel.setWrap(true);

        add(infoPanel).expand().fill().padLeft(20).padTop(8);

        mask = new Image(skin.getDrawable("skill_info_mask"));
        // At alpha 0.7 the card stays faintly visible under the mask.
        mask.getColor().a = 0.7f;

        lockIcon = new Image(skin.getDrawable("icon_lock"));
        // pack sizes the lock icon to its drawable so layout can center it.
        lockIcon.pack();

        lockLabel = new Label("Lv.30 Learn!", res.getLabelStyle());
        lockLabel.setFontScale(0.8f);

        mask.setVisible(false);
        lockIcon.setVisible(false);
        lockLabel.setVisible(false);
        // addActor, not add, keeps these out of the cells so they overlap the card; added last,
        // they draw on top.
        addActor(mask);
        addActor(lockIcon);
        addActor(lockLabel);
    }

    @Override
    public boolean handleInput(InputEvent event, int type) {
        return false;
    }

    @Override
    public Rectangle getHitArea() {
        return UiUtils.getBounds(this);
    }

    public void setIcon(Drawable drawable) {
        icon.setDrawable(drawable);
    }

    public void setRequiredLevel(int level) {
        this.requiredLevel = level;

        // Zero or below means no requirement and hides the overlay. Otherwise, say 30, the
        // "tip_learn_at_level" text is formatted with 30 and the label packed so layout can
        // right-align it by its width.
        if (level <= 0) {
            mask.setVisible(false);
            lockIcon.setVisible(false);
            lockLabel.setVisible(false);
        } else {
            mask.setVisible(true);
            lockIcon.setVisible(true);
            lockLabel.setVisible(true);
            lockLabel.setText(GameUtils.formatText("tip_learn_at_level", level));
            lockLabel.pack();
        }
    }

    public void setDescription(String text) {
        descLabel.setText(text);
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public void setTitleColor(Color color) {
        titleLabel.setColor(color);
    }

    @Override
    public void layout() {
        super.layout();

        // The mask covers the whole card.
        mask.setBounds(0, 0, getWidth(), getHeight());

        float iconX = icon.getX();
        float iconY = icon.getY();

        // Centers the lock icon on the skill icon: an 80-wide icon and 32-wide lock give x = iconX
        // + 24.
        lockIcon.setPosition(iconX + (icon.getWidth() - lockIcon.getWidth()) / 2,
                iconY + (icon.getHeight() - lockIcon.getHeight()) / 2);

        // Top-right corner, 20 in from the right and 10 down from the top, using the size pack
        // gave the label.
        lockLabel.setPosition(getWidth() - lockLabel.getWidth() - 20, getHeight() - lockLabel.getHeight() - 10);
    }
}
