/*
 * Recomputes six dress bonus values from the dresses the player owns, for other code to read from
 * the public fields after resolve.
 */
package app.game3;

import app.core.ServiceLocator;
import app.data.ArtifactTable;
import app.game2.SaveProfile;

public class DressResolver {
    public float goddessChanceAdded;
    
    public float synthesizeChanceAdded;
    
    public float coinBombRateAdded;
    
    public float heroCriChanceAdded;
    
    public float prestigeLongzhu;
    
    public float extraChanceAdded;
    
    /**
     * resolve calls this first, so a dress that is no longer owned stops counting.
     */
    private void resetValues() {
        this.synthesizeChanceAdded = (this.goddessChanceAdded = 0.0f);
        this.coinBombRateAdded = 0.0f;
        this.heroCriChanceAdded = 0.0f;
        this.prestigeLongzhu = 0.0f;
        this.extraChanceAdded = 0.0f;
    }
    
    public void resolve() {
        this.resetValues();
        final SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        // Goes through every dress in the save's table and skips any id missing from the player's
        // owned dresses.
        for (final ArtifactTable.ArtifactInfo info : save.dresses.getAll().values()) {
            if (!save.userData.dresses.contains(info.id)) {
                continue;
            }
            // attrType picks the field. The value is assigned, not added, so when two owned
            // dresses share a type, the one met last wins. Types outside 1 to 6 are ignored.
            switch (info.attrType) {
                case 1: {
                    this.goddessChanceAdded = info.attrValue;
                    continue;
                }
                case 2: {
                    this.synthesizeChanceAdded = info.attrValue;
                    continue;
                }
                case 3: {
                    this.extraChanceAdded = info.attrValue;
                    continue;
                }
                case 4: {
                    this.coinBombRateAdded = info.attrValue;
                    continue;
                }
                case 5: {
                    this.heroCriChanceAdded = info.attrValue;
                    continue;
                }
                case 6: {
                    this.prestigeLongzhu = info.attrValue;
                    continue;
                }
                default: {}
            }
        }
    }
    
    @Override
    public String toString() {
        return "DressResolver [goddessChanceAdded=" + this.goddessChanceAdded + ", synthesizeChanceAdded=" + this.synthesizeChanceAdded + ", coinBombRateAdded=" + this.coinBombRateAdded + ", heroCriChanceAdded=" + this.heroCriChanceAdded + ", prestigeLongzhu=" + this.prestigeLongzhu + "]";
    }
}
