/*
 * Shows an avatar tile with a small gem badge for one of three owners, together with the gem that
 * the save profile has equipped for that owner. setItem shows a pet, showForgeItem shows the hero
 * picked by the player's energy, and showEmptyState shows the swordman. Each of these resets the
 * forging and fixed flags, swaps the avatar, and then either hides the gem icon and label or fills
 * them from the gem's drop entry. The skin and profile are fetched from ServiceLocator on every
 * call. The badge sits outside the table cells and is placed by layout.
 */
package app.gem.ui;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.data.AvatarTable.AvatarInfo;
import app.data.DropTable.DropEntry;
import app.data.PetTable.PetLevel;
import app.data.PetTable3.PetInfo;
import app.data.PetTable3.PetRecord;
import app.data.UpgradeTable.UpgradeLevel;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game3.GemForge.Gem;
import app.hit.Hittable;
import app.core.ServiceLocator;

public class ForgeTargetSlot extends Table implements Hittable {
    /**
     * Holds the pet from setItem; showEmptyState clears it, while showForgeItem leaves the
     * previous value in place.
     */
    PetInfo item;
    /**
     * Set to true only by showForgeItem.
     */
    boolean forging;
    /**
     * Set to true only by showEmptyState.
     */
    boolean fixed;
    Image gemIcon;
    Container<Image> gemFrame;
    Image avatar;
    Label levelLabel;

    public ForgeTargetSlot() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = assets.getSkin();
        forging = false;
        fixed = false;
        // The ruby icon and the red avatar stay on screen until one of the three show methods
        // runs.
        gemIcon = new Image(skin.getDrawable("ic_gem_ruby"), Scaling.fit);
        gemFrame = new Container<>(gemIcon);
        gemFrame.center();
        gemFrame.setSize(30, 30);
        gemFrame.setBackground(skin.newDrawable("gem_equipped"));
        avatar = new Image(skin.getDrawable("avatar_red_big"), Scaling.fit);
        add(avatar).size(63).pad(4);
        row();
        levelLabel = new Label("", assets.getLabelStyle());
        add(levelLabel).center().pad(3);
        levelLabel.setFontScale(0.6f);
        // Added with addActor instead of add, so the table's cell layout ignores the badge and
        // layout() sets its position.
        addActor(gemFrame);
        // Hit testing uses the actor's bounds through getHitArea; clicks arrive through the
        // scene2d listener that GemForgeGrid attaches.
        UiUtils.registerHittable(this);
    }

    @Override
    public boolean handleInput(InputEvent event, int type) {
        // Every event type returns false here.
        return false;
    }

    @Override
    public Rectangle getHitArea() {
        return UiUtils.getBounds(this);
    }

    public void setItem(PetInfo info) {
        Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);

        forging = false;
        fixed = false;
        this.item = info;
        PetRecord record = info.getCurrentRecord();
        // Falls back to the first record when no record is current, which assumes records is not
        // empty.
        if (record == null) {
            record = info.records.get(0);
        }
        // The record's rewardDrop must be a key in profile.resources, otherwise avatarInfo is null
        // and the next line fails.
        AvatarInfo avatarInfo = profile.resources.get(record.rewardDrop);
        avatar.setDrawable(skin.getDrawable(avatarInfo.avatar));
        // The equipped gem is looked up by the pet's id; null means the pet has no gem.
        Gem gem = profile.userData.gemModel.getPetGem(info.id);

        if (gem == null) {
            // Only the icon and label are hidden; gemFrame and its equipped background stay
            // visible.
            gemIcon.setVisible(false);
            levelLabel.setVisible(false);
            return;
        }
        DropEntry dropEntry = profile.gemNames.get(gem.nameId);
        gemIcon.setVisible(true);
        gemIcon.setDrawable(skin.getDrawable(dropEntry.icon));
        levelLabel.setVisible(true);
        levelLabel.setText(GameUtils.getText(dropEntry.nameKey));
    }

    public void showForgeItem() {
        forging = true;
        fixed = false;
        Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        // The player's energy is the key that selects the hero level and its resource id.
        PetLevel petLevel = profile.heroes.getLevel(profile.userData.getEnergy());
        AvatarInfo avatarInfo = profile.resources.get(petLevel.resId);
        avatar.setDrawable(skin.getDrawable(avatarInfo.avatar));
        Gem gem = profile.userData.gemModel.getHeroGem();
        if (gem == null) {
            gemIcon.setVisible(false);
            levelLabel.setVisible(false);
        } else {
            DropEntry dropEntry = profile.gemNames.get(gem.nameId);
            gemIcon.setVisible(true);
            gemIcon.setDrawable(skin.getDrawable(dropEntry.icon));
            levelLabel.setVisible(true);
            levelLabel.setText(GameUtils.getText(dropEntry.nameKey));
        }
    }

    public void showEmptyState() {
        item = null;
        forging = false;
        fixed = true;
        Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        // The swordman's upgrade record is chosen by the current swordman level, and its rid
        // selects the avatar.
        UpgradeLevel record = profile.getSwordman().getByLevel(profile.userData.swman.getLevel());
        AvatarInfo avatarInfo = profile.resources.get(record.rid);
        avatar.setDrawable(skin.getDrawable(avatarInfo.avatar));
        Gem gem = profile.userData.gemModel.getSwordmanGem();
        if (gem == null) {
            gemIcon.setVisible(false);
            levelLabel.setVisible(false);
        } else {
            DropEntry dropEntry = profile.gemNames.get(gem.nameId);
            gemIcon.setVisible(true);
            gemIcon.setDrawable(skin.getDrawable(dropEntry.icon));
            levelLabel.setVisible(true);
            levelLabel.setText(GameUtils.getText(dropEntry.nameKey));
        }
    }

    public PetInfo getItem() {
        return item;
    }

    public void setAvatarDrawable(Drawable drawable) {
        avatar.setDrawable(drawable);
    }

    @Override
    public void layout() {
        // super.layout() must run first so that the avatar's x and y are final before the badge
        // copies them.
        super.layout();
        // keep the gem badge pinned just below the avatar's bottom-left corner
        float avatarX = avatar.getX();
        float avatarY = avatar.getY();
        gemFrame.setPosition(avatarX, avatarY - 4);
    }
}
