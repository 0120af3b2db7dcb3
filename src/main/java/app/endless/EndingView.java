/*
 * Runs the ending scene: a banner with typed-out ending text that names the hero, then a panel of
 * play statistics in the same spot. Taps land only on an invisible image laid over the banner. A
 * tap after the text finishes shows the stats; a tap while the stats are visible asks for
 * confirmation before stopping the music, dispatching event 26 to the entity world and posting
 * 1024. Background music is queued in buildLayout and polled in act until it loads, then restarted
 * at once and every MUSIC_LIMIT seconds. start resets the scene to the text stage for another
 * showing.
 */
package app.endless;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.game2.GameAssets;
import app.game2.GameController;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.host.MainScreen2;
import app.game2.ImageLoader;
import app.core.ScreenSize;
import app.ui.effects.TypewriterLabel;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import java.text.NumberFormat;
import java.util.Locale;

public class EndingView extends WidgetGroup
{
    MainScreen2 screen;
    TypewriterLabel tipLabel;
    StatsPanel statsPanel;
    Image bannerImage;
    Image tapArea;

    /**
     * Null until act finishes loading it; each use checks for null.
     */
    Music bgMusic;
    boolean musicLoaded;
    /**
     * Seconds since the music was last restarted; it also counts from construction while the music
     * loads.
     */
    float elapsed;
    
    public EndingView(MainScreen2 screen)
    {
        this.screen = screen;
        setSize(ScreenSize.width, ScreenSize.height);
        buildLayout();
    }
    
    ClickListener tapListener = new ClickListener()
    {
        @Override
        public void clicked(InputEvent event, float x, float y)
        {
            // Stats are tested first, so once they are shown a tap always leads to the exit prompt
            // and never back to the text; taps while the text is still typing do nothing.
            if(statsPanel != null && statsPanel.isVisible())
            {
                screen.getContext().getDialogRouter().showConfirm(GameUtils.getText("tip_exit_ending_scene_prompt"), new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(bgMusic != null) bgMusic.stop();
                        // This exit work runs from the confirmation callback, not from the tap
                        // itself.
                        screen.getContext().getSceneManager().entityWorld.dispatchEvent(MessageEvent.create(26));
                        ServiceLocator.get().getInstance(EventBus.class).post(1024, null);
                    }
                });
            }
            else if(tipLabel.isFinished())
            {
                showStats();
            }
        }
    };

    private void buildLayout()
    {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = assets.getSkin();
        
        bannerImage = new Image(skin.newDrawable("ending_top_decobg"));
        bannerImage.setSize(getWidth() - 40, 200);
        bannerImage.setPosition((getWidth() - bannerImage.getWidth()) / 2f, getHeight() - bannerImage.getHeight() - 10);
        addActor(bannerImage);
        
        // ----- typewriter text
        tipLabel = new TypewriterLabel(GameUtils.formatText("tip_ending_text2", GameUtils.getHeroName()), assets.getLabelStyle());
        tipLabel.setAlignment(Align.topLeft);
        tipLabel.setWrap(true);
        tipLabel.setFontScale(0.8f);
        tipLabel.setCharRate(20);
        tipLabel.setColor(Color.WHITE);
        tipLabel.setSize(1200, 150);
        // Centred, 1200 wide and 30 below the top: the same box the stats panel takes later, so
        // hiding one and showing the other swaps them in place.
        tipLabel.setPosition((getWidth() - tipLabel.getWidth()) / 2, getHeight() - tipLabel.getHeight() - 30);
        addActor(tipLabel);
        
        // ----- taps to next
        Image tapsToNext = new Image(skin.getDrawable("ic_tap_next"));
        tapsToNext.pack();
        tapsToNext.setPosition(getWidth() - tapsToNext.getWidth() - 40, bannerImage.getY() + 10);
        addActor(tapsToNext);
        
        // An Image with no drawable draws nothing but still receives hits; its bounds copy the
        // banner, and since it is added after the banner, label and arrow it is hit-tested before
        // them.
        tapArea = new Image();
        tapArea.setBounds(bannerImage.getX(), bannerImage.getY(), bannerImage.getWidth(), bannerImage.getHeight());
        tapArea.addListener(tapListener);
        addActor(tapArea);

        // Only queued here; act pumps the asset manager until loading finishes, so construction
        // does not wait for the music.
        assets.load("sounds/game_maoudamashii_3_theme14.mp3", Music.class);
        musicLoaded = false;
    }
    
    private void showStats()
    {
        // Built on the first tap after the text and reused; refreshStats rereads the profile each
        // time the panel is shown.
        if(statsPanel == null)
        {
            statsPanel = new StatsPanel();
            statsPanel.setSize(1200, 170);
            statsPanel.setPosition((getWidth() - statsPanel.getWidth()) / 2f, getHeight() - statsPanel.getHeight() - 30);
            addActor(statsPanel);
        }
        
        statsPanel.refreshStats();
        statsPanel.setVisible(true);
        tipLabel.setVisible(false);
    }
    
    /**
     * Lays out three cells in a row: a player avatar, a column of five stat labels, and a column
     * holding an image from ImageLoader above a tap-to-next hint.
     */
    class StatsPanel extends Table
    {
        Image avatar;
        Label totalStat;
        Label tapCountStat;
        Label timeStat;
        Label diamondStat;
        Label moneyStat;
        
        public StatsPanel()
        {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = assets.getSkin();
            
            avatar = new Image(skin.getDrawable("avatar_player_golden"), Scaling.fit);
            add(avatar).align(Align.topLeft).padLeft(15).size(55).padTop(5);
            
            Table statsTable = new Table();
            statsTable.defaults().space(8).expandX().left();
            statsTable.add(totalStat = new Label(GameUtils.formatText("tip_complete_stat", GameUtils.getHeroName()), assets.getLabelStyle())).padBottom(4);
            statsTable.row();
            totalStat.setFontScale(0.9f);
            totalStat.setColor(new Color(0.9882353f, 0.69411767f, 0.3764706f, 1.0f));
            statsTable.add(tapCountStat = new Label("", assets.getLabelStyle()));
            statsTable.row();
            tapCountStat.setFontScale(0.7f);
            statsTable.add(timeStat = new Label("", assets.getLabelStyle()));
            statsTable.row();
            timeStat.setFontScale(0.7f);
            statsTable.add(diamondStat = new Label("", assets.getLabelStyle()));
            statsTable.row();
            diamondStat.setFontScale(0.7f);
            statsTable.add(moneyStat = new Label("", assets.getLabelStyle()));
            statsTable.row();
            moneyStat.setFontScale(0.7f);
            
            add(statsTable).expand().fill().pad(10, 20, 10, 20);
            
            // link scene
            Table linkScene = new Table();
            
            Pixmap pixmap = ServiceLocator.get().getInstance(ImageLoader.class).createPixmap("http://share.example/promo.shtml");
            Image image = new Image(new TextureRegionDrawable(new TextureRegion(new Texture(pixmap))), Scaling.fit);
            linkScene.add(image).size(128);
            linkScene.row();
            
            Label tapToNextLabel = new Label(GameUtils.getText("tip_tap_to_next2"), assets.getLabelStyle());
            linkScene.add(tapToNextLabel).center().padTop(10).bottom();
            tapToNextLabel.setFontScale(0.7f);
            
            add(linkScene).expandY().fillY().padRight(15);
        }
        
        public void refreshStats()
        {
            SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
            // US grouping for every number, so 18000 prints as "18,000".
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
            long tapCount = profile.userData.getAchievement(3).value.get();
            // money and iapDiamonds each add up two tracked sources from the user data.
            long money = profile.userData.getTraceSrc1Total() + profile.userData.getTraceSrc4Total();
            int iapDiamonds = profile.userData.getTraceSrc2Value(3) + profile.userData.getTraceSrc6Value(2);
            int gameTime = (int) profile.userData.gameTime;
            
            // Percentage of 18000 taps, rounded down: 9000 taps give 50%, and 27000 taps give 150%.
            int tapCountPercentage = (int)(tapCount * 100 / 18000);
            // gameTime is in seconds: 90061 gives day 1, hour 1 (3661 / 3600) and minute 1 (61 /
            // 60).
            int day = gameTime / (60 * 60 * 24);
            int hour = gameTime % (60 * 60 * 24) / (60 * 60);
            int minute = gameTime % (60 * 60) / 60;
            
            String formattedDiamond = "";
            
            // The first division is on integers, the second in float: 2500 diamonds give 100, then
            // 2.0, so times is 2; 1240 give 49, then 0.98, which rounds to 1.
            int times = Math.round((iapDiamonds / 25) / 50f);
            
            // A color dragon level of at least one adds one to times.
            if(profile.userData.colorDragonLevel.get() >= 1)
                times += 1;
            
            // times 1 shows "0.5"; otherwise (times + 1) / 2 is integer division, so 0 shows 0, 2
            // shows 1 and 3 shows 2.
            if(times == 1)
            {
                formattedDiamond = "0.5";
            }
            else
            {
                formattedDiamond = numberFormat.format(((times + 1) / 2));
            }
            
            tapCountStat.setText(GameUtils.formatText("tip_statistics_tap", numberFormat.format(tapCount), numberFormat.format(tapCountPercentage)));
            timeStat.setText(GameUtils.formatText("tip_statistics_game_time", numberFormat.format(gameTime), day, hour, minute));
            
            diamondStat.setText(GameUtils.formatText("tip_statistics_iap_diamonds", iapDiamonds, formattedDiamond));
            
            // Language index 2 uses its own text key and divisor, and every other index uses the
            // global key; the integer division drops the remainder, so 3,000,000,000 gives 2 with
            // the first divisor and 0 with the second.
            if(GameUtils.getLanguageIndex() == 2)
            {
                long share = money / 1300000000L;// 1.3 Billion
                moneyStat.setText(GameUtils.formatText("tip_statistics_money_cn", GameUtils.formatLargeNumber(money), numberFormat.format(share)));
            }
            else
            {
                long share = money / 7500000000L;// 7.5 Billion
                moneyStat.setText(GameUtils.formatText("tip_statistics_money_global", GameUtils.formatLargeNumber(money), numberFormat.format(share)));
            }
        }
    }
    
    /**
     * Seconds between music restarts after the first play.
     */
    private static final float MUSIC_LIMIT = 72f;

    @Override
    public void act(float delta)
    {
        super.act(delta);
        
        elapsed += delta;

        // Until loading ends, each frame advances the asset manager once and returns; the frame
        // that completes it takes the music, sets it looping and falls through to the first play.
        if(!musicLoaded)
        {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            if(!assets.update()) return;
            
            bgMusic = assets.get("sounds/game_maoudamashii_3_theme14.mp3", Music.class);
            bgMusic.setLooping(true);
            musicLoaded = true;
        }
        else if(!(elapsed > MUSIC_LIMIT))
        {
            return;
        }

        // restart the music right after loading and then every MUSIC_LIMIT seconds
        updateMusic();
    }
    
    private void updateMusic()
    {
        // Zeroed before the null check, so the countdown restarts even when there is no music.
        elapsed = 0;
        
        if(bgMusic == null)
            return;
        
        SoundManager soundManager = ServiceLocator.get().getInstance(SoundManager.class);
        // The volume is reapplied from the sound manager on every restart, even when sound is
        // disabled and nothing plays.
        bgMusic.setVolume(soundManager.getMusicVolume());
        
        if(soundManager.isSoundEnabled())
        {
            // Stop followed by play restarts the track from its beginning; a message 78 is then
            // added as a GameController listener on each restart.
            bgMusic.stop();
            bgMusic.play();
            
            MessageEvent event = MessageEvent.create(78);
            ServiceLocator.get().getInstance(GameController.class).addListener(event);
        }
    }
    
    public void start()
    {
        // If the music is still loading, act starts it when loading finishes instead.
        if(musicLoaded && bgMusic != null)
            updateMusic();
        
        // Resets the text, shows the label again and hides the stats panel if one exists, so the
        // tap flow starts over.
        tipLabel.setFullText(GameUtils.formatText("tip_ending_text2", GameUtils.getHeroName()));
        tipLabel.setVisible(true);
        
        if(statsPanel != null)
            statsPanel.setVisible(false);
    }
}
