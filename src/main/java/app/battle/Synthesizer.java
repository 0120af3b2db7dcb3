package app.battle;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import app.battle2.MessageEvent;
import app.bounds.ProtectedInt;
import app.bounds.ProtectedLong;
import app.data.DropTable.DropEntry;
import app.data.ForgeTable.ForgeRecipe;
import app.data.PetTable3.PetInfo;
import app.game2.GameController;
import app.game2.SaveProfile;
import app.game3.BattleHero;
import app.game3.GemForge.Gem;
import app.game3.GemForge.GemAttr;
import app.core.EventBus;
import app.core.ServiceLocator;

/**
 * Merges one gem into another: previews per-attribute upgrades and attachments, then applies them
 * and removes the consumed gem.
 */
public class Synthesizer {

  public static class AttrResult {
    public int type = 0;
    public float addLevel;
    public float prob;
    public int attributeId;

    public void set(int type, float addLevel, float prob, int attrId) {
      this.type = type;
      this.addLevel = addLevel;
      this.prob = prob;
      this.attributeId = attrId;
    }

    @Override
    public String toString() {
      return "SynthesizeAttrResult [type=" + type + ", prob=" + prob + ", addLevel=" + addLevel + ", attributeId=" + attributeId
          + "]";
    }

  }

  /**
   * Reusable preview of one synthesis. A single instance is held and reset per call, so a returned
   * context is overwritten by the next synthesize.
   */
  public static class SynthContext {
    public Gem source;
    public Gem target;
    public int count, total;

    public Array<AttrResult> results = new Array<>();
    private ProtectedLong expTotal = new ProtectedLong(0L);
    private ProtectedLong expBuffer = new ProtectedLong(0L);
    private ProtectedInt resultTotal = new ProtectedInt(0);
    public int resultCount;

    public SynthContext() {
      // Ten preallocated result slots. putResult silently drops anything beyond the tenth,
      // matching the ten-attribute cap in tryAddAttribute.
      for (int c = 0; c < 10; c++) {
        results.add(new AttrResult());
      }
      resultCount = 0;
    }

    public void addCount(int count) {
      resultTotal.add(count);
    }

    public void addExp(long exp) {
      expTotal.add(exp);
    }

    public void addResult(int attrId) {
      putResult(0, 0f, 0f, attrId);
    }

    public void putResult(int type, float addLevel, float prob, int attrId) {
      if (resultCount < results.size) {
        results.get(resultCount).set(type, addLevel, prob, attrId);
        resultCount++;
      }
    }

    public int getCount() {
      return resultTotal.get();
    }

    public long getExp() {
      return expTotal.get();
    }

    /**
     * count is successes and total is the target's attribute count. reset sets total to 1 so this
     * never divides by zero before resolveSynthesis sets it.
     */
    public float getRatio() {
      return (float) count / total;
    }

    public void reset() {
      resultCount = 0;
      resultTotal.set(0);
      expTotal.set(0L);
      expBuffer.set(0L);
      count = 0;
      // One rather than zero, so getRatio on a freshly reset context returns 0 instead of NaN.
      total = 1;
      source = null;
      target = null;
    }

    public void setSources(Gem source, Gem target) {
      this.source = source;
      this.target = target;
    }

  }

  SaveProfile world;
  SynthContext context = new SynthContext();

  /**
   * Level reached by the given exp. It probes 20 levels ahead while exp is strictly above that
   * cost, then walks one level at a time. Exp below costAt(1) returns level 1.
   */
  public int levelFor(long exp, int attrId) {
    ForgeRecipe recipe = world.gemAttributes.get(attrId);
    long lastExp = recipe.costAt(1);
    boolean stepping = false;
    int level = 1;
    while (exp >= lastExp) {
      if (!stepping) {
        // jump ahead 20 levels while the exp still exceeds that cost
        int jumpLevel = level + 20;
        long jumpExp = recipe.costAt(jumpLevel);
        if (exp > jumpExp) {
          level = jumpLevel;
          lastExp = jumpExp;
          continue;
        }
        // After the first failed 20-level probe, only single steps are taken. Further jumps never
        // happen even if exp is far above.
        stepping = true;
        continue;
      }
      // Level stops at the first level whose cost exceeds exp, so the result is one past the last
      // cost reached.
      level++;
      lastExp = recipe.costAt(level);
    }
    return level;
  }

  public long expForLevel(int level, int id) {
    ForgeRecipe recipe = world.gemAttributes.get(id);
    return recipe.costAt(level);
  }

  public String describe(GemAttr attr) {
    if (attr == null) {
      return "";
    }
    ForgeRecipe recipe = world.gemAttributes.get(attr.attrId);
    return GameUtils.formatText(recipe.desc, calcValue(attr));
  }

  /**
   * Calculate exp to the other gem
   * 
   * @param from attribute whose exp is transferred
   * @param to attribute receiving the exp
   * @return exp of the receiving attribute after the gain
   */
  public long calcExpGain(GemAttr from, GemAttr to) {
    // The donor's contribution is a cost from its recipe, scaled by the receiver's level capped at
    // 4. For example, a valueStack of 100 onto a level-6 receiver adds 400.
    long valueStack = calcNextExp(from.exp, from.attrId);
    return to.exp + valueStack * Math.min(4, to.level);
  }

  public int totalLevel(GemAttr attr) {
    return levelFor(attr.exp, attr.attrId) + attr.level;
  }

  /**
   * Calculate attribute value summary by its power
   * 
   * @param attr attribute to use
   * @return value points
   */
  public float calcValue(GemAttr attr) {
    ForgeRecipe recipe = world.gemAttributes.get(attr.attrId);
    int level = levelFor(attr.exp, attr.attrId);
    // Example: exp level 3 plus attr.level 2 with levelStep 1.5 gives 7.5.
    return (level + attr.level) * recipe.levelStep;
  }

  /**
   * Pick the better of two gems by rarity, then by score.
   * 
   * @param source First gem to compare
   * @param target Second gem to compare
   * @return the gem with the higher rarity, or the higher score on equal rarity
   */

  public Gem pickBetter(Gem source, Gem target) {
    if (source == null) {
      return target;
    }
    if (target == null) {
      return source;
    }
    DropEntry entry1 = world.gemNames.get(source.nameId);
    DropEntry entry2 = world.gemNames.get(target.nameId);
    int rare1 = entry1.rarity;
    int rare2 = entry2.rarity;
    if (rare1 > rare2) {
      return source;
    } else if (rare1 < rare2) {
      return target;
    }
    long score1 = getScore(source);
    long score2 = getScore(target);
    // On equal rarity and equal score the first argument wins.
    return score1 >= score2 ? source : target;
  }

  /**
   * Get the power score of a specific gem.
   * 
   * @param gem Gem to get score
   * @return its score
   */
  public long getScore(Gem gem) {
    return world.userData.gemModel.calcGemValue(world, gem);
  }

  public GemAttr createAttribute(ForgeRecipe recipe) {
    GemAttr attr = new GemAttr();
    attr.attrId = recipe.id;
    attr.exp = 0;
    // The level field starts from the recipe's initial slots, not from 1.
    attr.level = recipe.getInitSlots();
    attr.maxExp = recipe.costAt(1);
    return attr;
  }

  public long calcNextExp(long exp, int attrId) {
    ForgeRecipe recipe = world.gemAttributes.get(attrId);
    int level = levelFor(exp, attrId);
    // Integer division. Levels below forgeMidLevel are clamped up to 1, so the cost is never
    // queried for level 0.
    int until = Math.max(1, level / recipe.forgeMidLevel);
    return recipe.costAt(until);
  }

  /**
   * Same search as levelFor, but it returns the cost value reached instead of the level. The cost
   * is read before the increment, so it lags one step behind levelFor's walk.
   */
  public long expThresholdFor(long exp, int attrId) {
    ForgeRecipe recipe = world.gemAttributes.get(attrId);
    long newExp = recipe.costAt(1);
    boolean stepping = false;
    int level = 1;
    while (exp >= newExp) {
      if (!stepping) {
        // jump ahead 20 levels while the exp still exceeds that cost
        int jumpLevel = level + 20;
        long jumpExp = recipe.costAt(jumpLevel);
        if (exp > jumpExp) {
          level = jumpLevel;
          newExp = jumpExp;
          continue;
        }
        stepping = true;
        continue;
      }
      newExp = recipe.costAt(level);
      level++;
    }
    return newExp;
  }

  public boolean upgradeAttribute(Gem source, GemAttr target) {
    int index = source.indexOfAttr(target.attrId);
    if (index != -1) {
      GemAttr attr = source.getAttrAt(index);
      // The donor slot's index also selects its score factor, so the index must be within
      // spiritScoreFactors.
      long nextExp = (long) (calcExpGain(attr, target) * world.gemConfig.spiritScoreFactors[index]); // gain
      // bonus
      // exp
      boolean significant = attr.addExp(nextExp);
      // addExp's result only decides whether a message event is raised. The method itself always
      // returns false.
      if (significant) {
        GameController controller = ServiceLocator.get().getInstance(GameController.class);
        MessageEvent event = MessageEvent.create(50);
        event.time = source.id;
        controller.addListener(event);
      }
    }
    return false;
  }

  /** The table chance of attaching an attribute at this index, plus the hero's dress bonus. */
  private float attachChance(int index) {
    return world.gemConfig.attachChances[index] + ServiceLocator.get().getInstance(BattleHero.class).dress.synthesizeChanceAdded;
  }

  public boolean tryAddAttribute(Gem gem, GemAttr attr) {
    int count = gem.getAttrs().size;
    // At ten attributes no roll is made. Below that, the roll uses the chance for the current
    // count.
    if (count >= 10) {
      return false;
    } else {
      boolean chance = MathUtils.randomBoolean(attachChance(count));
      if (chance) {
        ForgeRecipe recipe = world.gemAttributes.get(attr.attrId);
        GemAttr attribute = createAttribute(recipe);
        gem.addAttr(attribute);
        // Upgrades the attribute that the original attribute belongs to on the receiving gem, by
        // its id, after the fresh attribute is attached.
        upgradeAttribute(gem, attr);
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Checks that the gem has every attribute the pet requires.
   * 
   * @param gem Gem to check
   * @param petId Id of the pet stored in pet table
   * @return true if the pet exists and the gem has all its attributes
   */
  public boolean meetsRequirements(Gem gem, int petId) {
    PetInfo pet = world.pets.getPet(petId);
    if (pet == null) {
      return false;
    }
    for (int c = 0; c < pet.skillIds.length; c++) {
      int attr = pet.skillIds[c];
      if (!gem.hasAttr(attr)) {
        return false;
      }
    }
    return true;
  }

  public boolean tryConsume(Gem gem, GemAttr attr) {
    if (gem.removeAttr(attr)) {
      gem.recalcScore();
      return true;
    } else {
      return false;
    }
  }

  public int calcPower(Gem gem) {
    if (gem == null) {
      return 0; // default invalid power
    }
    DropEntry entry = world.gemNames.get(gem.nameId);
    int baseDamage = 500 * entry.rarity;
    long totalDamage = gem.stats.get();
    // totalDamage / baseDamage is integer division before the clamp. For example, 1400 / 500 gives
    // 2, not 2.8. A rarity of 0 would divide by zero.
    float multiplier = MathUtils.clamp(totalDamage / baseDamage, 1, 3);
    float extraBonus = gem.extraAttrId == 0 ? 1f : 1.2f;
    float calcPower = multiplier * entry.multiplier * extraBonus;
    return Math.round(calcPower);
  }

  public SynthContext synthesize(Gem source, Gem target) {
    Array<GemAttr> sourceAttrs = source.getAttrs();
    Array<GemAttr> targetAttrs = target.getAttrs();
    // Resets the shared context first, so results from the previous preview are discarded.
    context.reset();
    context.setSources(source, target);
    // Upgrade exists attribute and missing ones
    for (int a = 0; a < sourceAttrs.size; a++) {
      GemAttr attr = sourceAttrs.get(a);
      GemAttr equal = target.findAttr(attr.attrId);
      // new attribute element
      if (equal == null) {
        // Type 0 entries are skipped by resolveSynthesis's switch, so source-only attributes only
        // count toward resultCount.
        context.addResult(attr.attrId);
      } else {
        // get configuration of attribute
        ForgeRecipe recipe = world.gemAttributes.get(attr.attrId);
        // score factor of this slot
        float spiritFactor = world.gemConfig.spiritScoreFactors[a];
        // gain exp
        long gainExp = (long) (calcExpGain(attr, equal) * spiritFactor);
        // Calculate the element level up
        int oldTotalLevel = totalLevel(attr);
        float oldValue = oldTotalLevel * recipe.levelStep;
        long expValue = attr.exp + gainExp;
        int levels = levelFor(expValue, attr.attrId) + attr.level;
        float newValue = levels * recipe.levelStep;
        // Gained levels come from the source attribute's exp plus gain. The diamond cost is
        // levelDiamondCost times this number, rounded.
        int upgrade = levels - oldTotalLevel;
        // cost of the levels gained
        int count = Math.round(recipe.levelDiamondCost * upgrade);
        context.putResult(2, newValue - oldValue, 0f, attr.attrId);
        context.addExp((long) (gainExp * world.gemConfig.increaseCostScales[a]));
        context.addCount(count);
      }
    }

    // Find missing attributes
    for (int a = 0, success = 0; a < targetAttrs.size; a++) {
      GemAttr attr = targetAttrs.get(a);
      if (!source.hasAttr(attr.attrId)) {
        // Each missing attribute takes the next slot after the source's current ones. success
        // counts every missing attribute, even skipped ones.
        int index = sourceAttrs.size + success;
        // chance of success and addLevel, prob
        if (index < world.gemConfig.attachChances.length - 1) {
          // The hero's stamina bonus is added on top of the table chance, as in the roll made by
          // tryAddAttribute.
          float prob = attachChance(index);
          float scale = world.gemConfig.spiritScoreFactors[index];
          long nextExp = (long) (scale * attr.exp);
          int addLevel = levelFor(nextExp, attr.attrId);
          // add new element
          context.putResult(1, Math.max(1, addLevel), prob, attr.attrId);
          long moneyCost = world.gemConfig.attachNewMoney[index];
          int diamondCost = world.gemConfig.attachNewDiamond[index];
          // The attach money cost is accumulated into the same total as the exp.
          context.addExp(moneyCost);
          context.addCount(diamondCost);
        }
        success++;
      }
    }
    return context;
  }

  /**
   * Perform upgrade and synthesize operation on synth task.
   * 
   * @param task Confirm task of synthesization
   */
  public void resolveSynthesis(SynthContext task) {
    // Never below 1, so the ratio stays defined when the target has no attributes.
    task.total = Math.max(1, task.target.getAttrs().size);
    for (int i = 0; i < task.resultCount; i++) {
      AttrResult result = task.results.get(i);
      boolean success = false;
      switch (result.type) {
        case 2: // Up grade
          GemAttr attr = task.target.findAttr(result.attributeId);
          upgradeAttribute(task.source, attr);
          success = true;
          break;
        case 1: // Add element
          GemAttr attribute = task.target.findAttr(result.attributeId);
          success = tryAddAttribute(task.source, attribute);
          break;
      }
      // Upgrades always count as successes. Attachments count only when the roll succeeds.
      task.count += success ? 1 : 0;
    }
    // The target gem is consumed whatever the outcome of the rolls.
    world.userData.gemModel.removeGem(task.target);
    task.source.recalcScore(); // update score
    ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
    ServiceLocator.get().getInstance(EventBus.class).post(2003, null);
  }

  public void init() {
    world = ServiceLocator.get().getInstance(SaveProfile.class);
    world.userData.gemModel.refreshAllPowers();
  }

}
