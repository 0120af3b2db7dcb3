/*
 * Shows one chapter as a scene2d table: a title, a thumbnail, a grid of stage entries, a reward
 * panel and a farm button, plus an egg image and a pet skeleton that can walk across the chapter
 * art. The constructor loads chapter data for type 1 and builds the widgets once. setChapterType
 * swaps the data, icon and background, and refresh then reads the save profile to update stars,
 * locks, the egg and the pet. Two shared click listeners handle input: stage taps start missions,
 * while the other listener handles the farm button, the all-star reward claim and the egg, whose
 * reward is rolled locally, sent to the server and granted on success. act moves the pet each
 * frame, and draw lays the mask and lock icon over everything while maskVisible is set.
 */
package app.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;

import app.anim.WobbleRotationAction;
import app.battle.GameUtils;
import app.battle.ServerClient;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.AvatarTable;
import app.data.ChapterTable;
import app.data.CharacterTable;
import app.data.DropTable;
import app.data.ForgeTable;
import app.data.PetTable3;
import app.data.SpeedUpTable;
import app.data2.AnimationTable;
import app.game2.AnimationCache;
import app.game2.GameAssets;
import app.game2.GameController;
import app.game2.GameData;
import app.game2.OverlayManager;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game2.SoundManager;
import app.game3.ActionParams;
import app.game3.ActivityRecord;
import app.game3.ChapterProgress;
import app.game3.GemForge;
import app.game3.PetSnapshot;
import app.hit.Hittable;
import app.hit.ImageWidget;
import app.shader.Shaders;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import app.ui4.Grid;

public class ChapterView extends Table {
	/**
	 * Static, so every ChapterView shares it. The key is the pet's skeleton name, and one Skeleton
	 * instance is reused by all views that show the same key, so a change made to it in one view
	 * is seen in the others.
	 */
	static ObjectMap<String, Skeleton> skeletonCache = new ObjectMap<>();

	/**
	 * Used for the farm button label once farming time has run out.
	 */
	public static Color colorGreen = Color.valueOf("4fd57b");
	public static Color colorRed = Color.valueOf("d66862");
	/**
	 * Title color for locked stage entries.
	 */
	public static Color colorGray = Color.valueOf("625c5c");
	
	Image iconImage;
	Image typeIcon;
	Image eggImage;
	Grid stageGrid;
	Label titleLabel;
	FarmButton farmButton;
	RewardPanel rewardPanel;

	Sprite lockSprite;
	NinePatch maskPatch;
	Image chapterImage;
	ShaderActor animationActor;

	int chapterIndex;
	int chapterType;
	/**
	 * Set by refresh when the chapter has no progress record. While true, draw covers the view
	 * with the mask and lock, and buttonClickListener ignores every click.
	 */
	boolean maskVisible;
	ChapterTable.Chapter chapterData;
	
	/**
	 * Horizontal offset of the pet from iconImage's x. act advances it by walkSpeed times
	 * walkDirection (+1 or -1) per second. refresh sets walkSpeed to 0 when farming is finished
	 * and back to 80 while it runs.
	 */
	float walkX;
	int walkDirection = 1;
	float walkSpeed = 80;

	/**
	 * One instance is shared by every StageEntry, so getListenerActor identifies which stage was
	 * tapped.
	 */
	ClickListener stageClickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			StageEntry source = (StageEntry) event.getListenerActor();
			if (source.isLocked()) {
				return;
			}
			int stageIndex = source.getIndex();
			GameController controller = ServiceLocator.get().getInstance(GameController.class);

			// The daily-limit check comes before any mission start or routing, so no stage can be
			// entered once the limit is reached.
			if (controller.getScreen().getGameState().userData.isDailyLimitReached()) {
				controller.screen.getDialogRouter().showTimeLimit();
				return;
			}
			// Only type-2 chapters with farming enabled go through the dialog router; every other
			// case starts the mission at once and plays the click sound.
			if (chapterData.type == 2) {
				if (controller.screen.getGameState().userData.isFarmEnabled()) {
					controller.screen.getDialogRouter().enterStage(chapterData, stageIndex);
				} else {
					GameUtils.startMission(chapterData, stageIndex);
					ServiceLocator.get().getInstance(SoundManager.class).playClick();
				}
			} else {
				GameUtils.startMission(chapterData, stageIndex);
				ServiceLocator.get().getInstance(SoundManager.class).playClick();
			}
			// Runs after a mission start or routed entry, but not after the locked or daily-limit
			// returns above.
			GameUtils.recordLastTime();
		}
	};

	/**
	 * Shared by rewardPanel, farmButton and eggImage, and told apart by comparing the listener
	 * actor; while the mask is shown, none of them responds.
	 */
	ClickListener buttonClickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			Actor source = event.getListenerActor();
			if (maskVisible) {
				return;
			}
			if (source == farmButton) {
				GameController controller = ServiceLocator.get().getInstance(GameController.class);
				// refresh selects the farm button when the chapter's total stars are below 4, so a
				// selected button only shows the unlock hint.
				if (farmButton.isSelected()) {
					controller.screen.getHud().showText(GameUtils.getText("tip_farming_unlock_con"));
					return;
				} else {
					controller.screen.getDialogRouter().startFarming(chapterData);
				}
			} else if (source == rewardPanel) {
				// refresh selects the panel when fewer than 20 stars are collected or the reward
				// was already claimed; in that case the tap only gives the null-click sound.
				if (rewardPanel.isSelected()) {
					ServiceLocator.get().getInstance(SoundManager.class).playNullClick();
					return;
				} else {
					SaveProfile p = ServiceLocator.get().getInstance(SaveProfile.class);

					GameController controller = ServiceLocator.get().getInstance(GameController.class);
					// The result mark keeps the reward from being paid twice, and it is set right
					// after paying. Example: allStarRewards 5000 on a foreign chapter adds 5000
					// through addLongyu and shows the silver-coin text; otherwise the 5000 goes to
					// money.
					if (!p.userData.isResultMarked(chapterData.chapterId)) {
						long amount = chapterData.allStarRewards;
						OverlayManager hud = controller.screen.getHud();
						if (chapterData.isForeign()) {
							p.userData.addLongyu(amount, 3);
							hud.showTextColored(
									GameUtils.formatText("tip_get_something",
											GameUtils.getText("text_silver_coin_wealth") + GameUtils.formatCompactNumber(amount)), Color.WHITE);
						} else {
							p.userData.addMoney(amount, 3);
							hud.showTextColored(GameUtils.formatText("tip_get_something", GameUtils.formatCompactNumber(amount)), Color.WHITE);
						}
						p.userData.setResultMarked(chapterData.chapterId, true);
						ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
						refresh();
					}
					// These events are posted even when the reward was already marked, so
					// listeners refresh either way.
					ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
					ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
				}
			} else {
				if (source == eggImage) {
					SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
					int id = chapterData.chapterId;
					// The stored value is the egg type for this chapter, and 0 means there is no
					// egg.
					int count = profile.userData.chapterEgg.get(id, 0);
					if (count > 0) {
						// A 2-second wobble of ±20 degrees. Touch is disabled until the wobble
						// ends, so a second tap cannot start a second claim while one is running.
						WobbleRotationAction wobble = Actions.action(WobbleRotationAction.class);
						wobble.setDuration(2);
						wobble.amplitude = 20;
						wobble.frequency = 8 * MathUtils.PI;

						eggImage.clearActions();
						eggImage.setTouchable(Touchable.disabled);
						eggImage.addAction(Actions.sequence(wobble, Actions.run(new Runnable() {
							@Override
							public void run() {
								eggImage.setTouchable(Touchable.enabled);
								int id = chapterData.chapterId;
								// The egg type is read again after the wobble, when the claim
								// actually starts.
								int type = profile.userData.chapterEgg.get(id, 0);
								SpeedUpTable.SpeedUpLevel level = profile.colorDragons.get(profile.userData.colorDragonLevel.get());
								final int item;
								final int value;
								// Egg types 1 and 3 always give diamonds; other eggs roll a reward kind
								if (type == 1 || type == 3) {
									item = 0;
									value = level.eggDiamond;
								} else {
									// For other egg types, item 1 takes its value from
									// treasureDrops, items 2 and 3 fix it at 5, and any other item
									// doubles eggDiamond (eggDiamond 10 gives 20).
									item = GameData.bossRewards.roll();
									if (item == 1) {
										value = GameData.treasureDrops.roll();
									} else if (item == 2 || item == 3) {
										value = 5;
									} else {
										value = level.eggDiamond * 2;
									}
								}
								ServerClient client = ServiceLocator.get().getInstance(ServerClient.class);
								// The rolled type, item and value travel to the server in the
								// params. The reward is applied only in onSuccess.
								ActionParams params = new ActionParams(10);
								params.paramInt1 = type;
								params.paramInt2 = item;
								params.paramFloat1 = value;
								client.connectServer(params, false, new ServerClient.ConnectCallback() {
									@Override
									public void onFailure(ActivityRecord record) {
									}

									@Override
									public void onSuccess(ActivityRecord record) {
										// remove returns the stored type, or 0 when no egg is
										// left, so a reward is granted at most once per stored
										// egg.
										if (profile.userData.chapterEgg.remove(id, 0) > 0) {
											grantReward(type, item, value);
										}
									}
								});
							}
						})));
						// The egg branch plays its own sound and returns, so the generic click
						// sound below is skipped.
						ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_click_egg.mp3");
						return;
					}
				}
				// Reached for eggImage with no egg or for any other source; it returns silently.
				return;
			}
			// Reached only after the farm button starts farming or the reward panel handles an
			// enabled tap.
			ServiceLocator.get().getInstance(SoundManager.class).playClick();
		}
	};

	
	/**
	 * Applies a server-confirmed egg reward. Type 1 ignores count and grants level.eggDiamond.
	 * Type 3 grants count pink diamonds. Type 2 always grants diamonds plus whatever item adds,
	 * and then returns after its own sound and events so the shared tail below does not run twice.
	 * Any other type grants nothing and posts no events.
	 */
	private void grantReward(int type, int item, int count) {
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		SpeedUpTable.SpeedUpLevel level = profile.colorDragons.get(profile.userData.colorDragonLevel.get());
		if (type == 1) {
			profile.userData.addDiamondSrc(level.eggDiamond, 7);
			AnimationTable.AnimationEntry ae = profile.spriteRes.getAnimation("diamond_light");
			Animation<TextureRegion> animation = ServiceLocator.get().getInstance(AnimationCache.class).buildAnimation(ae);
			ServiceLocator.get().getInstance(GameController.class).screen.getHud().showBannerAnim(animation, level.eggDiamond);
			count = level.eggDiamond;
		} else if (type == 2) {
			GameController controller = ServiceLocator.get().getInstance(GameController.class);
			// Item 4 uses count, which the egg handler sets to twice eggDiamond for any item other
			// than 1, 2 or 3.
			if (item == 4) {
				profile.userData.addDiamondSrc(count, 7);
				
				AnimationTable.AnimationEntry ae = profile.spriteRes.getAnimation("diamond_light");
				Animation<TextureRegion> animation = ServiceLocator.get().getInstance(AnimationCache.class).buildAnimation(ae);
				controller.getScreen().getHud().showBannerAnim(animation, count);
			} else if (item == 2) {
				profile.userData.addDiamondSrc(level.eggDiamond, 7);
				profile.userData.addItem(5002, 5);
				
				AnimationTable.AnimationEntry ae = profile.spriteRes.getAnimation("diamond_light");
				Animation<TextureRegion> animation = ServiceLocator.get().getInstance(AnimationCache.class).buildAnimation(ae);
				controller.getScreen().getHud().showBannerAnim(animation, level.eggDiamond);
				
				Animation<TextureRegion> animation2 = ServiceLocator.get().getInstance(AnimationCache.class)
						.getAnimation("fragment_park");
				controller.getScreen().getHud().showBannerAnim(animation2, 5);
			} else if (item == 3) {
				profile.userData.addDiamondSrc(level.eggDiamond, 7);
				profile.userData.addItem(5003, 5);
				
				AnimationTable.AnimationEntry ae = profile.spriteRes.getAnimation("diamond_light");
				Animation<TextureRegion> animation = ServiceLocator.get().getInstance(AnimationCache.class).buildAnimation(ae);
				controller.getScreen().getHud().showBannerAnim(animation, level.eggDiamond);
				
				Animation<TextureRegion> a2 = ServiceLocator.get().getInstance(AnimationCache.class)
						.getAnimation("fragment_silver");
				controller.getScreen().getHud().showBannerAnim(a2, 5);
			} else if (item == 1) {
				profile.userData.addDiamondSrc(level.eggDiamond, 7);
				
				AnimationTable.AnimationEntry ae = profile.spriteRes.getAnimation("diamond_light");
				Animation<TextureRegion> animation = ServiceLocator.get().getInstance(AnimationCache.class).buildAnimation(ae);
				controller.getScreen().getHud().showBannerAnim(animation, level.eggDiamond);
				
				// For item 1, count holds the drop rolled from treasureDrops and is used as the
				// gemNames key. A missing key still leaves the diamonds granted above.
				DropTable.DropEntry key = profile.gemNames.get(count);
				if (key != null) {
					int extraId = 0;
					String label;
					// With probability extraAttrChance, a rolled forge recipe is attached: its id
					// goes into the gem and its name into the tip label.
					if (MathUtils.randomBoolean(profile.gameConfig.extraAttrChance)) {
						ForgeTable.ForgeRecipe recipe = profile.gemAttributes.roll();
						label = GameUtils.formatText("tip_gem_extra_attr_name", GameUtils.getText(key.nameKey), GameUtils.getText(recipe.name));
						extraId = recipe.id;
					} else {
						label = GameUtils.getText(key.nameKey);
					}
					GemForge.Gem g = profile.userData.gemModel.rollGem(key.id, extraId);
					// The new gem is equipped automatically only when every slot is empty.
					if (profile.userData.gemModel.isSlotsEmpty()) {
						profile.userData.gemModel.equipToSlot(g);
					}
					GameUtils.showTip(GameUtils.formatText("tip_get_something", label));
					ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_collect_gem.mp3");
				}
			}
			ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_diamond.mp3");
			ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
			ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
			ServiceLocator.get().getInstance(EventBus.class).post(1030, null);
			return;
		} else if (type == 3) {
			profile.userData.addPinkDiamond(count, 5);
			AnimationTable.AnimationEntry ae = profile.spriteRes.getAnimation("diamondp_light");
			Animation<TextureRegion> animation = ServiceLocator.get().getInstance(AnimationCache.class).buildAnimation(ae);
			ServiceLocator.get().getInstance(GameController.class).screen.getHud().showBannerAnim(animation, count);
		} else {
			return;
		}
		ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_diamond.mp3");
		ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
		ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
		ServiceLocator.get().getInstance(EventBus.class).post(1030, null);
	}
	
	
	/**
	 * Always starts as chapter type 1. buildUi reads chapterData directly, so the lookup must find
	 * a chapter for this index.
	 */
	public ChapterView(int chapterIndex) {
		this.chapterIndex = chapterIndex;
		this.chapterType = 1;
		this.chapterData = ServiceLocator.get().getInstance(SaveProfile.class).chapters.findByTypeAndIndex(chapterType,
				chapterIndex);
		buildUi();
	}

	private void buildUi() {
		final GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
		final Skin skin = assets.getSkin();

		setBackground(UiUtils.wrapDrawable(skin.getDrawable("chapter_scene_bg")));

		// A white texture tinted with the chapter's background color, placed at absolute
		// coordinates rather than in a layout cell.
		chapterImage = new Image(assets.getWhiteTexture());
		chapterImage.setSize(512, 436);
		chapterImage.setPosition(4, 77);
		chapterImage.setColor(chapterData.chapterBgColor);
		addActor(chapterImage);

		titleLabel = new Label(chapterData.chapterId + "." + GameUtils.getText(chapterData.name),
				assets.getLabelStyle());
		add(titleLabel).height(70).center().colspan(2);
		titleLabel.setAlignment(Align.center);
		row();
		iconImage = new Image(skin.getDrawable(chapterData.thumb));
		add(iconImage).padBottom(0).colspan(2).padTop(8);
		row();

		stageGrid = new Grid(2, 2, true);
		stageGrid.setSpacing(10, 10);
		// The index is increased inside the StageEntry call, so each entry's text comes from
		// missions[i] before the increment while the entry is numbered one higher. Four missions
		// give entries 1 to 4.
		for (int i = 0; i < chapterData.missions.length;) {
			String text = GameUtils.getText(chapterData.missions[i]);
			StageEntry star = new StageEntry(text, ++i);
			star.addListener(stageClickListener);
			stageGrid.addActor(star);
		}
		// The title, icon and grid span both columns, and the reward panel and farm button share
		// the last row at 65 pixels high.
		add(stageGrid).expandY().fillX().expandX().colspan(2).pad(0, 10, 0, 10);
		row();
		add(rewardPanel = new RewardPanel()).expandX().height(65).padBottom(5).width(240).padLeft(5);
		add(farmButton = new FarmButton()).expandX().height(65).padBottom(5).width(240).padRight(5);
		rewardPanel.addListener(buttonClickListener);
		farmButton.addListener(buttonClickListener);

		rewardPanel.setCoinText(GameUtils.formatCompactNumber(chapterData.allStarRewards));

		lockSprite = new Sprite(skin.getSprite("icon_lock"));
		lockSprite.setSize(52, 68);

		maskPatch = skin.getPatch("skill_info_mask");
		// Changes the alpha of the patch's own color, so the mask is drawn at 70 percent opacity.
		maskPatch.getColor().a = 0.7f;
		
		// Created with no state or model; refresh fills them in and adds the actor only when a pet
		// is farming this chapter.
		animationActor = new ShaderActor(new SkeletonRenderer(), null, null);

		typeIcon = new Image(skin.getDrawable("ic_type_dungeon1"), Scaling.fit);
		typeIcon.setSize(30, 30);
		typeIcon.setPosition(40, 530);
		addActor(typeIcon);

		// Hidden until refresh finds an egg. The origin (32, 10) is the pivot the wobble rotates
		// around.
		eggImage = new ImageWidget(skin.getDrawable("small_egg_color"));
		eggImage.addListener(buttonClickListener);
		eggImage.setPosition(230, 265);
		eggImage.setVisible(false);
		eggImage.setOrigin(32, 10);
		addActor(eggImage);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Walks the farming pet back and forth across the chapter image
		if (animationActor.isVisible()) {
			float startX = iconImage.getX();
			walkX += walkSpeed * walkDirection * delta;
			animationActor.setPosition(startX + walkX, getY() + iconImage.getY());
			Skeleton drawable = animationActor.getModel();
			// The right limit is 490 minus the skeleton's width. With startX 20 and a width of
			// 100, the limit is 390; going past it clamps x to 390, reverses direction and sets
			// walkX to 370 so the next frame continues from the clamped spot.
			float endX = 500 - 10;
			if (drawable != null) {
				endX = endX - drawable.getData().getWidth();
			}
			if (animationActor.getX() > endX) {
				walkDirection = -1;
				animationActor.setX(endX);
				walkX = endX - startX;
			} else if (animationActor.getX() < startX) {
				walkDirection = 1;
				animationActor.setX(startX);
				walkX = startX - startX;
			}
			if (drawable != null) {
				// The skeleton is mirrored while it moves left.
				drawable.setFlipX(walkDirection == -1);
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The mask and lock are drawn after the children so that they cover the whole chapter.
		super.draw(batch, parentAlpha);
		if (maskVisible) {
			maskPatch.draw(batch, getX(), getY(), getWidth(), getHeight());
			lockSprite.draw(batch, parentAlpha);
		}
	}

	public ChapterTable.Chapter getChapterData() {
		return chapterData;
	}

	/**
	 * Needed after construction and after setChapterType, since only this method updates the egg,
	 * the stars, the buttons and the pet from the save profile. A null chapterData hides the whole
	 * view.
	 */
	public void refresh() {
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
		Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
		if (chapterData == null) {
			setVisible(false);
			return;
		}

		int eggType = profile.userData.chapterEgg.get(chapterData.chapterId, 0);
		if (eggType != 0) {
			eggImage.setVisible(true);
			// Egg type 2 shows the colored egg, type 3 the pink diamond egg, and any other
			// non-zero type the plain diamond egg.
			if (eggType == 2) {
				eggImage.setDrawable(skin.getDrawable("small_egg_color"));
			} else if (eggType == 3){
				eggImage.setDrawable(skin.getDrawable("small_egg_diamond_pink"));
			} else {
				eggImage.setDrawable(skin.getDrawable("small_egg_diamond"));
			}
		} else {
			eggImage.setVisible(false);
		}
		
		
		setVisible(true);
		iconImage.setDrawable(skin.getDrawable(chapterData.thumb));
		rewardPanel.setCoinText(GameUtils.formatCompactNumber(chapterData.allStarRewards));
		chapterImage.setColor(chapterData.chapterBgColor);
		titleLabel.setText(GameUtils.getChapterTitle(chapterData));
		rewardPanel.coinIcon.setDrawable(skin.getDrawable(chapterData.isForeign() ? "scoin" : "coin"));
		

		ChapterProgress progress = profile.userData.getResult(chapterData.chapterId);

		PetTable3.PetInfo pet = profile.userData.getFarmingPet(this.chapterData.chapterId);
		Array<Actor> stars = stageGrid.getChildren();
		for (int i = 0; i < stars.size; i++) {
			StageEntry star = (StageEntry) stars.get(i);
			// Titles are rebuilt from the current chapterData and matched to missions by position,
			// so a chapter set through setChapterType shows its own names.
			star.setTitle((i + 1) + ". " + GameUtils.getText(chapterData.missions[i]));
			// With no progress, every entry gets -1 stars and so becomes locked.
			star.setStars(progress == null ? -1 : progress.getStars(star.getIndex()));
		}

		// A chapter with no progress gets both buttons disabled and the mask drawn.
		if (progress == null) {
			rewardPanel.setCountText("0/20");
			rewardPanel.setSelected(true);
			farmButton.setSelected(true);
			setMaskVisible(true);
		} else {
			int sum = progress.sumStars();
			rewardPanel.setCountText(String.format("%d/20", sum));
			// The reward panel is enabled only at 20 or more stars and while unclaimed. For
			// example, 18 stars keeps it gray, and 20 unclaimed stars turns it light and shows the
			// new tip.
			rewardPanel.setSelected(sum < 20 || profile.userData.isResultMarked(chapterData.chapterId));
			farmButton.setSelected(progress.totalStars() < 4);
			setMaskVisible(false);
		}

		if (pet == null) {
			animationActor.remove();
			farmButton.setLabelText(GameUtils.getText("text_farm"));
			farmButton.setTextColor(Color.WHITE);
		} else {
			SkeletonRegistry registry = ServiceLocator.get().getInstance(SkeletonRegistry.class);
			PetTable3.PetRecord level = pet.getCurrentRecord();
			if (level == null) {
				// Falls back to the pet's first record when it has no current record.
				level = pet.records.get(0);
			}
			AvatarTable.AvatarInfo heroRes = profile.resources.get(level.rewardDrop);
			AnimationState state = animationActor.getStateMachine();
			// The AnimationState is created once and then only gets new data, so later refreshes
			// reuse the same state object.
			if (state == null) {
				state = new AnimationState(registry.getAnimationState(heroRes.skeleton));
				animationActor.setStateMachine(state);
			} else {
				state.setData(registry.getAnimationState(heroRes.skeleton));
			}
			state.clearTracks();
			state.setAnimation(0, "move", true);

			Skeleton model = skeletonCache.get(heroRes.skeleton);
			if (model == null) {
				// A skeleton is built only on the first request for a given name and is cached for
				// every view after that.
				model = new Skeleton(state.getData().getSkeletonData());
				skeletonCache.put(heroRes.skeleton, model);
			}
			GameUtils.setExclusiveToggle(model, level.level > 120);

			animationActor.setModel(model);
			// Offsets by half of the resource's width and height.
			animationActor.setOffset(heroRes.width / 2.0f, heroRes.height / 2.0f);
			// The actor is added only if it has no parent, so repeated refreshes do not add it
			// twice.
			if (!animationActor.hasParent()) {
				addActor(animationActor);
			}
			PetSnapshot info = profile.userData.getFarming(pet.id);
			if (info != null) {
				GameController controller = ServiceLocator.get().getInstance(GameController.class);
				// farmingTime is multiplied by 1000 to compare with elapsed milliseconds. With
				// farmingTime 3600, farming finishes once 3,600,000 ms have passed since
				// startTime.
				long dt = controller.currentTime() - info.startTime;
				AnimationState.TrackEntry current = state.getCurrent(0);
				if (dt >= chapterData.farmingTime * 1000) {
					farmButton.setLabelText(GameUtils.getText("text_farm_finish"));
					farmButton.setTextColor(colorGreen);
					// The switch to idle happens only once; it also stops the walk and parks the
					// pet at offset 190.
					if (current != null && current.getAnimation() != null && !"idle".equals(current.getAnimation().getName())) {
						state.setAnimation(0, "idle", true);
						walkSpeed = 0;
						walkX = 190;
						walkDirection = 1;
					}
				} else {
					farmButton.setLabelText(GameUtils.getText("text_farming"));
					farmButton.setTextColor(Color.WHITE);
					
					// While farming runs, the move animation is restored if something else is
					// playing, and walking resumes at 80 pixels per second.
					if (current != null && current.getAnimation() != null && !"move".equals(current.getAnimation().getName())) {
						state.setAnimation(0, "move", true);
					}					
					walkSpeed = 80;
					
				}

			}
		}
	}

	public void setMaskVisible(boolean visible) {
		this.maskVisible = visible;
	}

	/**
	 * Types 1/101, 2/102 and 6/103 share an icon and background per pair, and any other type keeps
	 * the current ones. Texts and stars only change on the next refresh.
	 */
	public void setChapterType(int type) {
		this.chapterType = type;
		chapterData = ServiceLocator.get().getInstance(SaveProfile.class).chapters.findByTypeAndIndex(chapterType,
				chapterIndex);
		Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
		switch (type) {
		case 1:
		case 101:
			typeIcon.setDrawable(skin.getDrawable("ic_type_dungeon1"));
			setBackground(UiUtils.wrapDrawable(skin.getDrawable("chapter_scene_bg")));
			break;
		case 2:
		case 102:
			typeIcon.setDrawable(skin.getDrawable("ic_type_dungeon2_light"));
			setBackground(UiUtils.wrapDrawable(skin.getDrawable("chapter_elder_bg")));
			break;
		case 6:
		case 103:
			typeIcon.setDrawable(skin.getDrawable("ic_type_dungeon3"));
			setBackground(UiUtils.wrapDrawable(skin.getDrawable("chapter_challenge_bg")));
			break;
		default:
			break;
		}
	}

	@Override
	public void layout() {
		super.layout();
		float w = getWidth();
		float h = getHeight();
		// The lock is centered across the width and, vertically, within the height minus 65, the
		// height given to the reward and farm row.
		lockSprite.setPosition(getX() + (w - lockSprite.getWidth()) / 2,
				getY() + (h - 65 - lockSprite.getHeight()) / 2);
	}

	/**
	 * setSelected(true) applies the gray background, which is what refresh uses for the
	 * unavailable state; the click meaning lives in the outer buttonClickListener.
	 */
	private class FarmButton extends Table implements Hittable {
		Drawable onBackground;
		Drawable offBackground;
		Label label;
		boolean selected;

		public FarmButton() {
			GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
			Skin skin = assets.getSkin();
			onBackground = UiUtils.wrapDrawable(skin.newDrawable("btn2_bg_gray"));
			offBackground = UiUtils.wrapDrawable(skin.newDrawable("btn2_bg_light"));
			setBackground(onBackground);
			add().expandX();
			add(new Image(skin.getDrawable("icon_flag"), Scaling.fit)).padRight(10).size(40);
			add(label = new Label("", assets.getLabelStyle()));
			add().expandX();
			UiUtils.registerHittable(this);
			addListener(new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// A selected button skips the press effect. Returning true still routes the
					// matching touchUp here, which only resets the scale.
					if (selected) {
						return true;
					}
					// Transform is on only while pressed, so the 0.9 scale shrinks the button
					// around its center.
					setTransform(true);
					setOrigin(getWidth() / 2, getHeight() / 2);
					setScale(0.9f);
					return super.touchDown(event, x, y, pointer, button);
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					setScale(1);
					setTransform(false);
					super.touchUp(event, x, y, pointer, button);
				}
			});
		}

		@Override
		public Rectangle getHitArea() {
			return UiUtils.getBounds(this);
		}

		@Override
		public boolean handleInput(InputEvent event, int keycode) {
			return false;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
			setBackground(selected ? onBackground : offBackground);
		}

		public void setTextColor(Color color) {
			label.setColor(color);
		}

		public void setLabelText(String text) {
			label.setText(text);
		}

	}

	/**
	 * Shows the all-star coin reward and the star count. When selected it is gray and the new tip
	 * is hidden, and when not selected it is light and shows the tip.
	 */
	private class RewardPanel extends Table implements Hittable {
		Drawable onBackground;
		Drawable offBackground;
		Image coinIcon;
		Label coinLabel;
		Label starLabel;
		Image newTip;
		boolean selected;

		public RewardPanel() {
			GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
			Skin skin = assets.getSkin();
			onBackground = UiUtils.wrapDrawable(skin.newDrawable("btn2_bg_gray"));
			offBackground = UiUtils.wrapDrawable(skin.newDrawable("btn2_bg_light"));
			setBackground(onBackground);

			Table row1 = new Table();
			row1.add(coinIcon = new Image(skin.getDrawable("coin"), Scaling.fit)).size(22);
			// coinIcon is switched by refresh between coin and silver coin, depending on whether
			// the chapter is foreign.
			row1.add(coinLabel = new Label("", assets.getLabelStyle())).padLeft(22).width(90);
			coinLabel.setFontScale(0.8f);
			coinLabel.setAlignment(Align.center);
			add(row1).center().padTop(5);
			row();

			Table row2 = new Table();
			row2.add(new Image(skin.getDrawable("star_full"), Scaling.fit)).size(22);
			row2.add(starLabel = new Label("10/20", assets.getLabelStyle())).padLeft(22).width(90);
			starLabel.setFontScale(0.8f);
			starLabel.setAlignment(Align.center);
			add(row2).center().padBottom(5);

			newTip = new Image(skin.getDrawable("tip_new"));
			newTip.pack();
			// Placed at fixed coordinates over the top-right corner instead of in a cell.
			newTip.setPosition(214, 44);
			addActor(newTip);

			UiUtils.registerHittable(this);
		}

		@Override
		public boolean handleInput(InputEvent event, int keycode) {
			return false;
		}

		@Override
		public Rectangle getHitArea() {
			return UiUtils.getBounds(this);
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
			newTip.setVisible(!selected);
			setBackground(selected ? onBackground : offBackground);
		}

		public void setCountText(String text) {
			starLabel.setText(text);
		}

		public void setCoinText(String text) {
			coinLabel.setText(text);
		}
	}

	/**
	 * One stage button. index is 1-based and is passed to the progress lookup and to mission
	 * start. A locked entry draws in grayscale and ignores presses.
	 */
	private class StageEntry extends Table implements Hittable {
		private boolean locked;
		private int index;
		private Drawable unlockedBackground;
		private Drawable lockedBackground;
		private Label titleLabel;
		private Grid starGrid;

		public StageEntry(String title, int index) {
			GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
			final Skin skin = assets.getSkin();
			this.index = index;
			unlockedBackground = UiUtils.wrapDrawable(skin.newDrawable("btn2_bg_light"));
			lockedBackground = UiUtils.wrapDrawable(skin.newDrawable("btn2_bg_gray"));
			setBackground(unlockedBackground);
			titleLabel = new Label(index + "." + title, assets.getLabelStyle());
			add(titleLabel).center().expandX().padTop(11);
			titleLabel.setFontScale(0.8f);
			row();
			starGrid = new Grid(1, 5, true);
			starGrid.setSpacing(10, 0);
			for (int i = 0; i < starGrid.getColumns(); i++) {
				Image star = new Image(skin.getDrawable("star_full"), Scaling.fit);
				starGrid.addActor(star);
			}
			add(starGrid).pad(0, 30, 5, 30).size(170, 35);
			UiUtils.registerHittable(this);
			setTransform(true);
			addListener(new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// Returning false means this listener gets no touchUp, so a locked entry never
					// shrinks.
					if (locked)
						return false;
					setOrigin(getWidth() / 2, getHeight() / 2);
					setTransform(true);
					setScale(0.9f);
					return super.touchDown(event, x, y, pointer, button);
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					setScale(1);
					setTransform(false);
					super.touchUp(event, x, y, pointer, button);
				}
			});
		}

		@Override
		public boolean handleInput(InputEvent event, int keycode) {
			// Back or Escape opens the exit confirmation and stops the event; other keys are left
			// for other handlers.
			if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
				ServiceLocator.get().getInstance(GameController.class).screen.getDialogRouter()
						.showConfirm(GameUtils.getText("tip_exit_game"), new Runnable() {
							@Override
							public void run() {
								Gdx.app.exit();
							}
						});
				event.stop();
			} else {
				return false;
			}
			return true;
		}

		@Override
		public Rectangle getHitArea() {
			return UiUtils.getBounds(this);
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			if (locked) {
				batch.setShader(Shaders.grayscale);
				super.draw(batch, parentAlpha);
				// Setting the shader to null restores the batch's default shader, so siblings
				// drawn later are not grayscale.
				batch.setShader(null);
			} else {
				super.draw(batch, parentAlpha);
			}
		}

		public int getIndex() {
			return index;
		}

		public boolean isLocked() {
			return locked;
		}

		public void setTitle(String text) {
			titleLabel.setText(text);
		}

		/**
		 * The first stars images show full stars and the rest empty. With 3, two of five stay
		 * empty; a negative value shows all empty and locks the entry.
		 */
		public void setStars(int stars) {
			Array<Actor> children = starGrid.getChildren();
			Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
			for (int i = 0; i < children.size; i++) {
				Image star = (Image) children.get(i);
				Drawable drawable = skin.getDrawable(i < stars ? "star_full" : "star_empty");
				star.setDrawable(drawable);
			}

			if (stars < 0) {
				this.locked = true;
				setBackground(lockedBackground);
				titleLabel.setColor(colorGray);
			} else {
				this.locked = false;
				setBackground(unlockedBackground);
				titleLabel.setColor(Color.WHITE);
			}
		}
	}
}
