/*
 * Builds a dialog that shows six battle buffs as nodes between two energy bars, own land on the
 * left and foreign land on the right, with colored paths from each bar to each node and a detail
 * panel below. Node states, bar fills and panel text all come from the shared SaveProfile. act
 * refreshes the tree and the panel about once a second, so changes made elsewhere show up without
 * a direct call. Clicking a node binds it to the panel, and clicking a bar opens that land's view
 * with an upgrade button. The buttons under the bars refill that land's energy for pink diamonds
 * after a confirmation.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;

import java.text.NumberFormat;
import java.util.Locale;

import app.bounds.ProtectedInt;
import app.bounds.UiUtils;
import app.battle.DescText;
import app.battle.GameUtils;
import app.data.CharacterTable.CharacterInfo;
import app.data.TankTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.StatResolver;
import app.hit.Hittable;
import app.hit.TextButtonWidget;
import app.ui.LevelUpButton;
import app.ui.effects.ImageLine;
import app.ui.effects.ShaderImage;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.ui4.Grid;

/**
 * The inner classes reach this dialog's router, skin, tree and detailPanel, so tree and
 * detailPanel must be assigned in buildLayout before anything calls refresh.
 */
public class BattleBuffDialog extends BaseDialog {
    /**
     * Supplies the skin to the base dialog and opens the confirmation, diamond-shortage and
     * pink-diamond purchase screens.
     */
    DialogRouter router;
    
    public BattleBuffDialog(DialogRouter router)
    {
        super(router.getSkin());
        this.router = router;
        // Field initializers such as nodeSelect run before this constructor body, so the listener
        // is already set when the tree constructor attaches it to each node.
        buildLayout();
    }
    
    /**
     * Stacks the buff tree above the detail panel in one table. The panel's cell expands to fill
     * the remaining height, 6 pixels below the tree. The dialog's preferred width of 880 equals
     * the tree's fixed width.
     */
    private void buildLayout() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        
        Table table =new Table();
        // The tree constructor builds all nodes, bars and paths at once, from the profile's
        // battleBuffs entries 1 to 6.
        table.add(tree = new BuffTreeGroup());
        table.row();
        table.add(detailPanel = new BuffDetailPanel()).expand().fill().padTop(6);
        
        setContent(table,80,30,4,30);
        resetButtons();
        setTitle(GameUtils.getText("tip_battle_buff_title"));
        setPrefSize(880, 580);
    }
    /**
     * Seconds accumulated since the last periodic refresh.
     */
    float elapsed;
    @Override
    public void act(float delta) {
        super.act(delta);
        elapsed += delta;
        // Refreshes once the accumulated time passes one second, then restarts from zero. With
        // 0.016-second frames this runs about every 63 frames. Until the first refresh, the panel
        // shows its construction defaults.
        if (elapsed > 1) {
            elapsed = 0;
            refresh();
        }
    }
    
    /**
     * Refreshes the tree first so node states match the profile, then re-renders whichever view
     * the panel currently holds.
     */
    public void refresh() {
        tree.refresh();
        detailPanel.refresh();
    }
    
    
    BuffTreeGroup tree;
    BuffDetailPanel detailPanel;
    
    // Shows the clicked buff node in the detail panel
    ClickListener nodeSelect = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            BuffNode node = (BuffNode) event.getListenerActor();
            ServiceLocator.get().getInstance(SoundManager.class).playClick();
            // Passing node.disabled makes the panel show a locked node's unlock requirement
            // instead of its runtime description.
            detailPanel.bind(node.data, node.disabled);
        }
    };
    
    /**
     * One clickable buff icon with a selection mask layered over it and a row of small stars
     * below. Its state is set only from BuffTreeGroup.refresh.
     */
    private class BuffNode extends Table implements Hittable {
        public BuffNode(CharacterInfo data) {
            this.data = data;
            // The icon and mask share one 50-pixel stacked cell. The path drawing in BuffTreeGroup
            // uses x + 50 as the node's right edge, so changing this size moves the path ends off
            // the icon.
            add(new Stack(
                frame = new ShaderImage(skin.getDrawable(data.icon), Scaling.fit), 
                mask = new Image(skin.getDrawable("ic_battle_buff_mask"))
            )).size(50);
            row();
            starRow = new HorizontalGroup();
            starRow.space(4);
            // Starts with one star, so a node shows a star before the first refresh.
            starRow.addActor(new Image(skin.getDrawable("ic_star_small")));
            add(starRow).expandX().center().padTop(5);
            
            // Registers the node with UiUtils, which can read its bounds through getHitArea.
            // handleInput returns false for every event.
            UiUtils.registerHittable(this);
        }
        
        @Override
        public boolean handleInput(InputEvent event, int pointer) {
            return false;
        }
        
        @Override
        public Rectangle getHitArea() {
            return UiUtils.getBounds(this);
        }
        
        Image mask;
        boolean selected;
        boolean disabled;
        ShaderImage frame;
        HorizontalGroup starRow;
        CharacterInfo data;
        
        /**
         * Only adds stars until the row holds n and never removes any, so a lower n leaves the row
         * as it is. Example: with one star, n = 3 adds two; with four stars, n = 2 does nothing.
         */
        public void setStars(int n) {
            int num = starRow.getChildren().size;
            if (num <= n) {
                for (int i = num; i < n; i++) {
                    starRow.addActor(new Image(skin.getDrawable("ic_star_small")));
                }
            }
        }
        
        /**
         * The mask is visible exactly while the node is selected.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
            mask.setVisible(selected);
        }
        
        /**
         * Disabling hides the stars, switches the icon to its shader rendering and clears
         * selection, so a disabled node never shows the mask. Enabling does not restore selection;
         * refresh sets that separately.
         */
        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
            starRow.setVisible(!disabled);
            frame.setUseShader(disabled);
            if (disabled) {
                setSelected(false);
            }
        }
    }
    
    /**
     * Bottom panel with two modes. It is either bound to one buff (currentLand set) or showing a
     * land view (currentLand null, with ownLand choosing which land). refresh re-renders whichever
     * mode was last chosen.
     */
    class BuffDetailPanel extends Table {
        /**
         * Upgrade handler for the land view currently shown. With ownLand it uses land2, the
         * primary tank table and plain diamonds; otherwise it uses land1, the secondary table and
         * pink diamonds.
         */
        ClickListener levelUp = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
                ProtectedInt level;
                if (ownLand) {
                    
                    int landLevel = save.userData.landEnergy.land2.get();
                    TankTable.TankLevel tank = save.landEnergy.primary;
                    
                    // A level equal to the last capacity index is the maximum, so the click does
                    // nothing. This also keeps upgradeCosts[landLevel] in range, provided
                    // upgradeCosts has an entry for every level below the maximum.
                    if (landLevel >= tank.capacities.length - 1) return;

                    int cost = tank.upgradeCosts[landLevel].get();
                    // Own land is paid for in diamonds and foreign land in pink diamonds; the
                    // showOwnLand and showForeignLand views show matching icons, "diamond" and
                    // "diamond_pink".
                    if (!save.userData.spendDiamondOn(cost, 20)) {
                        router.showDiamondShortage();
                        return;
                    }
                    level = save.userData.landEnergy.land2;
                } else {
                    
                    int landLevel = save.userData.landEnergy.land1.get();
                    TankTable.TankLevel tank = save.landEnergy.secondary;
                    // Same maximum check as the own-land branch, made against the secondary table.
                    if (landLevel >= tank.capacities.length - 1) return;

                    int cost = tank.upgradeCosts[landLevel].get();
                    // If the spend fails, no level changes and the pink-diamond purchase screen
                    // opens instead.
                    if (!save.userData.spendPinkDiamondOn(cost, 6)) {
                        router.showPinkDiamondPurchase();
                        return;
                    }
                    level = save.userData.landEnergy.land1;
                }
                
                // The stored level rises only after a successful spend. Refreshing the dialog then
                // re-renders this land view at the new level, because currentLand is null in land
                // views. StatResolver is also asked to refresh.
                level.add(1);
                BattleBuffDialog.this.refresh();
                ServiceLocator.get().getInstance(StatResolver.class).refresh();
                ServiceLocator.get().getInstance(SoundManager.class).playSound("magic-cure1.mp3");
            }
        };
        /**
         * True when the last land view was own land; read by levelUp and refresh.
         */
        boolean ownLand;
        /**
         * The buff bound by bind; null while a land view is shown.
         */
        CharacterInfo currentLand;
        Image icon;
        Label title;
        Grid stars;
        Label descLabel;
        Label energyLabel;
        LevelUpButton levelUpButton;
        public BuffDetailPanel() {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            
            setBackground(UiUtils.wrapDrawable(skin.newDrawable("bg_dark")));
            defaults().space(10);
            
            // Starts with the shield drawable; bind and the land views replace it.
            add(icon = new Image(skin.getDrawable("ic_battle_buff_shield"), Scaling.fit)).pad(6).padLeft(30).size(80);
            
            Table table = new Table();
            table.defaults().space(6);
            table.add(title = new Label("",assets.getLabelStyle()));
            title.setFontScale(0.8f);
            title.setColor(Color.valueOf("f4ac12"));
            // Five stars in one row. Visibility, not count, shows a level, so levels above 4 still
            // show five stars.
            stars = new Grid(1, 5);
            stars.setSpacing(8f, 0f);
            for(int i = 0; i < 5; i++) {
                stars.addActor(new Image(skin.getDrawable("ic_star_small")));
            }
            table.add(stars).left();
            table.add(energyLabel = new Label("",assets.getLabelStyle())).expandX().right().padRight(20);
            energyLabel.setFontScale(0.7f);
            energyLabel.setColor(Color.valueOf("6bbcf5"));
            
            table.row();
            descLabel = new Label("",assets.getLabelStyle());
            // The description spans all three columns of the row above and has a fixed 60-pixel
            // height, wrapping long text within it.
            table.add(descLabel).colspan(3).expandX().fillX().height(60);
            descLabel.setFontScale(0.6f);
            descLabel.setWrap(true);
            descLabel.setAlignment(Align.topLeft);
            
            add(table).expand().fill().pad(10);
            
            add(levelUpButton = new LevelUpButton()).size(180,100).padLeft(5).padRight(20);
            levelUpButton.setTitle(GameUtils.getText("text_levelup"));
            
            levelUpButton.addListener(levelUp);
        }
        
        /**
         * Re-renders the current mode from fresh profile data. Before anything is chosen,
         * currentLand is null and ownLand is false, so the first call shows the foreign land view.
         */
        public void refresh() {
            if (currentLand != null) {
                bind(currentLand, unlockMode);
            } else {
                if (ownLand) {
                    showOwnLand();
                } else {
                    showForeignLand();
                }
            }
            // Asks the star grid and its ancestors to lay out again after the star visibility
            // changed.
            stars.invalidateHierarchy();
        }
        
        boolean unlockMode;
        /**
         * Shows one buff. unlock is true when the node was disabled; the text then gives the own
         * and foreign levels it needs, shown one-based, so normalLevel 2 and foreignLevel 0
         * display as 3 and 1. Otherwise DescText supplies the buff's runtime description.
         */
        public void bind(CharacterInfo info, boolean unlock) {
            unlockMode = unlock;
            currentLand = info;
            icon.setDrawable(skin.getDrawable(info.icon));
            title.setText(GameUtils.getText(info.name));
            if (unlock) {
                descLabel.setText(GameUtils.formatText("tip_unlock_battle_buff_con", 
                    info.normalLevel + 1, info.foreignLevel + 1));
            } else {
                descLabel.setText(DescText.runtimeBuffDesc(info));
            }
            
            
            // Shows info.extra + 1 stars, so extra 0 shows one and extra 2 shows three. This
            // matches the star count BuffTreeGroup.refresh gives the node.
            Array<Actor> actors = stars.getChildren();
            for (int i = 0; i < actors.size; i++) {
                actors.get(i).setVisible(i <= info.extra);
            }

            
            // Buff views have no energy or upgrade, so both the energy label and the upgrade
            // button are hidden.
            energyLabel.setVisible(false);
            levelUpButton.setVisible(false);
            
        }
        
        /**
         * Foreign land view. land1 is this land's level and land2 is the own-land level that
         * limits upgrades. Clearing currentLand makes refresh and levelUp keep acting on this
         * land.
         */
        public void showForeignLand(){
            ownLand = false;
            currentLand = null;
            SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
            int landLevel = save.userData.landEnergy.land1.get();
            int normalLevel = save.userData.landEnergy.land2.get();
            
            icon.setDrawable(skin.getDrawable("avatar_mangod"));
            title.setText(GameUtils.getText("tip_foreign_land_name"));
            descLabel.setText(GameUtils.formatText("tip_foreign_land_energy_desc", GameUtils.getHeroName()));
            
            Array<Actor> actors = stars.getChildren();
            for (int i = 0; i < actors.size; i++) {
                // Level 0 shows one star and level n shows n + 1, capped at the five stars in the
                // grid.
                actors.get(i).setVisible(i <= landLevel);
            }
            // Below the last capacity index, the button offers the next upgrade at
            // upgradeCosts[landLevel], formatted with US grouping, so 12500 reads 12,500. At the
            // maximum it is disabled and shows the max text.
            if (landLevel < save.landEnergy.secondary.capacities.length - 1) {
                levelUpButton.setCoinIcon(skin.getDrawable("diamond_pink"));
                levelUpButton.setDisabled(false);
                levelUpButton.setCost(NumberFormat.getInstance(Locale.US).format(save.landEnergy.secondary.upgradeCosts[landLevel].get()));
            } else {
                levelUpButton.setDisabled(true);
                levelUpButton.setCost(GameUtils.getText("text_max"));
            }
            
            // The button shows only while the foreign level is within one level of own land.
            // Foreign 3 with own 2 keeps it; foreign 4 or foreign 0 with own 2 hides it.
            if (Math.abs(landLevel - normalLevel) > 1) {
                levelUpButton.setVisible(false);
            } else {
                levelUpButton.setVisible(true);
            }
            
            energyLabel.setVisible(true);
            // Current foreign energy against the capacity at the current level, both in compact
            // form.
            energyLabel.setText(GameUtils.formatText("tip_land_energy_point", 
                GameUtils.formatCompactNumber(save.userData.landEnergy.energy1.get()),
                GameUtils.formatCompactNumber(save.landEnergy.secondary.capacities[landLevel].get())));
            
        }
        /**
         * Own land view, mirroring showForeignLand with land2, the primary table and a plain
         * diamond cost icon.
         */
        public void showOwnLand(){
            ownLand = true;
            currentLand = null;
            SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
            int landLevel = save.userData.landEnergy.land2.get();
            int foreignLevel = save.userData.landEnergy.land1.get();
            
            icon.setDrawable(skin.getDrawable("avatar_player"));
            title.setText(GameUtils.getText("tip_normal_land_name"));
            descLabel.setText(GameUtils.formatText("tip_normal_land_energy_desc", GameUtils.getHeroName()));
            
            Array<Actor> actors = stars.getChildren();
            for (int i = 0; i < actors.size; i++) {
                actors.get(i).setVisible(i <= landLevel);
            }
            
            if (landLevel < save.landEnergy.primary.capacities.length - 1) {
                levelUpButton.setCoinIcon(skin.getDrawable("diamond"));
                levelUpButton.setDisabled(false);
                levelUpButton.setCost(NumberFormat.getInstance(Locale.US).format(save.landEnergy.primary.upgradeCosts[landLevel].get()));
            } else {
                levelUpButton.setDisabled(true);
                levelUpButton.setCost(GameUtils.getText("text_max"));
            }
            
            // The button shows only while the own level does not exceed the foreign level. Own 2
            // with foreign 2 or 3 shows it; own 3 with foreign 2 hides it.
            if (landLevel - foreignLevel < 1) {
                levelUpButton.setVisible(true);
            } else {
                levelUpButton.setVisible(false);
            }
            
            energyLabel.setVisible(true);
            energyLabel.setText(GameUtils.formatText("tip_land_energy_point", 
                GameUtils.formatCompactNumber(save.userData.landEnergy.energy2.get()),
                GameUtils.formatCompactNumber(save.landEnergy.primary.capacities[landLevel].get())));
        }
        
    }
    
    /**
     * Tree of six buff nodes between two energy bars. Every child is placed by absolute position
     * once in the constructor and never laid out. The fixed 880 by 340 preferred size is what the
     * dialog's table allocates.
     */
    class BuffTreeGroup extends WidgetGroup {
        float width = 880;
        float height = 340;
        
        Image background;
        EnergyBar heroBar;
        EnergyBar swordBar;
        TextButtonWidget heroButton,swordButton;
        public BuffTreeGroup() {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
            
            background = new Image(UiUtils.wrapDrawable(skin.newDrawable("bg_cover_brown")));
            background.setFillParent(true);
            
            
            background.setTouchable(Touchable.disabled);
            addActor(background);
            
            // Row one at y 56: space1 = 880 - 150 - 120 = 610, so node1 sits at x 305, node2 at
            // 305 + 50 + 60 = 415 and node3 at 305 + 100 + 120 = 525.
            float diff = 50;
            float nodeWidth = 120;
            float space1 = width - 150 - nodeWidth;
            float startX1 = space1 / 2;
            float fixY = 56f;
            BuffNode node1 = createNode(save.battleBuffs.get(1));
            node1.setPosition(startX1, fixY);
            addActor(node1);
            
            BuffNode node2 = createNode(save.battleBuffs.get(2));
            float gap = 60;
            node2.setPosition(startX1 + diff + gap,fixY);
            addActor(node2);
            
            BuffNode node3 = createNode(save.battleBuffs.get(3));
            float diff2 = 100;
            node3.setPosition(startX1 + diff2 + nodeWidth, fixY);
            addActor(node3);
            
            
            
            
            
            //第二列
            float space3 = width - diff2 - gap;
            // Row two at y 146: space3 = 880 - 100 - 60 = 720 puts node4 at x 360 and node5 at 360
            // + 110 = 470.
            float startX3 = space3 / 2;
            float fixY2 = fixY + 90;
            BuffNode node4 = createNode(save.battleBuffs.get(4));
            node4.setPosition(startX3, fixY2);
            addActor(node4);
            
            BuffNode node5 = createNode(save.battleBuffs.get(5));
            node5.setPosition(startX3 + diff + gap, fixY2);
            addActor(node5);
            
            float space4 = width - diff;
            // Top node: space4 = 830 puts node6 at x 415, y 236, the same x as node2.
            float startX4 = space4 / 2;
            BuffNode node6 = createNode(save.battleBuffs.get(6));
            node6.setPosition(startX4,fixY2 + 90);
            addActor(node6);
            
            
            
            
            heroBar = new EnergyBar(skin.getDrawable("hero_frame"), skin.getDrawable("hero_frame_fill"), assets.getGoldenFont());
            swordBar = new EnergyBar(skin.getDrawable("swordman_frame"), skin.getDrawable("swordman_frame_fill"), assets.getGoldenFont());
            
            // nodeClick is a field initializer of this group, so it is already set here even
            // though it is declared further down.
            heroBar.addListener(nodeClick);
            swordBar.addListener(nodeClick);
            
            heroBar.pack();
            swordBar.pack();
            
            // Centers the bars vertically in the 340-pixel group, then shifts them up 20. The hero
            // bar sits 40 pixels from the left. The sword bar's x uses the hero bar's width to
            // keep a 40-pixel margin on the right.
            float y = 20 + (height - heroBar.getHeight()) * 0.5f;
            heroBar.setPosition(40, y);
            swordBar.setPosition(width - heroBar.getWidth() - 40, y);
            
            addActor(heroBar);
            addActor(swordBar);
            
            
            
            TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
            buttonStyle.up = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_green"));
            buttonStyle.font = assets.getGeneratedFont();

            heroButton = new TextButtonWidget(GameUtils.getText("tip_normal_land_name"), buttonStyle);
            heroButton.getLabel().setFontScale(0.8f);
            heroButton.setSize(160, 40);
            // Centers the 160 by 40 button under its bar, with an 18-pixel gap.
            heroButton.setPosition(heroBar.getX() + (heroBar.getWidth() - heroButton.getWidth()) / 2, 
                heroBar.getY() - heroButton.getHeight() - 18);
            heroButton.addListener(nodeClick);
            addActor(heroButton);
            
            
            TextButton.TextButtonStyle buttonStyle2 = new TextButton.TextButtonStyle();
            buttonStyle2.up = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_purple"));
            buttonStyle2.font = assets.getGeneratedFont();

            swordButton = new TextButtonWidget(GameUtils.getText("tip_foreign_land_name"), buttonStyle2);
            swordButton.getLabel().setFontScale(0.8f);
            swordButton.setSize(160, 40);
            swordButton.setPosition(swordBar.getX() + (swordBar.getWidth() - swordButton.getWidth()) / 2, 
                swordBar.getY() - swordButton.getHeight() - 18);
            swordButton.addListener(nodeClick);
            addActor(swordButton);
            
            
            {//line
                
                // Paths start at each bar's horizontal center. Their y is baseY plus the buff's
                // threshold times the inner bar height. Example: threshold 0.5 on a bar 208 tall
                // at y 86 gives 86 + 4 + 0.5 * 200 = 190, roughly where a 50 percent fill ends.
                int heroX = (int)(heroBar.getX() + heroBar.getWidth() / 2);
                int swordX = (int)(swordBar.getX() + swordBar.getWidth() / 2);
                float lineBase = heroBar.getY();
                int baseY = (int)lineBase + 4;
                int foreignBaseY = (int)(lineBase + 4);
                float maxHeight = (int)heroBar.getHeight() - 8;
                
                CharacterInfo info = node1.data;
                
                int y1 = (int)(baseY + info.normalLand * maxHeight);
                int y2 = (int)(foreignBaseY + info.foreignLand * maxHeight);
                int x = (int)node1.getX();
                int x2 = x + 50;
                // Each buff gets two paths. Key name + "1" runs from the hero bar to the node's
                // left edge, and name + "2" runs from x + 50 to the sword bar. refresh looks the
                // paths up by these keys, so buff names must be distinct; a repeated name replaces
                // the earlier entry.
                drawLine(heroX, y1, x, (int)node1.getY() + 35, x - 30, Color.WHITE, info.name + "1");
                drawLine(x2 , (int)node1.getY() + 35, swordX, y2, swordX - 110, Color.WHITE, info.name + "2");
                
                info = node2.data;
                y1 = (int)(baseY + info.normalLand * maxHeight);
                y2 = (int)(foreignBaseY + info.foreignLand * maxHeight);
                x = (int)node2.getX();
                x2 = x + 50;
                drawLine(heroX, y1, x, (int)node2.getY() + 55, x - 160, Color.valueOf("ff4242"), info.name + "1");
                drawLine(x2 , (int)node2.getY() + 55, swordX, y2, swordX - 140,Color.valueOf("ff4242"), info.name + "2");
                
                info = node3.data;
                y1 = (int)(baseY + info.normalLand * maxHeight);
                y2 = (int)(foreignBaseY + info.foreignLand * maxHeight);
                x = (int)node3.getX();
                x2 = x + 50;
                // From node3 on, paths bend at fixed x columns instead of at offsets from the node
                // or bar.
                drawLine(heroX, y1, x, (int)node3.getY() + 45, 240, Color.valueOf("35cd2e"), info.name + "1");
                drawLine(x2 , (int)node3.getY() + 45, swordX, y2, 640, Color.valueOf("35cd2e"), info.name + "2");
                
                info = node4.data;
                y1 = (int)(baseY + info.normalLand * maxHeight);
                y2 = (int)(foreignBaseY + info.foreignLand * maxHeight);
                x = (int)node4.getX();
                x2 = x + 50;
                drawLine(heroX, y1, x, (int)node4.getY() + 35, 300, Color.valueOf("aa06b9"), info.name + "1");
                drawLine(x2 , (int)node4.getY() + 35, swordX, y2, 600, Color.valueOf("aa06b9"), info.name + "2");
                
                info = node5.data;
                y1 = (int)(baseY + info.normalLand * maxHeight);
                y2 = (int)(foreignBaseY + info.foreignLand * maxHeight);
                x = (int)node5.getX();
                x2 = x + 50;
                drawLine(heroX, y1, x, (int)node5.getY() + 55, 330, Color.valueOf("f4ac12"), info.name + "1");
                drawLine(x2 , (int)node5.getY() + 55, swordX, y2, 570, Color.valueOf("f4ac12"), info.name + "2");
                
                info = node6.data;
                y1 = (int)(baseY + info.normalLand * maxHeight);
                y2 = (int)(foreignBaseY + info.foreignLand * maxHeight);
                x = (int)node6.getX();
                x2 = x + 50;
                drawLine(heroX, y1, x, (int)node6.getY() + 41, 360, Color.valueOf("ff44c8"), info.name + "1");
                drawLine(x2 , (int)node6.getY() + 41, swordX, y2, 540, Color.valueOf("ff44c8"), info.name + "2");
            }
        
        }
        /**
         * Maps each path key to its one or three segments, so refresh can show or hide a whole
         * path at once.
         */
        ObjectMap<String, Array<Actor>> lineMap = new ObjectMap<>();
        /**
         * Draws an elbow path from (x, y) to (x2, y2). If the two ends differ by under 3 pixels in
         * y, it draws one horizontal segment at y. Otherwise it runs horizontally to breakX,
         * vertically there, then horizontally to x2. Each segment is inserted directly after
         * background, so paths draw above it but below the nodes and bars added before them.
         */
        private void drawLine(int x, int y, int x2, int y2, int breakX, Color color, String name) {
            Array<Actor> actors = new Array<>();
            if (Math.abs(y - y2) < 3) {
                ImageLine line = new ImageLine(skin.newDrawable("line_white"), 2);
                // The single segment stays at y, so y 190 and y2 188 give one line at 190.
                line.setLine(x, y, x2, y);
                line.setColor(color);
                addActorAfter(background, line);
                actors.add(line);
            } else {
                ImageLine line = new ImageLine(skin.newDrawable("line_white"), 2);
                line.setLine(x, y, breakX, y);
                line.setColor(color);
                addActorAfter(background, line);
                
                ImageLine line2 = new ImageLine(skin.newDrawable("line_white"), 2);
                line2.setLine(breakX, y, breakX, y2);
                line2.setColor(color);
                addActorAfter(background, line2);
                
                ImageLine line3 = new ImageLine(skin.newDrawable("line_white"), 2);
                line3.setLine(breakX, y2, x2, y2);
                line3.setColor(color);
                addActorAfter(background, line3);
                
                actors.add(line);
                actors.add(line2);
                actors.add(line3);
                
            }
            lineMap.put(name, actors);
        }
        
        /**
         * pack sizes the node to its preferred size before it is positioned. All nodes share
         * nodeSelect, which finds the clicked node through the listener actor.
         */
        private BuffNode createNode(CharacterInfo data) {
            BuffNode node = new BuffNode(data);
            node.pack();
            node.addListener(nodeSelect);
            return node;
        }
        
        /**
         * Shared by both bars and both refill buttons; the listener actor tells which one was
         * clicked.
         */
        ClickListener nodeClick = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Actor actor = event.getListenerActor();
                ServiceLocator.get().getInstance(SoundManager.class).playClick();
                
                if (actor == heroBar) {
                    detailPanel.showOwnLand();
                    
                } else if (actor == swordBar) {
                    detailPanel.showForeignLand();
                    
                } else if (actor == heroButton){
                    SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
                    // Level and cost are read at click time and captured for the confirmation. On
                    // confirm, spending pink diamonds adds one full capacity of that level to
                    // energy2.
                    int level = save.userData.landEnergy.land2.get();
                    ProtectedInt cost = save.landEnergy.primary.fillCosts[level];
                    
                    router.showConfirm(GameUtils.formatText("tip_fill_land_energy", cost.get()), new Runnable() {
                            @Override
                            public void run() {
                            if (save.userData.spendPinkDiamondOn(cost.get(), 8)) {
                                save.userData.landEnergy.addEnergy2(
                                    save.landEnergy.primary.capacities[level].get());
                                
                                ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_fill_land_energy.mp3");
                                // Other systems learn of the refill through these two bus events.
                                // The dialog itself picks up the new energy on its next periodic
                                // refresh.
                                ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                                ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                            } else {
                                router.showPinkDiamondPurchase();
                            }
                        }
                    });
                } else if (actor == swordButton) {
                    SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
                    int level = save.userData.landEnergy.land1.get();
                    ProtectedInt cost = save.landEnergy.secondary.fillCosts[level];
                    
                    router.showConfirm(GameUtils.formatText("tip_fill_land_energy", cost.get()), new Runnable() {
                            @Override
                            public void run() {
                            if (save.userData.spendPinkDiamondOn(cost.get(), 8)) {
                                save.userData.landEnergy.addEnergy1(
                                    save.landEnergy.secondary.capacities[level].get());
                                ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_fill_land_energy.mp3");
                                ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                                ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                            } else {
                                router.showPinkDiamondPurchase();
                            }
                        }
                    });
                }
            }
        };
        
        /**
         * Recomputes fill ratios, node states, path visibility and bar percentages from the
         * profile. Ratios are clamped to 1: energy 300 of capacity 1200 gives 0.25 and a 25
         * percent bar, while 1500 of 1200 gives 1. Zero energy against zero capacity gives NaN,
         * which fails every threshold comparison and shows 0 percent.
         */
        public void refresh() {
            Array<Actor> tree = getChildren();
            SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
            int normalEngergy = save.userData.landEnergy.energy2.get();
            int normalMax = save.landEnergy.primary.capacities[save.userData.landEnergy.land2.get()].get();
            int foreignEnergy = save.userData.landEnergy.energy1.get();
            int foreignMax = save.landEnergy.secondary.capacities[save.userData.landEnergy.land1.get()].get();
            
            float normal = Math.min(1f,(float)normalEngergy / (float)normalMax);
            float foreign = Math.min(1f,(float)foreignEnergy / (float)foreignMax);
            
            // Only BuffNode children are updated; the background, bars, buttons and path segments
            // are skipped.
            for (int i = 0; i < tree.size; i++) {
                Actor actor = tree.get(i);
                if ( actor instanceof BuffNode) {
                    BuffNode node = (BuffNode)actor;
                    CharacterInfo info = node.data;
                    // The star count follows info.extra + 1, matching the panel's stars for this
                    // buff.
                    node.setStars(info.extra + 1);
                    //disabled
                    int landLevel = save.userData.landEnergy.land2.get();
                    int foreignLevel = save.userData.landEnergy.land1.get();
                    // If both levels are below the node's requirements, the node is disabled and
                    // both its paths are hidden. Example: land2 1 and land1 0, against normalLevel
                    // 2 and foreignLevel 1.
                    if (landLevel < info.normalLevel && foreignLevel < info.foreignLevel) {
                        node.setDisabled(true);
                        Array<Actor> actors = lineMap.get(info.name + "1");
                        for (int j = 0; j < actors.size; j++) {
                            actors.get(j).setVisible(false);
                        }
                        actors = lineMap.get(info.name + "2");
                        for (int j = 0; j < actors.size; j++) {
                            actors.get(j).setVisible(false);
                        }
                    } else {
                        // If at least one requirement is met, each met side shows its path, and
                        // any unmet side still disables the node.
                        boolean disabled = false;
                        
                        //landLevel
                        if (landLevel < info.normalLevel) {
                            disabled = true;
                        } else {
                            Array<Actor> actors = lineMap.get(info.name + "1");
                            for (int j = 0; j < actors.size; j++) {
                                actors.get(j).setVisible(true);
                            }
                        }
                        //foreignLevel
                        if (foreignLevel < info.foreignLevel) {
                            disabled = true;
                        } else {
                            Array<Actor> actors = lineMap.get(info.name + "2");
                            for (int j = 0; j < actors.size; j++) {
                                actors.get(j).setVisible(true);
                            }
                        }
                        
                        if (disabled) {
                            node.setDisabled(true);
                            
                        } else {
                            node.setDisabled(false);
                            // An enabled node shows its mask while either fill is below its
                            // threshold. Example: normalLand 0.5 with a 0.25 fill selects it; once
                            // both fills reach their thresholds, the mask clears.
                            if (normal >= info.normalLand && foreign >= info.foreignLand) {
                                node.setSelected(false);
                            } else {
                                node.setSelected(true);
                            }
                        }
                    }
                }
            }
            
            // Truncates to a whole percent, so 0.999 shows 99.
            heroBar.setPercent((int)(normal * 100));
            swordBar.setPercent((int)(foreign * 100));
        }
        
        /**
         * The fixed preferred size lets the table cell size this group, since its children are
         * placed by absolute position.
         */
        @Override
        public float getPrefHeight() {
            return height;
        }
        
        @Override
        public float getPrefWidth() {
            return width;
        }
        
        
    }
    
    
    /**
     * Bar frame whose fill image is drawn clipped from the bottom up to percent of its height,
     * with a centered percentage label.
     */
    class EnergyBar extends Stack {
        Rectangle clipArea = new Rectangle();
        Rectangle scissor = new Rectangle();
        Image background,fill;
        BitmapFontCache label;
        int percent;
        
        
        
        public EnergyBar(Drawable bg, Drawable fill, BitmapFont font) {
            add(background = new Image(bg));
            add(this.fill = new Image(fill));
            // Hidden so the Stack's own child drawing skips the fill. draw then renders it through
            // a direct call, which does not check visibility.
            this.fill.setVisible(false);
            // The font cache keeps the laid-out text so draw only replays it.
            label = new BitmapFontCache(font);
        }
        
        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            // Flushes before the scissor changes, so the frame already batched is not clipped.
            batch.flush();
            
            // draw the fill image clipped to the lower "percent" part of the bar
            float height = getHeight();
            // The clip height is percent of the bar height, so 40 percent of 200 gives 80 pixels
            // from the bottom. At 0 percent the area is empty, pushScissors returns false and no
            // fill is drawn.
            float yy = (float)percent * (float)height / (float)100;
            
            clipArea.set(getX(), getY(), getWidth(), yy);
            // Converts the clip rectangle to screen scissors through the stage camera and the
            // batch transform.
            ScissorStack.calculateScissors(getStage().getCamera(), batch.getTransformMatrix(), clipArea, scissor);
            if (ScissorStack.pushScissors(scissor)) {
                // The fill keeps the full bar bounds so its image is not squashed; only the
                // scissor cuts it to the lower part. Flushing before popScissors makes the clipped
                // draws happen while the scissor is active.
                this.fill.setBounds(getX(), getY(), getWidth(), height);
                this.fill.draw(batch,  parentAlpha);
                batch.flush();
                ScissorStack.popScissors();
            }
            
            // The label is drawn after the fill, so the percentage stays on top.
            label.draw(batch, parentAlpha);
        }
        
        /**
         * Stores the percent for draw and lays out text such as 25%, measured with the shared
         * GameUtils.glyphLayout. The label is centered horizontally, 30 pixels above the vertical
         * center. Its position comes from the bar's position at call time, so the bar must be
         * placed before this is called.
         */
        public void setPercent(int percent) {
            this.percent = percent;
            String s = String.format("%d%%",percent);
            label.setText(s,0,0);
            GameUtils.glyphLayout.setText(label.getFont(),s);
            label.setPosition(getX() + (getWidth() - GameUtils.glyphLayout.width) / 2, 
              getY() + (getHeight() - GameUtils.glyphLayout.height) / 2 + 30);
            
        }
        
    }
    
    
}
