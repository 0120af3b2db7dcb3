/*
 * Shows a two-panel dialog: on the left, an animated Spine preview of the sword for the
 * swordsman's current level and a checkbox with a clickable label that controls whether the sword
 * is shown; on the right, the names and descriptions of two sword skills. The save profile, asset
 * and skeleton services are fetched from ServiceLocator each time they are needed. A click on the
 * checkbox or its label writes showSword into the save profile and refreshes the hero stat panel
 * and the home dialog's hero panel when they exist. It then calls refresh, which re-syncs the
 * checkbox and rebuilds the preview skeleton only when the level now maps to a different rid.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import app.battle.GameUtils;
import app.data.AvatarTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.hit.StyledButton;
import app.ui.ShaderActor;
import app.ui.TitleBanner;
import app.ui.TitledPanel;
import app.core.ServiceLocator;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

/**
 * 大剑
 */
public class BigSwordDialog2 extends BaseDialog {
	ShaderActor wandPreview;
	/**
	 * The rid of the skeleton currently shown in the preview; refresh compares the level's rid
	 * against it so the skeleton is rebuilt only on a change.
	 */
	int wandId;
	StyledButton hideCheckBox;
	Label hideLabel;

	DialogRouter game;

	public BigSwordDialog2(DialogRouter game) {
		super(game.getSkin());
		this.game = game;
		// Field initializers run before this body, so toggleListener is already assigned when
		// buildUi attaches it.
		buildUi();
	}

	private void buildUi() {
		GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
		Table container = new Table();
		container.defaults().space(15).size(270, 390);

		Table heroPanel = new TitledPanel(GameUtils.getText("text_attribute"));

		Table wandPanel = new TitleBanner(GameUtils.getText("text_wand_preview"));

		SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
		SkeletonRegistry skeletonRegistry = ServiceLocator.get().getInstance(SkeletonRegistry.class);

		// The entry for the current level supplies a rid, and that rid keys saveProfile.resources
		// to find the skeleton name.
		wandId = saveProfile.getSwordman().getByLevel(saveProfile.userData.swman.getLevel()).rid;
		AnimationStateData skeletonData = skeletonRegistry.getAnimationState(saveProfile.resources.get(wandId).skeleton);
		wandPreview = new ShaderActor(gameAssets.batchQueue, new Skeleton(skeletonData.getSkeletonData()), new AnimationState(skeletonData));
		wandPreview.getStateMachine().setAnimation(0, "idle", true);
		// These values are half of the 98 by 133 cell the preview gets below: 98/2 = 49, and 133/2
		// rounded down = 66.
		wandPreview.setOffset(49, 66);
		wandPanel.add(wandPreview).size(98, 133).center().pad(40, 30, 0, 30);
		wandPanel.row();

		// Applied to the model just built; refresh repeats this after every skeleton swap so the
		// icons follow the new model.
		GameUtils.refreshSwordIcons(wandPreview.getModel());

		HorizontalGroup horizontalGroup = new HorizontalGroup();
		horizontalGroup.space(8);

		Button.ButtonStyle hideStyle = new Button.ButtonStyle();
		hideStyle.up = Assets.getDrawable("checkbox2_uncheck");
		hideStyle.checked = Assets.getDrawable("checkbox2_checked");

		hideCheckBox = new StyledButton(hideStyle);
		horizontalGroup.addActor(hideCheckBox);

		hideLabel = new Label(GameUtils.getText("text_hide_big_sword"), gameAssets.getLabelStyle());
		horizontalGroup.addActor(hideLabel);
		hideLabel.setFontScale(0.8f);

		// One listener serves both the checkbox and the label; clicked tells them apart by the
		// listener actor.
		hideCheckBox.addListener(toggleListener);
		hideCheckBox.setChecked(saveProfile.userData.swman.showSword);
		hideLabel.addListener(toggleListener);

		wandPanel.add(horizontalGroup).padTop(60);
		wandPanel.row();

		Label.LabelStyle labelStyle = gameAssets.getLabelStyle();

		Table skillList = new Table();
		skillList.defaults().space(12).expandX();

		Table labelList = new Table();
		labelList.defaults().space(12).expandX();

		Table table2 = new Table();
		table2.defaults().space(9).expandX();
		Label label = new Label(GameUtils.getText("big_sword_skill1_name"), gameAssets.getLabelStyle());
		table2.add(label).left().padLeft(10);
		label.setFontScale(0.9f);
		label.setColor(Color.valueOf("f4ac12"));

		table2.row();
		label = new Label(GameUtils.getText("big_sword_skill1_desc"), gameAssets.getLabelStyle());
		// A fixed 60-pixel height with wrapping and top-left alignment gives each description the
		// same block size, whatever the text length.
		table2.add(label).fillX().height(60).padLeft(10);
		table2.row();

		label.setFontScale(0.7f);
		label.setWrap(true);
		label.setAlignment(Align.topLeft);

		table2.add(new Image(Assets.getDrawable("line_white"))).fillX().height(1).pad(10, 0, 20, 0);

		table2.row();
		label = new Label(GameUtils.getText("big_sword_skill2_name"), gameAssets.getLabelStyle());
		table2.add(label).left().padLeft(10);
		label.setFontScale(0.9f);
		label.setColor(Color.valueOf("f4ac12"));

		table2.row();
		label = new Label(GameUtils.getText("big_sword_skill2_desc"), gameAssets.getLabelStyle());
		table2.add(label).fillX().height(60).padLeft(10);
		table2.row();

		label.setFontScale(0.7f);
		label.setWrap(true);
		label.setAlignment(Align.topLeft);

		heroPanel.add(table2).expand().fill().pad(10, 20, 20, 20);
		heroPanel.row();
		heroPanel.add().expandY();

		// Defaults give each cell 270 by 390, but these widths override 270, so only the 390
		// height still comes from the defaults.
		container.add(wandPanel).width(290);
		container.add(heroPanel).width(450);

		setContent(container, 110, 50, 20, 50);
		resetButtons();
		setTitle(GameUtils.getText("text_big_sword"));
	}

	ClickListener toggleListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			Actor actor = event.getListenerActor();

			SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);

			if (actor == hideCheckBox) {
				// showSword is stored as the inverse of the checked state, so a checked box means
				// the sword is hidden.
				saveProfile.userData.swman.showSword = !hideCheckBox.isChecked();

				HeroStatPanel heroStatPanel = game.heroStatPanel;
				if (heroStatPanel != null) {
					heroStatPanel.refresh();
				}
				GameScreen screen = game.homeDialog;
				if (screen != null) {
					screen.getHeroPanel().refresh();
				}

			} else if (actor == hideLabel) {
				// A click on the label does not reach the checkbox, so it is toggled here before
				// its state is read.
				hideCheckBox.toggle();
				saveProfile.userData.swman.showSword = !hideCheckBox.isChecked();

				HeroStatPanel heroStatPanel = game.heroStatPanel;
				if (heroStatPanel != null) {
					heroStatPanel.refresh();
				}
				GameScreen screen = game.homeDialog;
				if (screen != null) {
					screen.getHeroPanel().refresh();
				}
			}

			// Runs after either branch so the checkbox and preview match the state just saved.
			refresh();

		}
	};

	public void refresh() {
		SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);

		int wand = saveProfile.getSwordman().getByLevel(saveProfile.userData.swman.getLevel()).rid;

		// This is a ClickListener, so setting the state in code does not re-enter clicked.
		hideCheckBox.setChecked(!saveProfile.userData.swman.showSword);

		// When the rid is unchanged, only the sword icons below are refreshed on the existing
		// model.
		if (wand != wandId) {
			wandId = wand;

			AvatarTable.AvatarInfo avatarInfo = saveProfile.resources.get(wandId);
			SkeletonRegistry skeletonRegistry = ServiceLocator.get().getInstance(SkeletonRegistry.class);
			AnimationStateData skeletonData = skeletonRegistry.getAnimationState(avatarInfo.skeleton);

			// The Skeleton and the AnimationState are both built from the same AnimationStateData
			// so the animation matches the model.
			wandPreview.setModel(new Skeleton(skeletonData.getSkeletonData()));
			wandPreview.setStateMachine(new AnimationState(skeletonData));
			wandPreview.getStateMachine().setAnimation(0, "idle", true);
		}
		GameUtils.refreshSwordIcons(wandPreview.getModel());

	}

}
