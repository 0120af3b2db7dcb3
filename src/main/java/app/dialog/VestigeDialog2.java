/*
 * Lets the player start the vestige chapter battle, lists the pet rewards, and keeps the start
 * button's look and text in step with the entry rule. A click asks ServerClient for a record and
 * passes its time to onTimeSelected. That method either grants a free entry or offers a paid one,
 * then calls startBattle. startBattle picks chapter 106 or 105 by the flag set through setGolden,
 * loads its music and wave data, and queues the start event. act refreshes the countdown about
 * once a second, and refreshRewards dims reward icons according to pet triggers.
 */
package app.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import java.util.Calendar;
import java.util.Locale;

import app.battle.GameUtils;
import app.battle.ServerClient;
import app.battle2.MessageEvent;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.AtlasTable;
import app.data.AvatarTable;
import app.data.ChapterTable;
import app.data.PetTable3;
import app.data.StoreTable;
import app.data.WaveTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameController;
import app.game2.ModeFlags;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.ActionParams;
import app.game3.ActivityRecord;
import app.game3.BattleHero;
import app.game3.TriggerManager;
import app.hit.TextButtonWidget;
import app.ui4.Grid;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import app.ui.ShaderActor;
import app.ui.effects.AnimatedDrawable;
import app.ui.effects.AnimatedImage;
import app.ui.effects.ShaderImage;
import game.assets.ConfigLoader;

/**
 * Dialog for entering the vestige chapter. The first entry of a day, and the first afternoon entry
 * after a morning one, are free; any other entry on the same day costs 100 diamonds.
 */
public class VestigeDialog2 extends BaseDialog {
	DialogRouter host;
	Image avatarImage;
	Label introLabel1;
	Label introLabel2;
	Label introLabel3;
	TextButtonWidget startButton;
	/**
	 * Swapped into the start button's style by updateCountdown; the gray one marks a locked entry.
	 */
	Drawable enabledBackground;
	Drawable disabledBackground;
	/**
	 * Seconds accumulated by act since the last countdown refresh.
	 */
	float elapsedTime;
	AnimatedImage dragonAnimation;
	/**
	 * Holds one RewardSlot per qualifying store item; refreshRewards casts every child to
	 * RewardSlot, so nothing else may be added to it.
	 */
	Grid rewardGroup;
	// is this vestige opponent the golden one
	boolean golden;
	
	public VestigeDialog2(DialogRouter host) {
		super(host.getSkin());
		this.host=host;
		buildLayout();
	}
	
	private void buildLayout() {
		final GameAssets assets=ServiceLocator.get().getInstance(GameAssets.class);
		
		Table contentTable=new Table();
		contentTable.defaults().space(6.0f);

		// build main content
		contentTable.add(new Image(Assets.getDrawable("thumb_vestige"),Scaling.fit)).
			size(747.0f,231.0f);
		contentTable.row();
		
		Color cc=Color.valueOf("292f34");
		contentTable.add(introLabel1=new Label(GameUtils.getText("tip_vestige_intro1"),
			assets.getLabelStyle())).left();
		introLabel1.setFontScale(0.7f);
		introLabel1.setColor(cc);
		contentTable.row();
		contentTable.add(introLabel2=new Label(GameUtils.getText("tip_vestige_intro2"),
			assets.getLabelStyle())).left();
		introLabel2.setFontScale(0.7f);
		introLabel2.setColor(cc);
		contentTable.row();
		contentTable.add(introLabel3=new Label(GameUtils.getText("tip_vestige_intro3"),
				assets.getLabelStyle())).left();
		introLabel3.setFontScale(0.7f);
		introLabel3.setColor(cc);
		contentTable.row();
		
		enabledBackground=UiUtils.wrapDrawable(Assets.newDrawable("btn_lv_up"));
		disabledBackground=UiUtils.wrapDrawable(Assets.newDrawable("btn_bg_gray"));
		final TextButton.TextButtonStyle primaryStyle=new TextButton.TextButtonStyle();
		primaryStyle.up=enabledBackground;
		primaryStyle.font=assets.getGeneratedFont();
		
		startButton=new TextButtonWidget(GameUtils.getText("text_start_fight"),primaryStyle);
		startButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event,float x,float y) {
				final SaveProfile profile=ServiceLocator.get().getInstance(SaveProfile.class);
				ServerClient server=ServiceLocator.get().getInstance(ServerClient.class);
				
				// The request carries the reincarnation count and energy. Only a successful reply
				// continues, and its record time, not the device clock, drives the entry rule; a
				// failed reply does nothing.
				ActionParams ap=new ActionParams(4);
				ap.paramInt1=profile.userData.getReincarnationCount();
				ap.paramInt2=profile.userData.getEnergy();
				server.connectServer(ap,true,new ServerClient.ConnectCallback() {
					@Override
					public void onSuccess(ActivityRecord record) {
						onTimeSelected(record.time);
					}
					@Override
					public void onFailure(ActivityRecord record) {}
				});
			}
		});
		contentTable.add(startButton).size(400.0f,60.0f).padBottom(8.0f).
			padTop(20.0f);
		
		// the dragon eye animation is placed in the middle of the eye avatar
		avatarImage=new Image(Assets.getDrawable("vestige_avatar"));
		// The avatar and the animation are children of the dialog itself, not table cells, so
		// layout() positions them by hand. The avatar ignores touches so it does not swallow
		// input.
		avatarImage.pack();
		avatarImage.setTouchable(Touchable.disabled);
		addActor(avatarImage);
		final TextureAtlas atlas=assets.loadAtlas("pack/ui.atlas");
		// Frames named dragon_eye_fire from the UI atlas, 0.1 seconds each, looping.
		Animation anim=new Animation(0.1f,atlas.findRegions("dragon_eye_fire"));
		anim.setPlayMode(Animation.PlayMode.LOOP);
		dragonAnimation=new AnimatedImage(new AnimatedDrawable(anim));
		dragonAnimation.pack();
		addActor(dragonAnimation);
		
		// build the reward table
		rewardGroup=new Grid(1,12);
		
		// Only store items of category 3 become slots, keyed by param1, and param1 value 12 is
		// skipped.
		final SaveProfile profile=ServiceLocator.get().getInstance(SaveProfile.class);
		final int slots=profile.store.getItems().size;
		for(int row=0;row<slots;++row) {
			final StoreTable.StoreItem si=profile.store.getItems().get(row);
			if(si.category==3) {
				if(si.param1!=12) {
					rewardGroup.addActor(new RewardSlot(si.param1));
				}
			}
		}
		// Added with addActor rather than as a cell, so the table's layout never moves it; size
		// and position are fixed here.
		rewardGroup.setSize(750.0f,100.0f);
		rewardGroup.setPosition(10.0f,200.0f);
		contentTable.addActor(rewardGroup);
		
		setContent(contentTable,155.0f,10.0f,0.0f,10.0f);
		resetButtons();
		setPrefSize(780.0f,400.0f);
	}
	
	private void startBattle() {
		final GameAssets assets=ServiceLocator.get().getInstance(GameAssets.class);
		final SaveProfile profile=ServiceLocator.get().getInstance(SaveProfile.class);
		// Golden selects chapter 106, otherwise 105. The chapter id also names the wave file: 105
		// gives data/chapter_wave105.json.
		final ChapterTable.Chapter chitem=
			profile.chapters.get(
				golden?106:105);
		
		// also load resources
		final String bgm=chitem.bgm;
		final String wavePath=String.format("data/chapter_wave%d.json",chitem.chapterId);
		ModeFlags.addFlag(1024);
		// On this path the wave data is loaded synchronously by finishLoading, then a type 3
		// message carrying the chapter id in time and 1 in extra1 is queued, event 1008 is posted
		// and the music starts.
		if(assets.isLoaded(bgm,Music.class)) {
			ConfigLoader.ConfigParameters cp=new ConfigLoader.ConfigParameters();
			cp.cacheKey=chitem.chapterId;
			assets.load(wavePath,WaveTable.class,cp);
			
			assets.finishLoading();
			
			// start game if music is preloaded
			MessageEvent me=MessageEvent.create(3);
			me.time=chitem.chapterId;
			me.extra1=1;
			ServiceLocator.get().getInstance(GameController.class).entityWorld.queueEvent(me);
			ServiceLocator.get().getInstance(EventBus.class).post(1008,null);
			ServiceLocator.get().getInstance(SoundManager.class).setMusic(
				assets.get(bgm,Music.class));
			ServiceLocator.get().getInstance(SoundManager.class).playMusic();
		} else {
			// Otherwise both assets are only queued, and the same start steps go into a Runnable
			// posted under event 1001; in that Runnable the music is set before the message is
			// queued.
			assets.load(bgm,Music.class);
			ConfigLoader.ConfigParameters cp=new ConfigLoader.ConfigParameters();
			cp.cacheKey=chitem.chapterId;
			assets.load(wavePath, WaveTable.class,cp);
			
			ServiceLocator.get().getInstance(EventBus.class).post(
				1001,new Runnable() {
				@Override
				public void run() {
					ServiceLocator.get().getInstance(SoundManager.class).setMusic(
						assets.get(bgm,Music.class));
					MessageEvent me=MessageEvent.create(3);
					me.time=chitem.chapterId;
					me.extra1=1;
					ServiceLocator.get().getInstance(GameController.class).entityWorld.queueEvent(me);
					ServiceLocator.get().getInstance(EventBus.class).post(1008,null);
					ServiceLocator.get().getInstance(SoundManager.class).playMusic();
				}
			});
		}
		GameUtils.recordLastTime();
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		elapsedTime+=delta;
		// The counter is reset to zero rather than reduced by one second, so refreshes fall
		// slightly more than a second apart.
		if(elapsedTime>1.0f) {
			elapsedTime=0.0f;
			updateCountdown();
		}
	}
	
	@Override
	protected void init() {
		// Set before super.init() so the value is already in place when the base initialisation
		// runs.
		closeDrawableName="ic_close_white";
		super.init();
		// The copy constructor gives this dialog its own NinePatchDrawable rather than the
		// instance held by the asset lookup.
		background=new NinePatchDrawable((NinePatchDrawable)Assets.getDrawable("vestige_dialog_bg"));
		UiUtils.wrapDrawable(background);
		setBackground(background);
	}
	
	@Override
	public void layout() {
		super.layout();
		final float w=getWidth();
		final float h=getHeight();
		if(closeButton!=null) {
			closeButton.setPosition(w-90.0f,h-158.0f);
		}
		// The avatar is centred horizontally with its top at the dialog's top, and the eye
		// animation is centred 60 units above the avatar's bottom edge. For example, a width of
		// 780 and an avatar 300 wide give x = 240.
		avatarImage.setPosition((w-avatarImage.getWidth())/2.0f,
			h-avatarImage.getHeight());
		dragonAnimation.setPosition((w-dragonAnimation.getWidth())/2.0f,
			avatarImage.getY()+60.0f);
	}
	
	/**
	 * Besides the avatar, the flag picks the chapter in startBattle and the trigger in
	 * refreshRewards; reward dimming follows it only after refreshRewards runs.
	 */
	public void setGolden(boolean golden) {
		this.golden=golden;
		avatarImage.setDrawable(Assets.getDrawable(
			golden?"vestige_golden_avatar":"vestige_avatar"));
	}
	
	protected void onTimeSelected(long time) {
		final SaveProfile profile=ServiceLocator.get().getInstance(SaveProfile.class);
		
		// No entry is made while the BattleHero is alive or when the currency consistency check
		// fails.
		if(ServiceLocator.get().getInstance(BattleHero.class).alive) {
			return;
		}
		
		if(!GameUtils.checkCurrencyConsistent()) {
			return;
		}
		
		// Day and hour are read in the device's default time zone.
		final Calendar cal=Calendar.getInstance(Locale.getDefault());
		cal.setTimeInMillis(time);
		// query current time to check whether we can enter this chapter now
		final int day=cal.get(Calendar.DAY_OF_MONTH);
		final int hour=cal.get(Calendar.HOUR_OF_DAY);
		// A new day of the month, or an afternoon entry after a morning one, lets the player enter
		// free and records the day and hour of this entry. The comparison uses only the day of
		// month, not the full date.
		if(day!=profile.userData.vestigeDate ||
			(profile.userData.vestigeHour<12 && hour>=12)) {
			// Only the free path records day and hour; the paid path leaves them, so a paid entry
			// does not move the next free one. Example: last entry on day 5 at 9, now day 5 at 14,
			// so entry is free and hour 14 is stored; another try that afternoon takes the paid
			// path.
			profile.userData.vestigeDate=day;
			profile.userData.vestigeDate=day;
			profile.userData.vestigeHour=hour;
			hide();
			startBattle();
			ServiceLocator.get().getInstance(EventBus.class).post(1007,null);
		} else {
			// The paid entry deducts 100 diamonds through spendDiamondOn once confirmed; if that
			// fails, the shortage dialog opens instead of the battle.
			host.showDiamondSpend(GameUtils.getText("tip_challenge_vestige_immediately"),100,new Runnable() {
				@Override
				public void run() {
					if(profile.userData.spendDiamondOn(100,10)) {
						hide();
						startBattle();
						ServiceLocator.get().getInstance(EventBus.class).post(1016,null);
						ServiceLocator.get().getInstance(EventBus.class).post(1007,null);
					} else {
						host.showDiamondShortage();
					}
				}
			});
		}
	}
	
	/**
	 * A slot is dimmed once its pet's level trigger has fired: levelTrigger180 for the golden
	 * opponent, levelTrigger120 otherwise. setDimmed(true) turns the icon's shader off.
	 */
	public void refreshRewards() {
		SaveProfile profile=ServiceLocator.get().getInstance(SaveProfile.class);
		final Array<Actor> children=rewardGroup.getChildren();
		final TriggerManager triggers=ServiceLocator.get().getInstance(TriggerManager.class);
		for(int row=0;row<children.size;++row) {
			final RewardSlot rs=(RewardSlot)children.get(row);
			final PetTable3.PetInfo pi=profile.pets.getPet(rs.rewardId);
			rs.setDimmed(
				triggers.isTriggered(golden?pi.levelTrigger180:pi.levelTrigger120));
		}
		updateCountdown();
	}
	
	@Override
	public Dialog show(Stage stage) {
		 final Dialog ret=super.show(stage);
		// Centres the dialog vertically on the stage and then raises it by 40: a stage 720 high
		// and a dialog 400 high give y = 160 + 40 = 200.
		setY(Math.round((stage.getHeight()-getHeight())/2.0f)+40);
		return ret;
    }

	public void updateCountdown() {
		final SaveProfile profile=ServiceLocator.get().getInstance(SaveProfile.class);
		final GameController gc=ServiceLocator.get().getInstance(GameController.class);
		long time=gc.currentTime();
		// A zero time from the GameController means no time is available, so the button is grayed
		// and shows an explanatory text.
		if(time==0) {
			// set the button to disabled state
			startButton.getStyle().up=disabledBackground;
			startButton.setText(GameUtils.getText("tip_cannot_get_vestige_time"));
		} else {
			// get the day time so that we can decide whether we can execute this challenge
			final Calendar cal=Calendar.getInstance(Locale.getDefault());
			cal.setTimeInMillis(time);
			int day=cal.get(Calendar.DAY_OF_MONTH);
			int hour=cal.get(Calendar.HOUR_OF_DAY);
			int min=cal.get(Calendar.MINUTE);
			int sec=cal.get(Calendar.SECOND);
			// Same rule as onTimeSelected, applied here to the controller's current time rather
			// than a server record.
			if(day!=profile.userData.vestigeDate) {
				startButton.getStyle().up=enabledBackground;
			} else if(profile.userData.vestigeHour<12 && hour>=12) {
				startButton.getStyle().up=enabledBackground;
			} else {
				// Only the up drawable changes. The button stays clickable, and a click during the
				// cooldown reaches the paid path of onTimeSelected.
				startButton.getStyle().up=disabledBackground;
				// After a morning entry the countdown runs to noon, otherwise to midnight. At
				// 10:15:20 after a morning entry it reads 01:44:39; at 20:30:00 after an afternoon
				// entry it reads 03:29:59.
				hour=profile.userData.vestigeHour<12?(12-hour-1):(24-hour-1);
				min=59-min;
				sec=59-sec;
				String countdown=String.format("%02d:%02d:%02d",hour,min,sec);
				startButton.setText(GameUtils.formatText("tip_vestige_challenge_cd",countdown));
			}
		}
	}
	
	/**
	 * One reward cell: the pet's badge icon drawn over the idle skeleton animation of the avatar
	 * tied to that pet, in a 75 by 100 box.
	 */
	private class RewardSlot extends WidgetGroup {
		int rewardId;
		ShaderImage rewardIcon;
		ShaderActor rewardAnimation;
		
		public RewardSlot(int petId) {
			rewardId=petId;
			
			final SaveProfile profile=ServiceLocator.get().getInstance(SaveProfile.class);
			final GameAssets assets=ServiceLocator.get().getInstance(GameAssets.class);
			// The icon comes from the badge entry for the pet id. The skeleton is found through
			// pet record 50's rewardDrop avatar, then the atlas entry holding the atlas and
			// skeleton files.
			PetSkillTable.PetSkillEntry bi=profile.badges.getEntry(petId);
			rewardIcon=new ShaderImage(Assets.getDrawable(bi.iconPath),Scaling.fit);
			rewardIcon.setSize(40.0f,40.0f);
			
			PetTable3.PetInfo pi=profile.pets.getPet(petId);
			AvatarTable.AvatarInfo ai=profile.resources.get(
				pi.records.get(50).rewardDrop);
			AtlasTable.AtlasEntry ae=profile.skeletonRes.get(ai.skeleton);
			final TextureAtlas ta=assets.loadAtlas(ae.skeletonAtlas);
			// Scale comes from GameUtils.fitScale for a 75 by 75 box against the avatar's width
			// and height; half the scaled height later becomes the vertical offset.
			float screenScale=GameUtils.fitScale(75.0f,75.0f,
				ai.width,ai.height);
			SkeletonJson sal=new SkeletonJson(ta);
			sal.setScale(screenScale);
			SkeletonData sd=sal.readSkeletonData(Gdx.files.internal(ae.skeletonFile));
			AnimationStateData sjl=new AnimationStateData(sd);
			sjl.setDefaultMix(0.2f);
			AnimationState asc=new AnimationState(sjl);
			// Track 0 loops the idle animation; the 0.2-second default mix applies to any later
			// change of animation.
			asc.setAnimation(0,"idle",true);
			float offset=screenScale*ai.height;
			rewardAnimation=new ShaderActor(assets.batchQueue,new Skeleton(sd),asc);
			rewardAnimation.getModel().setFlip(true,false);
			// The horizontal offset of 37 is about half the 75-wide slot, and the model is
			// mirrored horizontally.
			rewardAnimation.setOffset(37.0f,offset/2);
			GameUtils.setExclusiveToggle(rewardAnimation.getModel(),true);
			addActor(rewardAnimation);
			// The icon is added after the animation so it is drawn on top.
			addActor(rewardIcon);
		}
		
		public void setDimmed(boolean dimmed) {
			rewardIcon.setUseShader(!dimmed);
		}
		
		@Override
		public float getPrefHeight() {
			return 100.0f;
		}
		
		@Override
		public float getPrefWidth() {
			return 75.0f;
		}
		
		@Override
		public void layout() {
			super.layout();
			float w=getWidth();
			float h=getHeight();
			// The icon is centred at the top of the slot, while the animation actor stays at the
			// origin and is placed only by its offset.
			rewardIcon.setPosition((w-rewardIcon.getWidth())/2,h-rewardIcon.getHeight());
			rewardAnimation.setPosition(0.0f,0.0f);
		}
	}
}
