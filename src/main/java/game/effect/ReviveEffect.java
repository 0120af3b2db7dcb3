/*
 * Revives an actor. step destroys any leftover effects, sets currentHp to maxHp, spawns a revive
 * effect and plays a sound. When petHealRatio is positive, it also attaches a soul effect and
 * raises the CooldownComponent's soulTime. check fades the revive effect out and adds a damage
 * bonus while the soul period lasts. The node ends after 0.7 or petHealRatio, whichever is longer.
 * enter detaches the soul effect and destroys it.
 */
package game.effect;

import app.task.ActionNode;
import app.task.IdGenerator;

import app.geom.Health;
import app.geom.Range;

import app.slot.CooldownComponent;
import app.slot.NoopComponent;

import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.SoundManager;

import app.core.ServiceLocator;

import app.core.Components;

import ecs.Entity;
import ecs.World;

// 대상을 최대 체력으로 부활시키고 부활/소울 이펙트를 재생한다.
public class ReviveEffect extends ActionNode
{
    public static final int TYPE_REVIVE = IdGenerator.nextId();
    
    /**
     * Multiplier on the cooldown data's damage; the result is added to damageBonus on each check
     * during the soul period.
     */
    public float fadeRate;
    /**
     * Used as a length of time: it sets both the soul period and the minimum run time. At zero or
     * below, no soul effect is created.
     */
    public float petHealRatio;
    
    private Entity reviveEffect;
    private Entity soulEffect;
    private float elapsed;
    
    public ReviveEffect() {
        this.typeId = TYPE_REVIVE;
    }
    
    private void releaseReviveEffect()
    {
        if(reviveEffect == null) return;
            
        reviveEffect.destroy();
        reviveEffect = null;
    }
    
    private void releaseSoulEffect()
    {
        if(soulEffect == null) return;
            
        soulEffect.destroy();
        soulEffect = null;
    }

    @Override
    public void enter(World world, Entity actor, float scale)
    {
        // 소울 이펙트가 비어 있지 않다면, 제거해 준다.
        if(soulEffect != null)
        {
            // Detaches the soul effect before destroying it and clears the field, so a later step
            // does not destroy it again.
            Components.attachments.get(actor).remove(soulEffect);
            
            soulEffect.destroy();
            soulEffect = null;
        }
    }

    @Override
    public void chain(World world, Entity actor, ActionNode prev)
    {
        
    }

    @Override
    public void step(World world, Entity actor, float scale)
    {
        // 기존 이펙트를 모두 해제한다.
        releaseReviveEffect();
        releaseSoulEffect();
        
        Range selfPos = Components.positions.get(actor);
        delay = 0F;
        elapsed = 0F;
        reviveEffect = EntityFactory.createBasicEntity(world, selfPos.min, selfPos.max, "fx_sou_revive", 130, 226, 34);
        
        reviveEffect.add(world.createComponent(NoopComponent.class));
        
        if(petHealRatio > 0F)
        {
            this.soulEffect = EntityFactory.createBasicEntity(world, -1000F, -1000F, "buff_soul", 70, 70, 34);
            Components.attachments.get(actor).add(this.soulEffect);
            
            CooldownComponent cp = GameWorld.coinPool.get(actor);
            if(cp != null)
            {
                // Math.max keeps a longer soulTime that is already set instead of shortening it.
                cp.soulTime = Math.max(cp.soulTime, petHealRatio);
            }
        }
        
        // 체력을 최대로 회복한다.
        Health healthPack = Components.healths.get(actor);
        healthPack.currentHp = healthPack.maxHp;
        
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_revive_pet.mp3");
    }
    
    @Override
    public boolean check(World world, Entity actor, float scale)
    {
        // delay decides completion. For example, petHealRatio 2 ends once delay passes 2, while 0
        // ends once delay passes 0.7.
        delay += scale;
        
        // 부활 이펙트 페이드 아웃
        elapsed += scale;
        if(reviveEffect != null && reviveEffect.id != -1)
        {
            float blinkTime = 0.4f;
            float alphaTime = 0.3f;
            // The revive effect stays fully visible for 0.4, then its alpha falls over 0.3. For
            // example, elapsed 0.55 gives k 0.5 and tintA 0.5; from 0.7 on, the effect is
            // destroyed.
            if(elapsed > blinkTime)
            {
                float k = (elapsed - blinkTime) / alphaTime;
                if(k < 1F)
                {
                    Components.sprites.get(reviveEffect).tintA = (1F - k);
                }
                // 부활 이펙트 제거
                else
                {
                    releaseReviveEffect();
                }
            }
        }
        
        // 소울 지속 중에는 피해 보너스를 더한다.
        if(petHealRatio > 0F && delay < petHealRatio)
        {
            CooldownComponent cp = GameWorld.coinPool.get(actor);
            if(cp != null)
            {
                cp.damageBonus += cp.data.damage * fadeRate;
            }
        }
        
        // 최소 0.7초 동안 유지된다.
        return delay > Math.max(0.7F, petHealRatio);
    }
}
