/*
 * Assembles the hero tab: a HeroInfoPanel across the top, two SkillCards side by side that open
 * the skill and skill-tree screens, and a SkillList underneath. Both child panels receive this
 * panel so they can reach the GameScreen through getContext. refresh forwards to the hero panel
 * first and then the list; nothing here triggers it.
 */
package ui.hero;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.dialog.GameScreen;
import app.game2.GameAssets;
import app.game2.SoundManager;
import app.hit.Hittable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import app.core.ServiceLocator;

public class SkillsPanel extends Table {

    /**
     * Icon-and-text card with a wrapping description in a fixed 70-high cell. It registers itself
     * as a hittable with its own bounds and gets a press effect, while cardListener decides what a
     * click does.
     */
    class SkillCard extends Table implements Hittable {
        public SkillCard(Drawable icon, Drawable background, String title, String desc) {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            pad(10);
            Image image = new Image(icon);
            add(image).pad(8, 8, 8, 16);
            Table contentTable = new Table();
            contentTable.left();
            contentTable.defaults().space(8);
            Label titleLabel = new Label(title, assets.getLabelStyle());
            contentTable.add(titleLabel).expandX().left();
            titleLabel.setColor(new Color(0.972549f, 0.7294118f, 0.20784314f, 1));
            titleLabel.setFontScale(0.8f);
            contentTable.row();
            Label descLabel = new Label(desc, assets.getLabelStyle());
            contentTable.add(descLabel).expandX().fillX().left().height(70).top();
            descLabel.setFontScale(0.7f);
            descLabel.setWrap(true);
            descLabel.setAlignment(Align.topLeft);
            add(contentTable).expand().fill();
            setBackground(background);
            UiUtils.registerHittable(this);
            GameUtils.attachPressEffect(this);
        }

        /**
         * Returns false, leaving the input unconsumed so the click listeners handle it.
         */
        @Override
        public boolean handleInput(InputEvent event, int pointer) {
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }
    }

    /**
     * context is assigned first so getContext already returns it to the children created in
     * buildUi.
     */
    public SkillsPanel(GameScreen context) {
        this.context = context;
        buildUi();
    }

    private void buildUi() {
        Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
        // These defaults make every cell fill the width. The hero panel and the list use colspan 2
        // to span both card columns.
        defaults().space(4).expandX().fillX();
        add(heroPanel = new HeroInfoPanel(this)).height(220).pad(2, 0, 5, 0).colspan(2);
        row();
        add(twoPunchCard = new SkillCard(skin.getDrawable("ic_twopunch"), UiUtils.wrapDrawable(skin.newDrawable("bg_twopunch")), GameUtils.getText("tip_twopunch_name"), GameUtils.getText("tip_twopunch_desc"))).size(563, 120);
        add(extendSkillCard = new SkillCard(skin.getDrawable("ic_extend_skill"), UiUtils.wrapDrawable(skin.newDrawable("bg_extend_skill")), GameUtils.getText("tip_extend_skill_name"), GameUtils.getText("tip_extend_skill_desc"))).size(563, 120);
        row();
        // cardListener is a field initializer, so it is already set when the constructor reaches
        // buildUi.
        twoPunchCard.addListener(cardListener);
        extendSkillCard.addListener(cardListener);
        add(itemList = new SkillList(this)).padTop(5).colspan(2);
    }

    public GameScreen getContext() {
        return context;
    }

    /**
     * Order matters only for timing: the hero panel's labels update before the list's visibility.
     */
    public void refresh() {
        heroPanel.refresh();
        itemList.refreshItems();
    }

    HeroInfoPanel heroPanel;
    SkillList itemList;
    SkillCard twoPunchCard;
    SkillCard extendSkillCard;
    /**
     * One listener serves both cards. Every click plays the sound, and only a matching card opens
     * a screen.
     */
    ClickListener cardListener = new ClickListener() {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor source = event.getListenerActor();
            ServiceLocator.get().getInstance(SoundManager.class).playClick();
            if (source == twoPunchCard) {
                context.getGame().showSkill();
            } else {
                if (source == extendSkillCard) {
                    context.getGame().showSkillTree();
                }
            }
        }
    };
    GameScreen context;
}
