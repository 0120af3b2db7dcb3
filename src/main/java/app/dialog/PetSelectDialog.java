/*
 * Shows a scrollable grid of character cards so the player can assign the gem passed to open() to
 * one of them. The cards are the hero, a second upgrade-based character when save flag 16 is set,
 * and every pet that has a level. open() stores the gem and calls refreshList(), which returns all
 * current cards to cardPool and binds fresh ones from SaveProfile. A card click writes the gem id
 * into the gem model slot matching the card's user object type, refreshes GemPowers, closes the
 * dialog, refreshes the home dialog and posts event 1007.
 */
package app.dialog;

import app.battle.GameUtils;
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
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;
import app.data.AvatarTable;
import app.data.DropTable;
import app.data.PetTable;
import app.data.PetTable3;
import app.data.UpgradeTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.ui4.Grid;
import app.game3.GemForge;
import app.game3.GemPowers;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.shader.Shaders;
import app.bounds.UiUtils;
import app.hit.Hittable;

public class PetSelectDialog extends BaseDialog {
    DialogRouter owner;
    ScrollPane scrollPane;
    GemForge.Gem selection;
    Grid petGrid;
    /**
     * Cards are recycled between refreshes. newObject reads cardClickListener only when the pool
     * first creates a card, and buildUi runs after all field initialisers, so the listener is
     * already set. Each card gets the listener exactly once.
     */
    Pool<PetCard> cardPool = new Pool<PetCard>() {
        @Override
        protected PetCard newObject() {
            PetCard pc = new PetCard();
            pc.addListener(cardClickListener);
            return pc;
        }
    };

    ClickListener cardClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // getListenerActor returns the PetCard the listener was attached to, not the inner
            // label or image that was actually hit.
            PetCard card = (PetCard) event.getListenerActor();
            Object ud = card.getUserObject();

            // The user object is null only on a card that was never bound, such as the four
            // placeholders from buildUi. In that case only the sound, close, refresh and event
            // steps run.
            if (ud != null) {
                SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);

                if (ud instanceof PetTable3.PetInfo) {
                    // A pet card stores its PetInfo, so the gem goes into the per-pet map keyed by
                    // pet id. put replaces any gem that pet had before.
                    PetTable3.PetInfo petInfo = (PetTable3.PetInfo) ud;
                    // 保存到 SaveProfile 里
                    profile.userData.gemModel.petEquiped.put(petInfo.id, selection.id);
                } else if (ud instanceof PetTable.PetLevel) {
                    // PetLevel user objects come only from bindLeader, and UpgradeLevel ones only
                    // from bindSkill. The class of the user object therefore picks the gem slot.
                    profile.userData.gemModel.heroGemId = selection.id;
                } else if (ud instanceof UpgradeTable.UpgradeLevel) {
                    profile.userData.gemModel.swordmanGemId = selection.id;
                }
                // Runs after any of the three assignments, so gem-derived states follow the new
                // equipment.
                ServiceLocator.get().getInstance(GemPowers.class).refreshStates();
            }
            ServiceLocator.get().getInstance(SoundManager.class).playClick();
            // The dialog closes and the home dialog refreshes even when nothing was assigned.
            hide();
            owner.homeDialog.refreshAll();
            ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
        }
    };

    public PetSelectDialog(DialogRouter owner) {
        super(owner.getSkin());
        this.owner = owner;
        buildUi();
    }

    private void buildUi() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);

        assets.getSkin();

        Table mainTable = new Table();

        // 宠物列表
        petGrid = new Grid(8, 2, true);
        petGrid.setSpacing(20, 10);

        // Four cards are created up front. refreshList frees them back into cardPool, so the first
        // open reuses them instead of constructing new cards.
        for (int i = 0; i < 4; i++) {
            PetCard pc = cardPool.obtain();
            petGrid.addActor(pc);
        }

        scrollPane = new ScrollPane(petGrid);
        // Horizontal scrolling is disabled and vertical scrolling stays on.
        scrollPane.setScrollingDisabled(true, false);

        mainTable.add(scrollPane).size(700, 500);

        setContent(mainTable, 80, 40, 10, 40);
        removeButtons(false, true);
        setPrefSize(760, 600);

        setTitle(GameUtils.getText("title_choose_pet"));
        // The OK button keeps its slot but shows the text from the text_remove key.
        okButton.setText(GameUtils.getText("text_remove"));
    }

    public void open(GemForge.Gem selection) {
        // Must be set before any bound card is clicked, because the click listener reads
        // selection.id.
        this.selection = selection;

        // Every opening starts at the top of the list rather than where the last scroll stopped.
        scrollPane.setScrollY(0);

        // 把所有宠物添加进来
        refreshList();
    }

    public void refreshList() {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);

        Array<Actor> actors = petGrid.getChildren();
        // Every child is freed before clear() runs, because clear() empties the children array
        // that this loop reads.
        for (int i = 0, n = actors.size; i < n; i++) {
            PetCard pc = (PetCard) actors.get(i);
            cardPool.free(pc);
        }

        petGrid.clear();

        IntMap<PetTable3.PetInfo> pets = profile.pets.getPets();

        // 英雄
        PetCard pc = cardPool.obtain();
        pc.bindLeader();
        petGrid.addActor(pc);

        // 剑圣
        if (profile.userData.hasFlag(16)) {
            pc = cardPool.obtain();
            pc.bindSkill();
            petGrid.addActor(pc);
        }

        for (PetTable3.PetInfo petInfo : pets.values()) {
            // Pets without a level get no card.
            if (!petInfo.hasLevel()) continue;
            pc = cardPool.obtain();
            pc.bindPet(petInfo);

            petGrid.addActor(pc);
        }
    }

    @Override
    protected void result(Object param) {

    }

    /**
     * A card holds the avatar on the left and an info panel on the right. The panel has three
     * rows: level, hp icon with a value, and sword icon with a value. A gem badge floats over the
     * panel.
     */
    private class PetCard extends Table implements Hittable {
        PetAvatar avatar;
        Label levelLabel;
        Label hpLabel;
        Label attackLabel;
        Image badgeImage;

        public PetCard() {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = assets.getSkin();

            setBackground(UiUtils.wrapDrawable(skin.newDrawable("skill_info_bg")));

            add(avatar = new PetAvatar()).size(77, 63).center().padLeft(15);

            Table infoTable = new Table();
            infoTable.setBackground(UiUtils.wrapDrawable(skin.newDrawable("hpdmg_bg")));

            infoTable.add().width(40);
            infoTable.add(levelLabel = new Label("Lv. 10", assets.getLabelStyle())).colspan(2).left().padLeft(10);
            levelLabel.setFontScale(0.7f);
            infoTable.add().expandX();
            infoTable.row();

            infoTable.add().width(40);
            infoTable.add(new Image(skin.getDrawable("hp"), Scaling.fit)).size(30);
            infoTable.add(hpLabel = new Label("1980", assets.getLabelStyle())).padLeft(15);
            hpLabel.setFontScale(0.6f);
            infoTable.add().expandX();
            infoTable.row();

            infoTable.add().width(40);
            infoTable.add(new Image(skin.getDrawable("sword_icon"), Scaling.fit)).size(30).padLeft(10);
            infoTable.add(attackLabel = new Label("250", assets.getLabelStyle())).padLeft(15);
            attackLabel.setFontScale(0.6f);
            infoTable.add().expandX();

            add(infoTable).expand().fill().pad(10);

            // The badge is added as a free actor rather than a table cell, so the table layout
            // never moves it. It keeps its fixed 50x50 size at (150, 20) inside infoTable.
            infoTable.addActor(badgeImage = new Image(skin.getDrawable("badge_ic_rock"), Scaling.fit));
            badgeImage.setSize(50, 50);
            badgeImage.setPosition(150, 20);

            // Transform must be on for setScale to change how this Table draws. Without it the
            // press effect below has no visible result.
            setTransform(true);

            addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // The origin is recomputed on each press from the current size, so the card
                    // shrinks to 0.9 around its centre. touchUp restores scale 1.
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
        public boolean handleInput(InputEvent event, int pointer) {
            return false;
        }

        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }

        public void bindPet(PetTable3.PetInfo petInfo) {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            Skin skin = assets.getSkin();

            PetTable3.PetRecord pr = petInfo.getCurrentRecord();

            // With no current record, the first record supplies the avatar and level text.
            if (pr == null) {
                pr = petInfo.records.get(0);
            }

            AvatarTable.AvatarInfo avatarInfo = profile.resources.get(pr.rewardDrop);

            setUserObject(petInfo);
            avatar.setDrawable(skin.getDrawable(avatarInfo.avatar));
            levelLabel.setText(GameUtils.formatText("tip_lv", pr.level));
            hpLabel.setText(GameUtils.formatCompactNumber(petInfo.getAttack()));
            attackLabel.setText(GameUtils.formatCompactNumber(petInfo.getDamage()));

            GemForge.Gem gm = profile.userData.gemModel.getPetGem(petInfo.id);

            // Pooled cards keep the badge state of their previous binding, so both branches set
            // visibility explicitly.
            if (gm != null) {
                // 设置当前的gem
                DropTable.DropEntry de = profile.gemNames.get(gm.nameId);

                badgeImage.setVisible(true);
                badgeImage.setDrawable(skin.getDrawable(de.icon));
            } else {
                // Hidden when the pet has no gem.
                badgeImage.setVisible(false);
            }
        }

        public void bindLeader() {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            Skin skin = assets.getSkin();

            // The hero level row is looked up by the player's energy value. Its resId chooses the
            // avatar.
            PetTable.PetLevel pl = profile.heroes.getLevel(profile.userData.getEnergy());
            AvatarTable.AvatarInfo avatarInfo = profile.resources.get(pl.resId);

            avatar.setDrawable(skin.getDrawable(avatarInfo.avatar));
            setUserObject(pl);
            levelLabel.setText(GameUtils.formatText("tip_lv", pl.level));
            hpLabel.setText(GameUtils.formatCompactNumber(pl.hp));
            attackLabel.setText(GameUtils.formatCompactNumber(pl.damage));

            GemForge.Gem gm = profile.userData.gemModel.getHeroGem();
            if (gm != null) {
                // 设置当前的gem
                DropTable.DropEntry de = profile.gemNames.get(gm.nameId);

                badgeImage.setVisible(true);
                badgeImage.setDrawable(skin.getDrawable(de.icon));
            } else {
                badgeImage.setVisible(false);
            }
        }

        public void bindSkill() {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            Skin skin = assets.getSkin();

            // 获取当前剑圣等级
            UpgradeTable.UpgradeLevel ul = profile.getSwordman().getByLevel(profile.userData.swman.getLevel());
            AvatarTable.AvatarInfo avatarInfo = profile.resources.get(ul.rid);

            avatar.setDrawable(skin.getDrawable(avatarInfo.avatar));
            setUserObject(ul);

            GemForge.Gem gm = profile.userData.gemModel.getSwordmanGem();

            levelLabel.setText(GameUtils.formatText("tip_lv", ul.level));
            hpLabel.setText(GameUtils.formatCompactNumber(ul.hp));
            attackLabel.setText(GameUtils.formatCompactNumber(ul.damage));

            if (gm != null) {
                DropTable.DropEntry de = profile.gemNames.get(gm.nameId);

                badgeImage.setVisible(true);
                badgeImage.setDrawable(skin.getDrawable(de.icon));
            } else {
                badgeImage.setVisible(false);
            }
        }
    }

    /**
     * Avatar frame with a background and one fitted image. When highlighted is true the whole
     * frame is drawn with the highlight shader.
     */
    private class PetAvatar extends Table {
        Image avatarImage;

        boolean highlighted;

        public PetAvatar() {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = assets.getSkin();

            setBackground(skin.getDrawable("avatar_bg"));
            add(avatarImage = new Image(skin.getDrawable("avatar_dragon_red"), Scaling.fit)).expand().center().pad(5);
            UiUtils.registerHittable(this);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            if (highlighted) {
                batch.setShader(Shaders.highlightShader);
                super.draw(batch, parentAlpha);
                // The shader is reset to the default right after, so the rest of the batch draws
                // normally.
                batch.setShader(null);
            } else {
                super.draw(batch, parentAlpha);
            }

        }

        public void setDrawable(Drawable drawable) {
            // A null drawable hides the image instead of passing null to Image.
            if (drawable == null) {
                avatarImage.setVisible(false);
            } else {
                avatarImage.setVisible(true);
                avatarImage.setDrawable(drawable);
            }

        }
    }
}
