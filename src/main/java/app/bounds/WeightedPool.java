/*
 * Picks integer ids at random in proportion to their weights. Each id owns a half-open range [x,
 * y) whose length is its weight, and the ranges lie end to end from 0 to totalWeight in insertion
 * order. roll finds the range that holds a random number, and setWeight keeps the ranges
 * contiguous by shifting the later ones.
 */
package app.bounds;

import java.util.Iterator;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntMap;

public class WeightedPool {
    private int totalWeight = 0;
    private IntMap<Vector2> items = new IntMap<>();

    public void clear() {
        totalWeight = 0;
        items.clear();
    }

    public boolean contains(int id) {
        return items.containsKey(id);
    }

    public void dump() {
        for (IntMap.Entry<Vector2> en: items) {
            final int itemId = en.key;
            final Vector2 pRange = en.value;
            System.out.println("T=" + itemId + " range=" + pRange);
        }
    }

    public int getWeight(int id) {
        Vector2 range = items.get(id);
        if (range == null) {
            return 0;
        } else {
            return (int)(range.y - range.x);
        }
    }

    public int getTotalWeight() {
        return totalWeight;
    }

    /**
     * 按权重随机选取一个ID
     */
    public int roll() {
        if (totalWeight == 0) {
            throw new IllegalStateException("item package has no item");
        }

        final int randomRange = totalWeight - 1;
        // The bound passed to MathHelper.randomInt is totalWeight - 1; with 7 at [0, 3) and 9 at
        // [3, 5), v 0–2 gives 7 and v 3 or 4 gives 9.
        final int v = MathHelper.randomInt(randomRange);
        for (IntMap.Entry<Vector2> en: items) {
            final int itemId = en.key;
            final Vector2 pRange = en.value;
            if (v >= pRange.x && v < pRange.y) {
                return itemId;
            }
        }
        dump();
        throw new IllegalStateException("poll a null itemId randomRange=" + totalWeight + " v=" + v);
    }

    public void add(int id, int weight) {
        if (weight <= 0) throw new IllegalStateException("probability must be great than 0.");
        int start = totalWeight;
        // The new range starts at the old total, e.g. add(9, 2) after a total of 3 gives [3, 5)
        // and a total of 5.
        int end = totalWeight = start + weight;
        items.put(id, new Vector2(start, end));
    }

    public void addAll(int[] ids, int[] weight) {
        for (int i = 0; i < ids.length; i ++) {
            add(ids[i], weight[i]);
        }
    }

    public void remove(int id) {
        if (items.containsKey(id)) {
            setWeight(id, 0);
        }
    }

    public void copyFrom(WeightedPool other) {
        items.clear();
        totalWeight = other.totalWeight;
        for (IntMap.Entry<Vector2> en: other.items.entries()) {
            // Each range is copied into a new Vector2, so later setWeight calls on one pool do not
            // move the other pool's ranges.
            items.put(en.key, new Vector2(en.value));
        }
    }

    public int size() {
        return items.size;
    }

    public void setWeight(int id, int weight) {
        if (weight < 0) throw new IllegalStateException("probability must be great than 0.");
        Vector2 range = items.get(id);
        if (range != null) {
            float start = range.x;
            float end = range.y;
            float delta = end - start;
            // delta is the old weight minus the new one; later ranges slide down by it and the
            // total drops by it. Example: with 7 at [0, 3) and 9 at [3, 5), setWeight(7, 1) gives
            // delta 2, 7 at [0, 1), 9 at [1, 3) and a total of 3.
            delta -= weight;

            if (weight == 0) {
                // Weight 0 removes the id first, so only the later ranges shift and its whole old
                // weight leaves the total.
                items.remove(id);
            }
            Vector2 range0;
            if (delta != 0.0f) {
                Iterator<Vector2> it = items.values().iterator();
                while (it.hasNext()) {
                    range0 = it.next();
                    if (range0.x < start) continue;
                    else if (range0.x == start) {
                        range0.y = range0.x + weight;
                    } else {
                        range0.x -= delta;
                        range0.y -= delta;
                    }
                }
                // 总权重随该项权重的变化量调整
                totalWeight -= (int) delta;
            }
        }
    }
}
