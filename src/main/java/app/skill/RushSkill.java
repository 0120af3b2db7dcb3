/*
 * Drives a charging enemy. It stands for four seconds playing its skill effect, then travels left
 * at speed until it reaches a defender on its own line or the road coin, where it explodes, or
 * until it leaves the screen. state and stateTimer hold the phase across frames. explodeAt is the
 * only blast path: it damages every defender and the road coin whose box overlaps a 280 by 280
 * area, queues a kind 5 event and destroys the rush. Leaving the screen also destroys the rush and
 * dispatches kind 5, so both endings report the rush's end.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.bounds.UiUtils;
import app.collect.SortableList;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.geom.Range;
import app.slot.ActorView;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import systems.Context2;
import systems.EventSystem;

public class RushSkill extends app.task.BaseTask {
    public static final int skillId = IdGenerator.nextId();

    /** Cruise speed in points per second. */
    public float speed;
    /** Timestamp passed to emitted events. */
    public long startTime;
    /** Owning alien's line - only defenders on this line can trigger the detonation. */
    public int ownerId;

    /** 1 = charging, 2 = cruising forward. */
    private int state;
    /** Timer for the current state. */
    private float stateTimer;

    /** Reused collision rectangle to avoid garbage. */
    private Rectangle hitBox = new Rectangle();
    
    public RushSkill() {
        typeId = skillId;
    }
    
    /**
     * Called from onUpdate at the rush's own position once contact is found. The entity is
     * destroyed here, so the caller must not use it afterwards.
     */
    private void explodeAt(World world, Entity rush, float x, float y) {
        // effect
        EntityFactory.createTweenSprite(world, x, y, "fx_explode2", 270, 240, 34, 0.2f, 0.2f, Interpolation.pow2Out);
        // calc area
        Rectangle range = new Rectangle(0, 0, 280, 280);
        // A new rectangle is made for each blast because hitBox is reused below for each defender
        // and for the road coin.
        range.setCenter(x, y);
        // hit defenders in the blast
        SortableList<Entity> targets = GameWorld.defenderGroup;
        EventSystem eventSystem = world.getSystem(EventSystem.class);
        int n = targets.size();
        for (int i = 0; i < n; i++) {
            Entity target = targets.get(i);
            Range trange = Components.positions.get(target);
            ActorView coin = GameWorld.bulletPool.get(target);
            hitBox.setSize(coin.width, coin.height);
            hitBox.setCenter(trange.min, trange.max);
            // The defender's box comes from its width and height, tested for overlap with the
            // blast.
            if (hitBox.overlaps(range)) {
                // send event
                MessageEvent event = MessageEvent.create(4);
                event.set(rush, target, startTime, 2);
                world.getSystem(EventSystem.class).queueEvent(event);
            }
        }
        // hit front coin
        Entity roadCoin = GameGlobals.roadSprite;
        if (roadCoin != null) {
            Range coinPos = Components.positions.get(roadCoin);
            // The road coin uses a fixed 98 by 133 box instead of its view size.
            hitBox.setSize(98, 133);
            hitBox.setCenter(coinPos.min, coinPos.max);
            if (hitBox.overlaps(range)) {
                // send event
                MessageEvent event = MessageEvent.create(5);
                // This kind 5 event is dispatched in addition to the one queued at the end, so a
                // coin hit produces two.
                event.source = rush;
                eventSystem.dispatchEvent(event);
                // hit
                event = MessageEvent.create(4);
                event.set(rush, roadCoin, startTime, 1);
                world.getSystem(EventSystem.class).queueEvent(event);
                // hit animation
                GameUtils.triggerPainAnimation();
            }
        }
        // destroy
        MessageEvent event = MessageEvent.create(5);
        event.source = rush;
        eventSystem.queueEvent(event);
        rush.destroy();
    }
    
    @Override
    protected void onStart (World world, Context2 context, Entity rush, float delta) {
        stateTimer = 0f;
        // Entering state 1 starts the four-second charge.
        state = 1;
        GameUtils.playEffect(rush, "skill", 0, false);
    }
    
    @Override
    public void onUpdate (World world, Context2 context, Entity rush, float delta) {
        switch (state) {
            case 1      : {
                stateTimer += delta;
                // After more than four seconds the rush switches to cruising and plays the rush
                // effect with its last argument true.
                if (stateTimer > 4f) {
                    stateTimer = 0f;
                    state = 2;
                    GameUtils.playEffect(rush, "rush", 0, true);
                }
                break;
            }
            case 2      : {
                Range range = Components.positions.get(rush);
                // While the rush's hitPool entry is paused it holds still, but it still checks for
                // contact.
                if (!GameWorld.hitPool.get(rush).paused) {
                    range.min -= speed * delta;
                }
                ActorView coin = GameWorld.bulletPool.get(rush);
                // Horizontal extent of the rush, using its width around the center.
                float minX = range.min - coin.width / 2f;
                // The span is centred on the rush's x. With x at 500 and width 100, minX is 450
                // and maxX 550.
                float maxX = minX + coin.width;
                float y = range.max;
                // detect contact
                SortableList<Entity> targets = GameWorld.defenderGroup;
                EventSystem eventSystem = world.getSystem(EventSystem.class);
                boolean contact = false;
                int n = targets.size();
                for (int i = 0; i < n; i++) {
                    Entity target = targets.get(i);
                    // Only defenders whose hitPool tickCount equals ownerId are considered, so the
                    // rush ignores other lines.
                    if (GameWorld.hitPool.get(target).tickCount != ownerId) continue;
                    //
                    Range trange = Components.positions.get(target);
                    coin = GameWorld.bulletPool.get(target);
                    float tminX = trange.min - coin.width / 2f;
                    float tmaxX = tminX + coin.width;
                    // Only horizontal overlap counts and y is not compared. The first overlapping
                    // defender triggers the blast and ends the scan.
                    if (UiUtils.overlaps(minX, maxX, tminX, tmaxX)) {
                        contact = true;
                        explodeAt(world, rush, range.min, range.max);
                        break;
                    }
                }
                // hit front coin
                if (!contact) {
                    Entity roadCoin = GameGlobals.roadSprite;
                    if (roadCoin != null && roadCoin.id != -1) {
                        Range coinPos = Components.positions.get(roadCoin);
                        hitBox.setSize(98, 133);
                        hitBox.setCenter(coinPos.min, coinPos.max);
                        // For the road coin, only the rush's left edge at its y is tested against
                        // the coin box.
                        if (hitBox.contains(minX, y)) {
                            explodeAt(world, rush, range.min, range.max);
                            contact = true;
                        }
                    }
                }
                // check if off screen
                if (!contact && range.min < -100) {
                    // The contact guard keeps this from destroying a rush that explodeAt already
                    // destroyed.
                    rush.destroy();
                    // send event
                    MessageEvent event = MessageEvent.create(5);
                    event.source = rush;
                    eventSystem.dispatchEvent(event);
                }
                break;
            }
        }
    }
    
}
