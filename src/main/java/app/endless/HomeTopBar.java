/*
 * Builds the home screen's top layer and keeps it in step with the saved profile. It holds a
 * player panel, a corner action bar, three currency bars, chapter-type tabs, a scrolling row of
 * chapter views with entrance widgets and timed box widgets, and a side panel. Two fields drive
 * most of the behaviour: chapterType chooses the background, the chapter views, the action-bar
 * layout and the challenge dialog, and gemMode chooses the currency icons, the tab numbering and
 * the box visibility. The constructor runs initBackground and then initUi, which ends with
 * refreshEventWidget and setGemMode. setGemMode goes through setChapterType to refresh, and act
 * calls refresh again every ten seconds.
 */
package app.endless;

import app.ui.ShaderActor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Scaling;

import java.io.StringWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.data.AvatarTable;
import app.data.ChapterTable;
import app.data.DropTable;
import app.data.SpeedUpTable;
import app.dialog.GameScreen;
import app.game2.CalendarListener;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game2.ModeFlags;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game2.SoundManager;
import app.game3.GemForge;
import app.game3.PlayerData2;
import app.game3.TriggerManager;
import app.host.MainScreen;
import app.hit.Hittable;
import app.hit.ImageWidget;
import app.hit.KeyHandler;
import app.hit.StyledButton;
import app.ui.ChapterView;
import app.ui.ContentPanel;
import app.ui.DragonActor;
import app.ui.SidePanel;
import app.ui.SpinnerWidget;
import app.ui.TalkLabel;
import app.ui.effects.ShaderImage;
import app.ui2.UiGroup;
import app.core.EventBus;
import app.core.ServiceLocator;
import game.net.CommandDispatcher;
import game.net.SessionState;
import app.ui4.Grid;
import app.core.ScreenSize;
import http.JsonCallback;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

/**
 * Most children are placed at absolute coordinates computed from the group's own width and height
 * when they are built, so the group must already have its final size at construction.
 */
public class HomeTopBar extends UiGroup implements KeyHandler {

	/**
	 * Top-right strip with the challenge, settings and feedback buttons. All three share one click
	 * listener that tells them apart by the identity of the listener actor. The challenge button
	 * collapses to a zero-width cell when hidden, and setWide re-anchors the whole bar.
	 */
	private class ActionBar extends Table {
		final HomeTopBar getOuter() {
			return HomeTopBar.this;
		}

		// Widget fields
		Drawable goldenIcon;
		Drawable mirrorIcon;
		Drawable challengeIcon;
		Button settingButton;
		Button feedbackButton;
		Button challengeButton;

		// Event listeners
		ClickListener actionListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float px, float py) {
				Actor target = event.getListenerActor();
				ServiceLocator.get().getInstance(SoundManager.class).playClick();
				GameGlobals.overlayActor = target;
				if (target == settingButton) {
					getOuter().game.getGame().getDialogRouter().showSettings();
				} else if (target == feedbackButton) {
					getOuter().game.getGame().getDialogRouter().showFeedback();
				} else if (target == challengeButton) {
					SaveProfile server = HomeTopBar.this.game.getGame().getGameState();
					if (server.userData.isHeroNameEmpty()) {
						HomeTopBar.this.game.getGame().getDialogRouter().showNameInput();
						return;
					}
					// The challenge dialog follows the outer chapter type: 1 opens showVestige, 2
					// showVestigeGolden, 6 showVestige3, 101 showVestige2(false) and 102
					// showVestige2(true). Any other value, including 103 from the gem-mode
					// challenge tab, matches no case and opens nothing.
					int chapterType = HomeTopBar.this.getChapterType();
					switch (chapterType) {
					case 1:
						HomeTopBar.this.game.getGame().getDialogRouter().showVestige();
						break;
					case 2:
						HomeTopBar.this.game.getGame().getDialogRouter().showVestigeGolden();
						break;
					case 6:
						HomeTopBar.this.game.getGame().getDialogRouter().showVestige3();
						break;
					case 101:
						HomeTopBar.this.game.getGame().getDialogRouter().showVestige2(false);
						break;
					case 102:
						HomeTopBar.this.game.getGame().getDialogRouter().showVestige2(true);
						break;
					}
				}
			}
		};

		/**
		 * The challenge button starts visible in a 60-wide cell only when chapter six is completed
		 * or the reincarnation count is above zero. initUi and refresh use the same test.
		 * Otherwise the cell width is 0, so the hidden button takes no room.
		 */
		public ActionBar() {
			Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
			setBackground(UiUtils.wrapDrawable(skin.newDrawable("shadow_bg")));
			defaults().expand().space(8).center();
			pad(0, 10, 0, 20);
			challengeIcon = skin.getDrawable("ic_vestige_challenge");
			goldenIcon = skin.getDrawable("ic_vestige_golden");
			mirrorIcon = skin.getDrawable("ic_vestige_mirror");
			SaveProfile serverData = ServiceLocator.get().getInstance(SaveProfile.class);
			boolean shouldShowChallenge = serverData.userData.isChapterSixCompleted() || serverData.userData.getReincarnationCount() > 0;
			add(challengeButton = new StyledButton(challengeIcon)).width(shouldShowChallenge ? 60 : 0);
			// The settings and feedback buttons answer only BACK and ESCAPE: they stop the event
			// and ask exitGame for confirmation. Any other key returns false so it can reach other
			// handlers.
			add(settingButton = new StyledButton(skin.getDrawable("ic_setting")) {
				@Override
				public boolean handleInput(InputEvent event, int key) {
					// Handle back button press to exit application
					if (key != Input.Keys.BACK && key != Input.Keys.ESCAPE) {
						return false;
					}
					event.stop(); // Consume event to prevent default back behavior
					GameGlobals.overlayActor = feedbackButton;
					// Confirm exit when back button is pressed
					getOuter().exitGame();
					return true;
				}
			});
			add(feedbackButton = new StyledButton(skin.getDrawable("ic_feedback")) {
				@Override
				public boolean handleInput(InputEvent event, int key) {
					// Handle back button press to exit application
					if (key != Input.Keys.BACK && key != Input.Keys.ESCAPE) {
						return false;
					}
					event.stop(); // Consume event to prevent default back behavior
					GameGlobals.overlayActor = feedbackButton;
					// Confirm exit when back button is pressed
					getOuter().exitGame();
					return true;
				}
			});
			challengeButton.setVisible(shouldShowChallenge);
			settingButton.addListener(actionListener);
			feedbackButton.addListener(actionListener);
			challengeButton.addListener(actionListener);
		}

		/**
		 * Wide layout: 260x100 with the challenge button shown in a 60-wide cell and 10 of left
		 * padding. Narrow layout: 200x100 with the button hidden, its cell at 0 and no left
		 * padding. The bar is then re-anchored 10 units in from the outer group's top-right
		 * corner. For an outer group 1280 wide and 720 high, the wide bar lands at x = 1280 - 260
		 * - 10 = 1010 and y = 720 - 100 - 10 = 610.
		 */
		public void setWide(boolean isWide) {
			if (isWide) {
				setSize(260, 100);
				challengeButton.setVisible(true);
				getCell(challengeButton).width(60);
				padLeft(10);
			} else {
				setSize(200, 100);
				padLeft(0);
				challengeButton.setVisible(false);
				getCell(challengeButton).width(0);
			}
			setPosition(HomeTopBar.this.getWidth() - getWidth() - 10, HomeTopBar.this.getHeight() - getHeight() - 10);
		}

		/**
		 * The three style setters replace only the up drawable of the challenge button's current
		 * style. setChapterType picks one of them according to the chapter type.
		 */
		public void setGoldenStyle() {
			challengeButton.getStyle().up = goldenIcon;
		}

		public void setMirrorStyle() {
			challengeButton.getStyle().up = mirrorIcon;
		}

		public void setChallengeStyle() {
			challengeButton.getStyle().up = challengeIcon;
		}
	}

	/**
	 * Row of three tabs (normal, elder, challenge) that selects the outer chapter type. In gem
	 * mode the numbering shifts by 100: normal gives 1 or 101, elder 2 or 102, challenge 6 or 103.
	 */
	private class ChapterTypeBar extends Table {
		final HomeTopBar getOuter() {
			return HomeTopBar.this;
		}

		// Widget fields
		ChapterTypeButton normalTab;
		ChapterTypeButton elderTab;
		ChapterTypeButton challengeTab;

		// Event listeners
		ClickListener tabListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float px, float py) {
				Actor target = event.getListenerActor();
				if (target == normalTab) {
					HomeTopBar ui = getOuter();
					// setChapterType runs before the selection flags change. Clicking the tab that
					// is already active leaves the type untouched but still re-applies the same
					// highlight.
					ui.setChapterType(ui.gemMode ? 101 : 1);
					normalTab.setSelected(true);
					elderTab.setSelected(false);
					challengeTab.setSelected(false);
				} else if (target == elderTab) {
					HomeTopBar ui = getOuter();
					ui.setChapterType(ui.gemMode ? 102 : 2);
					normalTab.setSelected(false);
					elderTab.setSelected(true);
					challengeTab.setSelected(false);
				} else if (target == challengeTab) {
					HomeTopBar ui = getOuter();
					ui.setChapterType(ui.gemMode ? 103 : 6);
					normalTab.setSelected(false);
					elderTab.setSelected(false);
					challengeTab.setSelected(true);
				}
				// Event 1033 is posted with the clicked actor after every click on the listener,
				// whichever tab it was.
				ServiceLocator.get().getInstance(EventBus.class).post(1033, target);
			}
		};

		public ChapterTypeBar() {
			GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
			Skin skin = assets.getSkin();
			setBackground(UiUtils.wrapDrawable(skin.newDrawable("chapter_type_bg")));
			pad(0, 40, 0, 40);
			defaults().expandX().fillX().space(10);
			add(normalTab = new ChapterTypeButton(skin.getDrawable("ic_type_dungeon1"), GameUtils.getText("text_chapter_type_normal")));
			add(elderTab = new ChapterTypeButton(skin.getDrawable("ic_type_dungeon2_light"), GameUtils.getText("text_chapter_type_elder")));
			add(challengeTab = new ChapterTypeButton(skin.getDrawable("ic_type_dungeon3"), GameUtils.getText("text_chapter_type_challenge")));
			normalTab.setSelected(true);
			elderTab.setSelected(false);
			challengeTab.setSelected(false);
			normalTab.addListener(tabListener);
			elderTab.addListener(tabListener);
			challengeTab.addListener(tabListener);
		}
	}

	/**
	 * A tab made of an icon and a caption. Selection shows only through the caption colour: gold
	 * when selected, grey otherwise.
	 */
	private class ChapterTypeButton extends Table implements Hittable {
		ShaderImage icon;
		Label label;
		Color selectedColor = Color.valueOf("fbcb3e");
		Color unselectedColor = Color.valueOf("b1b1b1");
		boolean selected;
		boolean locked;

		public ChapterTypeButton(Drawable iconDrawable, String caption) {
			GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
			add(icon = new ShaderImage(iconDrawable, Scaling.fit)).size(30).padRight(6);
			add(label = new Label(caption, assets.getLabelStyle())).size(120, 40);
			label.setAlignment(Align.left);
			label.setFontScale(0.9f);
			// Registered through UiUtils.registerHittable in the same way as the other Hittable
			// widgets here. getHitArea reports the bounds that UiUtils.getBounds gives for the
			// tab.
			UiUtils.registerHittable(this);
		}

		/**
		 * BACK and ESCAPE record this tab as the overlay actor, stop the event and ask exitGame
		 * for confirmation. Any other key returns false.
		 */
		@Override
		public boolean handleInput(InputEvent event, int key) {
			// Handle back button press to exit application
			if (key != Input.Keys.BACK && key != Input.Keys.ESCAPE) {
				return false;
			}
			GameGlobals.overlayActor = this;
			event.stop(); // Consume event to prevent default back behavior
			// Confirm exit when back button is pressed
			HomeTopBar.this.exitGame();
			return true;
		}

		@Override
		public Rectangle getHitArea() {
			return UiUtils.getBounds(this);
		}

		/**
		 * While locked is true, both the selected flag and the caption colour stay as they are,
		 * whatever is passed in.
		 */
		public void setSelected(boolean shouldSelect) {
			if (locked) {
				return;
			}
			selected = shouldSelect;
			label.setColor(shouldSelect ? selectedColor : unselectedColor);
		}
	}

	/**
	 * A strip with a currency icon, a right-aligned value label starting at "0", and an add
	 * button. refresh writes the value text, setGemMode swaps the icon, and initUi attaches the
	 * purchase listeners through addButtonListener.
	 */
	private class CurrencyBar extends Table {

		// Widget fields
		Image icon;
		Label valueLabel;
		Image addButton;

		public CurrencyBar(Drawable currencyIcon) {
			GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
			Skin skin = assets.getSkin();
			setBackground(UiUtils.wrapDrawable(skin.newDrawable("shadow_bg")));
			add(icon = new Image(currencyIcon, Scaling.fit)).size(27).pad(5, 10, 5, 5);
			add(valueLabel = new Label("0", assets.getLabelStyle())).size(100, 40);
			valueLabel.setAlignment(Align.right);
			valueLabel.setFontScale(0.8f);
			add(addButton = new ImageWidget(skin.getDrawable("ic_btn_add")) {
				@Override
				public boolean handleInput(InputEvent event, int key) {
					// Handle back button press to exit application
					if (key != Input.Keys.BACK && key != Input.Keys.ESCAPE) {
						// Keys other than BACK and ESCAPE go to ImageWidget's own handleInput, so
						// the add button keeps its default key behaviour.
						return super.handleInput(event, key);
					}
					event.stop(); // Consume event to prevent default back behavior
					// Confirm exit when back button is pressed
					HomeTopBar.this.exitGame();
					return true;
				}
			}).pad(0, 10, 0, 10);
			GameUtils.attachPressEffect(addButton);
		}

		public void addButtonListener(EventListener listener) {
			addButton.addListener(listener);
		}

		public void setValue(String text) {
			valueLabel.setText(text);
		}

		public void setIcon(Drawable newIcon) {
			icon.setDrawable(newIcon);
		}
	}

	/**
	 * Looping "fly" animation of the "Jade_box" skeleton with a countdown label stacked over it.
	 * The label text starts empty and is filled by updateCountdown about once a second.
	 */
	private class JadeBoxWidget extends Stack implements Hittable {
		ShaderActor jadeAnimation;
		Label timerLabel;
		float elapsed;

		public JadeBoxWidget() {
			GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
			SkeletonRegistry registry = ServiceLocator.get().getInstance(SkeletonRegistry.class);
			AnimationStateData jadeBoxData = registry.getAnimationState("Jade_box");
			AnimationState playerListener = new AnimationState(jadeBoxData);
			playerListener.setAnimation(0, "fly", true);
			jadeAnimation = new ShaderActor(assets.batchQueue, new Skeleton(jadeBoxData.getSkeletonData()), playerListener);
			jadeAnimation.setPosition(130, 570);
			jadeAnimation.setOffset(90, 76);
			timerLabel = new Label("", assets.getLabelStyle());
			timerLabel.setAlignment(Align.center | Align.bottom);
			timerLabel.setFontScale(0.8f);
			addActor(jadeAnimation);
			addActor(timerLabel);
			UiUtils.registerHittable(this);
		}

		/**
		 * foreignBoxTime is cast to int and split into hours, minutes and seconds. For example,
		 * 3725 becomes "01:02:05". Hours do not wrap at 24, so 90000 shows "25:00:00". A negative
		 * value detaches the widget from its parent, while zero only hides the label. The widget
		 * only reads the profile value and never lowers it.
		 */
		private void updateCountdown() {
			SaveProfile server = ServiceLocator.get().getInstance(SaveProfile.class);
			final int totalSeconds = (int) server.userData.foreignBoxTime;
			if (totalSeconds > 0) {
				final int hours = totalSeconds / 3600;
				final int minutes = (totalSeconds / 60) % 60;
				final int seconds = totalSeconds % 60;
				timerLabel.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
				timerLabel.setVisible(true);
			} else if (totalSeconds < 0) {
				remove();
			} else {
				timerLabel.setVisible(false);
			}
		}

		/**
		 * elapsed is reset to 0 rather than reduced by one second, so the leftover fraction is
		 * dropped and updates come slightly more than a second apart. The first update comes only
		 * after more than one second has passed.
		 */
		@Override
		public void act(float delta) {
			super.act(delta);
			elapsed += delta;
			if (elapsed > 1) {
				elapsed = 0;
				updateCountdown();
			}
		}

		@Override
		public boolean handleInput(InputEvent event, int key) {
			return false;
		}

		@Override
		public Rectangle getHitArea() {
			return UiUtils.getBounds(this);
		}
	}

	/**
	 * Looping "sixday_box" animation in a single 190x81 cell, with no timer. handleInput always
	 * returns false, so keys pass through, and clicks arrive through the outer clickListener.
	 */
	private class SixDayBoxWidget extends Table implements Hittable {
		ShaderActor sixDayAnimation;

		public SixDayBoxWidget() {
			GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
			SkeletonRegistry registry = ServiceLocator.get().getInstance(SkeletonRegistry.class);
			AnimationStateData sixDayData = registry.getAnimationState("sixday_box");
			AnimationState listener = new AnimationState(sixDayData);
			listener.setAnimation(0, "fly", true);
			sixDayAnimation = new ShaderActor(assets.batchQueue, new Skeleton(sixDayData.getSkeletonData()), listener);
			sixDayAnimation.setOffset(94, 40);
			add(sixDayAnimation).size(190, 81);
			UiUtils.registerHittable(this);
		}

		@Override
		public boolean handleInput(InputEvent event, int key) {
			return false;
		}

		@Override
		public Rectangle getHitArea() {
			return UiUtils.getBounds(this);
		}
	}

	/**
	 * Same stacked animation-and-label layout as the jade box, using the "new_box" skeleton.
	 * boxType picks which profile countdown is shown: 1 is giftboxTime, 2 is courageCountdown, 3
	 * is goBackTime.
	 */
	private class NewBoxWidget extends Stack implements Hittable {
		ShaderActor boxAnimation;
		Label timerLabel;
		float elapsed;
		int boxType;

		public NewBoxWidget(int displayType) {
			this.boxType = displayType;
			GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
			SkeletonRegistry registry = ServiceLocator.get().getInstance(SkeletonRegistry.class);
			AnimationStateData animationData = registry.getAnimationState("new_box");
			AnimationState animationListener = new AnimationState(animationData);
			animationListener.setAnimation(0, "fly", true);
			boxAnimation = new ShaderActor(assets.batchQueue, new Skeleton(animationData.getSkeletonData()), animationListener);
			boxAnimation.setPosition(130, 570);
			boxAnimation.setOffset(90, 76);
			timerLabel = new Label("", assets.getLabelStyle());
			timerLabel.setAlignment(Align.center | Align.bottom);
			timerLabel.setFontScale(0.8f);
			addActor(boxAnimation);
			addActor(timerLabel);
			UiUtils.registerHittable(this);
		}

		/**
		 * Cases that reach the break fall to remove(), which detaches the widget, and a boxType
		 * other than 1 to 3 returns with no change. Type 1 shows positive times and is removed at
		 * zero or below. Type 2 shows positive times, hides the label at exactly zero and is
		 * removed when negative. Type 3 shows positive times and is removed at zero or below.
		 */
		private void updateCountdown() {
			SaveProfile server = ServiceLocator.get().getInstance(SaveProfile.class);
			switch (boxType) {
			case 1: {
				final int remainingTime = (int) server.userData.giftboxTime;
				if (remainingTime > 0) {
					final int remainingHours = remainingTime / 3600;
					final int remainingMinutes = (remainingTime / 60) % 60;
					final int remainingSeconds = remainingTime % 60;
					timerLabel.setText(String.format("%02d:%02d:%02d", remainingHours, remainingMinutes, remainingSeconds));
					return;
				}
				break;
			}
			case 2: {
				final int courageTime = (int) server.userData.courageCountdown;
				if (courageTime > 0) {
					final int remainingHours = courageTime / 3600;
					final int remainingMinutes = (courageTime / 60) % 60;
					final int remainingSeconds = courageTime % 60;
					timerLabel.setText(String.format("%02d:%02d:%02d", remainingHours, remainingMinutes, remainingSeconds));
					timerLabel.setVisible(true);
					return;
				}
				if (courageTime >= 0) {
					timerLabel.setVisible(false);
					return;
				}
				break;
			}
			case 3: {
				PlayerData2 userData = server.userData;
				int returnTime = userData.goBackTime;
				if (returnTime > 0) {
					final int remainingHours = returnTime / 3600;
					final int remainingMinutes = (returnTime / 60) % 60;
					final int remainingSeconds = returnTime % 60;
					// For type 3 this widget itself drives the countdown by lowering the stored
					// goBackTime by one on each tick. For example, 61 is shown as "00:01:01" and
					// stored back as 60.
					userData.goBackTime = returnTime - 1;
					timerLabel.setText(String.format("%02d:%02d:%02d", remainingHours, remainingMinutes, remainingSeconds));
					timerLabel.setVisible(true);
					return;
				}
				if (returnTime > 0) {
					return;
				}
				break;
			}
			default:
				return;
			}
			remove();
		}

		@Override
		public void act(float delta) {
			super.act(delta);
			elapsed += delta;
			if (elapsed > 1) {
				elapsed = 0;
				updateCountdown();
			}
		}

		@Override
		public boolean handleInput(InputEvent event, int key) {
			return false;
		}

		@Override
		public Rectangle getHitArea() {
			return UiUtils.getBounds(this);
		}
	}

	/**
	 * Player summary: avatar and level on the first row, centred by empty expanding cells on both
	 * sides, and the hero name centred on a second row spanning four columns. Its clicks go
	 * through the outer clickListener.
	 */
	public class PlayerInfoPanel extends Table implements Hittable {
		Image avatar;
		Label levelLabel;
		Label nameLabel;

		public PlayerInfoPanel() {
			GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
			Skin skin = assets.getSkin();
			setBackground(UiUtils.wrapDrawable(skin.newDrawable("shadow_bg")));

			add().expandX();
			add(avatar = new Image(skin.getDrawable("avatar_player"), Scaling.fit)).size(50).pad(4);
			add(levelLabel = new Label("Lv.10", assets.getLabelStyle())).padLeft(6);
			add().expandX();
			row();
			add(nameLabel = new Label(GameUtils.getHeroName(), assets.getLabelStyle())).colspan(4).expandX().fillX();
			nameLabel.setAlignment(Align.center);
			pad(4);
			UiUtils.registerHittable(this);
			GameUtils.attachPressEffect(this);
		}

		/**
		 * BACK and ESCAPE stop the event and open the exit confirmation. Any other key returns
		 * false.
		 */
		@Override
		public boolean handleInput(InputEvent event, int key) {
			// Handle back button press to exit application
			if (key != Input.Keys.BACK && key != Input.Keys.ESCAPE) {
				return false;
			}
			event.stop(); // Consume event to prevent default back behavior
			// Confirm exit when back button is pressed
			HomeTopBar.this.exitGame();
			return true;
		}

		@Override
		public Rectangle getHitArea() {
			return UiUtils.getBounds(this);
		}

		/**
		 * In gem mode the level comes from swman.getLevel(), and the avatar from the swordman
		 * entry for that level via its rid. Otherwise both come from getEnergy() and the hero
		 * level entry's resId. If server.resources has no entry for that id, the current avatar
		 * drawable is kept.
		 */
		public void refresh() {
			SaveProfile server = ServiceLocator.get().getInstance(SaveProfile.class);
			levelLabel.setText(GameUtils.formatText("tip_lv", gemMode ? server.userData.swman.getLevel() : server.userData.getEnergy()));
			nameLabel.setText(GameUtils.getHeroName());
			AvatarTable.AvatarInfo avatarInfo;
			if (gemMode) {
				avatarInfo = server.resources.get(server.getSwordman().getByLevel(server.userData.swman.getLevel()).rid);
			} else {
				avatarInfo = server.resources.get(server.heroes.getLevel(server.userData.getEnergy()).resId);
			}
			if (avatarInfo != null) {
				Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
				avatar.setDrawable(skin.getDrawable(avatarInfo.avatar));
			}
		}
	}

	/**
	 * Nest widget with a static dragon image, the "colour_dragon" skeleton looping "sleep", and a
	 * speech label that stays transparent until playNoNetworkTip runs. Clicks go through the outer
	 * clickListener, and handleInput ignores keys.
	 */
	private class DragonNestWidget extends WidgetGroup implements Hittable {

		// Widget fields
		Image dragonImage;
		ShaderActor dragonAnimation;
		TalkLabel noNetworkLabel;

		public DragonNestWidget() {
			GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
			SkeletonRegistry registry = ServiceLocator.get().getInstance(SkeletonRegistry.class);
			dragonImage = new Image(assets.getSkin().getDrawable("nest_color_dragon"), Scaling.fit);
			dragonImage.setSize(80, 48);
			AnimationStateData dragonData = registry.getAnimationState("colour_dragon");
			dragonAnimation = new ShaderActor(assets.batchQueue, new Skeleton(dragonData.getSkeletonData()), new AnimationState(dragonData));
			dragonAnimation.getStateMachine().setAnimation(0, "sleep", true);
			dragonAnimation.setOffset(40, 70);
			addActor(dragonImage);
			addActor(dragonAnimation);
			noNetworkLabel = new TalkLabel(GameUtils.getText("tip_color_dragon_no_network"));
			noNetworkLabel.setFontScale(0.6f);
			noNetworkLabel.pack();
			noNetworkLabel.setPosition(70, 80);
			// Alpha 0 keeps the tip label invisible while it is still part of the layout.
			noNetworkLabel.getColor().a = 0;
			addActor(noNetworkLabel);
			setTransform(true);
			UiUtils.registerHittable(this);
			GameUtils.attachPressEffect(this);
		}

		@Override
		public boolean handleInput(InputEvent event, int key) {
			return false;
		}

		@Override
		public Rectangle getHitArea() {
			return UiUtils.getBounds(this);
		}

		/**
		 * Looks up the colour-dragon level one above the stored level. A null result means there
		 * is no next level, and passes true to setNestEnabled, which sets the dragon model's head
		 * visibility through GameUtils.setHeadVisible.
		 */
		public void refreshDragonNest() {
			SaveProfile server = ServiceLocator.get().getInstance(SaveProfile.class);
			setNestEnabled(server.colorDragons.get(server.userData.colorDragonLevel.get() + 1) == null);
		}

		public void setDragonVisible(boolean isVisible) {
			dragonAnimation.setVisible(isVisible);
		}

		public void setNestEnabled(boolean enableNest) {
			GameUtils.setHeadVisible(dragonAnimation.getModel(), enableNest);
		}

		/**
		 * clearActions first makes repeated taps restart the sequence instead of stacking fades.
		 * The sequence fades in over 0.6 s, holds for 3 s and fades out over 0.8 s, 4.4 s in
		 * total.
		 */
		public void playNoNetworkTip() {
			noNetworkLabel.clearActions();
			noNetworkLabel.addAction(Actions.sequence(Actions.alpha(1, 0.6f), Actions.delay(3), Actions.fadeOut(0.8f)));
		}
	}

	// Module fields
	MainScreen game;

	// Widget fields
	SidePanel sidePanel;
	Grid levelGrid;
	SpinnerWidget unlimitEntrance;
	SpinnerWidget challengeEntrance;
	SpinnerWidget unlimitEntrance2;
	Image background;
	TiledDrawable normalBg;
	TiledDrawable elderBg;
	TiledDrawable darkBg;
	public PlayerInfoPanel playerInfo;
	ActionBar actionBar;
	CurrencyBar coinBar;
	CurrencyBar diamondBar;
	CurrencyBar longzuBar;
	/**
	 * The optional box widgets (newBox, countdownBox3, sixDayBox, elderBox, gemBag, jadeBox) stay
	 * null until their conditions are met, and the remove methods set them back to null.
	 * clickListener therefore pairs each identity test with a null check.
	 */
	NewBoxWidget newBox;
	NewBoxWidget countdownBox3;
	SixDayBoxWidget sixDayBox;
	NewBoxWidget elderBox;
	ContentPanel gemBag;
	JadeBoxWidget jadeBox;
	DragonNestWidget dragonNest;
	DragonActor eventWidget;
	ChapterTypeBar chapterTypeBar;
	Table levelTable;

	// Runtime fields
	int chapterType;
	boolean gemMode;
	/**
	 * Calendar shared by refresh and the gem bag click. refresh sets its zone to GMT+8 before
	 * reading a day, and the click handler reuses it with whatever zone it holds.
	 */
	Calendar calendar = new GregorianCalendar();
	/**
	 * Accumulates frame time so that act can call refresh roughly every ten seconds.
	 */
	float actTimer;

	// Event listeners
	ClickListener clickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float px, float py) {
			Actor target = event.getListenerActor();
			SaveProfile server = HomeTopBar.this.game.getGame().getGameState();
			if (server.userData.isHeroNameEmpty()) {
				HomeTopBar.this.game.getGame().getDialogRouter().showNameInput();
				return;
			}
			// The click sound plays only when router.homeDialog is non-null. In mode 2 the home
			// dialog opens on page 2, and 0.5 s later, if mode 2 still holds, the HUD highlights
			// the featured item's bounds. In debug mode GameGlobals.rootActor is also set.
			if (target == playerInfo) {
				DialogRouter router = HomeTopBar.this.game.getGame().getDialogRouter();
				if (router.homeDialog != null) {
					ServiceLocator.get().getInstance(SoundManager.class).playClick();
				}
				if (ModeFlags.isMode(2)) {
					final GameScreen harbor = router.showHome(2);
					UiUtils.runLater(HomeTopBar.this.game, 0.5f, new Runnable() {
						@Override
						public void run() {
							if (ModeFlags.isMode(2)) {
								if (harbor.featuredItem != null) {
									router.getApp().getHud().showBoxInRect(UiUtils.getBounds(harbor.featuredItem), true);
								}
								if (GameConfig.debugMode) {
									GameGlobals.rootActor = harbor.featuredItem;
								}
							}
						}
					});
				} else {
					router.showHome();
				}
			} else {
				if (target == newBox) {
					GameGlobals.overlayActor = target;
					HomeTopBar.this.game.getGame().getDialogRouter().showGiftBox();
				} else {
					// Each nested "target != X || X == null" test falls through unless the target
					// is that non-null box. The order of checks is: jade box, elder box, countdown
					// box 3, six-day box, challenge entrance, unlimit entrances, dragon nest, gem
					// bag.
					if (target != jadeBox || jadeBox == null) {
						if (target != elderBox || elderBox == null) {
							if (target != countdownBox3 || countdownBox3 == null) {
								if (target == sixDayBox && sixDayBox != null) {
									// The calendar dialog opens only after the server-time sync
									// calls back with a non-null calendar. The early return skips
									// the shared click sound at the end.
									GameUtils.syncServerTime(new CalendarListener() {
										@Override
										public void onCalendarChanged(Calendar calendar) {
											if (calendar == null) return;
											HomeTopBar.this.game.getGame().getDialogRouter().showCalendar(calendar);
										}
									}, true);
									return;
								} else if (target == challengeEntrance) {
									PlayerData2 serverData = ServiceLocator.get().getInstance(SaveProfile.class).userData;
									// The travel-time dialog receives the opposite of the
									// profile's foreignLand flag.
									HomeTopBar.this.game.getGame().getDialogRouter().showTravelTime(!serverData.foreignLand);
								} else {
									if (target == unlimitEntrance || target == unlimitEntrance2) {
										HomeTopBar.this.game.getGame().getDialogRouter().showChallenge();
									} else {
										if (target == dragonNest) {
											// A current time above zero is required. Otherwise the
											// nest plays its no-network tip. If the roaming dragon
											// is already active, the pet upgrade dialog opens.
											// Otherwise the dragon is placed at the nest's centre,
											// set wandering and made active, and the sleeping
											// dragon inside the nest is hidden.
											long serverTime = ServiceLocator.get().getInstance(GameController.class).currentTime();
											if (serverTime > 0) {
												if (eventWidget.isActive()) {
													HomeTopBar.this.game.getGame().getDialogRouter().showPetUpgrade();
												} else {
													Rectangle bounds = UiUtils.getBounds(dragonNest);
													eventWidget.setPosition(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
													eventWidget.wander();
													eventWidget.setActive(true);
													setDragonNestVisible(false);
												}
											} else {
												dragonNest.playNoNetworkTip();
											}
										} else if (target == gemBag && gemBag != null) {
											final SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
											ServiceLocator.get().getInstance(SoundManager.class).playClick();
											PlayerData2 userData = profile.userData;
											// The gem bag does something only when the gemStone
											// flag is set. A full bag shows a tip. Otherwise the
											// request is sent only if the server time's day of
											// year differs from lastGemDay, so a second click on
											// the same day does nothing.
											if (userData.gemStone) {
												if (userData.gemModel.isGemsFull()) {
													GameUtils.showTip(GameUtils.getText("tip_gem_bag_full"));
												} else {
													long timestamp = SessionState.getServerTime();
													calendar.setTimeInMillis(timestamp);
													int today = calendar.get(GregorianCalendar.DAY_OF_YEAR);
													if (today != profile.userData.lastGemDay) {
														Net.HttpRequest request = GameUtils.createPostRequest(GameUtils.buildApiUrl("getDailyGem"));
														Json json = new Json(JsonWriter.OutputType.json);
														StringWriter sw = new StringWriter();
														json.setWriter(sw);
														json.writeObjectStart();
														json.writeValue("uuid", GameUtils.getDeviceId());
														json.writeValue("userName", profile.userData.heroName, String.class);
														json.writeObjectEnd();
														// The JSON body carrying uuid and userName is
														// wrapped by GameUtils.buildSignedPayload together
														// with the SDK channel before it becomes the request
														// content.
														request.setContent(GameUtils.buildSignedPayload(sw.toString(), SaveProfile.getSdkChannel()));
														CommandDispatcher dispatcher = ServiceLocator.get().getInstance(CommandDispatcher.class);
														dispatcher.post(request, new JsonCallback() {
															@Override
															public void onSuccess(Net.HttpResponse response, JsonValue json) {
																int level = json.getInt("gemLevel");
																int chance = json.getInt("extraAttrChance");
																// extraAttrChance is a percentage. For example, 25
																// becomes randomBoolean(0.25). On success a rolled
																// gem attribute id is used, otherwise 0.
																final int attribute = MathUtils.randomBoolean(chance / 100f) ? profile.gemAttributes.roll().id : 0;
																final GemForge.Gem rolledGem = profile.userData.gemModel.rollGem(level, attribute);
																if (rolledGem != null) {
																	// lastGemDay is written only when rollGem returns a
																	// gem, so a null roll leaves the day open for
																	// another request. Events 1007 and 2003 are posted
																	// after the gear dialog and the tip.
																	profile.userData.lastGemDay = today;
																	DropTable.DropEntry gemInfo = profile.gemNames.get(level);
																	HomeTopBar.this.game.getGame().getDialogRouter().showGearInfo(rolledGem);
																	GameUtils.showTip(GameUtils.formatText("tip_get_something", GameUtils.getText(gemInfo.nameKey)));
																	ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
																	ServiceLocator.get().getInstance(EventBus.class).post(2003, null);
																}
															}
														}, true);
													}
												}
											}
										}
										return;
									}
								}
							} else {
								HomeTopBar.this.game.getGame().getDialogRouter().showSaveFile();
								return;
							}
						} else {
							// The elder box acts only while the land is not unlocked. A courage
							// countdown of exactly 0 is restarted at 99 * 3600 = 356400 seconds,
							// which the elder box then shows as "99:00:00". The level select then
							// opens.
							SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
							if (!profile.userData.isLandUnlocked()) {
								if (profile.userData.courageCountdown == 0) {
									// 99 hours
									profile.userData.courageCountdown = 99 * 3600;
								}
								GameGlobals.overlayActor = target;
								HomeTopBar.this.game.getGame().getDialogRouter().showLevelSelect();
							}
							return;
						}
					} else {
						GameGlobals.overlayActor = target;
						HomeTopBar.this.game.getGame().getDialogRouter().showGiftBox2();
					}
				}
				// The shared click sound is reached only for the new box, jade box, challenge
				// entrance and unlimit entrances. Every other branch returns earlier or plays its
				// own sound.
				ServiceLocator.get().getInstance(SoundManager.class).playClick();
			}
		}
	};

	public HomeTopBar(MainScreen game) {
		this.game = game;
		// chapterType must be 1 before initUi, because initUi ends in setGemMode and
		// setChapterType returns early when the type is unchanged. setGemMode still calls refresh
		// itself in that case.
		chapterType = 1;
		initBackground();
		initUi();
	}

	/**
	 * Elder and dark backgrounds are loaded the first time types 2 and 6 are chosen, then cached
	 * in their fields. Gem-mode types 101 to 103 match no case and keep the current drawable.
	 */
	private void updateBackground(int chapterType) {
		switch (chapterType) {
		case 1:
			background.setDrawable(normalBg);
			break;
		case 2:
			if (elderBg == null) {
				GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
				Texture elderTexture = assets.loadTexture("textures/game_top_bg_elder.png");
				elderBg = new TiledDrawable(new TextureRegion(elderTexture));
			}
			background.setDrawable(elderBg);
			break;
		case 6:
			if (darkBg == null) {
				GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
				Texture darkTexture = assets.loadTexture("textures/game_top_bg_dark.png");
				darkBg = new TiledDrawable(new TextureRegion(darkTexture));
			}
			background.setDrawable(darkBg);
			break;
		}
	}

	/**
	 * Added before initUi builds anything else, so it is the first child and is drawn under all
	 * other widgets. It is untouchable so clicks pass through it, and it is sized to the group at
	 * construction.
	 */
	private void initBackground() {
		GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
		Texture backgroundTexture = assets.loadTexture("textures/game_top_bg.png");
		normalBg = new TiledDrawable(new TextureRegion(backgroundTexture));
		background = new Image(normalBg);
		background.setTouchable(Touchable.disabled);
		background.setSize(getWidth(), getHeight());
		addActor(background);
	}

	/**
	 * Type 1 uses the same progress test as the action bar: chapter six completed or reincarnated
	 * at least once. Any other type returns false as soon as one chapter of that type has a boss
	 * item count of 0, and true otherwise. A type with no chapters at all therefore counts as
	 * available.
	 */
	private boolean isChapterAvailable(int type) {
		SaveProfile server = ServiceLocator.get().getInstance(SaveProfile.class);
		if (type == 1) {
			return server.userData.isChapterSixCompleted() || server.userData.getReincarnationCount() > 0;
		}
		for (ChapterTable.Chapter challenge : server.chapters.getChaptersById().values()) {
			if (challenge.type == type && server.userData.getItemCount(challenge.bossItem) == 0) {
				return false;
			}
		}
		return true;
	}

	private void initUi() {
		GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
		Skin skin = assets.getSkin();
		SaveProfile server = ServiceLocator.get().getInstance(SaveProfile.class);
		Table rootTable = new Table();
		rootTable.setFillParent(true);
		addActor(rootTable);

		playerInfo = new PlayerInfoPanel();
		playerInfo.setSize(240, 100);
		playerInfo.addListener(clickListener);
		playerInfo.setPosition(20, getHeight() - playerInfo.getHeight() - 10);
		addActor(playerInfo);

		boolean isWide = server.userData.isChapterSixCompleted() || server.userData.getReincarnationCount() > 0;
		actionBar = new ActionBar();
		// The bar starts wide or narrow by the same progress test before refresh first decides
		// through setWide.
		actionBar.setSize(isWide ? 260 : 200, 100);
		actionBar.setPosition(getWidth() - actionBar.getWidth() - 10, getHeight() - actionBar.getHeight() - 10);
		addActor(actionBar);

		coinBar = new CurrencyBar(skin.getDrawable("coin"));
		diamondBar = new CurrencyBar(skin.getDrawable("diamond"));
		longzuBar = new CurrencyBar(skin.getDrawable("longzu"));
		coinBar.setSize(200, 51);
		diamondBar.setSize(200, 51);
		longzuBar.setSize(200, 51);
		// The three currency bars, each 200x51, share one row 10 below the top edge at x 320, 540
		// and 760, leaving a 20-unit gap between them.
		float posY = getHeight() - coinBar.getHeight() - 10;
		coinBar.setPosition(320, posY);
		diamondBar.setPosition(540, posY);
		longzuBar.setPosition(760, posY);
		addActor(coinBar);
		addActor(diamondBar);
		addActor(longzuBar);

		// Coin and diamond add buttons open gem-mode or normal purchase dialogs when
		// GameConfig.featureC is set, and showHome(2) otherwise. The longzu button is not gated by
		// featureC: it opens the silver coin purchase in gem mode and showHome(2) outside it.
		coinBar.addButtonListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float px, float py) {
				ServiceLocator.get().getInstance(SoundManager.class).playClick();
				if (GameConfig.featureC) {
					boolean isGem = gemMode;
					DialogRouter dialogs = HomeTopBar.this.game.getGame().getDialogRouter();
					if (isGem) {
						dialogs.showSilverCoinPurchase();
					} else {
						dialogs.showCoinPurchase("tip_purchase_coin2");
					}
				} else {
					HomeTopBar.this.game.getGame().getDialogRouter().showHome(2);
				}
			}
		});
		diamondBar.addButtonListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float px, float py) {
				ServiceLocator.get().getInstance(SoundManager.class).playClick();
				if (GameConfig.featureC) {
					boolean isGem = gemMode;
					DialogRouter dialogs = HomeTopBar.this.game.getGame().getDialogRouter();
					if (isGem) {
						dialogs.showPinkDiamondPurchase();
					} else {
						dialogs.showDiamondPurchase("tip_purchase_diamond2");
					}
				} else {
					HomeTopBar.this.game.getGame().getDialogRouter().showHome(2);
				}
			}
		});
		longzuBar.addButtonListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float px, float py) {
				ServiceLocator.get().getInstance(SoundManager.class).playClick();
				boolean isGem = gemMode;
				DialogRouter dialogs = HomeTopBar.this.game.getGame().getDialogRouter();
				if (!isGem) {
					dialogs.showHome(2);
				} else {
					dialogs.showSilverCoinPurchase();
				}
			}
		});

		Table levelContainer = levelTable = new Table();
		ScrollPane levelPane = new ScrollPane(levelContainer);
		levelGrid = new Grid(1, 8, true);
		levelGrid.setSpacing(100, 0);
		levelGrid.setPadding(0, 400, 10, 400);
		// Eight chapter views, each starting on chapter type 1. setChapterType and refresh later
		// loop over the grid's children and cast every child to ChapterView.
		for (int i = 0; i < 8; ++i) {
			ChapterView chapter = new ChapterView(i);
			chapter.setChapterType(1);
			levelGrid.addActor(chapter);
		}
		// Total row width: 520 per column, 100 of spacing between columns and 400 of padding on
		// each side. For eight columns this is 520 * 8 + 7 * 100 + 800 = 5660.
		float width = 520 * levelGrid.getColumns() + (levelGrid.getColumns() - 1) * 100 + 800;

		levelContainer.add(levelGrid).size(width, 590);

		challengeEntrance = new SpinnerWidget(skin.getDrawable("entrance_challenge_circle"), skin.getDrawable("entrance_challenge"));
		unlimitEntrance = new SpinnerWidget(skin.getDrawable("entrance_unlimit_circle"), skin.getDrawable("entrance_unlimit"));
		challengeEntrance.setSize(93, 115);
		unlimitEntrance.setSize(challengeEntrance.getWidth(), challengeEntrance.getHeight());
		// The entrances and the nest are added with addActor rather than table cells, so they sit
		// at fixed positions over the grid. The challenge entrance sits at 40 + 93 + 15 = 148. The
		// nest starts at the same x, and refresh later moves it to 262 when flag 16384 shows the
		// challenge entrance. unlimitEntrance2 is placed near the row's right end at width - 186 -
		// 75.
		unlimitEntrance.setPosition(40, 10);
		challengeEntrance.setPosition(unlimitEntrance.getWidth() + 40 + 15, unlimitEntrance.getY());
		challengeEntrance.setVisible(ModeFlags.hasFlag(16384));
		unlimitEntrance2 = new SpinnerWidget(skin.getDrawable("entrance_unlimit_circle"), skin.getDrawable("entrance_unlimit"));
		unlimitEntrance2.setSize(challengeEntrance.getWidth(), challengeEntrance.getHeight());
		unlimitEntrance2.setPosition(width - challengeEntrance.getWidth() * 2 - 75, 10);
		dragonNest = new DragonNestWidget();
		dragonNest.setSize(80, 78);
		dragonNest.setPosition(unlimitEntrance.getWidth() + 40 + 15, unlimitEntrance.getY());
		dragonNest.setVisible(false);
		unlimitEntrance.addListener(clickListener);
		unlimitEntrance2.addListener(clickListener);
		challengeEntrance.addListener(clickListener);
		dragonNest.addListener(clickListener);
		levelContainer.addActor(unlimitEntrance);
		levelContainer.addActor(challengeEntrance);
		levelContainer.addActor(unlimitEntrance2);
		levelContainer.addActor(dragonNest);

		// Each box is created only when its timer is in range: giftboxTime above 0,
		// courageCountdown at 0 or above, goBackTime above 0. All three share position (30, 480).
		// The six-day box sits at (30, 410) and the gem bag at (30, 310).
		if (server.userData.giftboxTime > 0) {
			newBox = new NewBoxWidget(1);
			newBox.setSize(180, 110);
			newBox.setPosition(30, 480);
			newBox.addListener(clickListener);
			levelContainer.addActor(newBox);
		}
		if (server.userData.courageCountdown >= 0) {
			elderBox = new NewBoxWidget(2);
			elderBox.setSize(180, 110);
			elderBox.setPosition(30, 480);
			elderBox.addListener(clickListener);
			levelContainer.addActor(elderBox);
		}
		if (server.userData.goBackTime > 0) {
			countdownBox3 = new NewBoxWidget(3);
			countdownBox3.setSize(180, 110);
			countdownBox3.setPosition(30, 480);
			countdownBox3.addListener(clickListener);
			levelContainer.addActor(countdownBox3);
		}
		addSixDayBox();
		// Root column: a 64-high spacer, the 660x60 tab bar, then the scroll pane at 600 high
		// filling the remaining space.
		rootTable.add().height(64);
		rootTable.row();
		chapterTypeBar = new ChapterTypeBar();
		rootTable.add(chapterTypeBar).size(660, 60);
		rootTable.row();
		rootTable.add(levelPane).height(600).expand().fill().center();

		sidePanel = new SidePanel(this);
		sidePanel.setSize(325, 440);
		sidePanel.setVisible(false);
		addActor(sidePanel);
		// The collapsed side panel sits at x = -265. With its 325 width, 60 units stay on screen.
		// It starts hidden, and setChapterType decides its visibility from isDragonUpgradable.
		if (server.userData.hCollapsed) {
			sidePanel.setPosition(-245 - 20, 150);
			sidePanel.setExpanded(false);
		} else {
			sidePanel.setExpanded(true);
			sidePanel.setPosition(20, 150);
		}

		// refreshEventWidget must run before setGemMode, because setGemMode ends in refresh, which
		// updates the event widget and the nest.
		refreshEventWidget();
		setGemMode(server.userData.foreignLand);
	}

	/**
	 * Creates countdown box 3 later when goBackTime has become positive. The null check keeps
	 * repeated calls from adding a second box.
	 */
	public void addCountdownBox() {
		SaveProfile server = ServiceLocator.get().getInstance(SaveProfile.class);
		if (server.userData.goBackTime > 0 && countdownBox3 == null) {
			countdownBox3 = new NewBoxWidget(3);
			countdownBox3.setSize(180, 110);
			countdownBox3.setPosition(30, 480);
			countdownBox3.addListener(clickListener);
			countdownBox3.addListener(clickListener);
			levelTable.addActor(countdownBox3);
		}
	}

	/**
	 * Shows and expands the panel at once, then slides it to (20, 150) over 0.35 s and posts 1033
	 * only after it arrives. The collapsed flag is cleared and 1007 posted straight away, before
	 * the slide finishes.
	 */
	public void showSidePanel() {
		sidePanel.clearActions();
		sidePanel.setVisible(true);
		sidePanel.setExpanded(true);
		sidePanel.addAction(Actions.sequence(Actions.moveTo(20, 150, 0.35f, Interpolation.pow2Out), Actions.run(new Runnable() {
			@Override
			public void run() {
				ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
			}
		})));
		ServiceLocator.get().getInstance(SaveProfile.class).userData.hCollapsed = false;
		ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
	}

	/**
	 * Created only once and only while GameUtils.canUpgradeSlot() is true. pack sizes it to its
	 * 190x81 cell before it is placed at (30, 410).
	 */
	public void addSixDayBox() {
		if (sixDayBox == null && GameUtils.canUpgradeSlot()) {
			sixDayBox = new SixDayBoxWidget();
			sixDayBox.pack();
			sixDayBox.addListener(clickListener);
			sixDayBox.setPosition(30, 410);
			levelTable.addActor(sixDayBox);
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		actTimer += delta;
		// Periodic refresh picks up profile changes such as currencies and levels. The timer is
		// reset to 0, so the interval is slightly over ten seconds.
		if (actTimer > 10) {
			actTimer = 0;
			refresh();
		}
	}

	public Grid getLevelGrid() {
		return levelGrid;
	}

	/**
	 * level is 1-based: 0, negatives and values above the child count return false and leave out
	 * unchanged. On success out receives the centre of the view's bounds from UiUtils.getBounds,
	 * lowered by 20.
	 */
	public boolean getLevelPosition(Vector2 out, int level) {
		Array<Actor> children = levelGrid.getChildren();
		if (level <= 0 || level > children.size) {
			return false;
		}
		Actor levelView = children.get(level - 1);
		UiUtils.getBounds(levelView).getCenter(out);
		out.y -= 20;
		return true;
	}

	public int getChapterType() {
		return chapterType;
	}

	public Rectangle getPlayerInfoBounds() {
		return UiUtils.getBounds(playerInfo);
	}

	public Rectangle getDragonNestBounds() {
		return UiUtils.getBounds(dragonNest);
	}

	public void hideSidePanel() {
		sidePanel.clearActions();
		// Slides to the collapsed x of -265 over 0.35 s. setExpanded(false) runs only after the
		// slide, whereas showSidePanel expands before moving. hCollapsed and event 1007 are
		// updated immediately.
		sidePanel.addAction(Actions.sequence(Actions.moveTo(-245 - 20, 150, 0.35f, Interpolation.pow2In), Actions.run(new Runnable() {
			@Override
			public void run() {
				sidePanel.setExpanded(false);
				ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
			}
		})));
		ServiceLocator.get().getInstance(SaveProfile.class).userData.hCollapsed = true;
		ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
	}

	public void refresh() {
		Array<Actor> children = levelGrid.getChildren();
		SaveProfile server = ServiceLocator.get().getInstance(SaveProfile.class);
		for (int i = 0; i < children.size; ++i) {
			((ChapterView) children.get(i)).refresh();
		}
		// The unlimit entrances appear only when chapter six is completed or the player has
		// reincarnated, and never in gem mode.
		if (server.userData.isChapterSixCompleted() || server.userData.getReincarnationCount() > 0) {
			if (gemMode) {
				unlimitEntrance.setVisible(false);
				unlimitEntrance2.setVisible(false);
			} else {
				unlimitEntrance.setVisible(true);
				unlimitEntrance2.setVisible(true);
			}
		} else {
			unlimitEntrance.setVisible(false);
			unlimitEntrance2.setVisible(false);
		}
		playerInfo.refresh();
		sidePanel.refresh();
		PlayerData2 serverData = server.userData;
		// In the foreign land the bars show coins, pink diamonds and longyu, and the action bar is
		// wide for 101, wide for 102 only when trigger 713 has fired, and narrow otherwise.
		// Outside it they show money, diamonds and longzhu, and width follows isChapterAvailable.
		// Diamonds are shown raw, the other two in compact form.
		if (serverData.foreignLand) {
			TriggerManager triggers = ServiceLocator.get().getInstance(TriggerManager.class);
			coinBar.setValue(GameUtils.formatCompactNumber(serverData.getCoinCount()));
			diamondBar.setValue("" + serverData.getPinkDiamonds());
			longzuBar.setValue(GameUtils.formatCompactNumber(serverData.getLongyuCount()));
			switch (chapterType) {
			case 101:
				actionBar.setWide(true);
				break;
			case 102:
				actionBar.setWide(triggers.isTriggered(713));
				break;
			default:
				actionBar.setWide(false);
			}
		} else {
			coinBar.setValue(GameUtils.formatCompactNumber(serverData.getMoneyCount()));
			diamondBar.setValue("" + serverData.getDiamonds());
			longzuBar.setValue(GameUtils.formatCompactNumber(serverData.getLongzhuCount()));
			actionBar.setWide(isChapterAvailable(chapterType));
		}
		if (eventWidget != null) {
			eventWidget.updateLockState();
		}
		if (dragonNest != null) {
			dragonNest.refreshDragonNest();
			dragonNest.setPosition(ModeFlags.hasFlag(16384) ? 262 : 148, 10);
		}
		challengeEntrance.setVisible(ModeFlags.hasFlag(16384));
		challengeEntrance.setPosition(unlimitEntrance.getWidth() + 40 + 15, unlimitEntrance.getY());
		// A playTime of 0 hides any gem bag and ends refresh early. Otherwise playTime is read as
		// a GMT+8 day of year. On a day different from lastGemDay, with gemStone set, the bag is
		// created. On the same day an existing bag is hidden.
		if (GameGlobals.playTime == 0) {
			if (gemBag != null) {
				gemBag.setVisible(false);
			}
			return;
		}
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		calendar.setTimeInMillis(GameGlobals.playTime);
		int today = calendar.get(GregorianCalendar.DAY_OF_YEAR);
		if (today != serverData.lastGemDay) {
			if (serverData.gemStone) {
				addGemBag();
			}
		} else if (gemBag != null) {
			gemBag.setVisible(false);
		}
	}

	/**
	 * The three remove methods detach their widget and null the field, which lets the matching add
	 * method build a new one later.
	 */
	public void removeSixDayBox() {
		if (sixDayBox != null) {
			sixDayBox.remove();
			sixDayBox = null;
		}
	}

	public void removeJadeBox() {
		if (jadeBox != null) {
			jadeBox.remove();
			jadeBox = null;
		}
	}

	public void removeNewBox() {
		if (newBox != null) {
			newBox.remove();
			newBox = null;
		}
	}

	public void setTopBgVisible(boolean isVisible) {
		background.setVisible(isVisible);
	}

	/**
	 * Setting the current type again returns at once. Otherwise the background, every chapter
	 * view, the side panel visibility, the action-bar width and the challenge icon are updated.
	 * Types 1 and 101 use the challenge icon, 2 and 102 golden, 6 mirror, and 103 keeps the
	 * previous icon. The closing refresh recomputes the bar width by its own rules, so its result
	 * is the one that stays.
	 */
	public void setChapterType(int chapterType) {
		if (this.chapterType == chapterType) {
			return;
		}
		this.chapterType = chapterType;
		updateBackground(chapterType);
		Array<Actor> children = levelGrid.getChildren();
		for (int i = 0; i < children.size; ++i) {
			((ChapterView) children.get(i)).setChapterType(chapterType);
		}
		SaveProfile server = ServiceLocator.get().getInstance(SaveProfile.class);
		sidePanel.setVisible(server.userData.isDragonUpgradable(this.chapterType));
		if (server.userData.foreignLand) {
			actionBar.setWide(chapterType != 103);
		} else {
			actionBar.setWide(isChapterAvailable(this.chapterType));
		}
		switch (chapterType) {
		case 1:
			actionBar.setChallengeStyle();
			break;
		case 2:
			actionBar.setGoldenStyle();
			break;
		case 6:
			actionBar.setMirrorStyle();
			break;
		case 101:
			actionBar.setChallengeStyle();
			break;
		case 102:
			actionBar.setGoldenStyle();
			break;
		}
		refresh();
	}

	public void setDragonNestVisible(boolean isVisible) {
		dragonNest.setDragonVisible(isVisible);
	}

	/** Shows the menu again and brings its contents up to date. */
	public void show() {
		setVisible(true);
		refresh();
	}

	/**
	 * Gem mode switches to the gem-mode currency icons and type 101, shows the jade box, hides the
	 * new and elder boxes, and creates the jade box if its timer is positive. Leaving gem mode
	 * reverses this with type 1. Both paths reset the tab highlight to normal and finish with
	 * refresh.
	 */
	public void setGemMode(boolean enable) {
		GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
		Skin skin = assets.getSkin();
		gemMode = enable;
		if (enable) {
			coinBar.setIcon(skin.getDrawable("scoin"));
			diamondBar.setIcon(skin.getDrawable("diamond_pink"));
			longzuBar.setIcon(skin.getDrawable("longyu"));
			setChapterType(101);
			if (jadeBox != null) {
				jadeBox.setVisible(true);
			}
			if (newBox != null) {
				newBox.setVisible(false);
			}
			if (elderBox != null) {
				elderBox.setVisible(false);
			}
			addJadeBox();
		} else {
			if (jadeBox != null) {
				jadeBox.setVisible(false);
			}
			if (newBox != null) {
				newBox.setVisible(true);
			}
			if (elderBox != null) {
				elderBox.setVisible(true);
			}
			coinBar.setIcon(skin.getDrawable("coin"));
			diamondBar.setIcon(skin.getDrawable("diamond"));
			longzuBar.setIcon(skin.getDrawable("longzu"));
			setChapterType(1);
		}
		chapterTypeBar.normalTab.setSelected(true);
		chapterTypeBar.elderTab.setSelected(false);
		chapterTypeBar.challengeTab.setSelected(false);
		refresh();
	}

	/**
	 * Without an entry for the current colour-dragon level this returns early: no event widget is
	 * built and the nest, hidden in initUi, stays hidden. The DragonActor is created once, at a
	 * random point within ScreenSize. A nonzero startTime makes it active, hides the nest's
	 * sleeping dragon and records the GMT+8 day of year through addDiamondTrace. Event 1007 is
	 * posted only when addDiamondTrace returns true.
	 */
	public void refreshEventWidget() {
		SaveProfile server = ServiceLocator.get().getInstance(SaveProfile.class);
		SpeedUpTable.SpeedUpLevel level = server.colorDragons.get(server.userData.colorDragonLevel.get());
		if (level == null) {
			return;
		}
		if (eventWidget == null) {
			GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
			eventWidget = new DragonActor(game, assets.batchQueue);
			eventWidget.setPosition(MathUtils.random(ScreenSize.width), MathUtils.random(ScreenSize.height));
			addActor(eventWidget);
		}
		boolean isMaxLevel = server.colorDragons.get(level.level + 1) == null;
		eventWidget.applyLockState(isMaxLevel);
		dragonNest.setNestEnabled(isMaxLevel);
		dragonNest.setVisible(true);
		if (GameGlobals.startTime != 0) {
			eventWidget.setActive(true);
			dragonNest.setDragonVisible(false);
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			calendar.setTimeInMillis(GameGlobals.startTime);
			int today = calendar.get(GregorianCalendar.DAY_OF_YEAR);
			if (server.userData.addDiamondTrace(today)) {
				ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
			}
		} else {
			eventWidget.setActive(false);
			dragonNest.setDragonVisible(true);
		}
	}

	/**
	 * Nothing closes until the player confirms. The confirm action then calls Gdx.app.exit(),
	 * which schedules the application exit, followed by the game screen's own exit.
	 */
	public void exitGame() {
		game.getGame().getDialogRouter().showConfirm(GameUtils.getText("tip_exit_game"), new Runnable() {
			@Override
			public void run() {
				Gdx.app.exit();
				HomeTopBar.this.game.getGame().getGameScreen().exit();
			}
		});
	}

	public void addElderBox() {
		SaveProfile server = ServiceLocator.get().getInstance(SaveProfile.class);
		if (server.userData.courageCountdown >= 0 && elderBox == null) {
			elderBox = new NewBoxWidget(2);
			elderBox.setSize(180, 110);
			elderBox.setPosition(30, 480);
			elderBox.addListener(clickListener);
			levelTable.addActor(elderBox);
		}
	}

	/**
	 * Builds the gem bag once while gemStone is set: a ContentPanel looping the "gemstone_box"
	 * skeleton's "fly" animation, 180x110 at (30, 310), sharing clickListener.
	 */
	public void addGemBag() {
		PlayerData2 serverData = ServiceLocator.get().getInstance(SaveProfile.class).userData;
		if (serverData.gemStone && gemBag == null) {
			GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
			SkeletonRegistry registry = ServiceLocator.get().getInstance(SkeletonRegistry.class);
			AnimationStateData gemBagData = registry.getAnimationState("gemstone_box");
			gemBag = new ContentPanel(assets.batchQueue, new Skeleton(gemBagData.getSkeletonData()), new AnimationState(gemBagData));
			gemBag.getStateMachine().setAnimation(0, "fly", true);
			gemBag.setSize(180, 110);
			gemBag.setPosition(30, 310);
			gemBag.setOffset(94, 40);
			gemBag.addListener(clickListener);
			levelTable.addActor(gemBag);
		}
	}

	/**
	 * Created only while foreignBoxTime is positive and no jade box exists. It sits at (30, 480),
	 * the same spot as the new and elder boxes, which setGemMode hides in gem mode.
	 */
	public void addJadeBox() {
		SaveProfile server = ServiceLocator.get().getInstance(SaveProfile.class);
		if (server.userData.foreignBoxTime > 0 && jadeBox == null) {
			jadeBox = new JadeBoxWidget();
			jadeBox.setSize(180, 110);
			jadeBox.setPosition(30, 480);
			jadeBox.addListener(clickListener);
			levelTable.addActor(jadeBox);
		}
	}
}
