/*
 * Automatically picks and queues skills for the hero actor on each 0.5-second execute from
 * TimedAction. Every second execute raises a counter per skill type. A type whose counter reaches
 * its threshold becomes ready, and the ready list is shuffled. The first ready slot whose
 * condition passes is written to the actor's pendingSkill and has its counter reset. The same
 * counting step also runs a cooldown that spawns a wave effect once it reaches zero. setTarget
 * must run before update, because it caches the actor's components and the BattleHero.
 */
package app.ai;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;

import ecs.Entity;
import ecs.World;

import app.battle.GameUtils;
import app.bounds.MathHelper;
import app.core.Components;
import app.data.AttackSkillTable;
import app.data.CharacterTable2;
import app.data.CharacterTable2.CharacterEntry;
import app.game2.GameWorld;
import app.game2.SaveProfile;
import app.game3.BattleHero;
import app.geom.Range;
import game.effect.EffectFactory;
import game.effect.TaijiSwordSkill;
import app.core.ServiceLocator;
import app.slot.ActorState;
import app.slot.ActorView;

/**
 * 自动释放技能
 */
public class AutoPlayAction extends TimedAction {

    ActorState actorState;
    ActorView view;
    Range range;
        BattleHero hero;
    int tickCounter;
    int cooldown;

    /**
     * Count per skill type, swapped with nextCounts on each counting step; thresholds falls back
     * to the slot's cd until applySkill stores one.
     */
    IntIntMap currentCounts = new IntIntMap();
    IntIntMap thresholds = new IntIntMap();
    IntIntMap nextCounts = new IntIntMap();
    Array<CharacterTable2.CharacterEntry> readySkills = new Array(); //能够释放的技能
    SaveProfile save;

    public AutoPlayAction(){
        super(0.5f);
        save = ServiceLocator.get().getInstance(SaveProfile.class);
    }

    /**
     * Caches the actor's state, position and view, and restarts both the counting phase and the
     * cooldown.
     */
    @Override
    public void setTarget(Entity actor) {
        super.setTarget(actor);
        this.tickCounter = 0;
        this.actorState = GameWorld.hitPool.get(actor);
        this.range = Components.positions.get(actor);
        this.view = GameWorld.bulletPool.get(actor);
        this.hero = ServiceLocator.get().getInstance(BattleHero.class);
        resetCooldown();
    }

    @Override
    public void dispose() {
        super.dispose();
        this.actorState = null;
        this.range = null;
        this.view = null;
    }

    //仅当存在自动技能时
    private void tickCooldown(World world){

        // Without a right-hand skill the cooldown is frozen. At zero it stays at zero until
        // resetCooldown, so the wave effect is applied on every counting step unless the target
        // carries TaijiSwordSkill.typeId18.
        if( hero.rightSkillId == 0 ) return;

        if( cooldown > 0 ){
            cooldown--;
        }
        else{
            if( ! GameUtils.hasSkillFlag(target, TaijiSwordSkill.typeId18) ){
                GameUtils.applyEffectToTarget(world, target, EffectFactory.obtainWaveSprite(0f, -view.height * 0.4f ));
            }
        }
    }

    private void castReadySkill(){

        // Only one skill can be pending at a time, so nothing is picked while pendingSkill is
        // non-zero.
        if( actorState.pendingSkill != 0 ) return;

        Array<CharacterEntry> list = hero.battleStats.getEffects();
        readySkills.clear();
        for(int i=0; i<list.size; i++){
            CharacterEntry slot = list.get(i);
            int current = currentCounts.get(slot.type, 0);
            int threshold = thresholds.get(slot.type, slot.cd);
            // For example, a slot with cd 3 becomes ready after three counting steps, which is
            // roughly three seconds given the 0.5-second interval.
            if( current >= threshold ){
                readySkills.add(slot);
            }
        }
        //洗牌实现随机性
        for(int a = readySkills.size - 1; a >= 0; a--){
            int b = MathHelper.randomInt(a);
            CharacterEntry A = readySkills.get(a);
            readySkills.set(a, readySkills.get(b));
            readySkills.set(b, A);
        }

        // Stops at the first shuffled slot that calcSkillPower accepts, so at most one skill is
        // queued per execute.
        for(int a=0; a<readySkills.size; a++){
            CharacterEntry slot = readySkills.get(a);

            int skillId = calcSkillPower(slot);
            if( skillId > 0 ){
                actorState.pendingSkill = skillId;
                applySkill(slot);
                break;
            }
        }

    }

    public void applySkill(CharacterEntry slot){
        currentCounts.put(slot.type, 0);
        // The next threshold adds a random offset: cd 3 with cdOffset 2 gives 3 plus whatever
        // randomInt(2) returns.
        thresholds.put(slot.type, slot.cd + MathHelper.randomInt(slot.cdOffset));
    }


    /**
     * Returns the skill id to cast, or 0 when the slot's condition fails. Type 5 needs a live
     * animator entity whose tickCount equals the actor's or is 0. Type 2 adds a check that the gap
     * lies in the attack skill's parami2..parami1 window, and then returns that table entry's id.
     * Every other type returns its current skill id.
     */
    private int calcSkillPower(CharacterEntry slot){

        int skillId = 0;
        switch(slot.type){

            default:
                skillId = slot.getCurrentSkillId();
                break;
            case 5:
            {
                Entity e = actorState.animator;
                if( e != null && e.id != -1){
                    ActorState as = GameWorld.hitPool.get(e);

                    if( as.tickCount == actorState.tickCount || as.tickCount == 0 ){
                        skillId = slot.getCurrentSkillId();
                    }
                }
            }
                break;
            case 2:
            {
                Entity e = actorState.animator;
                if( e != null && e.id != -1){

                    Range r = Components.positions.get(e);
                    ActorState as = GameWorld.hitPool.get(e);
                    if( as.tickCount == actorState.tickCount || as.tickCount == 0 ){
                        ActorView av = GameWorld.bulletPool.get(e);

                        int curSkill = slot.getCurrentSkillId();
                        AttackSkillTable.AttackSkillInfo skillInfo = save.attackSkills.get(curSkill);

                        // Edge-to-edge gap, taking half of each width as a half-width. For
                        // example, centres 300 apart with widths 100 and 60 give 220.
                        float dsa = Math.abs( r.min - range.min) - av.width/2f - view.width/2f  ;

                        if(  dsa <= skillInfo.parami1 && dsa >= skillInfo.parami2  ){
                            skillId = skillInfo.id;
                            break;
                        }
                    }

                }

            }
                break;
        }

        return skillId;
    }


    private void countSkills(World world){
        // Counting runs on every second execute. Types that have left the effects list drop out,
        // because nextCounts is rebuilt only from that list.
        if( ++tickCounter >= 2 ){

            tickCounter = 0;

            Array<CharacterEntry> list = hero.battleStats.getEffects();
            nextCounts.clear();
            for(int i=0; i<list.size; i++){
                CharacterEntry slot = list.get(i);
                nextCounts.put(slot.type, 1 + currentCounts.get(slot.type, 0 ));
            }

            IntIntMap tmp = this.currentCounts;
            this.currentCounts = nextCounts;
            this.nextCounts = tmp;

            tickCooldown(world);
        }
    }

    @Override
    public boolean execute(World world, float tick) {
        countSkills(world);
        castReadySkill();
        return false;
    }

    public int getCooldown(){
        return cooldown;
    }
    /**
     * Reads the list built by the last castReadySkill, so it reflects readiness as of that
     * execute.
     */
    public boolean hasReadySkill(int swordSkill){
        for(int i=0; i<readySkills.size; i++){
            if( readySkills.get(i).type == swordSkill){
                return true;
            }
        }
        return false;
    }

    public void resetCooldown(){
        // Gives 20 plus randomInt(10) counting steps, for example 24 when randomInt returns 4.
        cooldown = MathHelper.randomInt(10) + 20;
    }


    /**
     * Looks the slot up in the save's swordman skills and resets its counter and threshold as if
     * it had been cast; unknown ids are ignored.
     */
    public void triggerSkill(int intentId){
        CharacterEntry slot = this.save.getSwordmanSkills().get(intentId);
        if( slot == null ){
            return;
        }
        applySkill(slot);
    }

}
