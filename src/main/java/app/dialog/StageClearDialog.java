/*
 * Shows the result of a battle: a stage caption, five stars, the elapsed time, four loot counters,
 * a row of animated reward pets and a return button. The constructor builds the layout once with
 * placeholder values. refresh() then copies the current BattleHero state into it. It rebuilds the
 * reward row from pooled ShaderActor instances, reuses spine state and skeletons cached per
 * avatar, and replays the star animation. The return button may show an ad, then hides the dialog
 * and signals both the entity world and the event bus.
 */
package app.dialog;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.bounds.UiUtils;
import app.data.AvatarTable;
import app.data.PetTable3;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game2.SoundManager;
import app.game3.BattleHero;
import app.hit.TextButtonWidget;
import app.ui.ShaderActor;
import app.ui.effects.AnimatedDrawable;
import app.ui.effects.ScaleTextButton;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.ui4.Grid;

public class StageClearDialog
        extends BaseDialog {
    /**
     * Filled with five StarRating actors in buildUi. refresh() casts each child back to
     * StarRating, so only those may be added.
     */
    private Grid starRating;
    /**
     * Holds only the ShaderActor cells added by refresh(); each later refresh frees them to
     * actorPool before clearing.
     */
    private Table rewardTable;
    public ScaleTextButton returnButton;
    private Label stageLabel;
    private Label timeLabel;
    private Label coinLabel;
    private Label diamondLabel;
    private Label longzuLabel;
    private Label spiritLabel;
    /**
     * Caches keyed by AvatarInfo id. An avatar's AnimationState and Skeleton are built the first
     * time it appears and reused afterwards, so two reward slots with the same avatar share one
     * state and one skeleton.
     */
    IntMap<AnimationState> heroSprites = new IntMap();
    IntMap<Skeleton> heroDrawables = new IntMap();
    private DialogRouter game;

    public StageClearDialog(DialogRouter game) {
        super(game.getSkin());
        this.game = game;
        buildUi();
    }

    /**
     * Stacks three blocks vertically: a 220-high header with caption, stars, time and counters, a
     * 240-high reward panel, then the 170 by 70 return button.
     */
    private void buildUi() {
        GameAssets assets = (GameAssets) ServiceLocator.get().getInstance(GameAssets.class);

        Skin skin = assets.getSkin();
        Table table = new Table();

        Table titleTb = new Table();
        titleTb.defaults().space(10);
        titleTb.setBackground(UiUtils.wrapDrawable(skin.newDrawable("jiesuanbg")));
        HorizontalGroup hg = new HorizontalGroup();
        hg.space(10);
        hg.addActor(new Image(skin.getDrawable("pleft")));
        hg.addActor(stageLabel = new Label("", assets.getLabelStyle()));
        hg.addActor(new Image(skin.getDrawable("pright")));
        titleTb.add(hg).expandX().center().padTop(10);

        titleTb.row();
        starRating = new Grid(1, 5);
        starRating.setSpacing(20,0);
        for (int i = 0; i < 5; i++) {
            starRating.addActor(new StarRating());
        }

        titleTb.add(starRating).expand().center();
        titleTb.row();

        HorizontalGroup hgTmp1 = new HorizontalGroup();
        hgTmp1.space(50);
        hgTmp1.addActor(new Label( GameUtils.getText("text_time"), assets.getLabelStyle()));
        hgTmp1.addActor(timeLabel = new Label("", assets.getLabelStyle()));
        titleTb.add(hgTmp1).expandX().center();

        titleTb.row();
        Table progressTable = new Table();

        TextureAtlas atlas = (TextureAtlas) assets.loadAtlas("pack/ui.atlas");
        // Each region found under this name becomes one frame of the spirit-gem icon animation, at
        // 0.1 seconds per frame.
        Array<TextureAtlas.AtlasRegion> gems = atlas.findRegions("gem_spirit1");


        progressTable.add(new Image(skin.getDrawable("coin"), Scaling.fit)).padRight(20).size(24).center();
        // Starting texts such as 100 and 10 are placeholders; refresh() overwrites all four
        // counters.
        progressTable.add(coinLabel = new Label("100", assets.getLabelStyle())).width(120);

        coinLabel.setFontScale(0.8f);

        progressTable.add(new Image(skin.getDrawable("longzu"), Scaling.fit)).padRight(20).size(24).center();
        progressTable.add(longzuLabel = new Label("", assets.getLabelStyle())).width(70);
        longzuLabel.setFontScale(0.8f);

        progressTable.add(new Image(skin.getDrawable("diamond"), Scaling.fit)).padLeft(10).padRight(20).size(24).center();
        progressTable.add(diamondLabel = new Label("10", assets.getLabelStyle())).width(70).padRight(20);
        diamondLabel.setFontScale(0.8f);

        progressTable.add(new Image(new AnimatedDrawable(new Animation<>(0.1f, gems)), Scaling.fit)).padRight(20).size(30).center();
        progressTable.add(spiritLabel = new Label("", assets.getLabelStyle())).width(80);
        spiritLabel.setFontScale(0.8f);


        titleTb.add(progressTable).expandX().fillX().height(42);
        table.add(titleTb).expandX().fillX().height(220);
        table.row();


        Table rewardContainer = new Table();
        rewardContainer.setBackground(UiUtils.wrapDrawable(skin.newDrawable("jiesuanbg")));

        HorizontalGroup hgTmp = new HorizontalGroup();
        hgTmp.space(10);
        hgTmp.addActor(new Image(skin.getDrawable("pleft")));
        hgTmp.addActor(new Label(GameUtils.getText("text_dragons_infight"), assets.getLabelStyle()));
        hgTmp.addActor(new Image(skin.getDrawable("pright")));
        rewardContainer.add(hgTmp).expandX().center().padTop(10);
        rewardContainer.row();

        rewardTable = new Table();

        // Each reward actor added later gets its own column, centred, expanding horizontally and
        // filling the panel's height.
        rewardTable.defaults().expandX().center().expandY().fillY();
        rewardContainer.add(rewardTable).expand().fill().pad(0, 30, 0, 30);
        rewardContainer.row();

        table.add(rewardContainer).expandX().fillX().height(240).padTop(10);

        table.row();

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(UiUtils.wrapDrawable(skin.newDrawable("btn_bg_green")), null, null, assets.getGeneratedFont());
        returnButton = new TextButtonWidget(GameUtils.getText("text_return_home"), style);
        returnButton.addListener(returnClickListener);


        table.add(returnButton).expandX().height(70).padTop(20).padBottom(10).center().width(170);


        // The close control is hidden and the dialog is not dismissable, so returnButton is the
        // way out this class wires up.
        setCloseVisible(false);
        setDismissable(false);
        resetButtons();
        setPrefSize(800,620);
        setContent(table, 80, 40, 0, 40);
        setTitle( GameUtils.getText("title_stage_clear"));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    /**
     * One star slot: an empty star with a full star stacked on top. reset() hides the full star
     * and animateIn() reveals it.
     */
    private static class StarRating
            extends Stack {
        Image emptyStar;
        Image fullStar;

        public StarRating() {
            GameAssets assets = (GameAssets) ServiceLocator.get().getInstance(GameAssets.class);

            Skin skin = assets.getSkin();
            addActor(this.emptyStar = new Image(skin.getDrawable("star_empty")));
            addActor(this.fullStar = new Image(skin.getDrawable("star_full")));
        }

        /**
         * Clears any running pop so a replay restarts cleanly. It then snaps the full star to
         * scale 0, waits delay seconds, and grows it to 1 over 0.4 s with a swingOut overshoot.
         */
        public void animateIn(float delay) {
            this.fullStar.clearActions();
            this.fullStar.setVisible(true);
            SequenceAction seq = Actions.sequence(new Action[]{Actions.scaleTo(0, 0), Actions.delay(delay), Actions.scaleTo(1, 1, 0.4f, Interpolation.swingOut)});
            this.fullStar.addAction(seq);
        }

        public void reset() {
            fullStar.setVisible(false);
        }

        @Override
        protected void sizeChanged() {
            // fullStar is assigned only by the constructor's second addActor, so the null guard
            // covers size changes that arrive before that.
            super.sizeChanged();
            // keep the scale animation centred on the star
            if (fullStar != null) {
                fullStar.setOrigin(getWidth() / 2, getHeight() / 2);
            }
        }
    }

    /**
     * Creates ShaderActor instances bound to the shared batch queue when the pool is empty.
     * refresh() takes one per shown reward and returns them all on its next call.
     */
    Pool<ShaderActor> actorPool = new Pool<ShaderActor>() {
        @Override
        protected ShaderActor newObject() {
            GameAssets assets = (GameAssets) ServiceLocator.get().getInstance(GameAssets.class);

            return new ShaderActor(assets.batchQueue, null,null);
        }
    };

    /**
     * Reads every value from the BattleHero service, so it shows whatever battle state is current
     * when called.
     */
    public void refresh() {
        BattleHero battleHero = (BattleHero) ServiceLocator.get().getInstance(BattleHero.class);
        int totalSecs = (int) battleHero.battleTime;
        // The first field is whole minutes capped at 99 and the second the leftover seconds: a
        // battleTime of 125.7 truncates to 125 and displays 02:05.
        int hours = Math.min(99, totalSecs / 60);
        int minutes = totalSecs % 60;
        timeLabel.setText(String.format("%02d:%02d", new Object[] {Integer.valueOf(hours), Integer.valueOf(minutes)}));

        coinLabel.setText(GameUtils.formatCompactNumber(battleHero.earnedCoins));
        diamondLabel.setText(GameUtils.formatCompactNumber(battleHero.earnedDiamonds));
        longzuLabel.setText(GameUtils.formatCompactNumber(battleHero.earnedDragonSouls));
        spiritLabel.setText(GameUtils.formatCompactNumber(battleHero.earnedSpiritGems));

        // Chapter id and level, then the localized mission name. level is 1-based, so chapter 2,
        // level 3 shows 2-3. followed by the text for missions[2].
        stageLabel.setText(String.format("%d-%d. ", new Object[] {Integer.valueOf(battleHero.chapter.chapterId), Integer.valueOf(battleHero.level)}) + GameUtils.getText(battleHero.chapter.missions[(battleHero.level - 1)]));

        // charged picks the title: true gives the stage-clear title and false the mission-fail
        // text. It also gates the ad on return.
        setTitle( GameUtils.getText(battleHero.charged ? "title_stage_clear" : "text_mission_fail"));

        // Every previous reward actor goes back to the pool before clear(), so repeated refreshes
        // reuse actors instead of allocating new ones.
        Array<Cell> cells = rewardTable.getCells();
        for (int i = 0; i < cells.size; i++) {
            Cell cell = cells.get(i);

            ShaderActor actor = (ShaderActor) cell.getActor();

            actorPool.free(actor);
        }
        rewardTable.clear();

        // Three reward slots. An id of 0 marks an empty slot, and a pet with no current record is
        // also skipped. Both checks come before an actor is taken from the pool, so a skipped slot
        // takes nothing from it.
        int[] rewards = new int[] { battleHero.skillA,battleHero.skillB,battleHero.skillC };
        SaveProfile saveProfile = (SaveProfile) ServiceLocator.get().getInstance(SaveProfile.class);
        SkeletonRegistry skeletonRegistry = (SkeletonRegistry) ServiceLocator.get().getInstance(SkeletonRegistry.class);
        for (int j = 0; j < rewards.length; j++) {
            int rewardId = rewards[j];
            if (rewardId == 0) {
                continue;
            }
            PetTable3.PetRecord reward = saveProfile.pets.getPet(rewardId).getCurrentRecord();
            if (reward == null) {
                continue;
            }
            ShaderActor spine = actorPool.obtain();

            AvatarTable.AvatarInfo cfg = saveProfile.resources.get(reward.rewardDrop);

            // The first time an avatar id appears, its state is created and set to loop the move
            // animation on track 0; later refreshes reuse it without restarting.
            AnimationState listener = (AnimationState) heroSprites.get(cfg.id);
            if (listener == null) {
                listener = new AnimationState(skeletonRegistry.getAnimationState(cfg.skeleton));
                listener.setAnimation(0, "move", true);

                heroSprites.put(cfg.id, listener);
            }
            Skeleton imageBg = (Skeleton) heroDrawables.get(cfg.id);
            if (imageBg == null) {
                // Built from the skeleton data held by the cached state's data, so skeleton and
                // animation come from the same source.
                imageBg = new Skeleton(listener.getData().getSkeletonData());

                heroDrawables.put(cfg.id, imageBg);
            }
            // On for pets above level 120, so 121 turns it on while 120 or below turns it off.
            GameUtils.setExclusiveToggle(imageBg, reward.level > 120);

            spine.setStateMachine(listener);
            spine.setModel(imageBg);
            // The vertical offset is half the avatar height plus 20; a height of 100 gives 70.
            spine.setOffset(0, cfg.height / 2.0f + 20);
            // The shader is used only when findTargetByKind returns null for this pet id.
            spine.setUseShader(GameUtils.findTargetByKind(rewardId) == null);

            rewardTable.add(spine);
        }
        Array<Actor> children = starRating.getChildren();
        // Every star is reset, then the first comboCount stars animate with a 0.25 s stagger.
        // comboCount 3 gives delays 0, 0.25 and 0.5 and leaves stars four and five hidden. A value
        // of 5 or more fills all five, and 0 or less fills none.
        for (int j = 0; j < children.size; j++) {
            StarRating star = (StarRating) children.get(j);
            star.reset();

            if (j < battleHero.comboCount) {
                star.animateIn(j * 0.25f);
            }
        }
    }

    ClickListener returnClickListener = new ClickListener() {
        public void clicked(InputEvent event, float x, float y) {
            // Acts only when the listener's actor is returnButton.
            if (event.getListenerActor() == returnButton) {

                BattleHero battleHero = (BattleHero) ServiceLocator.get().getInstance(BattleHero.class);
                SaveProfile saveProfile = (SaveProfile) ServiceLocator.get().getInstance(SaveProfile.class);

                // An ad is requested only for a charged battle whose profile allows an ad, and
                // only if the chapter is beyond 1 or hitCount is positive.
                if ((battleHero.chapter.chapterId > 1 || battleHero.hitCount > 0) && battleHero.charged && saveProfile.userData.canShowAd()) {
                    game.getApp().getPlatform().showAd();
                }
                GameGlobals.isNewGame = false;
                hide();
                ((SoundManager) ServiceLocator.get().getInstance(SoundManager.class)).playClick();
                // After hiding, MessageEvent 20 goes to the entity world and event 1024 to the
                // bus, in that order.
                MessageEvent msg = MessageEvent.create(20);

                (ServiceLocator.get().getInstance(GameController.class)).entityWorld.dispatchEvent(msg);

                ((EventBus) ServiceLocator.get().getInstance(EventBus.class)).post(1024, null);
            }
        }
    };
}
