/*
 * Shows the summon choice for one selected target: up to 14 reusable DragonSlot cards in a scroll
 * pane, two mode buttons, a title and a cooldown overlay. Every half second act calls refresh,
 * which rebinds the cards from store items of category 3, skipping pets for which the BattleHero's
 * hasSkill is true or that defenders already field, and in mode 2 may add one sacrifice card.
 * Clicking a card sends a message 51 to the GameController with the card's price, id, selected
 * index and mode, or opens the coin-shortage dialog. The mode chooses both the price formula and
 * the timer shown on the overlay.
 */
package app.ui;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.bounds.ProtectedLong;
import app.bounds.UiUtils;
import app.collect.SortableList;
import app.data.AvatarTable.AvatarInfo;
import app.data.PetTable3.PetInfo;
import app.data.PetTable3.PetRecord;
import app.data.StoreTable.StoreItem;
import app.data.UpgradeTable;
import app.endless.BattleHud;
import ecs.Entity;
import app.game2.GameAssets;
import app.game2.GameWorld;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game3.BattleHero;
import app.game3.PetStatCache;
import app.game3.PetStatCache.PetStat;
import app.hit.Hittable;
import app.hit.ImageWidget;
import app.core.ServiceLocator;
import app.slot.ActorState;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;

// Bảng triệu hồi rồng trong trò chơi
public class SummonPanel extends Table
{
    BattleHud screen;
    
    ScrollPane cardScroll;
    Table cardGrid;
    VerticalGroup modeGroup;
    Label title;
    Table cooldownBox;
    Label cooldownLabel;
    Image normalButton;
    Image sacrificeButton;
    
    /**
     * Mode 1 is normal summon and mode 2 is sacrifice; it picks the pricing in DragonSlot.bind and
     * the BattleHero timer that the overlay counts down.
     */
    int mode = 1;
    /**
     * Passed to GameUtils.getAlienTarget to find the target and sent as extra2 in the click
     * message.
     */
    int selectedIndex;
    /**
     * Collects frame time so that act refreshes at most about twice a second.
     */
    float elapsed;

    public SummonPanel(BattleHud screen)
    {
        this.screen = screen;
        buildUi();
    }

    private void buildUi()
    {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = assets.getSkin();
        
        setBackground(UiUtils.wrapDrawable(skin.newDrawable("summon_bg")));
        
        cardGrid = new Table();
        cardGrid.left().padLeft(10).bottom();
        cardGrid.defaults().space(15);
        
        // Fourteen slots are made once and reused; refresh shows, rebinds or collapses them and
        // never adds or removes actors.
        for (int i = 0; i < 14; i++) {
            DragonSlot slot = new DragonSlot();
            slot.addListener(cardClick);
            cardGrid.add(slot);
        }
        
        cardScroll = new ScrollPane(cardGrid);
        modeGroup = new VerticalGroup();
        normalButton = new ImageWidget(skin.getDrawable("summon_normal_selected"));
        modeGroup.addActor(normalButton);
        sacrificeButton = new ImageWidget(skin.getDrawable("summon_sacrifice_gray"));
        modeGroup.addActor(sacrificeButton);
        normalButton.addListener(modeClick);
        sacrificeButton.addListener(modeClick);
        
        add(modeGroup).expandY().fillY().pad(16, 3, 4, 0);
        add(cardScroll).size(600, 150).pad(0, 0, 0, 6);
        
        title = new Label(GameUtils.getText("text_choose_dragon"), assets.getLabelStyle());
        title.setFontScale(0.65f);
        title.pack();
        // title and cooldownBox are free actors, not cells, so layout places them by hand; being
        // added last, cooldownBox is drawn over the card area.
        addActor(title);
        
        cooldownBox = new Table();
        NinePatchDrawable materialCard = new NinePatchDrawable(new NinePatch(skin.getPatch("color_black")));
        // An alpha of 0.7 on the patch colour lets the cards show dimly under the overlay.
        materialCard.getPatch().getColor().a = 0.7f;
        cooldownBox.setBackground(materialCard);
        
        // The 30 is only a starting value; refresh rewrites the text each time the overlay is
        // shown.
        cooldownLabel = new Label(GameUtils.formatText("tip_cd_remain", 30), assets.getLabelStyle());
        cooldownLabel.setFontScale(0.8f);
        cooldownLabel.setAlignment(Align.center);
        
        cooldownBox.add(cooldownLabel).expand().fill();
        cooldownBox.setSize(600, 145);
        addActor(cooldownBox);
    }

    @Override
    public void act(float deltaTime)
    {
        super.act(deltaTime);
        elapsed += deltaTime;
        // At 60 frames a second about 31 frames pass before elapsed goes above 0.5; it is reset to
        // 0, so any leftover time is dropped.
        if (elapsed > 0.5f) {
            elapsed = 0;
            refresh();
        }
    }
    
    public void setSelectedIndex(int index)
    {
        // The scroll goes back to the start only when the target really changes, so repeated calls
        // with the same index keep the player's scroll position.
        if (selectedIndex != index) {
            selectedIndex = index;
            cardScroll.setScrollX(0);
        }
    }
    
    // Cập nhật danh sách triệu hồi rồng
    public void refresh()
    {
        BattleHero aff = ServiceLocator.get().getInstance(BattleHero.class);
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        Array<StoreItem> items = save.store.getItems();
        Array<Cell> cells = cardGrid.getCells();
        
        // targetDragon stays null when there is no live target entity; the null then reaches the
        // price functions and rules out the sacrifice card.
        Entity target = GameUtils.getAlienTarget(selectedIndex);
        PetInfo targetDragon = null;
        if (target != null && target.id != -1) {
            targetDragon = save.pets.getPet(GameWorld.hitPool.get(target).heroData.petId);
        }
        
        // The pooled IntArray collects pet ids that defenders already field; it is cleared because
        // a pooled instance can keep old contents, and it goes back to the pool after the card
        // loop.
        IntArray blocked = Pools.obtain(IntArray.class);
        blocked.clear();
        
        SortableList<Entity> alliances = GameWorld.defenderGroup;
        for (int i = 0; i < alliances.size(); i++) {
            Entity entity = alliances.get(i);
            ActorState allianceData = GameWorld.hitPool.get(entity);
            if (entity == null || entity.id == -1) continue;
            
            PetRecord info = allianceData.heroData;
            if (info != null) {
                blocked.add(info.petId);
            }
        }
        
        int cellUsed = 0;
        // Cards fill cells in store order, one per matching item, so the first usable item always
        // lands in the leftmost cell.
        for (int i = 0; i < items.size; i++) {
            StoreItem item = items.get(i);
            if (item.category != 3) continue;
            
            PetInfo pet = save.pets.getPet(item.param1);
            if (pet == null || !pet.hasLevel() || aff.hasSkill(item.param1) || blocked.contains(item.param1)) continue;
            
            Cell cell = cells.get(cellUsed);
            DragonSlot slot = (DragonSlot)cell.getActor();
            slot.bind(pet, targetDragon, mode);
            slot.setVisible(true);
            // Setting the size back to 110 restores a cell that an earlier refresh had collapsed
            // to 0.
            cell.size(110, 110);
            cellUsed++;
        }
        
        // The sacrifice card needs a free cell, mode 2, a target, no "tg_swordman" entity in the
        // main atlas, and target stats with exactly three contributor ids.
        if (cellUsed < cells.size && mode == 2 && targetDragon != null && 
            GameWorld.mainAtlas.findEntity("tg_swordman") == null) {
            PetStat record = ServiceLocator.get().getInstance(PetStatCache.class).getStats(targetDragon.id);
            
            if (record != null && record.contributorIds.size == 3) {
                Cell cell = cells.get(cellUsed);
                DragonSlot slot = (DragonSlot)cell.getActor();
                slot.bindSacrifice(targetDragon);
                slot.setVisible(true);
                cell.size(110, 110);
                cellUsed++;
            }
        }
        
        // Unused cells are hidden and sized to 0 so they take no room and the scroll width shrinks
        // to the visible cards.
        for (int i = cellUsed; i < cells.size; i++) {
            Cell cell = cells.get(i);
            cell.getActor().setVisible(false);
            cell.size(0);
        }
        
        Pools.free(blocked);
        
        int pieceCount = save.userData.getItemCount(7);
        // The sacrifice mode button shows only while the user's count for item 7 is above zero.
        sacrificeButton.setVisible(pieceCount > 0);
        
        // Remaining time is shown as whole seconds by adding 1 before cutting off the fraction:
        // 2.3 shows 3, and exactly 2.0 also shows 3.
        switch(mode) {
            case 1:
                if (aff.cooldownTimer > 0) {
                    cooldownBox.setVisible(true);
                    cooldownLabel.setText(GameUtils.formatText("tip_cd_remain", (int)(aff.cooldownTimer + 1)));
                } else {
                    cooldownBox.setVisible(false);
                }
                break;
            case 2:
                if (aff.sessionTimer > 0) {
                    cooldownBox.setVisible(true);
                    cooldownLabel.setText(GameUtils.formatText("tip_cd_remain", (int)(aff.sessionTimer + 1)));
                } else {
                    cooldownBox.setVisible(false);
                }
                break;
        }
    }
    
    public void setNormalMode()
    {
        // Returns early if the mode is unchanged; otherwise it swaps the button images and refresh
        // rebinds every card with the mode-1 price.
        if (mode == 1) return;
        mode = 1;
        Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
        normalButton.setDrawable(skin.getDrawable("summon_normal_selected"));
        sacrificeButton.setDrawable(skin.getDrawable("summon_sacrifice_gray"));
        refresh();
    }

    public void setSacrificeMode()
    {
        // Same as setNormalMode but for mode 2, which also allows the sacrifice card in refresh.
        if (mode == 2) return;
        mode = 2;
        Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
        normalButton.setDrawable(skin.getDrawable("summon_normal_gray"));
        sacrificeButton.setDrawable(skin.getDrawable("summon_sacrifice_selected"));
        refresh();
    }

    ClickListener cardClick = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Clicks are ignored while GameGlobals.isLoading is set.
            if (GameGlobals.isLoading) return;
            
            DragonSlot clickedCard = (DragonSlot)event.getListenerActor();
            // unit is null on the sacrifice card, which bindSacrifice sets up.
            PetInfo card = clickedCard.unit;
            SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
            
            // A card at its maximum (-1) does nothing; otherwise the card's stored price must not
            // exceed the coin count.
            if (clickedCard.getCooldown() == -1) return;
            if (clickedCard.getCooldown() <= save.userData.getMoneyCount()) {
                // The sacrifice card has no unit, so its id is sent as 3000; pet cards send their
                // own pet id.
                int id = card == null ? 3000 : card.id;
                GameController controller = ServiceLocator.get().getInstance(GameController.class);
                MessageEvent msg = MessageEvent.create(51);
                // The message carries the card's price in time, the id in extra1, the target index
                // in extra2 and the mode in amount.
                msg.time = clickedCard.getCooldown();
                msg.extra1 = id;
                msg.extra2 = selectedIndex;
                msg.amount = mode;
                controller.addListener(msg);
                // The popup is hidden only after the message has been queued with the controller.
                screen.hidePopup();
            } else {
                ServiceLocator.get().getInstance(GameController.class).getScreen().getDialogRouter().showCoinShortage();
            }
        }
    };
    
    ClickListener modeClick = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor actor = event.getListenerActor();
            // The buttons are told apart by object identity with the stored actors.
            if (actor == normalButton) {
                setNormalMode();
            } else if (actor == sacrificeButton) {
                setSacrificeMode();
            }
        }
    };

    @Override
    public void layout()
    {
        super.layout();
        float w = getWidth();
        float h = getHeight();
        
        // The title is centred over the area to the right of a 38-pixel strip, 20 pixels below the
        // top: width 700 and title width 200 give x = (700 - 200 - 38) / 2 + 38 = 269.
        title.setPosition((w - title.getWidth() - 38) / 2 + 38, h - title.getHeight() - 20);
        // The overlay keeps its fixed 600 by 145 size and is placed at (37, 4) after each layout.
        cooldownBox.setPosition(37, 4);
    }

    private class DragonSlot extends Table implements Hittable
    {
        PetInfo unit;
        Image icon;
        Label levelLabel;
        LevelUpButton upgradeButton;
        /**
         * Despite its name this holds the card's price, wrapped in a ProtectedLong; -1 means the
         * price functions gave no price, and getCooldown reads it for the click check.
         */
        ProtectedLong cooldown = new ProtectedLong(0L);
        int mode;

        public DragonSlot()
        {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = assets.getSkin();
            
            add(icon = new Image(skin.getDrawable("avatar_dragon_red"), Scaling.fit)).size(60).center().padBottom(3);
            row();
            add(levelLabel = new Label(GameUtils.formatText("tip_lv", 100), assets.getLabelStyle())).height(8);
            row();
            levelLabel.setFontScale(0.5f);
            
            add(upgradeButton = new LevelUpButton()).size(100, 45);
            // The slot registers itself as a Hittable with UiUtils, with its bounds as the hit
            // area, and gets a press effect.
            UiUtils.registerHittable(this);
            GameUtils.attachPressEffect(this);
        }

        @Override
        public Rectangle getHitArea()
        {
            return UiUtils.getBounds(this);
        }
        
        @Override
        public boolean handleInput(InputEvent event, int type)
        {
            // Returns false without handling anything; clicks reach the slot through the panel's
            // ClickListener.
            return false;
        }
        
        public void bind(PetInfo dragon, PetInfo target, int mode)
        {
            unit = dragon;
            this.mode = mode;
            
            Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
            SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
            // Mode 1 uses calculateTradeIncome and any other mode uses calculateBuyPrice; both get
            // the target, which may be null.
            long price = mode == 1 ? GameUtils.calculateTradeIncome(dragon, target) : GameUtils.calculateBuyPrice(dragon, target);
            cooldown.set(price);

            PetRecord current = dragon.getCurrentRecord();
            // With no current record, the first record gives the avatar.
            PetRecord info = current == null ? dragon.records.get(0) : current;
            AvatarInfo avatar = save.resources.get(info.rewardDrop);
            icon.setDrawable(skin.getDrawable(avatar.avatar));
            levelLabel.setText(GameUtils.formatText("tip_lv", dragon.skillCounter.get()));
            
            upgradeButton.setText(price == -1 ? GameUtils.getText("text_max") : GameUtils.formatCompactNumber(price));
            // The button is disabled with no price or a price above the coin count; setDisabled
            // resets the background, so showMax must come after it to turn an affordable card
            // outside mode 1 purple.
            if (price == -1 || price > save.userData.getMoneyCount()) {
                upgradeButton.setDisabled(true);
            } else {
                upgradeButton.setDisabled(false);
                if (mode != 1) {
                    upgradeButton.showMax();
                }
            }
        }

        public void bindSacrifice(PetInfo dragon)
        {
            // A null unit marks this as the sacrifice card, so the click handler sends id 3000 for
            // it.
            mode = 2;
            unit = null;
            Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
            SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
            long price = GameUtils.calculateUpgradeCost(dragon);
            cooldown.set(price);

            // Portrait and level come from the swordman upgrade entry at the user's current
            // swordman level, not from the target dragon.
            UpgradeTable.UpgradeLevel swordman = save.getSwordman().getByLevel(save.userData.swman.getLevel());
            AvatarInfo avatar = save.resources.get(swordman.rid);
            icon.setDrawable(skin.getDrawable(avatar.avatar));
            levelLabel.setText(GameUtils.formatText("tip_lv", swordman.level));
            
            upgradeButton.setText(price == -1 ? GameUtils.getText("text_max") : GameUtils.formatCompactNumber(price));
            // Same rule as in bind, except an affordable sacrifice card always gets the purple
            // background.
            if (price == -1 || price > save.userData.getMoneyCount()) {
                upgradeButton.setDisabled(true);
            } else {
                upgradeButton.setDisabled(false);
                upgradeButton.showMax();
            }
        }

        public long getCooldown()
        {
            return cooldown.get();
        }
    }

    private class LevelUpButton extends Table implements Hittable
    {
        Drawable enabledBg;
        Drawable disabledBg;
        Drawable maxBg;
        boolean disabled;
        Image coinIcon;
        Label priceLabel;
        
        public LevelUpButton()
        {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Skin skin = assets.getSkin();
            
            // The three backgrounds are built once; setDisabled switches between green and gray,
            // and showMax sets purple until the next setDisabled.
            enabledBg = UiUtils.wrapDrawable(skin.newDrawable("levelup_green"));
            disabledBg = UiUtils.wrapDrawable(skin.newDrawable("levelup_gray"));
            maxBg = UiUtils.wrapDrawable(skin.newDrawable("levelup_purple"));
            setBackground(enabledBg);
            
            add(coinIcon = new Image(skin.getDrawable("coin"), Scaling.fit)).size(15).padLeft(5);
            add(priceLabel = new Label("1000", new Label.LabelStyle(assets.getSysSmallFont(), Color.WHITE))).width(70);
            priceLabel.setAlignment(Align.center);
            row();
            
            // The button registers as a Hittable whose handleInput returns false, so presses are
            // left to the enclosing slot's listener.
            UiUtils.registerHittable(this);
        }

        @Override
        public Rectangle getHitArea()
        {
            return UiUtils.getBounds(this);
        }

        @Override
        public boolean handleInput(InputEvent event, int type)
        {
            return false;
        }
        
        public void showMax()
        {
            setBackground(maxBg);
        }
        
        public void setDisabled(boolean flag)
        {
            disabled = flag;
            // Choosing the background here also clears any purple set by showMax.
            setBackground(flag ? disabledBg : enabledBg);
        }

        public void setText(String text)
        {
            priceLabel.setText(text);
        }
    }
}
