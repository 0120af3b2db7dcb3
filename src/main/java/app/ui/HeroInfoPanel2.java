/*
 * Shows a hero card: a framed avatar image beside a name strip with a flag icon. The constructor
 * builds the layout with a placeholder avatar. loadHero(id) later looks the pet up in SaveProfile
 * and swaps in the avatar chosen through its current record, hiding the image when either lookup
 * comes back empty. Pressing the card shrinks it to 90% about its centre until release, and it is
 * registered as a hit target but consumes no keys.
 */
package app.ui;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import app.bounds.UiUtils;
import app.data.AvatarTable;
import app.data.PetTable3;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.hit.Hittable;
import app.core.ServiceLocator;

public class HeroInfoPanel2 extends Table implements Hittable {
    /**
     * Null until loadHero runs, and null again after loadHero is given an id the save profile does
     * not know.
     */
    PetTable3.PetInfo hero;
    HeroAvatar avatar;
    Label nameLabel;

    public HeroInfoPanel2(String name) {
        GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = ga.getSkin();

        setBackground(UiUtils.wrapDrawable(skin.newDrawable("hero_info_bg")));
        add(avatar = new HeroAvatar())
                .center()
                .pad(15)
                .size(90)
        ;

        Table t = new Table();
        t.setBackground(UiUtils.wrapDrawable(skin.newDrawable("hpdmg_bg")));

        t.add(new Image(skin.getDrawable("icon_flag")))
                .padLeft(20)
        ;
        t.add(nameLabel = new Label(name, ga.getLabelStyle()))
                .width(100)
        ;
        nameLabel.setAlignment(Align.left);
        nameLabel.setFontScale(0.8f);

        add(t)
                .expand()
                .fill()
                .pad(15, 5, 15, 20)
        ;

        // Without transform enabled a Table does not apply its scale when drawing, so the press
        // feedback below would not show.
        setTransform(true);
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The origin is recomputed on every press from the current size, so the shrink
                // stays centred after any relayout.
                setOrigin(getWidth() / 2, getHeight() / 2);
                setScale(0.9f);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                setScale(1);
                super.touchUp(event, x, y, pointer, button);
            }
        });

        UiUtils.registerHittable(this);
    }

    @Override
    public boolean handleInput(InputEvent ev, int key) {
        // Returns false for every key, so key events pass on to other handlers.
        return false;
    }

    @Override
    public Rectangle getHitArea() {
        return UiUtils.getBounds(this);
    }

    public PetTable3.PetInfo getHero() {
        return hero;
    }

    public void loadHero(int id) {
        SaveProfile ud = ServiceLocator.get().getInstance(SaveProfile.class);
        hero = ud.pets.getPet(id);
        if (hero != null) {
            GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = ga.getSkin();
            PetTable3.PetRecord r = hero.getCurrentRecord();
            if (r != null) {
                // The avatar image name comes from the resource entry keyed by the record's
                // rewardDrop.
                AvatarTable.AvatarInfo ai = ud.resources.get(r.rewardDrop);
                avatar.setShown(true);
                avatar.setDrawable(skin.getDrawable(ai.avatar));
            } else {
                // Hiding only the image keeps the background frame visible as an empty slot.
                avatar.setShown(false);
            }
        } else {
            avatar.setShown(false);
        }
    }

    /**
     * Framed 80-pixel image inside the 90-pixel avatar cell; setShown toggles only the image,
     * never the frame.
     */
    private class HeroAvatar extends Table {
        Image image;

        public HeroAvatar() {
            Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
            setBackground(UiUtils.wrapDrawable(skin.newDrawable("bg_road_avatar_bg")));
            add(image = new Image(skin.getDrawable("avatar_dragon_red"), Scaling.fit))
                    .center()
                    .size(80)
            ;
        }

        public void setShown(boolean b) {
            image.setVisible(b);
        }

        public void setDrawable(Drawable drawable) {
            image.setDrawable(drawable);
        }
    }
}
