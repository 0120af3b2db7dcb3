/*
 * Derives, from the user's dragon power, a step count for each of six stats along a rising
 * threshold curve. Each step adds a 0.01 bonus, and the class also tracks percent progress toward
 * the next step. init() must run first because it sets gameData. updatePercents re-derives steps
 * and posts event 1049 only once power reaches the lowest of the six next thresholds, which
 * updateSteps stores.
 */
package app.game3;

import app.bounds.ProtectedLong;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.game2.SaveProfile;

public class SuperOrbResolver {
    public float heroDmg, heroHp, heroCriDmg;
    public float dragonDmg, dragonHp, dragonCriDmg;
    public SaveProfile gameData;
    /**
     * Lowest threshold among the six stats' next steps, so one comparison detects any step-up.
     */
    private long nextThreshold;
    public int heroDmgStep,heroHpStep,heroCriDmgStep,dragonDmgStep,dragonHpStep,dragonCriDmgStep;
    public float heroDmgPercent,heroHpPercent,heroCriDmgPercent,dragonDmgPercent,dragonHpPercent,dragonCriDmgPercent;

    /**
     * Coefficients c for threshold(s) = c0·s + c1·s^1.2 + c2·s^1.5 + c3·s^3. All are positive, so
     * thresholds rise with s.
     */
    float[] HERO_DMG_STEP={5000.0f,1000.0f,500.0f,50.0f};
    float[] HERO_HP_STEP ={5000.0f,1500.0f,600.0f,70.0f};
    float[] HERO_CRIDMG_STEP={50000.0f,2000.0f,1000.0f,60.0f};
    float[] DRAGON_DMG_STEP={30000.0f,1500.0f,1000.0f,70.0f};
    float[] DRAGON_HP_STEP={60000.0f,10000.0f,1000.0f,80.0f};
    float[] DRAGON_CRIDMG_STEP={10000.0f,1000.0f,100.0f,30.0f};
    /**
     * Set only in init(). The step and percent code reads dragon power directly.
     */
    public ProtectedLong forgeQuantity = new ProtectedLong();
    /**
     * Returns the largest s with threshold(s) <= fq, or 0 below threshold(1). It first jumps 100
     * steps while fq stays above the jump target, then walks one step at a time. Example with
     * HERO_DMG_STEP and fq 10000: threshold(1) = 6550, threshold(101) is far higher, and
     * threshold(2) = 14111, so the result is 1.
     */
    private int _stepFor(float[] steps,long fq) {
        long th = _thresholdAt(steps,1);
        boolean coarseDone = false;
        if (fq < th) {
            return 0;
        }
        int step=1;
        while (fq >= th) {
            if (!coarseDone) {//jump ahead 100 steps while still below fq, then walk one by one
                long jumpTh = _thresholdAt(steps,step+100);
                // A strict comparison leaves an exact hit to the single-step walk.
                if (fq > jumpTh) {
                    step += 100;
                    th = jumpTh;
                    continue;
                }
                coarseDone = true;
                continue;
            }
            step += 1;
            th = _thresholdAt(steps,step);
        }
        return step - 1;
    }
    public void init() {
        gameData=ServiceLocator.get().getInstance(SaveProfile.class);
        forgeQuantity.set(gameData.userData.getDragonPower());
        updateSteps();
        updatePercents();
    }
    private long _thresholdAt(float[] steps,int step) {
        // threshold(0) is 0, so step 0 spans from 0 to threshold(1).
        return Math.round(steps[0]*step+Math.pow(step, 1.2f)*steps[1]+Math.pow(step,1.5f)*steps[2]+Math.pow(step, 3.0f)*steps[3]);
    }
    public void updateSteps(){
        long fq=gameData.userData.getDragonPower();
        float minThreshold;
        heroDmgStep=_stepFor(HERO_DMG_STEP,fq);
        // Example: step 12 gives a 0.12 bonus.
        heroDmg=heroDmgStep*0.01f;
        // minThreshold is a float, so each comparison runs in float and the final minimum is cast
        // back to long.
        minThreshold=Math.min(_thresholdAt(HERO_DMG_STEP,heroDmgStep+1),Float.MAX_VALUE);
        heroHpStep=_stepFor(HERO_HP_STEP,fq);
        heroHp=heroHpStep*0.01f;
        minThreshold=Math.min(_thresholdAt(HERO_HP_STEP,heroHpStep+1),minThreshold);
        heroCriDmgStep=_stepFor(HERO_CRIDMG_STEP,fq);
        heroCriDmg=heroCriDmgStep*0.01f;
        minThreshold=Math.min(_thresholdAt(HERO_CRIDMG_STEP,heroCriDmgStep+1),minThreshold);
        dragonDmgStep=_stepFor(DRAGON_DMG_STEP,fq);
        dragonDmg=dragonDmgStep*0.01f;
        minThreshold=Math.min(_thresholdAt(DRAGON_DMG_STEP,dragonDmgStep+1),minThreshold);
        dragonHpStep=_stepFor(DRAGON_HP_STEP,fq);
        dragonHp=dragonHpStep*0.01f;
        minThreshold=Math.min(_thresholdAt(DRAGON_HP_STEP,dragonHpStep+1),minThreshold);
        dragonCriDmgStep=_stepFor(DRAGON_CRIDMG_STEP,fq);
        dragonCriDmg=dragonCriDmgStep*0.01f;
        nextThreshold=(long)Math.min(_thresholdAt(DRAGON_CRIDMG_STEP,dragonCriDmgStep+1),minThreshold);
    }
    public void updatePercents() {
        long fq=gameData.userData.getDragonPower();
        // Steps are recomputed only when needed, and the event goes out on each such crossing.
        if (fq >= nextThreshold) {
            updateSteps();
            ServiceLocator.get().getInstance(EventBus.class).post(1049, null);
        }
        // Percent = (fq − threshold(step)) × 100 / (threshold(step+1) − threshold(step)). For fq
        // 10000 at step 1: 3450 × 100 / 7561 ≈ 45.6.
        long base=_thresholdAt(HERO_DMG_STEP,heroDmgStep);
        heroDmgPercent=((float)(fq-base))*100.0f/(float)(_thresholdAt(HERO_DMG_STEP,heroDmgStep+1)-base);
        base=_thresholdAt(HERO_HP_STEP,heroHpStep);
        heroHpPercent=((float)(fq-base))*100.0f/(float)(_thresholdAt(HERO_HP_STEP,heroHpStep+1)-base);
        base=_thresholdAt(HERO_CRIDMG_STEP,heroCriDmgStep);
        heroCriDmgPercent=((float)(fq-base))*100.0f/(float)(_thresholdAt(HERO_CRIDMG_STEP,heroCriDmgStep+1)-base);
        base=_thresholdAt(DRAGON_DMG_STEP,dragonDmgStep);
        dragonDmgPercent=((float)(fq-base))*100.0f/(float)(_thresholdAt(DRAGON_DMG_STEP,dragonDmgStep+1)-base);
        base=_thresholdAt(DRAGON_HP_STEP,dragonHpStep);
        dragonHpPercent=((float)(fq-base))*100.0f/(float)(_thresholdAt(DRAGON_HP_STEP,dragonHpStep+1)-base);
        base=_thresholdAt(DRAGON_CRIDMG_STEP,dragonCriDmgStep);
        dragonCriDmgPercent=((float)(fq-base))*100.0f/(float)(_thresholdAt(DRAGON_CRIDMG_STEP,dragonCriDmgStep+1)-base);
    }
    @Override
    public String toString() {
        return "SuperOrbResolver [heroDmg=" + heroDmg + ", heroHp=" + heroHp + ", heroCriDmg=" + heroCriDmg
                + ", dragonDmg=" + dragonDmg + ", dragonHp=" + dragonHp + ", dragonCriDmg=" + dragonCriDmg
                + ", nextThreshold=" + nextThreshold + ", heroDmgStep=" + heroDmgStep + ", heroHpStep=" + heroHpStep
                + ", heroCriDmgStep=" + heroCriDmgStep + ", dragonDmgStep=" + dragonDmgStep + ", dragonHpStep="
                + dragonHpStep + ", dragonCriDmgStep=" + dragonCriDmgStep + ", heroDmgPercent=" + heroDmgPercent
                + ", heroHpPercent=" + heroHpPercent + ", heroCriDmgPercent=" + heroCriDmgPercent
                + ", dragonDmgPercent=" + dragonDmgPercent + ", dragonHpPercent=" + dragonHpPercent
                + ", dragonCriDmgPercent=" + dragonCriDmgPercent + ", forgeQuantity=" + forgeQuantity + "]";
    }
}
