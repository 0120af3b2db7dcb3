/*
 * Shows a hint dialog with three badge slots, an explanatory text and a start-fight button. The
 * constructor builds the layout once. Callers then use setChapter to store the chapter and level
 * that the button launches, and refreshBadges to fill the slots from the saved profile. Each
 * BadgeSlot looks up a pet by the number saved for its row, then shows that pet's reward avatar
 * and badge icon, with the shader flag following the badge's lock state. Pressing start plays a
 * click, starts the mission with the stored values and hides the dialog.
 */
package app.dialog;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.data.AvatarTable;
import app.data.ChapterTable;
import app.data.PetTable3;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.hit.TextButtonWidget;
import app.ui.effects.ShaderImage;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

public class ChapterBadgeDialog extends BaseDialog
{
    DialogRouter context;
    TextButtonWidget startButton;
    Label titleLabel4, hintLabel;
    BadgeSlot slotA, slotB, slotC;
    /**
     * Mission parameters stored by setChapter and read only when the start button is clicked;
     * until setChapter runs, chapter is null and level is 0.
     */
    int level;
    ChapterTable.Chapter chapter;
    
    public ChapterBadgeDialog(DialogRouter context)
    {
        super(context.getSkin());
        this.context = context;
        
        buildLayout();
    }
    
    private void buildLayout()
    {
        GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
        
        Table table = new Table();
        
        Table table1 = new Table();
        table1.setBackground(UiUtils.wrapDrawable(Assets.getDrawable("frame_bg1")));
        table1.pad(5);
        
        table1.defaults().expandX();
        // Left to right, the slots are filled from the top, middle and bottom values in
        // refreshBadges.
        table1.add(slotA = new BadgeSlot());
        table1.add(slotB = new BadgeSlot());
        table1.add(slotC = new BadgeSlot());
        
        table.add(table1).expandX().fillX().height(240);
        table.row();
        
        // The local label and the titleLabel4 field point at the same actor through the assignment
        // inside table.add; the same holds for hintLabel below.
        Label titleLabel4 = new Label(GameUtils.getText("tip_elder_chapter_without_badge"), ga.getLabelStyle());
        table.add(this.titleLabel4 = titleLabel4).expandX().fillX().height(110).padTop(15);
        table.row();
        titleLabel4.setWrap(true);
        titleLabel4.setAlignment(Align.topLeft);
        titleLabel4.setFontScale(0.8f);
        titleLabel4.setColor(Color.valueOf("474745"));
        
        Label hintLabel = new Label(GameUtils.getText("tip_how_to_get_badge"), ga.getLabelStyle());
        table.add(this.hintLabel = hintLabel).expandX().left().padBottom(8).padTop(10);
        hintLabel.setFontScale(0.7f);
        hintLabel.setColor(Color.GRAY);
        table.row();
        
        TextButton.TextButtonStyle btnStyle = new TextButton.TextButtonStyle();
        btnStyle.up = UiUtils.wrapDrawable(Assets.newDrawable("btn_lv_up"));
        btnStyle.font = ga.getGeneratedFont();
        TextButtonWidget tbw = new TextButtonWidget(GameUtils.getText("text_start_fight"), btnStyle);
        startButton = tbw;
        // The shared clickListener is attached to this button, so the check in clicked compares
        // against this same widget.
        tbw.addListener(clickListener);
        table.add(tbw).size(300, 60).center().padTop(20);
        table.row();
        
        setContent(table, 90, 40, 10, 40);
        resetButtons();
        
        setPrefSize(600, 400);
        
        setTitle(GameUtils.getText("text_my_tips"));
    }
    
    ClickListener clickListener = new ClickListener()
    {
        @Override
        public void clicked(InputEvent event, float x, float y)
        {
            Actor actor = event.getListenerActor();
            
            // Only the start button triggers an action; any other listener actor is ignored.
            if(actor == startButton)
            {
                ServiceLocator.get().getInstance(SoundManager.class).playClick();
                // Uses whatever setChapter last stored, so setChapter must run before the dialog
                // is shown for the mission to match.
                GameUtils.startMission(chapter, level);
                hide();
            }
        }
    };
    
    /**
     * Only stores the values and changes no widget, so the dialog text is the same for every
     * chapter.
     */
    public void setChapter(ChapterTable.Chapter chapter, int level)
    {
        this.level = level;
        this.chapter = chapter;
    }
    
    /**
     * Reads the profile at call time, so it must be called again after the saved top, middle or
     * bottom values change for the slots to reflect them.
     */
    public void refreshBadges()
    {
        SaveProfile userData = ServiceLocator.get().getInstance(SaveProfile.class);
        
        slotA.refresh(userData, userData.userData.top);
        slotB.refresh(userData, userData.userData.middle);
        slotC.refresh(userData, userData.userData.bottom);
    }
    
    class BadgeSlot extends Table
    {
        ShaderImage avatarImage, badgeImage;
        
        public BadgeSlot()
        {
            super();
            
            avatarImage = new ShaderImage(Assets.getDrawable("avatar_golden"), Scaling.fit);
            avatarImage.setSize(60, 60);
            Container container = new Container(avatarImage);
            container.pad(20);
            container.setBackground(UiUtils.wrapDrawable(Assets.newDrawable("bg_road_avatar_bg")));
            this.add(container).size(100);
            this.row();
            this.add(badgeImage = new ShaderImage(Assets.getDrawable("badge_ic_barlong"), Scaling.fit))
                .center().size(50).padTop(20);
        }
        
        /**
         * lvl is the number saved for this row; it serves both as the pet key and as the badge
         * key.
         */
        public void refresh(SaveProfile userData, int lvl)
        {
            // Zero hides both images, leaving only the slot's background container.
            if(lvl == 0)
            {
                badgeImage.setVisible(false);
                avatarImage.setVisible(false);
            }
            else
            {
                PetTable3.PetInfo petInfo = userData.pets.getPet(lvl);
                
                // When the pet or its current record is missing, nothing changes, so the images
                // keep the visibility and drawables left by the previous refresh (on a fresh slot,
                // both are visible with the default artwork).
                if(petInfo != null && petInfo.getCurrentRecord() != null)
                {
                    badgeImage.setVisible(true);
                    avatarImage.setVisible(true);
                    // The avatar comes from the resources entry keyed by the current record's
                    // rewardDrop.
                    AvatarTable.AvatarInfo avatarInfo = userData.resources.get(petInfo.getCurrentRecord().rewardDrop);
                    
                    avatarImage.setDrawable(Assets.getDrawable(avatarInfo.avatar));
                    
                    badgeImage.setDrawable(Assets.getDrawable(userData.badges.getEntry(lvl).iconPath));
                    // The shader is enabled when the badge is not locked, and the avatar copies
                    // that flag so both images share one state.
                    badgeImage.setUseShader(!userData.userData.isBadgeLocked(lvl));
                    avatarImage.setUseShader(badgeImage.isUseShader());
                }
            }
            
        }
        
    }
        
}
