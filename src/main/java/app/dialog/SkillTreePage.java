/*
 * Shows a scrollable tree of the swordman's extended skills above a detail panel for the chosen
 * skill. Clicking a node can equip it as the active primary or secondary skill, and it passes the
 * node's entry to the panel. The panel's upgrade button spends skill points from the save profile
 * to unlock or level that skill, then reloads battle stats and redraws both views. When points
 * fall short, it offers the missing points for diamonds through a confirmation dialog. All state
 * is read from the SaveProfile fetched from the ServiceLocator each time, so the views only change
 * when refresh() or refreshNodes() runs again.
 */
package app.dialog;

import app.battle.DescText;
import app.battle.GameUtils;
import app.battle3.BattleStats;
import app.bounds.ProtectedInt;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.SkillTable2;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.hit.Hittable;
import app.hit.ImageWidget;
import app.ui.LevelUpButton;
import app.ui.effects.AnimatedDrawable;
import app.ui.effects.AnimatedImage;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.Scaling;

public class SkillTreePage extends BaseDialog {
	DialogRouter context;
	SkillTreeCanvas canvas;
	SkillDetailPanel detailPanel;

	/**
	 * Shared by every SkillNode and by the tree's root image. A node counts as equippable only if
	 * its entry is a leaf and it already has a level in equippedSkills. Type 1 sets actAI, type 2
	 * sets actTrick, and any other type changes nothing. Every SkillNode click, locked or not,
	 * shows its entry in the detail panel. A click on the root, which is not a SkillNode, clears
	 * the panel to its introduction view.
	 */
	ClickListener nodeClickListener = new ClickListener(){
		@Override
		public void clicked (InputEvent event, float x, float y) {
			Actor target = event.getListenerActor();
			SoundManager soundManager = ServiceLocator.get().getInstance(SoundManager.class);
			soundManager.playClick();

			if(target instanceof SkillNode){
				SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
				SkillNode node = (SkillNode)target;
				SkillTable2.SkillEntry e = node.skill;
				if(e.leaf && save.userData.swman.equippedSkills.get(e.id) != null){
					// 选中 (type 1 = primary, type 2 = secondary)
					SkillTable2.SkillEntry entry = node.skill;
					if(entry.type == 1){
						save.userData.swman.actAI = entry.id;
					}else if(entry.type == 2){
						save.userData.swman.actTrick = entry.id;
					}
					// Each node compares its id with actAI and actTrick in refresh, so without
					// this call the old node would keep its selection animation.
					canvas.refreshNodes();
				}
				detailPanel.setSkill(node.skill);
			}else{
				detailPanel.setSkill(null);
			}
		}
	};

	/**
	 * buildUi runs after the super call because every widget it builds reads its drawables from
	 * skin.
	 */
	public SkillTreePage (DialogRouter context) {
		super(context.getSkin());
		this.context = context;
		buildUi();
	}

	private void buildUi(){
		GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);

		Table table = new Table();
		table.defaults().space(6);

		canvas = new SkillTreeCanvas();
		ScrollPane canvasScrollPane = new ScrollPane(canvas);
		// Only horizontal scrolling stays enabled: the canvas reports a preferred width of 1400
		// inside a 1140-wide cell, so the tree scrolls sideways.
		canvasScrollPane.setScrollingDisabled(false, true);
		table.add(canvasScrollPane).width(1140).height(410);
		table.row();

		detailPanel = new SkillDetailPanel();
		table.add(detailPanel).expandX().fillX().height(152);

		setContent(table, 80, 30, 0, 30);
		resetButtons();
		setTitle(GameUtils.getText("tip_extend_skill_name"));
		setPrefSize(1200, 600);
	}

	/**
	 * Re-reads the save profile into both the node grid and the detail panel. Call it after any
	 * change to skill points, unlocked skills or the active skill.
	 */
	public void refresh(){
		canvas.refreshNodes();
		detailPanel.refresh();
	}

	/**
	 * Shows the entry held in skill, where null means nothing is selected, and performs unlock and
	 * level-up purchases for it. Levels are stored zero-based in equippedSkills: a stored 0 is
	 * displayed as Lv.1, and a missing key means the skill is still locked.
	 */
	class SkillDetailPanel extends Table{
		SkillTable2.SkillEntry skill;

		Image icon;
		Label nameLabel;
		Label levelLabel;
		Label descriptionLabel;
		Label hintLabel;
		Label effectLabel; // 升级后效果
		LevelUpButton upgradeButton;

		/**
		 * Reacts only to the upgrade button, and does nothing while no skill is selected. Every
		 * successful purchase plays the upgrade sound and posts event 1007 with a null payload.
		 */
		ClickListener clickListener = new ClickListener(){
			@Override
			public void clicked (InputEvent event, float x, float y) {
				Actor target = event.getListenerActor();
				SoundManager soundManager = ServiceLocator.get().getInstance(SoundManager.class);
				soundManager.playClick();

				if (target == upgradeButton) {
					if (skill == null) {
						return;
					}
					SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
					// 未解锁技能，需要升级后才能解锁
					ProtectedInt level = save.userData.swman.equippedSkills.get(skill.id);
					// A missing entry means the skill is locked, so this branch unlocks it at
					// stored level 0 and charges the first cost slot.
					if(level == null){
						// 1级解锁逻辑
						int cost = skill.levelupCost[0].get();
						// 钱够，升级
						if(save.userData.swman.spendSkillPoints(cost)){
							// 解锁技能
							save.userData.swman.equippedSkills.put(skill.id, new ProtectedInt(0));
							// 重新计算属性
							BattleStats stats = ServiceLocator.get().getInstance(BattleStats.class);
							// The reload comes after the put so that the rebuilt BattleStats
							// includes the newly unlocked skill. A leaf skill is then equipped
							// straight away by type, as in the node click handler.
							stats.load();
							// 如果是叶节点，则装备
							if(skill.leaf){
								// 选中
								if(skill.type == 1){
									save.userData.swman.actAI = skill.id;
								}else if(skill.type == 2){
									save.userData.swman.actTrick = skill.id;
								}
							}
							SkillTreePage.this.refresh();
							soundManager.playSound("sfx_upgrade_two_punch_skill.mp3");
							EventBus bus = ServiceLocator.get().getInstance(EventBus.class);
							bus.post(1007, null);
						}else{
							// 钱不够，提示花砖石
							final int spendSkillPoints = cost - save.userData.swman.getSkillPoints();
							if(spendSkillPoints <= 0){
								return;
							}
							final int price = spendSkillPoints * 20;
							context.showConfirm(GameUtils.formatText("tip_skill_point_no_enough", price, cost), new Runnable() {
								@Override
								// 用砖石购买spendSkillPoints点技能点
								public void run() {
									// On success this grants exactly the missing points through
									// addPrestige and refreshes, but it does not unlock the skill;
									// the button must be pressed again. If the diamonds cannot be
									// spent, the diamond purchase screen opens instead.
									if (save.userData.spendDiamondOn(price, 4)) {
										save.userData.swman.addPrestige(spendSkillPoints);
										SkillTreePage.this.refresh();
										EventBus bus = ServiceLocator.get().getInstance(EventBus.class);
										bus.post(1007, null);
									}else{
										context.showPinkDiamondPurchase();
									}
								}
							});
						}
					}else{
						// 2级以上升级逻辑
						int maxLv = level.get() + 1;
						// maxLv is the zero-based level the skill would reach. A stored 2 gives 3:
						// with maxLevel 4 that level is bought with levelupCost[3], while with
						// maxLevel 3 the click does nothing. The highest stored level is therefore
						// maxLevel - 1.
						if (maxLv >= skill.maxLevel) {
							 // 最高级
						} else {
							int cost = skill.levelupCost[maxLv].get();
							// 钱够，升级
							if (save.userData.swman.spendSkillPoints(cost)) {
								// This changes the ProtectedInt that equippedSkills already holds,
								// so no put is needed to save the new level.
								level.add(1);

								// 重新计算属性
								BattleStats stats = ServiceLocator.get().getInstance(BattleStats.class);
								stats.load();

								SkillTreePage.this.refresh();
								soundManager.playSound("sfx_upgrade_two_punch_skill.mp3");
								EventBus bus = ServiceLocator.get().getInstance(EventBus.class);
								bus.post(1007, null);
							} else {
								// The same shortfall pricing applies as in the unlock branch: 20
								// diamonds per missing point, and no offer when the gap is zero or
								// negative.
								int minSpendSkillPoints = cost - save.userData.swman.getSkillPoints();
								if(minSpendSkillPoints <= 0){
									return;
								}
								// 钱不够，提示花砖石
								final int spendSkillPoints = minSpendSkillPoints;
								final int price = 20 * spendSkillPoints;
								context.showConfirm(GameUtils.formatText("tip_skill_point_no_enough", price, cost), new Runnable() {
									@Override
									// 用砖石购买spendSkillPoints点技能点
									public void run() {
										if (save.userData.spendDiamondOn(price, 4)) {
											save.userData.swman.addPrestige(spendSkillPoints);
											SkillTreePage.this.refresh();
											EventBus bus = ServiceLocator.get().getInstance(EventBus.class);
											bus.post(1007, null);
										} else {
											context.showPinkDiamondPurchase();
										}
									}
								});
							}
						}
					}
				}
			}
		};

		/**
		 * The constructor only builds the layout. The labels hold empty or initial text until
		 * setSkill or refresh fills them from the save profile.
		 */
		public SkillDetailPanel(){
			GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
			setBackground(UiUtils.wrapDrawable(skin.newDrawable("bg_dark")));

			defaults().space(10);
			add(icon = new Image(skin.getDrawable("buff_hero_dmg"))).pad(0, 20, 0, 20);

			Table infoTable = new Table();
			infoTable.defaults().space(4);
			infoTable.add(nameLabel = new Label("", assets.getLabelStyle())).padRight(10);
			nameLabel.setColor(Color.valueOf("ffbb34"));
			infoTable.add(levelLabel = new Label("", assets.getLabelStyle())).padRight(20);
			levelLabel.setFontScale(0.7f);
			levelLabel.setColor(Color.valueOf("ffbb34"));
			infoTable.add(hintLabel = new Label("", assets.getLabelStyle())).expandX().align(Align.left);
			hintLabel.setFontScale(0.6f);
			hintLabel.setColor(Color.valueOf("a2a2a2"));

			infoTable.row();
			infoTable.add(descriptionLabel = new Label("", assets.getLabelStyle())).expandX().fillX().height(60).colspan(3).padRight(20).padTop(5);
			infoTable.row();
			descriptionLabel.setWrap(true);
			descriptionLabel.setFontScale(0.6f);
			descriptionLabel.setAlignment(Align.topLeft);
			infoTable.add(effectLabel = new Label("下一级 -> 提高自身60点移动速度", assets.getLabelStyle())).colspan(3).expandX().left();
			effectLabel.setFontScale(0.6f);
			effectLabel.setColor(Color.valueOf("d73c89"));
			add(infoTable).expand().fill();

			add(upgradeButton = new LevelUpButton()).size(160, 100).pad(0, 20, 0, 30);
			upgradeButton.setCoinIcon(skin.getDrawable("ic_skill_point"));
			upgradeButton.setTitle(GameUtils.getText("text_levelup"));
			upgradeButton.addListener(clickListener);
		}

		/**
		 * Every change of selection, including to null, goes through refresh so the visibility of
		 * the button and labels is worked out again.
		 */
		public void setSkill(SkillTable2.SkillEntry skill){
			this.skill = skill;
			refresh();
		}

		public void refresh(){
			Actor hideActor = null;
			// 选中某一项
			if(skill != null){
				SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
				ProtectedInt level = save.userData.swman.equippedSkills.get(skill.id);
				BattleStats stats = ServiceLocator.get().getInstance(BattleStats.class);

				// curLevel is the stored zero-based level, or 0 while locked, so a locked skill
				// and a level-0 skill both show Lv.1.
				int curLevel = level == null ? 0 : level.get();

				nameLabel.setText(GameUtils.getText(skill.name));
				icon.setDrawable(skin.getDrawable(skill.icon));
				levelLabel.setText(GameUtils.formatText("tip_lv", curLevel + 1));

				// 主要技能前置条件
				if(skill.id == 3){
					hintLabel.setVisible(true);
					hintLabel.setText(GameUtils.formatText("tip_learn_artifact_skill_first", GameUtils.getText("swordman_skill_spurt_attack_name")));// 学习神器技前，先学习冲击斩
				}else{
					hintLabel.setVisible(false);
				}

				// 是否不应显示/暂未开放
				int maxUnlockLevel = 1 + (skill.type == 1 ? stats.maxPrimaryLevel : stats.maxSecondaryLevel);
				if(skill.index > maxUnlockLevel){
					descriptionLabel.setText(GameUtils.getText("tip_unknown_question"));

					upgradeButton.setVisible(false);
					effectLabel.setVisible(false);
					levelLabel.setVisible(false);
					return;
				}else{
					descriptionLabel.setText(DescText.swordmanExtendDesc(skill, curLevel));
				}

				// The button is offered while the skill is locked or its stored level is below
				// maxLevel - 1, which is the same limit the click handler enforces.
				if(level == null || level.get() < skill.maxLevel - 1){
					upgradeButton.setVisible(true);
					// 升级
					if(level != null){
						levelLabel.setVisible(true);
						effectLabel.setVisible(true);
						upgradeButton.setTitle(GameUtils.getText("text_learn"));
						effectLabel.setText(GameUtils.formatText("tip_next_level_effect", DescText.swordmanExtendNextDesc(skill, curLevel + 1)));
						upgradeButton.setCost("x " + String.valueOf(skill.levelupCost[curLevel + 1].get()));
					}else{
						upgradeButton.setTitle(GameUtils.getText("text_levelup"));
						effectLabel.setVisible(false);
						levelLabel.setVisible(false);
						upgradeButton.setCost("x " + String.valueOf(skill.levelupCost[0].get()));
					}
					return;
				}else{
					// Maxed skill: the level stays visible, the button is hidden, and the effect
					// label is hidden at the end through hideActor.
					levelLabel.setVisible(true);
					upgradeButton.setVisible(false);
					hideActor = effectLabel;
				}
			}
			else{
				// 未选择
				upgradeButton.setVisible(false);
				hideActor = effectLabel;
				// With no selection, the panel shows the tree's own icon, title and introduction
				// text instead of a skill.
				icon.setDrawable(skin.getDrawable("icon_skill_tree"));
				nameLabel.setText(GameUtils.getText("tip_extend_skill_name"));
				levelLabel.setVisible(false);
				descriptionLabel.setText(GameUtils.getText("tip_skill_tree_introduce"));
			}

			// Only the maxed case and the no-selection case reach this point; the other branches
			// return earlier.
			if(hideActor != null){
				hideActor.setVisible(false);
			}
		}
	}

	/**
	 * One tree node: the skill icon above its name, tinted green for type 1 and purple otherwise.
	 * A lock mask covers the icon while the skill is locked. Ids 4, 5, 9 and 10 also get a looping
	 * animation that is shown only while the node is selected. It registers itself with
	 * UiUtils.registerHittable and returns false from handleInput.
	 */
	class SkillNode extends Table implements Hittable{
		SkillTable2.SkillEntry skill;
		Image icon;
		Label levelLabel;
		Image lockIcon;
		AnimatedImage animationActor;
		boolean selected;

		public SkillNode(SkillTable2.SkillEntry skill){
			this.skill = skill;

			GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);

			add(icon = new Image(skin.getDrawable(skill.icon)));
			row();
			add(levelLabel = new Label(GameUtils.getText(skill.name), assets.getLabelStyle())).center().expandX().padTop(2);
			levelLabel.setFontScale(0.7f);
			levelLabel.setColor(Color.valueOf(skill.type == 1 ? "0ab757" : "ae5da1"));

			// The set is rebuilt for each node. Its ids pick the "extend_icon_mask5" overlay
			// instead of the plain mask and add the marquee animation.
			IntSet unlockLevel5Set = new IntSet();
			unlockLevel5Set.add(9);
			unlockLevel5Set.add(10);
			unlockLevel5Set.add(5);
			unlockLevel5Set.add(4);

			addActor(lockIcon = new Image(skin.getDrawable(unlockLevel5Set.contains(skill.id) ? "extend_icon_mask5" : "extend_icon_mask")));

			if(unlockLevel5Set.contains(skill.id)){
				TextureAtlas atlas = assets.loadAtlas("pack/other.atlas");
				// Each atlas region is shown for 0.1 seconds, and LOOP keeps the animation cycling
				// for as long as it is visible.
				Animation animation = new Animation(0.1f, atlas.findRegions("marquee_five"));
				animation.setPlayMode(Animation.PlayMode.LOOP);
				addActor(animationActor = new AnimatedImage(new AnimatedDrawable(animation), Scaling.fit));
			}

			UiUtils.registerHittable(this);
			GameUtils.attachPressEffect(this);
		}

		@Override
		public boolean handleInput(InputEvent event, int pass) {
			// Returns false for every event and pass.
			return false;
		}

		@Override
		public Rectangle getHitArea() {
			return UiUtils.getBounds(this);
		}

		/**
		 * The lock mask is visible exactly when no level is stored. An unlocked node's label
		 * becomes its name plus "Lv.n", where n is the stored level plus one, so a stored 0 shows
		 * "Lv.1". A locked node keeps the plain name it was built with.
		 */
		public void refresh(){
			SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
			ProtectedInt value = save.userData.swman.equippedSkills.get(skill.id);
			lockIcon.setVisible(value == null);
			if(value != null){
				levelLabel.setText(GameUtils.getText(skill.name) + String.format(" Lv.%d", 1 + value.get()));
			}

			// 判断是否被选中
			if(skill.id == save.userData.swman.actAI || skill.id == save.userData.swman.actTrick){
				setSelected(true);
			}else{
				setSelected(false);
			}
		}

		/**
		 * Nodes without an animation only record the flag.
		 */
		public void setSelected(boolean selected){
			this.selected = selected;
			if(animationActor != null){
				animationActor.setVisible(selected);
			}
		}

		/**
		 * The overlays were added with addActor, outside the table's cells, so they are given the
		 * icon's bounds after the table has placed the icon. Without this they would not cover the
		 * icon.
		 */
		@Override
		public void layout () {
			super.layout();
			lockIcon.setBounds(icon.getX(), icon.getY(), icon.getWidth(), icon.getHeight());
			if(animationActor != null){
				animationActor.setBounds(icon.getX(), icon.getY(), icon.getWidth(), icon.getHeight());
			}
		}
	}

	/**
	 * Draws the tree with absolute positions: background, root image, green connector lines for
	 * the upper row and purple for the lower row, nodes at computed coordinates, and a
	 * skill-points readout. refreshNodes finds the nodes by scanning the children, so no separate
	 * node list is kept.
	 */
	class SkillTreeCanvas extends WidgetGroup{
		Label pointsLabel;
		public SkillTreeCanvas(){
			Image bg = new Image(skin.newDrawable("bg_cover_brown"));
			bg.setFillParent(true);
			addActor(bg);

			ImageWidget root = new ImageWidget(skin.getDrawable("skill_tree_root"));
			root.pack();
			root.setPosition(20, 130);
			root.addListener(nodeClickListener);
			addActor(root);

			Image topHLine = new Image(skin.newDrawable("line_green_h"));
			topHLine.setSize(724, 4);
			// The line starts 1 unit right of the root and sits flush with the root's top edge.
			topHLine.setPosition(root.getX() + root.getWidth() + 1, root.getY() + root.getHeight() - topHLine.getHeight());
			addActor(topHLine);

			Image bottomHLine = new Image(skin.newDrawable("line_purple_h"));
			// The line is 3 * 340 + 20 = 1040 units long.
			bottomHLine.setSize(3 * 340f + 20, 4);
			bottomHLine.setPosition(root.getX() + root.getWidth() + 1, root.getY());
			addActor(bottomHLine);


			float vLineWidth = 3;
			float lineTopY = 110;
			float lineBottomY = 120;

			Image topVLine = new Image(skin.newDrawable("line_green_v"));
			topVLine.setSize(vLineWidth, lineTopY);
			// Each vertical line is centred on the end of its horizontal line by starting half its
			// height lower. The top line is 110 high, so it starts 55 units below.
			topVLine.setPosition(topHLine.getX() + topHLine.getWidth(), topHLine.getY() - topVLine.getHeight() / 2);
			addActor(topVLine);

			Image bottomVLine = new Image(skin.newDrawable("line_purple_v"));
			bottomVLine.setSize(vLineWidth, lineBottomY);
			bottomVLine.setPosition(bottomHLine.getX() + bottomHLine.getWidth(), bottomHLine.getY() - bottomVLine.getHeight() / 2);
			addActor(bottomVLine);


			// spacing between node columns is lineLen + 2 * horizontalPad
			float lineLen = 120;
			float horizontalPad = 20;
			// A node is placed 62 units below the point it hangs from, because setPosition sets
			// its bottom-left corner.
			float verticalPad = -62;

			Image topSubHLine1 = new Image(skin.newDrawable("line_green_h"));
			Image topSubHLine2 = new Image(skin.newDrawable("line_green_h"));
			topSubHLine1.setSize(96, 4);
			topSubHLine2.setSize(96, 4);
			// The two branch lines start at the top and bottom ends of the vertical line. Their
			// right ends are later the anchors for the nodes with ids 4 and 5.
			topSubHLine1.setPosition(topVLine.getX() + vLineWidth, topVLine.getY() + topVLine.getHeight() - topHLine.getHeight());
			topSubHLine2.setPosition(topVLine.getX() + vLineWidth, topVLine.getY() - 1);
			addActor(topSubHLine1);
			addActor(topSubHLine2);

			Image bottomSubHLine1 = new Image(skin.newDrawable("line_purple_h"));
			Image bottomSubHLine2 = new Image(skin.newDrawable("line_purple_h"));
			bottomSubHLine1.setSize(96, 4);
			bottomSubHLine2.setSize(96, 4);
			bottomSubHLine1.setPosition(bottomVLine.getX() + vLineWidth, bottomVLine.getY() + bottomVLine.getHeight() - bottomHLine.getHeight());
			bottomSubHLine2.setPosition(bottomVLine.getX() + vLineWidth, bottomVLine.getY());
			addActor(bottomSubHLine1);
			addActor(bottomSubHLine2);

			// skill nodes
			float topY = root.getY() + root.getHeight();
			float bottomY = root.getY();
			// The first column starts 50 units right of the root. Each further column adds lineLen
			// + 2 * horizontalPad = 160, giving offsets of 50, 210, 370 and so on.
			float x = root.getX() + root.getWidth() + horizontalPad + 30;

			SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
			SkillNode node;

			// 第一列
			node = new SkillNode(save.swordmanExtendSkills.get(1));
			node.pack();
			node.addListener(nodeClickListener);
			node.setPosition(x, topY + verticalPad);
			addActor(node);

			node = new SkillNode(save.swordmanExtendSkills.get(11));
			node.pack();
			node.addListener(nodeClickListener);
			node.setPosition(x, bottomY + verticalPad);
			addActor(node);


			// 第二列
			x += (lineLen + horizontalPad * 2);
			node = new SkillNode(save.swordmanExtendSkills.get(12));
			node.pack();
			node.addListener(nodeClickListener);
			node.setPosition(x, topY + verticalPad);
			addActor(node);

			node = new SkillNode(save.swordmanExtendSkills.get(15));
			node.pack();
			node.addListener(nodeClickListener);
			node.setPosition(x, bottomY + verticalPad);
			addActor(node);

			// 第三列
			x += (lineLen + horizontalPad * 2);
			node = new SkillNode(save.swordmanExtendSkills.get(3));
			node.pack();
			node.addListener(nodeClickListener);
			node.setPosition(x, topY + verticalPad);
			addActor(node);

			node = new SkillNode(save.swordmanExtendSkills.get(7));
			node.pack();
			node.addListener(nodeClickListener);
			node.setPosition(x, bottomY + verticalPad);
			addActor(node);

			// 第四列
			x += (lineLen + horizontalPad * 2);
			node = new SkillNode(save.swordmanExtendSkills.get(13));
			node.pack();
			node.addListener(nodeClickListener);
			node.setPosition(x, topY + verticalPad);
			addActor(node);

			node = new SkillNode(save.swordmanExtendSkills.get(8));
			node.pack();
			node.addListener(nodeClickListener);
			node.setPosition(x, bottomY + verticalPad);
			addActor(node);

			// 第五列
			x += (lineLen + horizontalPad * 2);
			// The fifth and sixth columns hold only a lower-row node.
			node = new SkillNode(save.swordmanExtendSkills.get(14));
			node.pack();
			node.addListener(nodeClickListener);
			node.setPosition(x, bottomY + verticalPad);
			addActor(node);

			// 第六列
			x += (lineLen + horizontalPad * 2);
			node = new SkillNode(save.swordmanExtendSkills.get(6));
			node.pack();
			node.addListener(nodeClickListener);
			node.setPosition(x, bottomY + verticalPad);
			addActor(node);

			// Ids 4 and 5 hang from the right ends of the green branch lines, and ids 9 and 10
			// hang from the purple ones.
			node = new SkillNode(save.swordmanExtendSkills.get(4));
			node.pack();
			node.addListener(nodeClickListener);
			node.setPosition(topSubHLine1.getX() + topSubHLine1.getWidth(), topSubHLine1.getY() + verticalPad);
			addActor(node);

			node = new SkillNode(save.swordmanExtendSkills.get(5));
			node.pack();
			node.addListener(nodeClickListener);
			node.setPosition(topSubHLine2.getX() + topSubHLine2.getWidth(), topSubHLine2.getY() + verticalPad);
			addActor(node);


			node = new SkillNode(save.swordmanExtendSkills.get(9));
			node.pack();
			node.addListener(nodeClickListener);
			node.setPosition(bottomSubHLine1.getX() + bottomSubHLine1.getWidth(), bottomSubHLine1.getY() + verticalPad);
			addActor(node);

			node = new SkillNode(save.swordmanExtendSkills.get(10));
			node.pack();
			node.addListener(nodeClickListener);
			node.setPosition(bottomSubHLine2.getX() + bottomSubHLine2.getWidth(), bottomSubHLine2.getY() + verticalPad);
			addActor(node);

			Table t = new Table();
			t.defaults().space(10);

			GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
			Label currencyLabel = new Label(GameUtils.getText("tip_current_skill_point"), assets.getLabelStyle());
			t.add(currencyLabel);
			currencyLabel.setFontScale(0.6f);

			Image coinIcon = new Image(skin.getDrawable("ic_skill_point"));
			t.add(coinIcon).size(23);

			// The initial "x 50" text is replaced by the real point count on the first
			// refreshNodes call.
			pointsLabel = new Label("x 50", assets.getLabelStyle());
			t.add(pointsLabel);
			pointsLabel.setFontScale(0.6f);
			pointsLabel.setColor(Color.valueOf("ffbb34"));
			t.pack();
			t.setPosition(root.getX(), 10);

			addActor(t);
		}

		/**
		 * Refreshes every SkillNode child, then shows the current skill points in the form "x n".
		 */
		public void refreshNodes(){
			Array<Actor> children = getChildren();
			for (int i = 0, n = children.size; i < n; i++) {
				Actor child = children.get(i);
				if(child instanceof SkillNode){
					((SkillNode)child).refresh();
				}
			}
			SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
			pointsLabel.setText(String.format("x %d", save.userData.swman.getSkillPoints()));
		}

		@Override
		public float getPrefWidth() {
			// This fixed width, wider than the 1140 viewport, is what makes the ScrollPane scroll.
			return 1400;
		}
	}
}
