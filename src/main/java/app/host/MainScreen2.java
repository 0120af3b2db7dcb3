/*
 * The main battle stage. It layers a left scroll backdrop, a message panel, a right backdrop and
 * the battle HUD in that draw order, and inserts render-system actors just before the right
 * backdrop. While active, the Back or Escape key opens the pause menu unless a pause menu or the
 * intro cutscene is already on stage. The nested overlay runs a scripted scene started by
 * notifyDefeat. A black fade-in shows a defeat tip, the hero then appears, and tapping the hero or
 * pet brings a dragon in. After a chase text both characters run off and the overlay fades away,
 * resetting the mode and posting event 1024.
 */
package app.host;

import app.battle.GameUtils;
import app.battle.WaveSpawner;
import app.battle2.MessageEvent;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.ChapterTable;
import app.endless.BattleHud;
import app.endless.EndingView;
import app.endless.ScrollBackdrop;
import app.endless.SkillEffect;
import app.game.GameApp;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.GameData;
import app.game2.GameGlobals;
import app.game2.ModeFlags;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game2.SoundManager;
import app.game3.BattleHero;
import app.game3.HeroStateResolver;
import app.hit.ImageWidget;
import app.hit.KeyHandler;
import app.message.MessagePanel;
import app.ui.ShaderActor;
import app.ui.effects.TypewriterLabel;
import app.ui2.GameStage;
import app.view.Notification;
import app.core.ScreenSize;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import ecs.RenderSystem;

public class MainScreen2 extends GameStage {

    ScrollBackdrop leftPanel;
    ScrollBackdrop rightPanel;
    MessagePanel statusPanel;
    BattleHud hud;

    GameApp context;

    SkillEffect highlight;
    IntroOverlay cutscene;
    EndingView startEffect;
    /**
     * Added to the multiplexer in update2 and removed in exit, so it only reacts while this stage
     * is active.
     */
    protected InputAdapter backKeyListener = new InputAdapter() {
        @Override
        public boolean keyUp(int keycode) {
            if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                // The pause menu opens only if it has never been built or is not attached, and
                // only if the cutscene is absent or detached. Repeated presses never stack menus.
                if (context.getDialogRouter().pauseMenu == null || !context.getDialogRouter().pauseMenu.hasParent()) {
                    if (cutscene == null || !cutscene.hasParent()) {
                        context.getDialogRouter().showPauseMenu();
                    }
                }
            }
            return false;
        }
    };

    public MainScreen2(GameApp context) {
        this.context = context;

        buildActors();
    }

    /**
     * The order of addActor calls sets draw order: left backdrop, message panel, right backdrop,
     * then HUD on top.
     */
    private void buildActors() {
        leftPanel = new ScrollBackdrop(this, false);
        addActor(leftPanel);

        statusPanel = new MessagePanel();
        addActor(statusPanel);

        rightPanel = new ScrollBackdrop(this, true);
        addActor(rightPanel);

        hud = new BattleHud(this);
        addGroup(hud);
    }

    @Override
    public void update2() {
        super.update2();

        getInputMultiplexer().addProcessor(backKeyListener);

        ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
    }

    public void showMessage(Notification message) {
        statusPanel.addMessage(message);
    }

    /**
     * Draws a render system of the battle world on this stage, between the two backdrops, in the
     * order the systems are added. The stage's batch is paused while the system draws with its
     * own.
     */
    public void addEntity(final engine.Notification system) {
        // Each actor is inserted directly before the right backdrop, so a system added later lands
        // after earlier ones and draws over them.
        getRoot().addActorBefore(rightPanel, new Actor() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Ending the batch flushes the sprites already queued, so they appear beneath the
                // system's output. Beginning it again restores drawing for the remaining actors.
                batch.end();
                ((RenderSystem) system).process();
                batch.begin();
            }
        });
    }

    @Override
    public void exit() {
        super.exit();
        getInputMultiplexer().removeProcessor(backKeyListener);
    }

    public void showHighlight(float x, float y, float width, float height, int buttonIcon) {
        // The highlight is built lazily on first use and then reused.
        if (highlight == null) {
            highlight = new SkillEffect(this);
        }

        highlight.remove();
        // Re-inserted on each call directly after the HUD, so it draws above the HUD even if other
        // actors were added since.
        getRoot().addActorAfter(hud, highlight);

        highlight.playSkill(x, y, width, height, buttonIcon);
    }

    public ChapterTable.Chapter getMapController() {
        return leftPanel.getItem();
    }

    public GameApp getContext() {
        return context;
    }

    public BattleHud getHud() {
        return hud;
    }


    /**
     * Both backdrops scroll by the same horizontal amount h; v goes only to the top bar's progress
     * display.
     */
    public void scrollPanels(float h, float v) {
        leftPanel.scroll(h);
        rightPanel.scroll(h);
        hud.getTopBar().updateProgress(v);
    }

    public void removeIntro() {
        if (cutscene != null) {
            cutscene.remove();
            // Clearing the field makes the next showIntro build a fresh overlay, including new
            // music and actors.
            cutscene = null;
        }
    }

    public void removeStartEffect() {
        if (startEffect != null) {
            // Unlike the intro, the instance is kept, and playStartEffect restarts and reattaches
            // it.
            startEffect.remove();
        }
    }

    public void showIntro() {
        if (cutscene == null) {
            cutscene = new IntroOverlay();
        }

        // Detaching first puts the overlay at the top of the draw order when it is added back.
        cutscene.remove();
        addActor(cutscene);

        ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
    }

    public void playStartEffect() {
        if (startEffect == null) {
            startEffect = new EndingView(this);
        }

        startEffect.remove();
        // start is called while the effect is detached, before it is attached to the stage again.
        startEffect.start();

        addActor(startEffect);
    }

    public void showMap(ChapterTable.Chapter chapter) {
        leftPanel.setItem(chapter);
        leftPanel.setVisible(true);
        rightPanel.setItem(chapter);
        rightPanel.setVisible(true);

        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        // Only special chapters are pre-scrolled, by one panel width per wave beyond the first
        // plus ten.
        if (hero.chapter.isSpecialChapter()) {
            WaveSpawner portals = ServiceLocator.get().getInstance(WaveSpawner.class);
            float panelWidth = GameData.panelWidthB - GameData.bottomMargin;
            // panelWidth is panelWidthB minus bottomMargin. Wave 1 scrolls by -10 panel widths;
            // wave 3 by -(3 - 1 + 10) = -12 widths.
            scrollPanels(-panelWidth * (hero.wave - 1 + 10), 0);
        }
    }

    public void notifyDefeat() {
        // Nothing happens unless showIntro has created the cutscene first.
        if (cutscene != null) {
            cutscene.showDefeatTip();
            ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
        }
    }

    class IntroOverlay extends WidgetGroup implements KeyHandler {
        Table textTable;
        TypewriterLabel tipLabel;
        Image fadeImage;
        Label tapHint;

        ShaderActor heroActor;
        ImageWidget petActor;
        ShaderActor dragonActor;
        /**
         * Seconds the tap hint has been visible; it only grows while the hint is shown.
         */
        float idleTime;

        Music bgm;
        Music moveSound;

        /**
         * Shared by the hero and pet actors. runAway ignores repeat taps once the dragon is
         * visible, and removing the pet leaves the hero as the only tap target.
         */
        ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getHud().getTopBar();

                runAway();
                petActor.remove();
                ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
            }
        };

        public IntroOverlay() {
            GameAssets res = ServiceLocator.get().getInstance(GameAssets.class);

            setSize(ScreenSize.width, ScreenSize.height);

            textTable = new Table();
            textTable.setBackground(UiUtils.wrapDrawable(res.getSkin().newDrawable("demo_top_bg")));
            textTable.setSize(ScreenSize.width - 90, 140);

            // If the music fails to load, bgm stays null, and every later use checks for null.
            try {
                bgm = Gdx.audio.newMusic(Gdx.files.internal(GameConfig.debugMode ? "bgm_ohoshisama.ogg" : "bgm_ohoshisama.mp3"));
                bgm.setLooping(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            moveSound = Gdx.audio.newMusic(Gdx.files.internal(GameConfig.debugMode ? "sounds/pet_move_kangaroo.ogg" : "sounds/pet_move_kangaroo.mp3"));
            moveSound.setLooping(true);

            tipLabel = new TypewriterLabel(GameUtils.getText("tip_introduction"), res.getLabelStyle());
            tipLabel.setAlignment(Align.topLeft);
            tipLabel.setWrap(true);
            tipLabel.setFontScale(0.8f);
            tipLabel.setCharRate(30);

            // The label starts finished, so setFullText is what later swaps in new tip texts.
            tipLabel.finish();
            tipLabel.setColor(Color.WHITE);

            textTable.add(tipLabel).center().size(ScreenSize.width - 160, 100);
            textTable.setPosition((getWidth() - textTable.getWidth()) / 2, getHeight() - textTable.getHeight() - 30);

            // A full-screen black image at alpha 0, added first so it draws beneath the text box,
            // hint and characters when showDefeatTip fades it in.
            fadeImage = new Image(res.getBlackTexture());
            fadeImage.getColor().a = 0;
            fadeImage.setFillParent(true);
            addActor(fadeImage);
            addActor(textTable);
            textTable.setVisible(false);

            SkeletonRegistry assets = ServiceLocator.get().getInstance(SkeletonRegistry.class);

            AnimationStateData hero = assets.getAnimationState("hero_Alvis");
            AnimationState heroState = new AnimationState(hero);
            heroState.setAnimation(0, "survive", true);

            heroActor = new ShaderActor(res.batchQueue, new Skeleton(hero.getSkeletonData()), heroState);
            heroActor.setOffset(49, 66);
            // Parked off screen until showDefeatTip centres it.
            heroActor.setPosition(-1000, -1000);
            heroActor.setSize(98, 133);
            heroActor.addListener(clickListener);
            GameUtils.setPlayerSkinVisibility(heroActor.getModel(), false, false);

            petActor = new ImageWidget();
            petActor.setSize(196, 133);
            petActor.addListener(clickListener);

            petActor.setPosition((ScreenSize.width - petActor.getWidth()) / 2, (ScreenSize.height - petActor.getHeight()) / 2);
            petActor.setVisible(false);

            AnimationStateData dragon = assets.getAnimationState("red_fire_dragon");
            AnimationState dragonState = new AnimationState(dragon);
            dragonState.setAnimation(0, "jump", true);

            dragonActor = new ShaderActor(res.batchQueue, new Skeleton(dragon.getSkeletonData()), dragonState);
            dragonActor.setSize(86, 116);
            dragonActor.setOffset(dragonActor.getWidth() / 2, dragonActor.getHeight() / 2);
            // Hidden and off screen; runAway uses its visibility to mark that the chase has begun.
            dragonActor.setPosition(-1000, -1000);
            dragonActor.setVisible(false);

            tapHint = new Label(GameUtils.getText("tip_tap_hero_cure"), res.getLabelStyle());
            tapHint.setVisible(false);
            tapHint.pack();
            tapHint.setPosition((getWidth() - tapHint.getWidth()) / 2, 30);
            addActor(tapHint);

            // The characters are added last, so the dragon draws over the hero and pet, and all
            // three draw over the black fade.
            addActor(petActor);
            addActor(heroActor);
            addActor(dragonActor);
        }

        private void fadeOutAndLeave() {
            // Runs when the hero's exit move ends. It clears the mode and hides the left backdrop
            // at once, then fades the whole overlay out over one second.
            ModeFlags.clearMode();
            leftPanel.setVisible(false);

            addAction(Actions.sequence(Actions.fadeOut(1f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if (bgm != null) {
                                bgm.stop();
                                bgm.dispose();
                            }

                            // Once faded, the overlay recomputes hero state and then posts 1024.
                            ServiceLocator.get().getInstance(HeroStateResolver.class).recalculate();
                            ServiceLocator.get().getInstance(EventBus.class).post(1024, null);

                            // A pending player name is applied 0.7 s later. The work is handed to
                            // Gdx.app.postRunnable so it runs on the application thread, and the
                            // name is cleared so it is applied only once.
                            if (GameGlobals.playerName != null) {
                                Timer.schedule(new Timer.Task() {
                                    @Override
                                    public void run() {
                                        Gdx.app.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                GameUtils.setHeroName(GameGlobals.playerName);
                                                GameGlobals.playerName = null;
                                                ServiceLocator.get().getInstance(SaveProfile.class).userData.tcCounter = true;
                                                ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                                            }
                                        });
                                    }
                                }, 0.7f);
                            }
                        }
                    })));
        }

        /**
         * Second stage of the script: the hero idles, the chase text shows, and the exit run
         * starts 9 s later.
         */
        private void startChase() {
            heroActor.getStateMachine().setAnimation(0, "idle", true);
            tipLabel.setFullText(GameUtils.getText("tip_hero_and_billy_go"));

            // Clearing first means only the latest delay is pending if this runs again.
            tipLabel.clearActions();
            tipLabel.addAction(Actions.sequence(Actions.delay(9),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            exitScreen();
                        }
                    })));
        }

        /**
         * The dragon's visibility doubles as a started flag, so only the first tap runs the
         * sequence.
         */
        private void runAway() {
            if (dragonActor.isVisible()) {
                return;
            }

            moveSound.play();
            tapHint.setVisible(false);
            dragonActor.setVisible(true);

            // The dragon jumps to x = -50 at the hero's height, then eases over 5 s to 100 px left
            // of the hero. It plays its skill, waits 1 s and starts the chase. From the tap to the
            // end of the fade-out takes about 5 + 1 + 9 + 2 + 1 = 18 s.
            SequenceAction seq = Actions.sequence(Actions.moveTo(-50, heroActor.getY()),
                    Actions.moveTo(heroActor.getX() - 100, heroActor.getY(), 5, Interpolation.pow2Out),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            moveSound.stop();
                            moveSound.dispose();

                            // The skill plays once, and idle is queued to loop after it with a
                            // delay of 1.
                            dragonActor.getStateMachine().setAnimation(0, "skill", false);
                            dragonActor.getStateMachine().addAnimation(0, "idle", true, 1);
                            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_ts_billy.mp3");
                        }
                    }),
                    Actions.delay(1),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            startChase();
                        }
                    }));

            dragonActor.clearActions();
            dragonActor.addAction(seq);
        }

        /**
         * Both characters switch to a move loop at double speed and travel to 300 px past the
         * right edge over 2 s. Only the hero's action continues into fadeOutAndLeave.
         */
        private void exitScreen() {
            heroActor.getStateMachine().setAnimation(0, "move", true).setTimeScale(2f);
            dragonActor.getStateMachine().setAnimation(0, "move", true).setTimeScale(2f);

            heroActor.addAction(Actions.sequence(Actions.moveTo(ScreenSize.width + 300, heroActor.getY(), 2), Actions.run(new Runnable() {
                @Override
                public void run() {
                    fadeOutAndLeave();
                }
            })));

            dragonActor.addAction(Actions.moveTo(ScreenSize.width + 300, dragonActor.getY(), 2));
        }

        @Override
        public void act(float delta) {
            super.act(delta);

            // The idle timer runs only while the tap hint is up, which is from the end of
            // showDefeatTip until the first tap.
            if (tapHint.isVisible()) {
                idleTime += delta;

                // After 15 s without a tap, every frame asks the HUD to box the hero, unless a HUD
                // popup is showing.
                if (idleTime > 15) {
                    if (!getHud().isPopupVisible()) {
                        Rectangle rect = new Rectangle(heroActor.getX(), heroActor.getY(), heroActor.getWidth(), heroActor.getHeight());
                        // The box rectangle is the hero's bounds moved down 50 px.
                        rect.y -= 50;
                        context.getHud().showBoxInRect(rect, false);
                    }
                }
            }
        }

        public void showDefeatTip() {
            textTable.setVisible(true);
            // Clearing pending actions restarts the fade from its current alpha if this is called
            // again.
            fadeImage.clearActions();
            tipLabel.setFullText(GameUtils.getText("tip_hero_defeat_by_lord"));

            // The black fade-in takes 2 s. It then sends message event 26 to the scene manager,
            // stops the current sound and starts the intro music if it loaded and is not already
            // playing.
            fadeImage.addAction(Actions.sequence(Actions.fadeIn(2),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            MessageEvent msg = MessageEvent.create(26);
                            context.getSceneManager().addListener(msg);

                            ServiceLocator.get().getInstance(SoundManager.class).stopCurrent();

                            if (bgm != null && !bgm.isPlaying()) {
                                bgm.play();
                            }
                        }
                    }),
                    Actions.delay(2),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            heroActor.getColor().a = 0f;
                            heroActor.addAction(Actions.fadeIn(1));
                            heroActor.setPosition((ScreenSize.width - heroActor.getWidth()) / 2, (ScreenSize.height - heroActor.getWidth()) / 2);
                            tapHint.setVisible(true);
                            petActor.setVisible(true);
                            // Resets the global pending-reset flag before posting 1033, at the
                            // same moment the scene becomes tappable.
                            GameGlobals.isPendingReset = false;
                            ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
                        }
                    })));
        }
    }
}
