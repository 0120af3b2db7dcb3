/*
 * Pairs a text label with a slow-down. step creates a label entity from text and attaches it to
 * the actor. Each check subtracts amount from buffSpeed and tints the model blue, and the final
 * check sets it back to white. enter detaches the label and destroys it.
 */
package game.effect;

import com.badlogic.gdx.graphics.Color;

import app.task.ActionNode;
import app.task.IdGenerator;

import app.slot.ActorView;
import app.slot.ActorState;

import app.game2.GameWorld;
import app.game2.EntityFactory;

import app.core.Components;

import ecs.Entity;
import ecs.World;

// 대상에 라벨을 붙이고 지속 시간 동안 색을 바꾸며 체력 변화량을 깎는 효과이다.
public class BuffLabelEffect extends ActionNode
{
    public static final int TYPE_COLOR_FLASH = IdGenerator.nextId();
    
    public String text;
    public float amount; // 매 프레임 체력 변화량에서 빼는 값

    private Entity label;
    
    public BuffLabelEffect() {
        this.typeId = TYPE_COLOR_FLASH;
    }
    
    private void clearState()
    {
    }
    
    @Override
    public void enter(World world, Entity actor, float scale)
    {
        Components.attachments.get(actor).remove(label);
        
        // Uses the label created in step. It is detached first, so the actor's attachment list
        // does not keep a destroyed entity.
        label.destroy();
    }

    @Override
    public void chain(World world, Entity actor, ActionNode prev)
    {
        delay = 0F;
    }

    @Override
    public void step(World world, Entity actor, float scale)
    {
        delay = 0F;

        float x = -1000F, y = -1000F;
        int fontWidth = 32, fontHeight = 32, fontZ = 34;

        label = EntityFactory.createBasicEntity(world, x, y, this.text, fontWidth, fontHeight, fontZ);
        
        Components.attachments.get(actor).add(label);
    }

    @Override
    public boolean check(World world, Entity actor, float scale)
    {
        delay += scale;

        ActorView spkr = GameWorld.bulletPool.get(actor);
        
        ActorState stats = GameWorld.hitPool.get(actor);
        // Applied on every check call, so the total reduction grows with the number of calls made
        // before duration passes.
        stats.buffSpeed += (-amount);
        
        // 색을 푸른빛으로 바꾼다.
        spkr.model.getColor().set(0.3F, 0.3F, 1F, 1F);
        
        // 일정 시간 동안 진행한다음, 최종적으로 끝내도록 한다.
        if(delay > duration)
        {
            // Set after the blue tint in the same call, so the model ends white rather than blue.
            spkr.model.setColor(Color.WHITE);
        }

        return delay > duration;
    }
    
    @Override
    public void reset()
    {
        super.reset();
        clearState();
    }
}
