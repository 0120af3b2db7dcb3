/*
 * Shows a pet's contract skill: the book picture on the left and a two-row text block on the
 * right, under the contract-skill title. setSkill writes the pet's name, contract name and
 * description into the labels. It also picks an animated icon from the sprite of the pet's hero
 * bullet. Each sprite's animation is built once and kept in iconCache. A pet whose bullet is
 * missing gets one shared looping fallback made from the buff_extraction region.
 */
package app.dialog;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;

import app.battle.DescText;
import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.data.BulletTable;
import app.data.PetTable3;
import app.data2.AnimationTable;
import app.game2.AnimationCache;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.ui.effects.AnimatedDrawable;
import app.ui.effects.AnimatedImage;
import app.core.ServiceLocator;

public class ContractSkillDialog extends BaseDialog {

    Image skillImage;
    Label nameLabel;
    Label costLabel;
    Label descriptionLabel;
    AnimatedImage iconWidget;
    AnimatedDrawable defaultIcon;
    /**
     * Keyed by bullet.spriteName; entries are never removed, so each distinct sprite is turned
     * into an AnimatedDrawable only once for the life of the dialog.
     */
    ObjectMap<String, AnimatedDrawable> iconCache = new ObjectMap<>();

    public ContractSkillDialog(DialogRouter game) {
        super(game.getSkin());
        buildUi();
    }

    private void buildUi() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);

        Table table = new Table();
        table.setBackground(UiUtils.wrapDrawable(skin.newDrawable("frame_bg3")));
        skillImage = new Image(skin.getDrawable("contract_book"));
        table.add(skillImage).pad(20, 30, 0, 10);

        Table receipt = new Table();
        // row 1

        costLabel = new Label("", assets.getLabelStyle());
        receipt.add(costLabel).padRight(10).padLeft(10);
        // The initial text is overwritten by setSkill.
        nameLabel = new Label("22222", assets.getLabelStyle());
        receipt.add(nameLabel).left().expandX();
        receipt.row().padTop(10);

        // row 2 description
        descriptionLabel = new Label("", assets.getLabelStyle());
        // colspan(2) spans both cells of row 1 (cost and name). The fixed 400×110 box with
        // wrapping and top-left alignment keeps long descriptions inside it.
        receipt.add(descriptionLabel).size(400, 110).colspan(2).left();
        descriptionLabel.setFontScale(0.8f);
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.topLeft);



        // Added with addActor rather than add, so the table layout ignores it. It keeps its own
        // 90×60 size at (30,110), over the book picture area.
        iconWidget = new AnimatedImage(null, Scaling.fit);
        iconWidget.setSize(90, 60);
        iconWidget.setPosition(30, 110);
        table.addActor(iconWidget);

        table.add(receipt).expand().fill().padLeft(10);
        removeButtons(false, true);

        setContent(table, 100, 40, 10, 40);
        setPrefSize(700, 400);
        setTitle(GameUtils.getText("text_contract_skill"));


    }

    /**
     * The bullet is looked up by pet.heroBullet; a null result selects the fallback icon.
     */
    public void setSkill(PetTable3.PetInfo pet) {
        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        BulletTable.Bullet bullet = saveProfile.bullets.get(pet.heroBullet);
        nameLabel.setText(GameUtils.getText(pet.contractName));
        descriptionLabel.setText(DescText.petContractSkillDesc(pet));
        costLabel.setText(GameUtils.getText(pet.name) + ":");

        if(bullet != null) {
            AnimatedDrawable icon = iconCache.get(bullet.spriteName);
            if(icon == null) {
                AnimationCache animationCache = ServiceLocator.get().getInstance(AnimationCache.class);
                AnimationTable.AnimationEntry entry = saveProfile.spriteRes.getAnimation(bullet.spriteName);
                icon = new AnimatedDrawable(animationCache.buildAnimation(entry));
                // The flip is decided when the drawable is first cached; later pets with the same
                // sprite name reuse it as-is.
                icon.setFlipped(!bullet.headRight);
                iconCache.put(bullet.spriteName, icon);
            }
            iconWidget.setDrawable(icon);
        } else {
            if(defaultIcon == null) {
                // One region with a 1-second frame duration in LOOP mode, so the fallback shows a
                // still image. It is built lazily on the first pet without a bullet.
                Animation animation = new Animation<>(1f, skin.getRegion("buff_extraction"));
                animation.setPlayMode(Animation.PlayMode.LOOP);
                defaultIcon = new AnimatedDrawable(animation);
            }
            iconWidget.setDrawable(defaultIcon);
        }
    }



}
