/*
 * A row of four icon slots showing the hero's completed progress trackers. Every half second
 * refreshSlots fills the slots in order with completed trackers, stores each tracker as that
 * slot's user object and hides the spare slots. One shared click listener reads that user object
 * back. If the hero reports the tracker's event done, it queues a MessageEvent on the entity world
 * and posts to the EventBus.
 */
package app.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

import app.battle2.MessageEvent;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.endless.BattleHud;
import app.game2.GameAssets;
import app.game2.GameController;
import app.game2.SaveProfile;
import app.game3.BattleHero;
import app.game3.ProgressTracker;

public class TalentBar extends HorizontalGroup {
	BattleHud screen;

	float refreshTimer;
	Skin skin;

	ClickListener slotClickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			// getListenerActor is the slot the listener is attached to, not the child image that
			// was hit, so one listener serves all four slots; hidden slots carry a null user
			// object.
			ProgressTracker event2 = (ProgressTracker)event.getListenerActor().getUserObject();
			if (event2 == null) return;

			if (!ServiceLocator.get().getInstance(BattleHero.class).isEventDone(event2.amount)) {
				return;
			}

			MessageEvent e1;
			int time;

			// The tracker with id 3000 sends message 73 carrying its amount; every other tracker
			// sends message 16 carrying its id.
			if (event2.id != 3000) {
				e1 = MessageEvent.create(16);
				time = event2.id;
			} else {
				e1 = MessageEvent.create(73);
				time = event2.amount;
			}

			e1.time = time;
			ServiceLocator.get().getInstance(GameController.class).entityWorld.queueEvent(e1);
			ServiceLocator.get().getInstance(EventBus.class).post(1037, null);
		}
	};

	public TalentBar(BattleHud screen) {
		this.screen = screen;
		buildSlots();
	}

	private void buildSlots() {		
		skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
		space(15);
		for (int i = 0; i < 4; i++) {
			TalentSlot slot = new TalentSlot();
			slot.addListener(slotClickListener);
			addActor(slot);
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		refreshTimer += delta;
		// Slots refresh at most every 0.5 s rather than every frame, so a click acts on the
		// tracker shown since the last refresh.
		if (refreshTimer > 0.5f) {
			refreshTimer = 0;
			refreshSlots();
		}
	}

	

	public void refreshSlots() {
		GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
		Skin skin = assets.getSkin();
		SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);

		BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
		Array<Actor> children = getChildren();

		int index = 0;
		for (int i = 0; i < hero.progressTrackers.size; i++) {
			ProgressTracker event = (ProgressTracker)hero.progressTrackers.get(i);
			// Completed trackers beyond the fourth find no free slot and are skipped.
			if (!event.isComplete() || index >= children.size) 
				continue;
			
			// slot 113 shows the talent skill of the current rage pet
			int skillId = event.amount == 113 ? profile.pets.getPet(hero.getRageSkillId()).talentSkill : event.amount; 
			String iconName = profile.attackSkills.get(skillId).icon;

			TalentSlot slot = (TalentSlot)children.get(index);
			slot.setIcon(skin.getDrawable(iconName));
			slot.setVisible(true);
			slot.setFrameVisible(event.amount == 113);
			slot.setUserObject(event);
			index++;
		}
		
		// Clearing the user object makes clicks on leftover slots return at once.
		for ( ; index < children.size; index++) {
			Actor slot = children.get(index);
			slot.setVisible(false);
			slot.setUserObject(null);
		}

	}

	class TalentSlot extends Stack {

		Image icon;
		Image frame;

		public TalentSlot() {
			GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
			icon = new Image();
			frame = new Image(assets.getSkin().getDrawable("ic_talent_frame")); 
			// The frame is added after the icon so the Stack draws it over the icon.
			add(icon);
			add(frame);
		}

		public void setIcon(Drawable drawable) {
		    icon.setDrawable(drawable);
		}

		public void setFrameVisible(boolean b) {
		    frame.setVisible(b);
		}
	}
}
