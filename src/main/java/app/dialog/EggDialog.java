/*
 * Shows an egg's shop details and lets the player buy it. The constructor runs buildLayout once,
 * which keeps references to every label and image that setEgg later rewrites from the egg record,
 * its store entry and the save profile. setEgg must therefore run before the dialog is shown or
 * confirmed, because result, collectResource and buyEgg all read the egg it stores. On confirm,
 * result sends eggs 11 to 13 through a server call first. collectResource then charges by the
 * store item's currency and calls buyEgg only when the charge went through, and buyEgg writes the
 * incubation and notifies the rest of the game.
 */
package app.dialog;

import app.battle.DescText;
import app.battle.GameUtils;
import app.battle.ActorRemover;
import app.battle.ServerClient;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.AttackSkillTable;
import app.data.BulletTable;
import app.data.ItemTable;
import app.data.PetTable3;
import app.data.StoreTable;
import app.data2.AnimationTable;
import app.game2.AnimationCache;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.ModeFlags;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.ActionParams;
import app.game3.ActivityRecord;
import app.game3.ArtifactStats;
import app.game3.TriggerManager;
import app.ui.effects.AnimatedDrawable;
import app.ui.effects.AnimatedImage;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;

import java.text.NumberFormat;
import java.util.Locale;

public class EggDialog extends BaseDialog {
	
	/**
	 * Router that supplies the skin, the home screen, the HUD and the shortage and purchase
	 * prompts shown after a failed charge.
	 */
	DialogRouter host;
	
	Label priceTitle, fragmentCount;
	Label diamondCount;
	/**
	 * Diamond icon plus amount, laid over the OK button. setEgg shows it only for eggs 11 to 13
	 * when the fragments held fall short, and layout re-centres it.
	 */
	HorizontalGroup diamondGroup; 
	Image eggImage; 
	Image diamondIcon, skillIcon, coinIcon;
	/**
	 * Single image over the contract frame. setEgg gives it either a bullet animation from
	 * buffCache or the one-frame fallback kept in buffDrawable.
	 */
	AnimatedImage buffImage;
	AnimatedDrawable buffDrawable;
	/**
	 * upDrawable is the background that setEgg puts on okButton's style on each path that ends
	 * with a styled button.
	 */
	Drawable upDrawable, bgDrawable;
	
	/**
	 * Bullet animations keyed by sprite name, so showing another egg with the same bullet reuses
	 * the animation built the first time.
	 */
	ObjectMap< String, AnimatedDrawable > buffCache = new ObjectMap<>();
	
	/**
	 * Egg last passed to setEgg; the purchase path reads its id, type, name and hatchLevel.
	 */
	PetTable3.PetInfo egg;
	Label rewardName, timeLabel,categoryLabel;
	Label talentLabel, talentDesc;
	Label contractLabel, contractDesc;

	public EggDialog( DialogRouter host ) {
		super( host.getSkin() );
		this.host = host;
		buildLayout();
	}

	/**
	 * Stacks three framed panels (price, time and category; talent skill; contract skill) filled
	 * with placeholder text, and puts the diamond group inside okButton. The placeholders stay
	 * until setEgg overwrites them.
	 */
	private void buildLayout() {
		GameAssets res = ServiceLocator.get().getInstance( GameAssets.class );
		Table table = new Table();
		upDrawable = UiUtils.wrapDrawable( skin.newDrawable("btn_lv_up") );
		bgDrawable = UiUtils.wrapDrawable( skin.newDrawable("btn_bg_purple") );
		
		Table eggTable = new Table();
		eggTable.pad(6);
		eggTable.setBackground( UiUtils.wrapDrawable( skin.newDrawable("frame_bg1")));
		{
			Table detailTable = new Table();
			detailTable.defaults().space( 6 );
			// The fixed 110 width on each row's caption keeps the three caption cells the same
			// width so the icons line up.
			detailTable.add( priceTitle = new Label( GameUtils.getText("tip_egg_price"), res.getLabelStyle() ) ).width(110);
			priceTitle.setFontScale( .8f );
			
			detailTable.add( coinIcon = new Image( skin.getDrawable("coin"), Scaling.fit ) ).size(28);
			detailTable.add( rewardName = new Label( "10K", res.getLabelStyle() ) );
			rewardName.setFontScale( .8f );
			rewardName.setColor( Color.valueOf("ffbb34") );
			
			// fragmentCount takes the fourth column; the two rows below give their value labels
			// colspan 2 so they reach across it.
			detailTable.add( fragmentCount = new Label( "(0/1000)", res.getLabelStyle() ) ).expandX().left();
			fragmentCount.setFontScale( .8f );
			fragmentCount.setColor(Color.valueOf("ffbb34"));
			detailTable.row();
			
			Label label = new Label( GameUtils.getText("tip_incubation_time"), res.getLabelStyle() );
			detailTable.add( label ).width(110);
			label.setFontScale(0.8f);
			detailTable.add( new Image( skin.getDrawable("ic_time"), Scaling.fit ) ).size(28);
			detailTable.add( timeLabel = new Label( "02:00:00", res.getLabelStyle() ) ).expandX().left().colspan( 2 );
			timeLabel.setFontScale(0.8f);
			timeLabel.setColor(Color.valueOf("5be77f"));	
			
			detailTable.row();
			Label label2 = new Label( GameUtils.getText("tip_dragon_category"), res.getLabelStyle() );
			detailTable.add( label2 ).width(110);
			label2.setFontScale(0.8f);
			detailTable.add( new Image( skin.getDrawable("ic_star_small"), Scaling.fit ) ).size(28);
			detailTable.add( categoryLabel = new Label( "10K", res.getLabelStyle() ) ).expandX().left().colspan(2);
			categoryLabel.setFontScale(0.8f);
			
			eggTable.add( eggImage = new Image( skin.getDrawable( "egg_billy"), Scaling.fit ) );
			eggTable.add( detailTable ).expand().fill();
		}
		
		Table talentTable = new Table();
		talentTable.pad(10);
		talentTable.setBackground( UiUtils.wrapDrawable( skin.newDrawable("frame_bg2")));
		{
			Table rightTable = new Table();
			rightTable.defaults().space( 9 );
			rightTable.add( new Image( skin.getDrawable("pleft") )).width(12);
			
			Label label = new Label( GameUtils.getText("text_talent_skill"), res.getLabelStyle() );
			rightTable.add( label );
			label.setFontScale( .8f );
			label.setColor( Color.valueOf("393029") );
			
			rightTable.add( talentLabel = new Label( "", res.getLabelStyle() ) );
			talentLabel.setFontScale( .8f );
			rightTable.add( new Image( skin.getDrawable("pright") )).width(12);
			
			// An empty expanding cell pushes the title row left, and the description in the next
			// row spans all five cells of this row.
			rightTable.add().expandX();
			rightTable.row();
			
			rightTable.add( talentDesc = new Label( "", res.getLabelStyle() ) ).size( 450, 70 ).colspan( 5 ).padRight( 20 );
			talentDesc.setFontScale( .6f );
			talentDesc.setWrap( true );
			talentDesc.setAlignment( Align.topLeft );
			
			talentTable.add( skillIcon = new Image( skin.getDrawable("tk_icon6"), Scaling.fit ) ).pad( 10 );
			talentTable.add( rightTable ).expandX().fillX();
		}
		
		Table contractTable = new Table();
		contractTable.pad(10);
		contractTable.setBackground( UiUtils.wrapDrawable( skin.newDrawable("frame_bg3")));
		{
			Table rightTable = new Table();
			rightTable.defaults().space( 9 );
			rightTable.add( new Image( skin.getDrawable("pleft") )).width(12);
			
			Label label = new Label( GameUtils.getText("text_contract_skill"), res.getLabelStyle() );
			rightTable.add( label );
			label.setFontScale( .8f );
			label.setColor( Color.valueOf("393029") );
			
			rightTable.add( contractLabel = new Label( "", res.getLabelStyle() ) );
			contractLabel.setFontScale( .8f );
			rightTable.add( new Image( skin.getDrawable("pright") )).width(12);
			
			rightTable.add().expandX();
			
			rightTable.row();
			rightTable.add( contractDesc = new Label( "", res.getLabelStyle() ) ).size( 450, 70 ).colspan( 5 ).padRight( 20 );
			contractDesc.setFontScale( .6f );
			contractDesc.setWrap( true );
			contractDesc.setAlignment( Align.topLeft );
			
			contractTable.add( new Image( skin.getDrawable("contract_book"), Scaling.fit ) ).pad( 10 ).padTop( 40 );
			contractTable.add( rightTable ).expandX().fillX();
		}
		
		// buffImage is added to contractTable as a free actor at a fixed position, not as a cell,
		// so it overlays the frame without taking layout space.
		buffImage = new AnimatedImage( null, Scaling.fit );
		buffImage.setSize(100, 60);
		buffImage.setPosition( 16, 70 );
		contractTable.addActor( buffImage );
		
		table.defaults().space( 10 );
		table.add( eggTable).expandX().fillX();
		table.row();
		table.add( talentTable ).expandX().fillX();
		table.row();
		table.add( contractTable ).expandX().fillX();
		
		// The amount text is a placeholder; pack gives the label and the group a size before the
		// group is added to the button.
		diamondCount = new Label("x 1000", res.getLabelStyle() );
		diamondCount.pack();
		diamondCount.setPosition( 80, 15 );
		diamondIcon = new Image( skin.getDrawable("diamond") );
		diamondGroup = new HorizontalGroup();
		diamondGroup.space( 5 );
		diamondGroup.addActor( diamondIcon );
		diamondGroup.addActor( diamondCount );
		diamondGroup.pack();
		okButton.addActor( diamondGroup );
		
		setContent( table, 80, 40, 10, 40 );
		removeButtons( false, true );
	}

	@Override
	public void layout() {
		super.layout();
		if ( diamondGroup.isVisible() ) {
			diamondGroup.setPosition( 
					(okButton.getWidth() - diamondGroup.getWidth())/2, 
					(okButton.getHeight()-diamondGroup.getHeight())/2 );	
		}		
	}
	
	/**
	 * Reloads every part of the dialog for one egg. Widgets a branch does not touch keep the
	 * previous egg's values, which is why each branch sets fragmentCount's visibility and the
	 * button text itself.
	 */
	public void setEgg( PetTable3.PetInfo egg ) {
		this.egg = egg;
		SaveProfile save = ServiceLocator.get().getInstance( SaveProfile.class );
		AttackSkillTable.AttackSkillInfo talentSkill = save.attackSkills.get( egg.talentSkill );
		BulletTable.Bullet bullet = save.bullets.get( egg.heroBullet );
		eggImage.setDrawable( skin.getDrawable(egg.egg));
		skillIcon.setDrawable( skin.getDrawable( talentSkill.icon));
		talentLabel.setText( GameUtils.getText( talentSkill.name ));
		talentDesc.setText( DescText.talentDesc( talentSkill, 
				save.badges.getEntry( egg.id ), 
				save.userData.hasBadge( egg.id) ) );
		contractLabel.setText( GameUtils.getText( egg.contractName) );
		contractDesc.setText( DescText.petContractSkillDesc( egg ) );
		
		categoryLabel.setText( DescText.categoryName(egg) );
		// hatchLevel is read as seconds and split into hours, minutes and seconds. For example,
		// 7265 becomes 2 h, 65 s left gives 1 min and 5 s, shown as 02:01:05.
		int seconds = egg.hatchLevel;
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		int secs = seconds % 60;
		timeLabel.setText( String.format("%02d:%02d:%02d", hours, minutes, secs) );
		// Store entry whose param1 is this egg's id; its value, currency and param2 drive the
		// price line and the button below.
		StoreTable.StoreItem storeItem = save.store.findByParam1( egg.id ); 		
		AnimatedDrawable ad;
		AnimatedImage image;
		// With a hero bullet, the bullet's sprite animation is built once per sprite name and
		// mirrored when the bullet does not face right. Without one, a one-frame looping animation
		// of the buff_extraction region is built on first need and reused.
		if (bullet != null ) {
			ad = this.buffCache.get( bullet.spriteName );
			if ( ad == null ) {
				AnimationCache cache = ServiceLocator.get().getInstance( AnimationCache.class );
				AnimationTable.AnimationEntry entry = save.spriteRes.getAnimation( bullet.spriteName );			
				ad = new AnimatedDrawable( cache.buildAnimation( entry ));
				ad.setFlipped( !bullet.headRight );
				buffCache.put( bullet.spriteName, ad );
			}
			image = buffImage;
		} else {
			if ( buffDrawable == null ) {
				TextureRegion region = skin.getRegion("buff_extraction");
				Animation<TextureRegion> anim = new Animation<TextureRegion>( 1, region );
				anim.setPlayMode( PlayMode.LOOP );
				buffDrawable = new AnimatedDrawable( anim );
			}
			ad = buffDrawable;
			image = buffImage;
		}
		image.setDrawable( ad );
		
		
		
		// Eggs 10 to 13 are bought with fragments. Egg 10 compares the fragment counter with a
		// fixed 1000, and eggs 11 to 13 compare the count of item param2 with value/10, so value
		// 5000 needs 500 items. Other eggs show the plain store price and hide the counter.
		switch ( egg.id ) {
		case 10:
			priceTitle.setText( GameUtils.getText("text_fragment_collect"));
			rewardName.setText( GameUtils.getText("text_golden_fragment"));
			fragmentCount.setVisible( true );
			fragmentCount.setText( String.format("(%d/%d)", save.userData.getFragmentCounter(), 1000));
			break;
		case 11:
			priceTitle.setText( GameUtils.getText("text_fragment_collect"));
			rewardName.setText( GameUtils.getText("text_park_fragment"));
			fragmentCount.setVisible( true );
			fragmentCount.setText( String.format("(%d/%d)", save.userData.getItemCount( storeItem.param2 ), storeItem.value.get()/10 ));
			break;
		case 12:
			priceTitle.setText( GameUtils.getText("text_fragment_collect"));
			rewardName.setText( GameUtils.getText("text_silver_fragment"));
			fragmentCount.setVisible( true );
			fragmentCount.setText( String.format("(%d/%d)", save.userData.getItemCount( storeItem.param2 ), storeItem.value.get()/10 ));
			break;
		case 13:
			priceTitle.setText( GameUtils.getText("text_fragment_collect"));
			rewardName.setText( GameUtils.getText("text_bone_fragment"));
			fragmentCount.setVisible( true );
			fragmentCount.setText( String.format("(%d/%d)", save.userData.getItemCount( storeItem.param2 ), storeItem.value.get()/10 ));
			break;			
		default:
			priceTitle.setText( GameUtils.getText("tip_egg_price"));
			fragmentCount.setVisible( false );
			rewardName.setText( String.valueOf( storeItem.value.get() ) );
			break;
		}
		setTitle( GameUtils.getText( egg.name) );
		// Chooses the price icon from the store currency. Currency 10 uses the sprite of item
		// param2 when that item exists, and codes not listed leave the previous icon.
		switch ( storeItem.currency ) {
		case 1:
			coinIcon.setDrawable( skin.getDrawable("fragment_golden"));
			break;
		case 4:
			coinIcon.setDrawable( skin.getDrawable("longzu"));
			break;
		case 2:
			coinIcon.setDrawable( skin.getDrawable("coin"));
			break;
		case 3:
			coinIcon.setDrawable( skin.getDrawable("diamond"));
			break;
		case 103:
			coinIcon.setDrawable( skin.getDrawable("diamond_pink"));
			break;
		case 10:
			ItemTable.Item item = save.items.get( storeItem.param2 );
			if (item != null) {
				coinIcon.setDrawable( skin.getDrawable(item.spriteName));
			}
			break;
		}
		
		// An egg already owned gets only a confirm button, and result then returns without
		// charging.
		if ( save.userData.hasDragon( egg.id ) ) {
			diamondGroup.setVisible( false  );
			okButton.getStyle().up = upDrawable;
			UiUtils.setPadding( okButton, 30, 10, 30, 10);
			UiUtils.setMinWidth( okButton, 190 );
			okButton.setText( GameUtils.getText("text_confirm") );
			return;
		}
		int fragment;
		switch ( egg.id ) {
		// With 1000 fragments the button offers to redeem. Otherwise, unless payment is disabled,
		// it shows the store value after a currency symbol picked from the config flags, or the
		// store item's modifyPrice text when that is set.
		case 10:
			if ( save.userData.getFragmentCounter() >= 1000) {
				okButton.setText( GameUtils.getText("text_redeem_now" ));
				diamondGroup.setVisible( false );
			} else if ( GameConfig.paymentDisabled ) {
				okButton.setText( GameUtils.getText("text_confirm"));
				diamondGroup.setVisible( false );
			} else {
				String text = ( GameConfig.debugMode || GameConfig.cnyChannel ) ? "\uffe5 " : "$ ";
				text += storeItem.value.get();
				if ( storeItem.modifyPrice != null ) {
					text = storeItem.modifyPrice;
				}
				okButton.setText( text );
				diamondGroup.setVisible( false );
			}
			break;
		// Short of fragments, the button text is cleared and the diamond group shows the missing
		// fragments' cost at 10 diamonds each, floored at 0. For example, value 5000 with 320
		// items held shows 1,800, grouped by the US locale.
		case 11:
		{
			int tokenCount = storeItem.value.get() / 10;
			fragment = save.userData.getItemCount( storeItem.param2 );
			if ( fragment >= tokenCount) {
				okButton.setText( GameUtils.getText("text_redeem_now" ));
				diamondGroup.setVisible( false );
			} else {
				diamondGroup.setVisible( true );
				diamondIcon.setDrawable( skin.getDrawable("diamond"));
				okButton.setText("");
				diamondCount.setText( " " + NumberFormat.getInstance( Locale.US )
						.format( Math.max( 0, storeItem.value.get() - fragment*10 ) ));
			}
			break;
		}
		case 12:
		{
			int tokenCount = storeItem.value.get() / 10;
			fragment = save.userData.getItemCount( storeItem.param2 );
			if ( fragment >= tokenCount) {
				okButton.setText( GameUtils.getText("text_redeem_now" ));
				diamondGroup.setVisible( false );
			} else {
				diamondGroup.setVisible( true );
				diamondIcon.setDrawable( skin.getDrawable("diamond"));
				okButton.setText("");
				diamondCount.setText( " " + NumberFormat.getInstance( Locale.US )
						.format( Math.max( 0, storeItem.value.get() - fragment*10 ) ));
			}
			break;
		}
		// Same as eggs 11 and 12 except for the pink diamond icon.
		case 13:
			{
				int tokenCount = storeItem.value.get() / 10;
				fragment = save.userData.getItemCount( storeItem.param2 );
				if ( fragment >= tokenCount) {
					okButton.setText( GameUtils.getText("text_redeem_now" ));
					diamondGroup.setVisible( false );
				} else {
					diamondGroup.setVisible( true );
					diamondIcon.setDrawable( skin.getDrawable("diamond_pink"));
					okButton.setText("");
					diamondCount.setText( " " + NumberFormat.getInstance( Locale.US )
							.format( Math.max( 0, storeItem.value.get() - fragment*10 ) ));
				}
				break;
			}
		// Regular eggs style the button and return here, so the shared styling after the switch is
		// reached only by eggs 10 to 13.
		default: 
			diamondGroup.setVisible( false );
			okButton.setText( GameUtils.getText("text_purchase") );
			okButton.getStyle().up = upDrawable;
			UiUtils.setPadding( okButton, 30, 10, 30, 10);
			UiUtils.setMinWidth( okButton, 190 );
			
			return;
		}
		okButton.getStyle().up = upDrawable;
		UiUtils.setMinWidth( okButton, 190 );
		UiUtils.setPadding( okButton, 30, 10, 30, 10);
	}
	
	@Override
	protected void result(Object object) {
		SaveProfile save = ServiceLocator.get().getInstance( SaveProfile.class );
		if ( save.userData.hasDragon( egg.id ) ) {
			return;
		}
		if ( egg.id == 11 || egg.id == 12 || egg.id == 13){
			ServerClient client = ServiceLocator.get().getInstance( ServerClient.class);
			ActionParams params = new ActionParams( 1 );
			params.paramInt1 = egg.id;
			client.connectServer( params, true, new ServerClient.ConnectCallback(){
				public void onFailure(ActivityRecord record) {
				}
				public void onSuccess(ActivityRecord record) {
					collectResource();
				}});
		} else {
			collectResource();
		}
		
	}

	
	/**
	 * Charges for the egg by the store item's currency. ok becomes true only when a charge reports
	 * success, and only then is the egg granted through buyEgg.
	 */
	private void collectResource() {
		SaveProfile save = ServiceLocator.get().getInstance( SaveProfile.class );
		boolean ok = false;
		
		StoreTable.StoreItem storeItem = null;
		// Linear scan for the first store item with category 3 and param1 equal to the egg id;
		// with no match nothing is charged or granted.
		for ( StoreTable.StoreItem item : save.store.getItems() ){
			if ( item.category == 3 && item.param1 == egg.id ) {
				storeItem = item;
				break;
			}
		}
		
		if ( storeItem != null ) {
			switch ( storeItem.currency ) {
			case 2:
				if ( !save.userData.spendMoneyOn( storeItem.value.get(), 6) ) {
					host.showCoinShortage( );
				} else {
					ok = true;
				}
				break;
			// When longzhu runs short, a tip is shown if its shop is off; otherwise a purchase of
			// the store item starts, but only when its money price is positive.
			case 4:
				if ( !save.userData.spendLongzhuOn( storeItem.value.get(), 6 ) ) {
					if ( !GameConfig.longzhuShopEnabled ) {
						host.getApp().getHud().showText( GameUtils.getText( "tip_notenough_longzhu" ) ); // Longzhu not enough
					} else {
						if ( storeItem.money > 0 ) {
							GameUtils.handleBuyRequest(storeItem);							
						}
					}		
					
				} else {
					ok = true;
				}
				break;
			case 3:
				if ( !save.userData.spendDiamondOn(storeItem.value.get(), 8) ) {
					host.showDiamondShortage( );			
				} else {
					ok = true;
				}
				break;
			// Egg 10 is paid by taking 1000 off the fragment counter. If it is short, or for any
			// other egg in this currency, a purchase request starts instead and nothing is granted
			// here.
			case 1:
				if ( egg.id == 10 ) {
					if ( !save.userData.hasDragon( 10 ) ) {
						if ( save.userData.getFragmentCounter()>= 1000) {
							save.userData.addFragment( -1000 );
							ok = true;
						} else {
							GameUtils.handleBuyRequest(storeItem);
						}
					}
				} else {
					GameUtils.handleBuyRequest(storeItem);
				}
				break;
			case 10:
			{
				// Enough items (value/10) pays in items alone. Otherwise all held items are used
				// and the rest is charged at 10 per missing item, in pink diamonds for egg type 2
				// and regular diamonds otherwise. For example, value 5000 with 320 held charges
				// 1800 and then spends the 320 items.
				int num = storeItem.value.get() /10; 
				int have = save.userData.getItemCount( storeItem.param2);
				if ( have >= num) {
					ok = save.userData.spendItem( storeItem.param2, num);
				} else {
					// fragment used value + diamond = store.value
					if ( egg.type == 2 ) {						
						int d = storeItem.value.get() - have*10;
						if ( !save.userData.spendPinkDiamondOn( d, 1 ) ) {
							host.showPinkDiamondPurchase();				
						} else {
							// The held items are removed only after the pink diamond charge
							// reports success.
							save.userData.spendItem( storeItem.param2, have);
							ok = true;
						}
					} else {
						int d = storeItem.value.get() - have*10;
						if ( !save.userData.spendDiamondOn(d, 8) ) {
							host.showDiamondShortage( );			
						} else {
							// As with the pink branch, items are spent only after the diamond
							// charge succeeds.
							save.userData.spendItem( storeItem.param2, have);
							ok = true;
						}
						
					}
				} 
			}
				break;
			case 103:
				if ( !save.userData.spendPinkDiamondOn( storeItem.value.get(), 1 ) ) {
					host.showPinkDiamondPurchase( );				
				} else {
					ok = true;
				}		
				break;
			}
			
			if (ok) {
				buyEgg( storeItem );
			}
		}
	}


	/**
	 * Grants the egg. The incubation time is hatchLevel scaled down by the artifact fraction, so
	 * 7200 s with 0.25 gives 5400. It drops to 0 when the land is unlocked and no trace is
	 * pending. The dragon level is reset to 0 before the incubation is stored.
	 */
	public void buyEgg( StoreTable.StoreItem storeItem ) {
		SaveProfile save = ServiceLocator.get().getInstance( SaveProfile.class );
		ArtifactStats artifactStats = ServiceLocator.get().getInstance( ArtifactStats.class); 
		
		int incubationTime = (int) ( egg.hatchLevel * (1-artifactStats.eggIncubationDecrease));
		if ( save.userData.isLandUnlocked() && !save.userData.hasPendingTrace() ) {
			incubationTime = 0;
		}
		save.userData.setDragonLevel(egg.id, 0);
		save.userData.putIncubation(egg.id, incubationTime );
		
		// The home screen can be null; the refresh and the later tab switch are then skipped.
		GameScreen gameScreen = host.homeDialog;
		if ( gameScreen != null ) {
			gameScreen.refreshAll();
		}
		if (egg.id == 12 ) {	
			save.userData.hatchDragon( 12 );
		}
		
		// Posts event 1016, and later 1007, to the bus with no payload.
		ServiceLocator.get().getInstance( EventBus.class).post( 1016, null );
		
		String text = GameUtils.formatText( "tip_purchase_egg_success", GameUtils.getText( egg.name ) );
		host.getApp().getHud().showTextColored( text, Color.WHITE );
		
		
		ServiceLocator.get().getInstance( TriggerManager.class).onKindFiveTrigger( egg.id );
		
		ServiceLocator.get().getInstance( EventBus.class).post( 1007, null );
		
		ServiceLocator.get().getInstance( SoundManager.class).playSound("sfx_purchase_egg.mp3");
		
		// In mode 2, egg 3 finishes incubating at once and the home screen switches to tab 1.
		// After 0.8 s the egg slot is boxed on the HUD, or, if its bounds are null, the mode is
		// cleared and flag 32 set. Outside mode 2, flag 32 is set straight away.
		if ( ModeFlags.isMode( 2 ) ) { 
			if (egg.id == 3) {
				save.userData.finishIncubation( egg.id );
				if ( gameScreen != null ) {
					gameScreen.selectTab(1);
					UiUtils.runLater( host.getApp().getEngine().update2(), .8f, new Runnable() {				
						@Override
						public void run() {
							Rectangle r = EggDialog.this.host.homeDialog.getEggSlotBounds();
							if ( r != null ) {
								EggDialog.this.host.getApp().getHud().showBoxInRect( r, true );
								if ( GameConfig.debugMode ) {
									ActorRemover.focusActor( EggDialog.this.host.homeDialog.getEggSlotActor() );							
								}
							} else {
								ModeFlags.clearMode();
								ModeFlags.addFlag( 32 );
							}
						}
					});											
				}								
			} 
		} else {
			ModeFlags.addFlag( 32 );
		}
	}
}
