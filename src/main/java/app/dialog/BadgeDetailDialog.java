/*
 * Shows one badge's details: its icon, name, owning pet, two effect lines and a fixed tip, above
 * one action button. The constructor builds every widget once, with empty text and a placeholder
 * icon. setBadgeInfo must run before the dialog is shown, because it fills the labels and stores
 * badgeInfo, which the click listener reads. The button's look and text depend on whether the save
 * profile already holds the badge. Clicking it hides the dialog and, for a badge not yet owned,
 * asks the router to show the vestige screen.
 */
package app.dialog;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.hit.TextButtonWidget;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

public class BadgeDetailDialog extends BaseDialog {
    /**
     * descLabel, ownerLabel, desc1Label and desc2Label start empty and are filled for each badge
     * by setBadgeInfo, while effectTitle and tipLabel keep the text given at build time.
     */
    Label descLabel, ownerLabel, desc1Label, desc2Label, tipLabel, effectTitle;
    TextButtonWidget actionButton;
    Image badgeIcon;

    /**
     * Set by setBadgeInfo; the click listener reads its entryId, so it has to be assigned before
     * the button can be pressed.
     */
    PetSkillTable.PetSkillEntry badgeInfo;
    /**
     * Both drawables are built once in buildLayout and swapped into the button style's up slot by
     * setBadgeInfo, so no drawable is created per badge.
     */
    Drawable okDrawable, challengeDrawable;

    DialogRouter host;

    public BadgeDetailDialog(DialogRouter host) {
        super(host.getSkin());
        this.host = host;
        buildLayout();
    }

    private void buildLayout() {
        GameAssets GameAssets = ServiceLocator.get().getInstance(GameAssets.class);
        Table content = new Table();


        Table topTable = new Table();
        topTable.setBackground(UiUtils.wrapDrawable(Assets.newDrawable("frame_bg3")));
        // The icon shown here is only a starting image that setBadgeInfo replaces, and Scaling.fit
        // keeps its aspect ratio inside the cell.
        topTable.add(badgeIcon = new Image(Assets.getDrawable("badge_ic_watson"), Scaling.fit)).padLeft(20);

        Table descTable = new Table();
        descTable.defaults().space(10);
        descTable.setBackground(UiUtils.wrapDrawable(Assets.newDrawable("hpdmg_bg")));
        // Both defaults() calls set up the same default cell, so each row gets the spacing of 10
        // plus left alignment and the 40 left padding.
        descTable.defaults().expandX().left().padLeft(40);
        descTable.add(descLabel = new Label("", GameAssets.getLabelStyle()));
        descLabel.setFontScale(0.9f);
        descTable.row();
        descTable.add(ownerLabel = new Label("", GameAssets.getLabelStyle()));
        ownerLabel.setFontScale(0.9f);
        ownerLabel.setColor(Color.valueOf("303422"));
        // The description table expands and fills whatever width the icon leaves in the top row.
        topTable.add(descTable).expand().fill().pad(15, 10,15,20);

        Table effectTable = new Table();
        effectTable.setBackground(UiUtils.wrapDrawable(Assets.newDrawable("frame_bg1")));
        effectTable.defaults().space(10).expandX().left().padLeft(5);
        effectTable.pad(30);
        effectTitle = new Label(GameUtils.getText("text_badge_effect"), GameAssets.getLabelStyle());
        effectTitle.setFontScale(0.8f);
        effectTable.add(effectTitle).padTop(10);
        effectTable.row();
        effectTable.add(desc1Label = new Label("", GameAssets.getLabelStyle()));
        effectTable.row();
        effectTable.add(desc2Label = new Label("", GameAssets.getLabelStyle()));
        effectTable.row();
        // The tip text is fixed at build time and is not changed per badge.
        effectTable.add(tipLabel = new Label(GameUtils.getText("tip_badge_desc3"), GameAssets.getLabelStyle())).padBottom(10);
        effectTable.row();
        desc1Label.setFontScale(0.7f);
        desc2Label.setFontScale(0.7f);
        tipLabel.setFontScale(0.7f);

        content.defaults().expandX().fillX();
        // Fixed row heights of 120 and 170 stop longer badge text from resizing the panel.
        content.add(topTable).height(120);
        content.row();
        content.add(effectTable).height(170).padTop(25);
        content.row();
        challengeDrawable = UiUtils.wrapDrawable(Assets.newDrawable("btn_bg_red"));
        okDrawable = UiUtils.wrapDrawable(Assets.newDrawable("btn_lv_up"));
        // This style object belongs to actionButton, and setBadgeInfo later changes its up
        // drawable through getStyle().
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = okDrawable;
        style.font = GameAssets.getGeneratedFont();
        content.add(actionButton = new TextButtonWidget("", style)).size(220, 60).center().padTop(20);

        actionButton.addListener(actionListener);

        setContent(content, 100, 40, 20, 40);
        resetButtons();
        setPrefSize(500, 440);
        setTitle(GameUtils.getText("text_badge"));
    }


    ClickListener actionListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The listener actor is the widget the listener was added to, not a child such as the
            // button's label, so the comparison holds for clicks anywhere on the button.
            Actor actor = event.getListenerActor();
            if (actor == actionButton) {
                // The dialog closes either way, so for an owned badge the button just acts as OK.
                hide();
                SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
                // Ownership is read again at click time rather than when setBadgeInfo ran.
                if (!saveProfile.userData.hasBadge(badgeInfo.entryId)) {
                    host.showVestige();
                }
            }
        }
    };

    public void setBadgeInfo(PetSkillTable.PetSkillEntry info) {
        this.badgeInfo = info;
        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        badgeIcon.setDrawable(Assets.getDrawable(info.iconPath));
        // The owner's pet is looked up by info.petId and its name key is translated once, then
        // reused in the three formatted strings below.
        String ownerName = GameUtils.getText(saveProfile.pets.getPet(info.petId).name);
        descLabel.setText(GameUtils.getText(info.entryName));
        ownerLabel.setText(GameUtils.formatText("tip_badge_owner", ownerName));
        desc1Label.setText(GameUtils.formatText("tip_badge_desc1", ownerName));
        desc2Label.setText(GameUtils.formatText("tip_badge_desc2", ownerName));
        // Owned badge: the OK drawable with the "text_ok" label. Unowned: the challenge drawable
        // with the "text_challenge_badge" label. Changing up on the shared style object alters the
        // button's look at the next draw.
        if (saveProfile.userData.hasBadge(info.entryId)) {
            actionButton.getStyle().up = okDrawable;
            actionButton.setText(GameUtils.getText("text_ok"));
        } else {
            actionButton.getStyle().up = challengeDrawable;
            actionButton.setText(GameUtils.getText("text_challenge_badge"));
        }
    }
}
