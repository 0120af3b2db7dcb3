/*
 * Builds and updates a dialog showing the player's hero: an animated Spine skeleton of the current
 * skin, a button that opens the big-sword view, and a four-column grid of stats. The constructor
 * builds the layout once from services fetched through ServiceLocator. refresh() must then be
 * called to replace the grid's placeholder texts, show or hide the sword button from the save
 * flag, and swap the skeleton when the skin rid for the hero's level changes. The remembered rid
 * in currentLevel and the widgets kept as fields are the state shared between the two steps.
 */
package app.dialog;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.data.AvatarTable;
import app.data.UpgradeTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SkeletonRegistry;
import app.game2.SoundManager;
import app.game3.BattleHero;
import app.game3.PlayerStats;
import app.hit.TextButtonWidget;
import app.ui.ShaderActor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

public class HeroStatPanel extends BaseDialog {
	
	DialogRouter screen;
	TextButtonWidget swordButton;
	StatTable statTable;
	/**
	 * Rid of the skin whose skeleton heroAnimation currently shows; refresh() compares against it
	 * so the skeleton is rebuilt only when the rid changes, not on every refresh.
	 */
	int currentLevel;
	ShaderActor heroAnimation;
	
	public HeroStatPanel(DialogRouter screen) {
		super(screen.getSkin());
		this.screen = screen;
		buildLayout();
	}

	

	private void buildLayout() {
		GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
		SkeletonRegistry skeletons = ServiceLocator.get().getInstance(SkeletonRegistry.class);
		Table body = new Table();
		SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
		PlayerStats stats = ServiceLocator.get().getInstance(PlayerStats.class);
		
		// The upgrade entry for the saved level gives the rid used both to pick the skin's
		// skeleton and to seed currentLevel.
		UpgradeTable.UpgradeLevel info = stats.getItem(save.userData.swman.getLevel());
		currentLevel = info.rid;

		body.setBackground(UiUtils.wrapDrawable(skin.newDrawable("frame_bg4")));
		// The rid indexes save.resources to find the skeleton name, which the registry turns into
		// animation state data; a new Skeleton and AnimationState are built from it for this
		// actor.
		AnimationStateData skeleton = skeletons.getAnimationState(save.resources.get(info.rid).skeleton);
		heroAnimation = new ShaderActor(assets.batchQueue, new Skeleton(skeleton.getSkeletonData()),
				new AnimationState(skeleton));
		// Track 0 loops the idle animation; refresh() sets it again after swapping skeletons
		// because a new AnimationState starts with no animation queued.
		heroAnimation.getStateMachine().setAnimation(0, "idle", true);
		// The offsets are half of the 98 by 133 cell size given below, with 133 / 2 truncated to
		// 66.
		heroAnimation.setOffset(49, 66);
		// Run once here after the skeleton exists; refresh() repeats it on every call, including
		// after the skeleton is replaced.
		GameUtils.refreshSwordIcons(heroAnimation.getModel());
		
		body.add(heroAnimation).size(98, 133).center().pad(0, 60, 15, 60);
		
		TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
		buttonStyle.up = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_purple"));
		buttonStyle.font = assets.getGeneratedFont();
		
		swordButton = new TextButtonWidget(GameUtils.getText("text_big_sword"), buttonStyle);
		swordButton.setSize(150, 40);
		swordButton.getLabel().setFontScale(0.8f);
		swordButton.setPosition(45, 15);
		// Plays the click sound before asking the router to open the big-sword view.
		swordButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				ServiceLocator.get().getInstance(SoundManager.class).playClick();
				screen.showBigSword();
			}
		});
		// Added with addActor rather than add, so the button sits at the fixed position (45, 15)
		// inside body and takes no table cell; the skeleton and the stat table remain the only two
		// cells.
		body.addActor(swordButton);
		
		statTable = new StatTable();
		body.add(statTable).expand().fill().pad(10, 20, 10, 20);
		
		setContent(body, 80, 40, 20, 40);
		resetButtons();
		setPrefSize(730, 350);
		setTitle(GameUtils.getText("text_hero_stat_data"));
	}

	
	/**
	 * Grid of four columns, caption then value, twice per row; captions are right-aligned and
	 * values left-aligned with expandX. The numbers set in the constructor are placeholders until
	 * refresh() overwrites them.
	 */
	class StatTable extends Table {
		
		Label levelValue;
		Label clothValue;
		Label hpValue;
		Label dmgValue;
		Label critDmgValue;
		Label critChanceValue;
		Label prestigeValue;
		Label prestigeLevelValue;
		Label wealthValue;
		
		public StatTable() {
			Label.LabelStyle style = ServiceLocator.get().getInstance(GameAssets.class).getLabelStyle();
			this.defaults().space(8);
			Label caption = new Label(GameUtils.getText("text_hero_level"), style);
			add(caption).right();
			caption.setFontScale(0.7f);
			add(levelValue = new Label("250", style)).expandX().left();
			levelValue.setFontScale(0.7f);
			caption = new Label(GameUtils.getText("text_hero_cloth"), style);
			add(caption).right();
			caption.setFontScale(0.7f);
			add(clothValue = new Label("", style)).expandX().left();
			clothValue.setFontScale(0.7f);
			row();
			// A one-pixel divider spanning all four columns separates level and skin count from
			// the combat stats.
			add(new Image(HeroStatPanel.this.skin.getDrawable("line_white"))).expandX().fillX().height(1).pad(4).colspan(4);
			row();
			caption = new Label(GameUtils.getText("text_stat_hp_base"), style);
			add(caption).right();
			caption.setFontScale(0.7f);
			add(hpValue = new Label("25000", style)).expandX().left();
			hpValue.setFontScale(0.7f);
			caption = new Label(GameUtils.getText("text_stat_dmg_base"), style);
			add(caption).right();
			caption.setFontScale(0.7f);
			add(dmgValue = new Label("1000", style)).expandX().left();
			dmgValue.setFontScale(0.7f);		
			row();
			caption = new Label(GameUtils.getText("text_stat_cridmg_base"), style);
			add(caption).right();
			caption.setFontScale(0.7f);
			add(critDmgValue = new Label("100%", style)).expandX().left();
			critDmgValue.setFontScale(0.7f);
			caption = new Label(GameUtils.getText("text_stat_crichance_base"), style);
			add(caption).right();
			caption.setFontScale(0.7f);
			add(critChanceValue = new Label("5%", style)).expandX().left();
			critChanceValue.setFontScale(0.7f);
			row();
			caption = new Label(GameUtils.getText("text_stat_prestige"), style);
			add(caption).right();
			caption.setFontScale(0.7f);
			add(prestigeValue = new Label("2", style)).expandX().left();
			prestigeValue.setFontScale(0.7f);
			caption = new Label(GameUtils.getText("text_stat_prestige_level"), style);
			add(caption).right();
			caption.setFontScale(0.7f);
			add(prestigeLevelValue = new Label("3", style)).expandX().left();
			prestigeLevelValue.setFontScale(0.7f);
			row();
			caption = new Label(GameUtils.getText("text_stat_coin_silver_wealth"), style);
			add(caption).right();
			caption.setFontScale(0.7f);
			add(wealthValue = new Label("20%", style)).expandX().left();
			wealthValue.setFontScale(0.7f);
			// Two empty cells pad the last row to four columns so it lines up with the rows above.
			add();
			add();
			row();
		}
		
		/**
		 * Reads the saved level, the cap and the upgrade entry for that level, then writes every
		 * value label; nothing is cached between calls.
		 */
		void refresh() {
			SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
			BattleHero battleHero = ServiceLocator.get().getInstance(BattleHero.class);
			UpgradeTable.UpgradeLevel info = battleHero.playerStats.getItem(save.userData.swman.getLevel());
			int prestigeLevel = battleHero.playerStats.getRewardCap();
			
			Array<UpgradeTable.UpgradeLevel> levels = save.getSwordman().getLevels();
			int suitCount = 0;
			int lastRid = 0;
			// Only the first info.level entries count, clamped to the list size so a level beyond
			// the table does not index past its end.
			int size = Math.min(levels.size, info.level);
			// 统计已解锁的不同外观数量
			for (int i = 0; i < size; i++) {
				int sampleRid = levels.get(i).rid;
				// Counts each change of rid between consecutive entries, starting from rid 0; for
				// rids 1, 1, 2, 2, 2 and level 4 the loop counts at index 0 and index 2, giving 2.
				// A leading run of rid 0 adds nothing.
				if (sampleRid != lastRid) {
					suitCount++;
					lastRid = sampleRid;
				}
			}
			
			// The cap is wrapped in libGDX colour markup, so it shows in green only when the
			// label's font has markup enabled.
			levelValue.setText(String.format("%d / [GREEN]%d[]", save.userData.swman.getLevel(), battleHero.playerStats.getCap()));
			clothValue.setText(String.format("%d", suitCount));
			// Damage and HP are shortened by GameUtils.formatCompactNumber rather than printed in
			// full.
			dmgValue.setText(GameUtils.formatCompactNumber(info.damage));
			hpValue.setText(GameUtils.formatCompactNumber(info.hp));
			
			critDmgValue.setText(String.format("%d%%", 300));
			critChanceValue.setText(String.format("%d%%", 1));
			prestigeValue.setText(String.valueOf(save.userData.swman.getPrestige()));
			prestigeLevelValue.setText(String.valueOf(prestigeLevel));
			// The bonus is both ratios plus 1, shown as a percentage; for example timeRatio 0.5
			// and coinBonus 0.25 give (0.5 + 0.25 + 1) * 100 = 175%, with the int cast dropping
			// any fraction.
			wealthValue.setText(String.format("%d%%", (int)((battleHero.battleStats.timeRatio + battleHero.coinBonus + 1) * 100)));
		}
		
	}



	/**
	 * Refreshes the stat grid first, then the sword button and the skeleton; the sword button is
	 * visible only while the saved bigSword flag is set.
	 */
	public void refresh() {
		SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
		statTable.refresh();
		swordButton.setVisible(save.userData.swman.bigSword);
		
    	// Looks up the rid for the saved level through the swordman's level table.
    	int level = save.getSwordman().getByLevel(save.userData.swman.getLevel()).rid;
    	if (level != currentLevel) {
        	currentLevel = level;
        	AvatarTable.AvatarInfo skins = save.resources.get(level);
        	AnimationStateData skeleton = ServiceLocator.get().getInstance(SkeletonRegistry.class).getAnimationState(skins.skeleton);
        	// Model and state machine are replaced together so the new AnimationState is built
        	// from the same data as the new Skeleton.
        	heroAnimation.setModel(new Skeleton(skeleton.getSkeletonData()));
        	heroAnimation.setStateMachine(new AnimationState(skeleton));
        	heroAnimation.getStateMachine().setAnimation(0, "idle", true);
    	}		
		GameUtils.refreshSwordIcons(heroAnimation.getModel());
	}

}
