/*
 * Drops a reward box and opens it on landing. While its y is above floorY, onUpdate pulls the box
 * down. Once y falls below floorY, the box is pinned to the floor, switched to the open sprite and
 * given a Gravity component, and giveReward runs. giveReward records the landing point on
 * BattleHero and grants the card: types 1 and 2 spawn a random number of item drops, and any other
 * type is shown as a tip or posted on the EventBus. During loading the reward is granted at once
 * and the box is removed.
 */
package app.skill;

import app.battle.DescText;
import app.battle.GameUtils;
import com.badlogic.gdx.graphics.Color;
import app.geom.Gravity;
import app.geom.Range;
import app.geom.SpriteState;
import app.geom.Vector3Data;
import app.core.Components;
import app.data.CardTable;
import app.data.ItemTable;
import ecs.Entity;
import ecs.World;
import app.battle2.MessageEvent;
import app.game2.AnimationCache;
import app.game2.EntityFactory;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game3.BattleHero;
import app.core.EventBus;
import app.core.ServiceLocator;
import systems.Context2;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.bounds.MathHelper;
import app.bounds.UiUtils;

public class MagicBoxAction extends BaseTask {
    public static final int typeId64 = IdGenerator.nextId();

    public CardTable.Card reward;

    private float timer;
    private boolean opened;
    /**
     * Landing height in world units.
     */
    private float floorY = 200f;

    public MagicBoxAction() {
        typeId = typeId64;
    }

    private void giveReward(World world, Entity entity) {
        // opened makes the reward one-shot even if the landing branch runs again on later frames.
        if (opened) {
            return;
        }

        Range pos = Components.positions.get(entity);

        BattleHero playerState = ServiceLocator.get().getInstance(BattleHero.class);
        CardTable.Card reward = this.reward;

        // The landing x and y are copied into moveTime and knockback before the null check, so
        // they are set even when reward is null.
        playerState.moveTime = pos.min;
        playerState.knockback = pos.max;

        opened = true;

        if (reward == null)
            return;

        // Types 1 and 2 drop between param1 and param2 items; the item id depends on
        // userData.foreignLand, and the final createDrop flag is true only for type 1.
        if ( reward.type == 1) {
            int amount = MathHelper.randomInt(reward.param1, reward.param2);
            SaveProfile state = ServiceLocator.get().getInstance(SaveProfile.class);
            ItemTable.Item item = state.items.get(state.userData.foreignLand ? 1007 : 1001);
            for (int i = 0; i < amount; i++) {
                EntityFactory.createDrop(world, pos.min, pos.max, item, true);
            }
        }
        else if (reward.type == 2) {
            int amount = MathHelper.randomInt(reward.param1, reward.param2);
            SaveProfile state = ServiceLocator.get().getInstance(SaveProfile.class);
            ItemTable.Item item = state.items.get(state.userData.foreignLand ? 1009 : 1002);
            for (int i = 0; i < amount; i++) {
                EntityFactory.createDrop(world, pos.min, pos.max, item, false);
            }

        }
        else {
            GameController controller = ServiceLocator.get().getInstance(GameController.class);

            // With tips on, the card is shown as colored text, stored as activeCard, and event 21
            // is queued; otherwise it is posted as event 1029 with the card as payload.
            if (GameGlobals.hud.showRewardTips) {

                String text = GameUtils.formatText("tip_magic_bubble_reward", GameUtils.getText(reward.name),
                    UiUtils.colorize(DescText.adRewardDesc(reward)));
                controller.screen.getHud().showTextColored(text, Color.WHITE);


                playerState.activeCard = reward;
                MessageEvent msg = MessageEvent.create(21);
                controller.entityWorld.queueEvent(msg);

            }
            else {

                ServiceLocator.get().getInstance(EventBus.class).post(1029, reward);

            }


        }
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float deltaTime) {
        timer = 0f;
        opened = false;
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float deltaTime) {
        Range pos = Components.positions.get(entity);
        Vector3Data velocity = Components.velocity.get(entity);

        if (GameGlobals.isLoading) {
            giveReward(world, entity);
            entity.destroy();
            return;
        }

        // A box exactly at floorY matches neither branch, so it stays unopened until something
        // moves it.
        if (pos.max < floorY) {
            pos.max = floorY;
            velocity.clearVector();

            SpriteState sprite = Components.sprites.get(entity);
            sprite.name = reward.ad ? "magic_box2_open" : "magic_box_open";
            sprite.layer = SpriteState.RenderLayer.ACTORS_3;
            ServiceLocator.get().getInstance(AnimationCache.class).applyRegion(world, entity);
            Gravity gravity = world.createComponent(Gravity.class);
            gravity.force = 2.0f;
            entity.add(gravity).changedInWorld();

            giveReward(world, entity);
        } else if (pos.max > floorY) {
            // The box falls with 800 per second squared of acceleration, capped at 400 downward:
            // from rest at deltaTime 0.1 its speed reaches -80 after one frame and hits the -400
            // cap after five.
            velocity.y -= 800 * deltaTime;
            velocity.y = Math.max(-400, velocity.y);
        }
    }
}
