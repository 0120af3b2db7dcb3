/*
 * Lets the player choose a dragon, either for a formation slot or the assistant (state 1, which
 * populate sets) or as the foreign-land current dragon (state 2). populate records the slot mode
 * and returns the old cards to a pool. It then fills the grid with one pooled card for each pet
 * that passes that slot's filters. Each card's setDragon shows the avatar, level, stats and an
 * optional badge, and stores the pet so that a single shared click listener can write its id into
 * the save data. result does the opposite and zeroes the field chosen by the same mode and
 * foreignLand rules.
 */
package app.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;
import app.bounds.UiUtils;
import app.battle.GameUtils;
import app.data.AvatarTable.AvatarInfo;
import app.data.PetTable3.PetInfo;
import app.data.PetTable3.PetRecord;
import app.dialog.PetSkillTable.PetSkillEntry;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.ModeFlags;
import app.game2.SaveProfile;
import app.game3.PlayerData2;
import app.hit.Hittable;
import app.ui.effects.ShaderImage;
import app.shader.Shaders;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.ui4.Grid;

public class DragonPickDialog extends BaseDialog {

    /**
     * Holds only DragonCards: populate casts every child to DragonCard before freeing it, so
     * adding any other actor would break that loop.
     */
    Grid petGrid;

    ScrollPane scrollPane;

    // slot being edited: -1 assistant, 1 top, 2 middle, 3 bottom
    int mode;

    // 1: pick a dragon for the slot given by mode
    // 2: pick the current dragon
    int state;

    /**
     * newObject runs only on obtain, and the first obtain happens in buildUi after all field
     * initializers have run. So cardClickListener is already set even though it is declared below,
     * and every card, new or recycled, carries it.
     */
    Pool<DragonCard> cardPool = new Pool<DragonCard>() {

        @Override
        protected DragonCard newObject() {
            DragonCard card = new DragonCard();
            card.addListener(cardClickListener);
            return card;
        }
    };

    ClickListener cardClickListener = new ClickListener() {

        @Override
        public void clicked(InputEvent event, float x, float y) {

            // The user object is the PetInfo that setDragon stored on the card.
            PetInfo pet = (PetInfo) event.getListenerActor().getUserObject();
            PlayerData2 data = ServiceLocator.get().getInstance(SaveProfile.class).userData;
            // In foreign land the slot modes write the second set of fields (top2, middle2,
            // bottom2); the assistant has only one field.
            boolean foreignLand = data.foreignLand;
            if (state == 1) {
                switch (mode) {
                    case -1:
                        data.assistant = pet.id;
                        if (owner.dragonInfoDialog != null) {
                            owner.dragonInfoDialog.refresh();
                        }
                        break;
                    case 1:
                        if (foreignLand) {
                            data.top2 = pet.id;
                        } else {
                            data.top = pet.id;
                        }
                        break;
                    case 2:
                        if (foreignLand) {
                            data.middle2 = pet.id;
                        } else {
                            data.middle = pet.id;
                        }
                        break;
                    case 3:
                        if (foreignLand) {
                            data.bottom2 = pet.id;
                        } else {
                            data.bottom = pet.id;
                        }
                        break;
                }

                // Flag 32 is added on the next line, so the home dialog is hidden only on the
                // first pick made while it is clear; later picks leave it open.
                if (!ModeFlags.hasFlag(32)) {
                    owner.homeDialog.hide();
                }

                ModeFlags.addFlag(32);
                ModeFlags.clearMode();
                owner.getApp().getPopupScreen().refreshMenu();
                // Hiding this dialog comes before refreshAll, so the home view is rebuilt with the
                // id just written.
                hide();
                owner.homeDialog.refreshAll();
            } else if (state == 2) {
                data.flm.currentDragon = pet.id;
                hide();
                if (owner.purchaseDialog != null) {
                    owner.purchaseDialog.refresh();
                }
            }
            // Posted after either branch, and also when state is neither 1 nor 2.
            ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
        }

    };

    /**
     * Shows the avatar on the left and a panel of three rows on the right: level, a value beside
     * the hp icon, and a value beside the sword icon. The placeholder texts are replaced by
     * setDragon.
     */
    private class DragonCard extends Table implements Hittable {
        public DragonCard() {
            GameAssets res = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = res.getSkin();

            setBackground(UiUtils.wrapDrawable(skin.newDrawable("skill_info_bg")));

            add(avatar = new AvatarView()).size(77, 63).center().padLeft(15);
            Table middle = new Table();
            middle.setBackground(UiUtils.wrapDrawable(skin.newDrawable("hpdmg_bg")));
            middle.add().width(40);
            middle.add(levelLabel = new Label("Lv. 10", res.getLabelStyle())).colspan(2).left().padLeft(10);
            levelLabel.setFontScale(0.7f);
            middle.add().expandX();
            middle.row();

            middle.add().width(40);
            middle.add(new Image(skin.getDrawable("hp"), Scaling.fit)).size(30);
            middle.add(powerLabel = new Label("1980", res.getLabelStyle())).padLeft(15);
            powerLabel.setFontScale(0.6f);
            middle.add().expandX();
            middle.row();

            middle.add().width(40);
            middle.add(new Image(skin.getDrawable("sword_icon"), Scaling.fit)).size(30).padLeft(10);
            middle.add(attackLabel = new Label("250", res.getLabelStyle())).padLeft(15);
            attackLabel.setFontScale(0.6f);
            middle.add().expandX();


            add(middle).expand().fill().pad(10);


            // Added with addActor rather than add, so it sits at a fixed position (170, 20) inside
            // the middle panel and is not laid out as a table cell.
            middle.addActor(badgeImage = new ShaderImage(skin.getDrawable("badge_ic_rock"), Scaling.fit));
            badgeImage.setSize(50, 50);
            badgeImage.setPosition(170, 20);

            
            // A Table draws without transform by default, so without this the setScale press
            // feedback below would have no visible effect.
            setTransform(true);
            addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // The origin is reset on every press because the card's size is only known
                    // after layout; the card shrinks to 0.9 about its centre and returns to 1 on
                    // touchUp.
                    DragonCard.this.setOrigin(DragonCard.this.getWidth() / 2, DragonCard.this.getHeight() / 2);
                    DragonCard.this.setScale(0.9f);
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    DragonCard.this.setScale(1);
                    super.touchUp(event, x, y, pointer, button);
                }
            });
            UiUtils.registerHittable(this);
        }

        AvatarView avatar;
        Label levelLabel, powerLabel, attackLabel;
        ShaderImage badgeImage;

        @Override
        public boolean handleInput(InputEvent event, int buttons) {
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }

        /**
         * The pet is stored as the user object for the click listener. The level and avatar come
         * from the current record, or from the first record when there is no current one. The
         * avatar is looked up through that record's rewardDrop. The hp-icon label shows getAttack
         * and the sword label shows getDamage.
         */
        public void setDragon(PetInfo pet) {
            GameAssets res = ServiceLocator.get().getInstance(GameAssets.class);
            SaveProfile savedData = ServiceLocator.get().getInstance(SaveProfile.class);
            Skin skin = res.getSkin();

            PetRecord rec = pet.getCurrentRecord();

            if (rec == null) {
                rec = pet.records.get(0);
            }
            AvatarInfo avatarInfo = savedData.resources.get(rec.rewardDrop);

            setUserObject(pet);
            avatar.setDrawable(skin.getDrawable(avatarInfo.avatar));
            levelLabel.setText(GameUtils.formatText("tip_lv", rec.level));
            powerLabel.setText(GameUtils.formatCompactNumber(pet.getAttack()));
            attackLabel.setText(GameUtils.formatCompactNumber(pet.getDamage()));

            // With flag 1024 the badge for this pet is shown and drawn with its shader whenever
            // the player does not yet own that badge entry; otherwise it is hidden.
            if (ModeFlags.hasFlag(1024)) {
                badgeImage.setVisible(true);
                PetSkillEntry skillEntry = savedData.badges.getEntry(pet.id);
                badgeImage.setDrawable(skin.getDrawable(skillEntry.iconPath));
                badgeImage.setUseShader(!savedData.userData.hasBadge(skillEntry.entryId));
            } else {
                badgeImage.setVisible(false);
            }
        }

    }

    /**
     * Avatar frame whose draw can switch the batch to the grayscale shader while grayed is true.
     */
    private class AvatarView extends Table {
        public AvatarView() {
            GameAssets res = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = res.getSkin();
            setBackground(skin.getDrawable("avatar_bg"));
            add(avatarImage = new Image(skin.getDrawable("avatar_dragon_red"), Scaling.fit)).expand().center().pad(2);
            UiUtils.registerHittable(this);
        }

        boolean grayed;
        Image avatarImage;

        @Override
        public void draw(Batch batch, float parentAlpha) {
            if (grayed) {
                batch.setShader(Shaders.grayscale);
                super.draw(batch, parentAlpha);
                // Setting the shader back to null restores the batch's default shader, so actors
                // drawn afterwards are not grayed.
                batch.setShader(null);
            } else {
                super.draw(batch, parentAlpha);
            }
        }

        /**
         * A null drawable hides the image instead of clearing it, so the frame background stays
         * visible.
         */
        public void setDrawable(Drawable skin) {
            if (skin == null) {
                avatarImage.setVisible(false);
            } else {
                avatarImage.setVisible(true);
                avatarImage.setDrawable(skin);
            }
        }
    }

    public DragonPickDialog(DialogRouter owner) {
        super(owner.getSkin());
        this.owner = owner;
        buildUi();
    }

    DialogRouter owner;

    private void buildUi() {
        ServiceLocator.get().getInstance(GameAssets.class).getSkin();

        Table rootTable = new Table();
        petGrid = new Grid(7, 2, true);
        petGrid.setSpacing(20, 10);

        // Four placeholder cards with no pet attached; populate frees them back to the pool before
        // showing real pets.
        for (int i = 0; i < 4; i++) {
            petGrid.addActor(cardPool.obtain());
        }

        scrollPane = new ScrollPane(petGrid);
        // Only vertical scrolling is allowed; scrollToTop resets it to the top.
        scrollPane.setScrollingDisabled(true, false);

        {
            rootTable.add(scrollPane).size(700, 500);
        }

        setContent(rootTable, 80, 40, 10, 40);

        removeButtons(false, true);
        setPrefSize(760, 600);
        setTitle(GameUtils.getText("title_choose_pet"));
        // The button is labelled as remove; result, below, clears the slot given by mode.
        okButton.setText(GameUtils.getText("text_remove"));
    }

    public void scrollToTop() {
        scrollPane.setScrollY(0);
    }

    /**
     * Returns null when the grid is empty, for example when no pet passed populate's filters.
     */
    public Actor getFirstActor() {
        if (petGrid.getChildren().size > 0) {
            return (Actor) petGrid.getChildren().get(0);
        }
        return null;
    }

    public Rectangle getFirstBounds() {
        if (petGrid.getChildren().size > 0) {
            return UiUtils.getBounds((Actor) petGrid.getChildren().get(0));
        }
        return null;
    }

    @Override
    protected void result(Object object) {
        PlayerData2 data = ServiceLocator.get().getInstance(SaveProfile.class).userData;

        boolean f = data.foreignLand;

        // remove pet
        switch (mode) {
            case -1:
                data.assistant = 0;
                break;
            case 1:
                if (f) {
                    data.top2 = 0;
                } else {
                    data.top = 0;
                }
                break;
            case 2:
                if (f) {
                    data.middle2 = 0;
                } else {
                    data.middle = 0;
                }
                break;
            case 3:
                if (f) {
                    data.bottom2 = 0;
                } else {
                    data.bottom = 0;
                }
                break;

        }
        owner.homeDialog.refreshAll();
        if (owner.dragonInfoDialog != null) {
            owner.dragonInfoDialog.refresh();
        }
        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
    }

    /**
     * Always switches to state 1. Cards picked after this call write into the slot given by mode.
     */
    public void populate(int mode) {
        this.mode = mode;
        this.state = 1;
        SaveProfile res = ServiceLocator.get().getInstance(SaveProfile.class);

        Array<Actor> actors = petGrid.getChildren();
        // Every child goes back to the pool before clear so it can be reused. Cards are obtained
        // again below and refilled by setDragon.
        for (int i = 0; i < actors.size; i++) {
            Actor a = actors.get(i);
            DragonCard f = (DragonCard) a;
            cardPool.free(f);
        }
        petGrid.clear();

        for (PetInfo pet : res.pets.getPets().values()) {

            // Slot modes show only pets with a level above 0 that have levels, no dresses and are
            // not farming; in foreign land, type 2 is also required. The assistant mode (-1) shows
            // only pets present in the player's dragons map.
            if (-1 != mode) {
                // check current level
                if (res.userData.getDragonLevel(pet.id) == 0) {
                    continue;
                }

                PlayerData2 data = res.userData;
                boolean f = data.foreignLand;
                if (f && pet.type != 2 && mode != -1) {
                    continue;
                }

                if (data.hasDresses(pet.id)) {
                    continue;
                }

                if (!pet.hasLevel()) {
                    continue;
                }

                if (res.userData.isFarming(pet.id)) {
                    continue;
                }
            } else {
                if (!res.userData.dragons.containsKey(pet.id)) {
                    continue;
                }
            }

            DragonCard f = cardPool.obtain();
            f.setDragon(pet);

            petGrid.addActor(f);
        }

        PlayerData2 userData = res.userData;

        // In foreign land, for slot modes, the current dragon is also added last when its id is
        // not 0, it is not farming, its flm level is above 0 and it has no dresses. For example, a
        // current dragon 5 with flm level 2 gets a card appended after all filtered pets.
        if (userData.foreignLand) {
            int curDragon = userData.flm.currentDragon;
            if (curDragon != 0) {
                if (!userData.isFarming(curDragon) && mode != -1) {
                    if (res.userData.flm.getDragonLevel(res.userData.flm.currentDragon) <= 0) {

                    } else {
                        if (res.userData.hasDresses(res.userData.flm.currentDragon)) {

                        } else {
                            DragonCard f = cardPool.obtain();
                            f.setDragon(res.pets.getPet(res.userData.flm.currentDragon));
                            petGrid.addActor(f);
                        }
                    }
                }
            }
        }
    }
}
