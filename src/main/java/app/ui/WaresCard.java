/*
 * Shows one store item as a card: a name label, a 100-unit icon, a price row with an optional
 * currency icon, and free-floating owned, tip and bonus overlays outside the table cells. setItem
 * stores the item and calls refresh. refresh switches on the item's category to fill in the name,
 * price text and colours, and to choose between the price and owned overlays, using the
 * SaveProfile and GameConfig flags. Categories 2 and 8 also call updateBonusIcon. layout places
 * the overlays by hand after the normal table pass, so showing or hiding them never reflows the
 * card.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import app.battle.GameUtils;
import app.bounds.StringUtils;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.data.PetTable3;
import app.data.StoreTable;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.GameData;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.hit.Hittable;

public class WaresCard extends Table implements Hittable {
	Image iconImage, currencyIcon, bonusIcon;
	Label nameLabel, priceLabel, ownedLabel;
	StoreTable.StoreItem item;
	Label tipLabel;

	public WaresCard(Drawable icon, Drawable priceImage) {
		GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
		Skin skin = assets.getSkin();
		setBackground(UiUtils.wrapDrawable(skin.newDrawable("wares_bg")));
		nameLabel = new Label("10 x diamonds", assets.getLabelStyle());
		nameLabel.setFontScale(0.8f);
		add(nameLabel).center().padTop(9);
		row();
		iconImage = new Image(icon, Scaling.fit);
		add(iconImage).expand().fill().pad(18).size(100);
		row();
		ownedLabel = new Label(GameUtils.getText("text_owned"), assets.getLabelStyle());
		ownedLabel.setColor(Color.YELLOW);
		ownedLabel.setFontScale(0.8f);
		ownedLabel.pack();
		ownedLabel.setVisible(false);
		addActor(ownedLabel);
		// With a currency drawable, the price sits in a nested table beside a 20-unit icon.
		// Without one, currencyIcon stays null and only a bare price label is added.
		if (priceImage != null) {
			Table it = new Table();
			currencyIcon = new Image(priceImage, Scaling.fit);
			it.add(currencyIcon).size(20).center();
			priceLabel = new Label("250", assets.getLabelStyle());
			priceLabel.setFontScale(0.8f);
			it.add(priceLabel).padLeft(10);
			add(it).center().padBottom(5);
		} else {
			priceLabel = new Label("250", assets.getLabelStyle());
			priceLabel.setFontScale(0.8f);
			add(priceLabel).center().padBottom(4);
		}
		// Copies the shared label style before changing its font, background and colour, so other
		// labels using that style are not affected.
		Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getLabelStyle());
		labelStyle.font = assets.getGeneratedFont();
		labelStyle.background = skin.newDrawable("lingkuangbg");
		labelStyle.background.setTopHeight(15);
		labelStyle.background.setBottomHeight(3);
		labelStyle.fontColor = Color.valueOf("242713");
		tipLabel = new Label("", labelStyle);
		tipLabel.setAlignment(Align.center);
		tipLabel.setFontScale(0.7f);
		tipLabel.setSize(140, 40);
		// Stays hidden unless refresh shows it for a category 1 item outside foreign-land mode.
		tipLabel.setVisible(false);
		addActor(tipLabel);
		UiUtils.registerHittable(this);
	}

	/**
	 * Returns at once when no item is set. On first use it creates the bonus overlay at (65, 120),
	 * then chooses its drawable and visibility from the item's identify and the save flags.
	 */
	private void updateBonusIcon() {
		SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
		if (item == null) return;
		Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
		if (bonusIcon == null) {
			bonusIcon = new Image(skin.getDrawable(GameUtils.getText("img_week_promote")));
			bonusIcon.pack();
			bonusIcon.setPosition(65, 120);
			addActor(bonusIcon);
		}
		// For the weekly promotion items, the bonus flag comes from iapBonus outside foreign-land
		// mode and from hasDresses(2) inside it. Unless GameUtils reports a day change, the price
		// text is replaced by the purchased text.
		if ("week_promote".equals(item.identify) || "foreign_week_promote".equals(item.identify)) {
			boolean bonus = (!save.userData.foreignLand && save.userData.iapBonus)
					|| (save.userData.foreignLand && save.userData.hasDresses(2));
			bonusIcon.setDrawable(skin.getDrawable(bonus
					? GameUtils.getText("img_week_promote")
					: GameUtils.getText("img_diamond_bonus")));
			if (!GameUtils.isDayChanged()) {
				priceLabel.setText(GameUtils.getText("text_purchased"));
			}
		} else if (save.userData.foreignLand) {
			boolean available = false;
			if ("foreign_diamonds_600".equals(item.identify)) {
				available = !save.userData.hasDresses(1);
			} else if ("foreign_diamonds_4000".equals(item.identify)) {
				available = !save.userData.hasDresses(4);
			}
			if (available) {
				bonusIcon.setVisible(true);
				bonusIcon.setDrawable(skin.getDrawable(GameUtils.getText("img_diamond_bonus")));
			} else {
				bonusIcon.setVisible(false);
			}
		} else {
			// Outside foreign-land mode the bonus shows for as long as iapBonus has not been set.
			if (!save.userData.iapBonus) {
				bonusIcon.setVisible(true);
				bonusIcon.setDrawable(skin.getDrawable(GameUtils.getText("img_diamond_bonus")));
			} else {
				bonusIcon.setVisible(false);
			}
		}
	}

	@Override
	public boolean handleInput(InputEvent event, int keycode) {
		return false;
	}

	@Override
	public Rectangle getHitArea() {
		return UiUtils.getBounds(this);
	}

	/**
	 * The item must not be null, because refresh reads its category right away.
	 */
	public void setItem(StoreTable.StoreItem item) {
		this.item = item;
		refresh();
	}

	public StoreTable.StoreItem getItem() {
		return item;
	}

	/**
	 * Reapplies the current item to the labels, so call it again after save data changes. A
	 * category with no case leaves the card as it was. Real-money prices get a ￥ prefix when
	 * debugMode or featureH is on and a USD$ prefix otherwise, and most branches show the item's
	 * modifyPrice text instead when it is set.
	 */
	public void refresh() {
		SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
		switch (item.category) {
			case 1:
				GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
				// The price is the item's value in in-game currency, but the amount offered comes
				// from GameUtils, not from the item. The currency drawable and the tip depend on
				// foreign-land mode.
				priceLabel.setText("" + item.value.get());
				if (save.userData.foreignLand) {
					iconImage.setDrawable(assets.getSkin().getDrawable("mall_money2"));
					nameLabel.setText(GameUtils.formatCompactNumber(GameUtils.getSilverCoinValue()));
					tipLabel.setVisible(false);
					currencyIcon.setDrawable(assets.getSkin().getDrawable("diamond_pink"));
				} else {
					iconImage.setDrawable(assets.getSkin().getDrawable("mall_money"));
					nameLabel.setText(GameUtils.formatCompactNumber(GameUtils.calcUpgradeBonus()));
					tipLabel.setText(GameUtils.formatText("tip_diamond_spirit", GameUtils.formatCompactNumber(GameUtils.getFallbackValue())));
					tipLabel.setVisible(true);
					currencyIcon.setDrawable(assets.getSkin().getDrawable("diamond"));
				}
				break;
			case 2:
				if ("diamonds_600".equals(item.identify)) {
					assets = ServiceLocator.get().getInstance(GameAssets.class);
					iconImage.setDrawable(assets.getSkin().getDrawable(save.userData.disableAd ? "mall_diamond2" : "mall_diamond12"));
				}
				nameLabel.setText(GameUtils.getText(item.name));
				if (item.modifyPrice != null) {
					priceLabel.setText(item.modifyPrice);
				} else {
					priceLabel.setText((GameConfig.debugMode || GameConfig.featureH) ? "￥ " + item.value.get() : "USD$ " + item.value.get());
				}
				updateBonusIcon();
				break;
			case 3:
				nameLabel.setText(GameUtils.getText(item.name));
				// param1 holds the pet id. The pet's 1-based star level picks the rarity colour,
				// so star 3 uses rarityColors[2].
				int petId = item.param1;
				PetTable3.PetInfo pet = save.pets.getPet(petId);
				nameLabel.setColor(GameData.rarityColors[pet.starLevel - 1]);
				// A pet that is already farming counts as owned: the price and any currency icon
				// are hidden and the owned overlay is shown.
				if (save.userData.isFarming(petId)) {
					if (currencyIcon != null) {
						currencyIcon.setVisible(false);
						priceLabel.setVisible(false);
						ownedLabel.setVisible(true);
					} else {
						priceLabel.setVisible(false);
						ownedLabel.setVisible(true);
					}
				} else {
					if (currencyIcon != null) {
						currencyIcon.setVisible(true);
					}
					priceLabel.setVisible(true);
					ownedLabel.setVisible(false);
					// Pet 10 gets a real-money price, while every other pet shows a compact
					// in-game amount. A non-null modifyPrice then overrides either one.
					if (petId == 10) {
						priceLabel.setText((GameConfig.debugMode || GameConfig.featureH) ? "￥ " + item.value.get() : "USD$ " + item.value.get());
					}  else {
						priceLabel.setText(GameUtils.formatCompactNumber(item.value.get()));
					}
					if (item.modifyPrice != null) {
						priceLabel.setText(item.modifyPrice);
					}
				}
				break;
			case 4:
				if (item.modifyName != null) {
					nameLabel.setText(item.modifyName);
				} else {
					nameLabel.setText(GameUtils.getText(item.name));
				}
				// Each named one-off purchase switches to the owned overlay once its save flag is
				// set. The first and third also take rarityColors[3] for the name.
				if ("dragon_nana".equals(item.identify)) {
					if (save.userData.hasAssistant) {
						priceLabel.setVisible(false);
						ownedLabel.setVisible(true);
					} else {
						priceLabel.setVisible(true);
						ownedLabel.setVisible(false);
						if (item.modifyPrice != null) {
							priceLabel.setText(item.modifyPrice);
						} else {
							priceLabel.setText((GameConfig.debugMode || GameConfig.featureH) ? "￥ " + item.value.get() : "USD$ " + item.value.get());
						}
					}
					nameLabel.setColor(GameData.rarityColors[3]);
				} else if ("remove_ad".equals(item.identify)) {
					if (save.userData.disableAd) {
						priceLabel.setVisible(false);
						ownedLabel.setVisible(true);
					} else {
						priceLabel.setVisible(true);
						ownedLabel.setVisible(false);
						if (item.modifyPrice != null) {
							priceLabel.setText(item.modifyPrice);
						} else {
							priceLabel.setText((GameConfig.debugMode || GameConfig.featureH) ? "￥ " + item.value.get() : "USD$ " + item.value.get());
						}
					}
				} else if ("dragon_color".equals(item.identify)) {
					if (save.userData.colorDragonLevel.get() > 0) {
						priceLabel.setVisible(false);
						ownedLabel.setVisible(true);
					} else {
						priceLabel.setVisible(true);
						ownedLabel.setVisible(false);
						if (item.modifyPrice != null) {
							priceLabel.setText(item.modifyPrice);
						} else {
							priceLabel.setText((GameConfig.debugMode || GameConfig.featureH) ? "￥ " + item.value.get() : "USD$ " + item.value.get());
						}
					}
					nameLabel.setColor(GameData.rarityColors[3]);
				} else {
					// Unlike the other branches, this one also falls back to the computed price
					// when modifyPrice is blank, not only when it is null.
					if (!StringUtils.isBlank(item.modifyPrice)) {
						priceLabel.setText(item.modifyPrice);
					} else {
						priceLabel.setText((GameConfig.debugMode || GameConfig.featureH) ? "￥ " + item.value.get() : "USD$ " + item.value.get());
					}
				}
				break;
			case 5:
				nameLabel.setText(GameUtils.getText(item.name));
				priceLabel.setText("" + item.value.get());
				currencyIcon.setVisible(true);
				break;
			case 6:
				if (item.modifyName != null) {
					nameLabel.setText(item.modifyName);
				} else {
					nameLabel.setText(GameUtils.getText(item.name));
				}
				if (item.modifyPrice != null) {
					priceLabel.setText(item.modifyPrice);
					priceLabel.setVisible(true);
					ownedLabel.setVisible(false);
				} else {
					priceLabel.setText((GameConfig.debugMode || GameConfig.featureH) ? "￥ " + item.value.get() : "USD$ " + item.value.get());
					priceLabel.setVisible(true);
					ownedLabel.setVisible(false);
				}
				break;
			case 7:
				nameLabel.setText(GameUtils.getText(item.name));
				priceLabel.setText("" + item.value.get());
				currencyIcon.setVisible(true);
				break;
			case 8:
				// Looks the item up again by identify with every "foreign_" removed, so
				// foreign_diamonds_600 becomes diamonds_600. That entry's modifyPrice is used when
				// present; otherwise the price comes from this item's own value.
				StoreTable.StoreItem realItem = save.store.findByIdentify(item.identify.replaceAll("foreign_", ""));
				nameLabel.setText(GameUtils.getText(item.name));
				if (realItem != null && realItem.modifyPrice != null) {
					priceLabel.setText(realItem.modifyPrice);
				} else {
					priceLabel.setText((GameConfig.debugMode || GameConfig.featureH) ? "￥ " + item.value.get() : "USD$ " + item.value.get());
				}
				updateBonusIcon();
				break;
			case 11:
				priceLabel.setText("" + item.value.get());
				nameLabel.setText(GameUtils.getText(item.name));
				// Buyable only when a play time is known and its day of year differs from pddDay.
				// A zero playTime, or a match with pddDay, shows the item as owned.
				if (GameGlobals.playTime != 0 && save.userData.pddDay != GameUtils.getDayOfYear(GameGlobals.playTime)) {
					currencyIcon.setVisible(true);
					priceLabel.setVisible(true);
					ownedLabel.setVisible(false);
				} else {
					currencyIcon.setVisible(false);
					priceLabel.setVisible(false);
					ownedLabel.setVisible(true);
				}
				break;
			case 12:
				priceLabel.setText("" + item.value.get());
				nameLabel.setText(GameUtils.getText(item.name));
				// Counts as owned once the bigSword flag in the save data is set.
				if (save.userData.swman.bigSword) {
					currencyIcon.setVisible(false);
					priceLabel.setVisible(false);
					ownedLabel.setVisible(true);
				} else {
					currencyIcon.setVisible(true);
					priceLabel.setVisible(true);
					ownedLabel.setVisible(false);
				}
				break;
		}
	}

	@Override
	public void layout() {
		// The overlays read positions set by the table pass, so super.layout must run first.
		super.layout();
		float w = getWidth();
		ownedLabel.setPosition((w - ownedLabel.getWidth()) / 2, 5);
		// The owned label is pinned 5 units above the bottom, and the tip hangs just below the
		// name label's bottom edge, both centred horizontally.
		tipLabel.setPosition((w - tipLabel.getWidth()) / 2, nameLabel.getY() - tipLabel.getHeight());
	}
}
