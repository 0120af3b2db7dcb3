/*
 * Builds battle spawn waves into a caller-supplied array. addBurstSchedule spreads a random
 * monster count over timed windows and scripted events, addEvents queues fixed pet waves and a
 * closing pet entry, and computeCount derives a count from power values. Burst waves pass through
 * scheduleBursts, which picks times and group sizes, then createWave, which picks the monster and
 * calls createParticle for its stats. The times, counts and context fields are scratch state
 * reused by every call, so calls on one instance must not overlap.
 */
package app.battle;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pools;

import app.bounds.MathHelper;
import app.core.ServiceLocator;
import app.data.ArtifactTable2;
import app.data.BuffTable;
import app.data.MonsterTable;
import app.data.PetTable2;
import app.data.TimelineTable;
import app.data.WaveTable;
import app.game2.SaveProfile;

public class ParticleSpawner {
    /**
     * Scratch lists for scheduleBursts: the sorted burst times and, at the same index, that
     * burst's group size of 1 to 3; both are cleared on each call.
     */
    FloatArray times = new FloatArray();
    IntArray counts = new IntArray();

    /**
     * Maps a pet monster's index in addEvents to its spawnParam1 value of 1, 2 or 3.
     */
    int[] layers = {1,2,3};

    /**
     * Scratch artifact that addBurstSchedule overwrites for each event before applying the buff's
     * level overrides.
     */
    ArtifactTable2.ArtifactEntry context = new ArtifactTable2.ArtifactEntry();
    /**
     * Per-tier modulus, divisor and weight, used together by computeCount; the worked example is
     * there.
     */
    long thresholds[] = {10000, 100000000, 1000000000000l};
    long scales[] = {1, 10000, 100000000};
    int weights[] = {100, 500, 20000};

    /**
     * Looked up once in the constructor; supplies the monster table, the buff templates and the
     * foreignLand flag.
     */
    SaveProfile settings;

    public ParticleSpawner() {
        settings = ServiceLocator.get().getInstance(SaveProfile.class);

    }

    /**
     * Derives a monster's stats from the artifact levels and returns null for an unknown id. Hp
     * and damage are fifth-degree polynomials in hpLevel and dmgLevel. Damage is also multiplied
     * by the random chance value, and a boosted spawn gets four times the hp and three times the
     * damage.
     */
    private MonsterTable.MonsterSpawn createParticle(ArtifactTable2.ArtifactEntry artifact, int m, boolean boosted) {
        MonsterTable.MonsterInfo monster = settings.monsters.getMonster(m);
        if(monster==null) return null;
        MonsterTable.MonsterSpawn spawn = new MonsterTable.MonsterSpawn();
        spawn.monsterId = m;
        spawn.level = 0;
        spawn.chance = MathUtils.random(monster.ctCdRegion2[0],monster.ctCdRegion2[1]);

        // calc power
        float[] poly = monster.ctHp;
        // For example, coefficients {10,2,0,0,0,0} with hpLevel 5 give p = 20 before hpScale is
        // applied.
        double p = poly[0] + poly[1] * artifact.hpLevel + poly[2] * Math.pow(artifact.hpLevel, 2) + poly[3] * Math.pow(artifact.hpLevel, 3) + poly[4] * Math.pow(artifact.hpLevel, 4) + poly[5] * Math.pow(artifact.hpLevel, 5);
        spawn.hp = (long) (p * monster.hpScale * (boosted?4:1));

        poly = monster.ctDmg;
        double magnitude = poly[0] + poly[1] * artifact.dmgLevel + poly[2] * Math.pow(artifact.dmgLevel, 2) + poly[3] * Math.pow(artifact.dmgLevel, 3) + poly[4] * Math.pow(artifact.dmgLevel, 4) + poly[5] * Math.pow(artifact.dmgLevel, 5);
        spawn.dmg = (long) (magnitude * spawn.chance * monster.dmgScale * (boosted?3:1));

        // Speed varies by up to 20 percent either way and is truncated to int.
        spawn.skillId = (int) (monster.ctSpeed * MathHelper.randomFloat(0.8f,1.2f));
        spawn.crit = monster.ctCriChance;

        // In foreign-land mode the second bomb id is used.
        spawn.bonus = this.settings.userData.foreignLand? monster.ctBombId2 : monster.ctBombId;
        return spawn;
    }

    /**
     * Splits count monsters into bursts of one to three waves at random sorted times within
     * [currentStart, end] and appends them to fillQueue. currentStart may equal end, which puts
     * every burst at the same instant, and a monsterGroup of 0 lets createWave pick the monster
     * for each wave. Example: count 7 with a random 2 starts at 2 bursts, grows to 3 so that 9
     * slots hold 7, sets every burst to 2, and the one spare raises a random burst to 3.
     */
    private void scheduleBursts(Array<WaveTable.Wave> fillQueue, ArtifactTable2.ArtifactEntry artifact, int monsterGroup, float currentStart, float end, int count, int boss) {
        if(currentStart>end)
            throw new IllegalArgumentException("startTime must be less than endTime. currentStart="+currentStart+" end="+end);
        int burstCount = Math.min(count, MathUtils.random(1,6));
        int threeBursts = burstCount*3;
        // add bursts until three per burst can hold the whole count
        while(threeBursts<count) {
            burstCount++;
            threeBursts = burstCount*3;
        }
        times.clear();
        counts.clear();
        for(int i=0;i<burstCount;i++) {
            times.add(MathUtils.random(currentStart, end));
        }
        times.sort();
        int spare = count;
        // The loop above ensures count never exceeds three per burst, so this branch runs only
        // when count is exactly three per burst (or zero) and leaves no spare.
        if(count>=threeBursts) {
        	spare = count-threeBursts;
            for(int i=0;i<burstCount;i++)
                counts.add(3);
        }
        else if(count>=burstCount*2) {
        	spare = count-burstCount*2;
        	for (int i = 0; i < burstCount; i++)
                counts.add(2);
        } else {
        	spare = count-burstCount;
            for(int i=0;i<burstCount;i++)
                counts.add(1);
        }
        // Random pass: it makes spare attempts, and an attempt that picks a full burst changes
        // nothing, so some spare can remain.
        for(int i=0, n=spare;i<n;i++) {
            int index = MathUtils.random(counts.size-1);
            int v = counts.get(index);
            if(v<3) {
                counts.set(index,v+1);
                spare-=1;
            }
        }
        // Hands any leftover to the earliest bursts still below three. Spare is smaller than the
        // burst count here, so there is always room.
        for(int i=0;i<counts.size && spare>0;i++) {
            int v = counts.get(i);
            if(v<3) {
                counts.set(i,v+1);
                spare-=1;
            }
        }
        boolean bossGroup = monsterGroup==0;
        for(int i=0;i<times.size;i++) {
            int c = counts.get(i);
            float time = times.get(i);
            // A full burst uses spawnParam1 values 1, 2 and 3. A smaller burst starts from a
            // random value in 1 to 3, and a pair also adds the value getHeroRollCount returns for
            // it.
            if(c==3) {
                fillQueue.add(createWave(artifact, monsterGroup, time, 1, boss, bossGroup));
                fillQueue.add(createWave(artifact, monsterGroup, time, 2, boss, bossGroup));
                fillQueue.add(createWave(artifact, monsterGroup, time, 3, boss, bossGroup));
            } else {
                int earliestMember = GameUtils.randomOneToThree();
                int maxClicks = earliestMember;
                if(c==2) {
                	maxClicks = GameUtils.getHeroRollCount(earliestMember);
                    fillQueue.add(createWave(artifact, monsterGroup, time, earliestMember, boss, bossGroup));
                }
                fillQueue.add(createWave(artifact, monsterGroup, time, maxClicks, boss, bossGroup));
            }
        }

    }

    /**
     * Resolves group 0 to a concrete monster. With giantChance and a non-empty giantCan it picks a
     * giant, gives the wave spawn type 6 and boosts its stats; otherwise it rolls from
     * artifact.can. Any other group is used directly as the monster id, with spawn type 1.
     */
    private WaveTable.Wave createWave(ArtifactTable2.ArtifactEntry artifact, int monsterGroup, float time, int maxClicks, int boss, boolean bossGroup) {
        WaveTable.Wave wave = new WaveTable.Wave();
        boolean encounter = false;
        if(monsterGroup==0) {
            boolean shard = bossGroup &&  artifact.giantCan.size>0 && MathHelper.chance(artifact.giantChance);
            if(shard) {
                encounter = true;
                monsterGroup = artifact.giantCan.random();
            }
            else
                monsterGroup = artifact.can.roll();
        }
        wave.alienId = monsterGroup;
        wave.alienLevel = 0;
        wave.alienRef = this.createParticle(artifact, monsterGroup, encounter);
        wave.tick = time;
        wave.wave =  boss;
        wave.spawnType = encounter? 6:1;
        wave.spawnParam1 = maxClicks;
        return wave;
    }


    /**
     * Like createParticle, but takes hp and damage as given instead of computing them, and always
     * uses ctBombId.
     */
    public MonsterTable.MonsterSpawn createTimedParticle(int m, long minPower, long maxPower) {
        MonsterTable.MonsterInfo monster = settings.monsters.getMonster(m);
        if(monster==null) return null;
        MonsterTable.MonsterSpawn spawn = new MonsterTable.MonsterSpawn();
        spawn.monsterId = m;
        spawn.level = 0;
        spawn.chance = MathUtils.random(monster.ctCdRegion2[0],monster.ctCdRegion2[1]);

        spawn.hp = minPower;
        spawn.dmg = maxPower;

        spawn.skillId = (int) (monster.ctSpeed * MathHelper.randomFloat(0.8f,1.2f));
        spawn.crit = monster.ctCriChance;

        spawn.bonus = monster.ctBombId;
        return spawn;
    }

    /**
     * petIds, petHps and petDmgs are read at the same index, and at most three ids fit because
     * layers has three entries. Unknown monster ids are skipped. Every pet monster appears at tick
     * 0; the final type 10 entry at tick 2 carries the pet itself in itemRef.
     */
    public void addEvents(Array<WaveTable.Wave> fillQueue, ArtifactTable2.ArtifactEntry artifact, PetTable2.PetInfo pet, int boss) {
        // one wave per listed monster, then the entry for the pet itself
        for (int i = 0; i < pet.petIds.length; i++) {
            int id = pet.petIds[i];
            MonsterTable.MonsterInfo monster = settings.monsters.getMonster(id);
            if(monster==null)
                continue;
            long minPower = pet.petHps[i];
            long maxPower = pet.petDmgs[i];
            WaveTable.Wave wave = new WaveTable.Wave();
            wave.alienId = monster.id;
            wave.alienLevel = 0;
            wave.alienRef = this.createTimedParticle(wave.alienId, minPower, maxPower);
            wave.tick = 0;
            wave.wave = boss;
            wave.spawnType = 1;
            wave.spawnParam1 = layers[i];
            fillQueue.add(wave);
        }
        WaveTable.Wave wave = new WaveTable.Wave();
        wave.alienId = pet.bossId;
        wave.alienLevel = 1;
        wave.spawnType = 10;
        wave.tick = 2;
        wave.wave = boss;
        wave.itemRef = pet;
        fillQueue.add(wave);
    }


    /**
     * Draws a total count between timeline.min and timeline.max and splits it across back-to-back
     * windows whose lengths come from timeline.timeline. It bursts each share with monster group
     * 0, then adds the scripted events.
     */
    public void addBurstSchedule(Array<WaveTable.Wave> fillQueue, ArtifactTable2.ArtifactEntry artifact, TimelineTable.TimelineInfo timeline, int boss) {
        int count = MathHelper.randomInt(timeline.min,timeline.max);
        int buckets = timeline.ratio.length;

        // Pooled list, returned to the pool at the end of this method.
        IntArray buckets1 = Pools.obtain(IntArray.class);
        buckets1.clear();
        int total=0;
        if(buckets==1) {
            buckets1.add(count);
        }
        else {
            // split the count by the given fractions; the last bucket takes the rest
            for(int i=0, sz = buckets-1;i<sz;i++) {
                // Shares are truncated, so the last bucket absorbs the rounding: count 10 with a
                // first ratio of 0.33 gives 3 and 7. If the truncated shares already reach count,
                // no last bucket is added and its window gets nothing.
                int n = (int) (count * timeline.ratio[i]);
                total+=n;
                buckets1.add(n);
            }
            if(count>total) {
                int remainder = count-total;
                buckets1.add(remainder);
            }
        }

        float start = 0;
        for(int i=0;i<buckets1.size;i++) {
            // The first window starts at 0, and each later one begins where the previous one
            // ended.
            float stop = start + timeline.timeline[i];
            int b = buckets1.get(i);
            this.scheduleBursts(fillQueue, artifact, 0, start, stop, b, boss);
            start = stop;

        }
        // eventTime and eventIds are read in parallel. Events with no buff template are skipped,
        // and types other than 1 and 2 add nothing.
        for(int i=0;i<timeline.eventTime.length;i++) {
            float at = timeline.eventTime[i];
            int eventId = timeline.eventIds[i];
            BuffTable.BuffEntry buffEntry = settings.templateEvents.get(eventId);
            if(buffEntry==null)
                continue;
            ArtifactTable2.ArtifactEntry mod = context;
            mod.copyFrom(artifact);
            // A nonzero parameter overrides the copied level; zero keeps the artifact's own level.
            if(buffEntry.paramFloat1!=0) {
                mod.hpLevel = (int) buffEntry.paramFloat1;
            }
            if(buffEntry.paramFloat2!=0) {
                mod.dmgLevel = (int) buffEntry.paramFloat2;
            }
            if(buffEntry.type==1) {
                // Type 1 drops param2 monsters of group param1 at a single instant, because start
                // and end are both at.
                this.scheduleBursts(fillQueue, mod, buffEntry.param1, at, at, buffEntry.param2, boss);
            } else if(buffEntry.type==2) {
                WaveTable.Wave w = new WaveTable.Wave();
                w.tick = at;
                w.wave = boss;
                // Type 2 adds a type 7 marker wave that carries param1 and no monster.
                w.spawnType = 7;
                w.spawnParam1 = buffEntry.param1;
                fillQueue.add(w);
            }
        }
        Pools.free(buckets1);
    }


    /**
     * Adds each tier's weighted share, then scales the sum by density. Example: s = 123456789
     * gives 6789/9999 of 100, then 2345/9999 of 500 after long division, then 1/9999 of 20000. The
     * int total truncates after each step to 67, 184 and 186 before it is multiplied by density.
     */
    public int computeCount(long minPower, long stagePower, float density) {
        long s = minPower + 2*stagePower; // give double weight to stage
        int total = 0;
        for(int i=0;i<weights.length;i++) {
            float factor = Math.min(3,(s%thresholds[i])/scales[i]/9999f);
            total += weights[i]*factor;
        }
        return (int) (total*density);
    }

}
