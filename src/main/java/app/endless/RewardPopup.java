/*
 * Reward reveal popup. setItem pops an item's icon in with a rotating light behind it. The first
 * tap on the icon reveals a details panel, and a later tap on the icon or the dimmed backdrop
 * flies the icon away and closes the popup. Two flags and a timer gate the taps: opened marks the
 * panel as shown, and openTimer counts seconds since then, which must exceed 3 before collecting.
 * Locked blocks every tap once the fly-away starts, until setItem runs again.
 */
package app.endless;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import app.battle.DescText;
import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.SkillTable;
import app.core.ScreenSize;
import app.game2.GameAssets;
import app.game2.GameData;
import app.game2.OverlayManager;
import app.hit.ImageWidget;
import app.hit.KeyHandler;
import app.ui4.Grid;

public class RewardPopup extends WidgetGroup implements KeyHandler {
	OverlayManager screen;
	ImageWidget rewardButton;
	Image lightImage;
	RewardItemPanel itemPanel;
	SkillTable.Skill currentItem;
	
	boolean locked, opened;
	/**
	 * targetX and targetY are where the icon flies on collect; openTimer counts seconds and is
	 * advanced in act.
	 */
	float targetX, targetY, openTimer;

	public RewardPopup(OverlayManager screen) {
		this.screen=screen;
		buildUi();
		
	}
	/**
	 * Flies the icon to (targetX, targetY) while shrinking it to a tenth and fading it over 0.8 s.
	 * It then hides the result, refreshes the home dialog's orbs and posts event 1033 with no
	 * payload.
	 */
	private void collectAnimation() {
		locked=true;
		// Offsets are taken from the icon's current position because moveBy is relative.
		float dx=targetX-rewardButton.getX();
		float dy=targetY-rewardButton.getY();
		rewardButton.clearActions();
		// Alpha and scale are reset to 1 first so the shrink starts from full size even if the
		// pop-in had not finished.
		rewardButton.addAction(sequence(
			alpha(1),scaleTo(1, 1),parallel(
				scaleTo(0.1f,0.1f, 0.8f, Interpolation.pow2Out),
				alpha(0, 0.8f),
				Actions.moveBy(dx, dy, 0.8f, Interpolation.pow2Out)
			),
			run(new Runnable(){
				@Override public void run() {
					screen.hideResult();
					screen.getScreen().getDialogRouter().homeDialog.refreshOrbs();
					ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
				}
			})
		));
	}
	private void buildUi() {
		GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
		
		setSize(ScreenSize.width, ScreenSize.height);
		Image overlay = new Image(assets.getBlackTexture());
		overlay.getColor().a = 0.4f;
		overlay.setFillParent(true);
		overlay.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Applies the same rule as a second tap on the icon: it collects only after the
				// panel has been open for over 3 s.
				if (!locked && opened && openTimer>3) {
					openTimer=0;
					itemPanel.setVisible(false);
					collectAnimation();
				}
			}
		});
		addActor(overlay);
		
		lightImage = new Image(assets.loadTexture("textures/light_bg.png"));
		lightImage.setSize(200,200);
		// Centred origin so the rotation and pop-in scale from setItem turn about the middle.
		lightImage.setOrigin(lightImage.getWidth()/2,lightImage.getHeight()/2);
		lightImage.setPosition((getWidth()-lightImage.getWidth())/2, (getHeight()-lightImage.getHeight())/2);
		
		addActor(lightImage);

		
		rewardButton = new ImageWidget();
		// Uses the shared clickListener, which checks the listener actor to tell the icon apart.
		rewardButton.addListener(clickListener);
		addActor(rewardButton);
		
		itemPanel = new RewardItemPanel();
		itemPanel.setSize(470, 220);
		itemPanel.setPosition(100,100);
		addActor(itemPanel);
	}
	@Override public void act(float delta) {
		super.act(delta);
		openTimer+=delta;
	}
	/**
	 * The second argument is the icon's on-screen y, while the fourth becomes the field targetY,
	 * the fly-away destination; the field is not taken from the parameter of the same name. Every
	 * tap flag and the timer are reset here, so this must run before each showing.
	 */
	public void setItem(SkillTable.Skill item, float targetY, float targetX, float targetY1) {
		currentItem = item;
		this.targetX = targetX;
		this.targetY = targetY1;
		Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
		
		rewardButton.setDrawable(skin.getDrawable(item.icon));
		rewardButton.pack();
		rewardButton.setOrigin(rewardButton.getWidth()/2, rewardButton.getHeight()/2);
		rewardButton.setPosition((getWidth()-rewardButton.getWidth())/2, targetY);
		
		// Centres the 200 px light vertically on the icon: for an icon 100 high at y 400, the
		// light sits at 350, so both centres are at 450.
		lightImage.setPosition((getWidth()-lightImage.getWidth())/2, targetY-(lightImage.getHeight()-rewardButton.getHeight())/2);
		lightImage.clearActions();
		// Grows from nothing with a 0.5 s swing, then turns 60 degrees clockwise every second
		// without end.
		lightImage.addAction(sequence(scaleTo(0,0),scaleTo(1, 1, 0.5f, Interpolation.swing),forever(Actions.rotateBy(-60,1))));
		rewardButton.clearActions();
		
		// Starts tiny and invisible so the action below grows it to full size about its centre
		// while fading it in over 0.5 s.
		rewardButton.setScale(0.1f);
		rewardButton.getColor().a = 0;
		rewardButton.addAction(sequence(parallel(scaleTo(1, 1, 0.5f, Interpolation.swingOut), fadeIn(0.5f))));
		itemPanel.bind(item);
		// The panel goes 10 px above the icon's top edge and stays hidden until the first tap.
		itemPanel.setPosition((getWidth()-itemPanel.getWidth())/2, targetY+rewardButton.getHeight()+10);
		itemPanel.setVisible(false);
		openTimer=0;
		locked=false;
		opened=false;
	}
	ClickListener clickListener = new ClickListener(){
		@Override
		public void clicked(InputEvent event, float x, float y) {
			Actor actor=event.getListenerActor();
			// Once collecting has started, every tap is ignored.
			if (locked) return;
			
			if (actor==rewardButton) {
				if (!opened) {
					openTimer=0;
					opened=true;
					itemPanel.setVisible(true);
				} else if (openTimer>3) {
					openTimer=0;
					itemPanel.setVisible(false);
					collectAnimation();
				}
			}
		}
	};
	/**
	 * Details card for one skill. The icon sits at the top left, followed by the title with three
	 * orb thumbnails, the cast type with a row of ten stars, and the chant and cooldown times. A
	 * wrapped description goes beneath.
	 */
	private class RewardItemPanel extends Table {
		Image icon;
		Label titleLabel, subtitleLabel, timeLabel, totalTimeLabel, descriptionLabel;
		Grid thumbGrid, starGrid;
		public RewardItemPanel () {
			GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
			Skin skin = assets.getSkin();
			
			Table topInfoTable = new Table();
			pad(10,10,8,10);
			Drawable bg = skin.newDrawable("orb_new_skill_bg");
			bg.setMinWidth(418);
			setBackground(bg);
			
			icon = new Image(skin.getDrawable("orb_skill_bozang"));
			topInfoTable.add(icon).size(89).pad(15,10,8,10).align(Align.topLeft);
			
			Table thumbTable = new Table();
			thumbTable.defaults().space(6);
			
			// Has exactly three thumbnail slots; bind fills no more than exist.
			thumbGrid = new Grid(1, 3);
			thumbGrid.setSpacing(5,0);
			thumbGrid.addActor(new Image(skin.getDrawable("orb_golden_thumb"), Scaling.fit));
			thumbGrid.addActor(new Image(skin.getDrawable("orb_green_thumb"), Scaling.fit));
			thumbGrid.addActor(new Image(skin.getDrawable("orb_fire_thumb"), Scaling.fit));
			
			// Holds ten stars, of which bind shows as many as the skill's level.
			starGrid=new Grid(1, 10);
			starGrid.setSpacing(3, 0);
			for(int i=0; i<10;i++)
				starGrid.addActor(new Image(skin.getDrawable("ic_star_small"), Scaling.fit));
			
			titleLabel = new Label("", assets.getLabelStyle());
			titleLabel.setColor(Color.valueOf("63db52"));
			
			thumbTable.add(titleLabel).left().padTop(5);
			thumbTable.add(thumbGrid).expandX().right().size(60,20).padRight(10);
			thumbTable.row();

			Table castTypeTable = new Table();
			subtitleLabel = new Label("", assets.getLabelStyle());
			subtitleLabel.setFontScale(0.7f);
			subtitleLabel.setColor(Color.valueOf("63db52"));
			castTypeTable.add(subtitleLabel).left();
			castTypeTable.add(starGrid).size(220,20).padLeft(10);
			thumbTable.add(castTypeTable).left().colspan(2);
			thumbTable.row();
			
			Table timeTable = new Table();
			Label label = new Label("", assets.getLabelStyle());
			timeTable.add(label);
			label.setFontScale(0.6f);
			
			timeLabel = new Label("00'30", assets.getLabelStyle());
			timeTable.add(timeLabel).left().padLeft(5);
			timeLabel.setFontScale(0.6f);
			timeTable.add().width(60);
			
			label = new Label("", assets.getLabelStyle());
			timeTable.add(label);
			label.setFontScale(0.6f);
			
			totalTimeLabel = new Label("00'30", assets.getLabelStyle());
			timeTable.add(totalTimeLabel).expandX().left().padLeft(5);
			totalTimeLabel.setFontScale(0.6f);

			thumbTable.add(timeTable).padRight(50).colspan(2).expandX().left();
			
			topInfoTable.add(thumbTable).expandX().fillX();
			add(topInfoTable).expandX().fillX();
			row();
			
			descriptionLabel = new Label("", assets.getLabelStyle());
			add(descriptionLabel).size(440, 80).center();
			descriptionLabel.setFontScale(0.6f);
			descriptionLabel.setWrap(true);
			descriptionLabel.setAlignment(Align.topLeft);
			
			UiUtils.registerHittable(this);
		}

		/**
		 * Fills every label and grid from the skill and stores the skill as the user object.
		 */
		public void bind(SkillTable.Skill item) {
			GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
			Skin skin = assets.getSkin();
			
			setUserObject(item);

			icon.setDrawable(skin.getDrawable(item.icon));
			
			titleLabel.setText(GameUtils.getText(item.name));
			descriptionLabel.setText(DescText.orbSkillDesc(item));
			subtitleLabel.setText(DescText.orbCastType(item));
			// Chant time truncates to whole seconds, so 7.9 gives 00'07.
			timeLabel.setText(String.format("00'%02d", (int)item.chantDuration));
			// Splits the cooldown in seconds into minutes and seconds, so 135 gives 02'15.
			int min=item.cooldown/60;
			int sec=item.cooldown%60;
			totalTimeLabel.setText(String.format("%02d'%02d", min,sec));
			
			
			Array<Actor> thumbnails=thumbGrid.getChildren();
			// Orbs beyond the third are skipped. With fewer than three orbs, the remaining
			// thumbnails keep whatever drawable they had before.
			for(int i=0;i<item.orbs.length;i++) {
				if (i<thumbnails.size) {
					Image thumbnail=(Image)thumbnails.get(i);
					thumbnail.setDrawable(skin.getDrawable(GameData.orbThumbnails[item.orbs[i]]));
				}
			}
			Array<Actor> stars=starGrid.getChildren();
			int level=item.level;
			// Shows the first level stars: level 4 shows stars 0 to 3, level 0 or less shows none,
			// and 10 or more shows all ten.
			for(int i=0;i<stars.size;i++) {
				Actor star=stars.get(i);
				star.setVisible(i<level);
			}
		}
	}
}
