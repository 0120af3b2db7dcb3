/*
 * Shows the details of an orb that is still locked: an animated icon, the orb's name, a fixed
 * placeholder hint and the unlock condition text. setArtifact fills these in from a LevelInfo and
 * swaps the icon's animation. getOrbAnimation builds one looping copy per sprite name and caches
 * it in this dialog, so switching back to an earlier orb reuses its copy.
 */
package app.dialog;

import app.battle.DescText;
import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.data.LevelTable;
import app.game2.AnimationCache;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.ui.effects.AnimatedDrawable;
import app.ui.effects.AnimatedImage;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;

public class OrbUnlockDialog extends BaseDialog
{

    private Label nameLabel, hintLabel, conditionLabel;
    private AnimatedImage orbIcon;
    private LevelTable.LevelInfo artifact;
    /**
     * Per-dialog cache of looping copies keyed by spriteName; this class only adds entries, so
     * they persist for the life of the dialog.
     */
    private ObjectMap<String, Animation> animations = new ObjectMap();
    private DialogRouter context;
    
    public OrbUnlockDialog(DialogRouter context)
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
        table1.setBackground(UiUtils.wrapDrawable(Assets.newDrawable("frame_bg3")));
        
        AnimationCache cache = ServiceLocator.get().getInstance(AnimationCache.class);
        // Starts on the orb_thunder animation from the shared cache; setArtifact replaces it with
        // a cached looping copy for the chosen orb.
        AnimatedDrawable aniDraw = new AnimatedDrawable(cache.getAnimation("orb_thunder"));
        AnimatedImage iconImage = new AnimatedImage(aniDraw, Scaling.fit);
        orbIcon = iconImage;
        table1.add(iconImage).pad(10, 20, 10, 20).size(90);
        
        // 名称
        
        Table vpEvalTable = new Table();
        vpEvalTable.add(nameLabel = new Label("", ga.getLabelStyle())).left();
        vpEvalTable.row();
        // The hint keeps this placeholder text, because setArtifact changes only the name and the
        // condition.
        vpEvalTable.add(hintLabel = new Label("?????", ga.getLabelStyle())).size(460, 60).padTop(10);
        hintLabel.setFontScale(0.7f);
        hintLabel.setWrap(true);
        hintLabel.setAlignment(Align.topLeft);
        
        table1.add(vpEvalTable).expandX().fillX().height(100).padRight(20);
        
        Table table3 = new Table();
        table3.setBackground(UiUtils.wrapDrawable(Assets.newDrawable("frame_bg1")));
        
        Label lab2 = new Label(GameUtils.getText("text_unlock_condition"), ga.getLabelStyle());
        table3.add(lab2).pad(10).size(90);
        lab2.setFontScale(0.8f);
        lab2.setAlignment(Align.center);
        lab2.setColor(Color.valueOf("ffcb21"));
        conditionLabel = new Label("", ga.getLabelStyle());
        table3.add(conditionLabel).size(460, 60);
        conditionLabel.setFontScale(0.8f);
        conditionLabel.setAlignment(Align.left);
        
        table.add(table1).expandX().fillX().height(140);
        table.row();
        table.add(table3).expandX().fillX().height(110).padTop(20);
        
        setContent(table, 70, 40, 0, 40);
        resetButtons();
        setPrefSize(700, 400);
        
        setTitle(GameUtils.getText("text_orb_info"));
        
    }

    ClickListener clickListener = new ClickListener()
    {
        @Override
        public void clicked(InputEvent event, float x, float y)
        {
            Actor actor = event.getListenerActor();
        }
    };
    
    

    public void setArtifact(LevelTable.LevelInfo aid)
    {
        LevelTable.LevelInfo info = aid;
        this.artifact = info;
        
        nameLabel.setText(GameUtils.getText(info.name));
        // The condition text is built by DescText.orbUnlockDesc from the whole info, not from a
        // text key.
        conditionLabel.setText(DescText.orbUnlockDesc(info));
        
        // Works only after construction, since orbIcon is created in buildLayout; the drawable
        // switches to the new animation in place of the previous one.
        orbIcon.getDrawable().setAnimation(getOrbAnimation(info));
    }
    
    public Animation getOrbAnimation(LevelTable.LevelInfo orb)
    {
        // The lookup is by spriteName, so two orbs with the same sprite share one Animation
        // object.
        Animation ani = animations.get(orb.spriteName);
        
        if(ani == null)
        {
            AnimationCache cache = ServiceLocator.get().getInstance(AnimationCache.class);
            Animation a = cache.getAnimation(orb.spriteName);
            // A new Animation is built from the cached key frames at 0.1 seconds per frame, so the
            // play mode set next applies only to this copy and the shared cache entry is left as
            // it was; with 8 frames, one loop lasts 0.8 seconds.
            ani = new Animation(0.1f, a.getKeyFrames());
            ani.setPlayMode(Animation.PlayMode.LOOP);
            animations.put(orb.spriteName, ani);
        }
        
        return ani;
    }
}
