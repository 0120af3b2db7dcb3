/*
 * Holds two land levels and two energy counters as ProtectedInt values, saved as four JSON ints.
 * regenerate lowers the counter of the current region by a fraction of that land's capacity on
 * each call.
 */
package app.game3;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import app.bounds.ProtectedInt;
import app.core.ServiceLocator;
import app.game2.SaveProfile;

public class ResourceState implements Json.Serializable{
	public ProtectedInt land1 = new ProtectedInt();
	public ProtectedInt land2 = new ProtectedInt();
	
	public ProtectedInt energy1 = new ProtectedInt();
	public ProtectedInt energy2 = new ProtectedInt();
	
	public void addEnergy2(int add) {
		energy2.add(add);
	}
	
	public void addEnergy1(int add) {
		energy1.add(add);
	}
	
	/**
	 * Each call takes 0.02% of the capacity at the current land level: a capacity of 50000 gives
	 * 10, so 25 becomes 15. Zero or below is left alone, a drop below zero stops at 0, and a
	 * result above capacity is set to capacity plus that step. land1 or land2 must index a
	 * capacity.
	 */
	public void regenerate() {
		SaveProfile ref = ServiceLocator.get().getInstance(SaveProfile.class);
		
		if(ref.userData.foreignLand) {
			int amt = energy1.get();
			
			int max = ref.landEnergy.primary.capacities[land1.get()].get();
			int regen = (int) (((float)max)*0.0002f);
			
			if(amt <= 0) return;
			
			int result = amt-regen;
			if(result < 0) {
				energy1.set(0);
				return;
			}
			if(result > max) {
				energy1.set(max+regen);
				return;
			}
			
			energy1.set(result);
		} else {
			int amt = energy2.get();
			
			int max = ref.landEnergy.secondary.capacities[land2.get()].get();
			int regen = (int) (((float)max)*0.0002f);
			
			if(amt <= 0) return;
			
			int result = amt-regen;
			if(result < 0) {
				
				energy2.set(0);
				return;
			}
			if(result > max) {
				energy2.set(max+regen);
				return;
			}
			
			energy2.set(result);
		}
	}

	/**
	 * All four keys must be present, under the names write uses.
	 */
	@Override
	public void read(Json json, JsonValue jsonData) {
		land1.set(jsonData.getInt("land1"));
		land2.set(jsonData.getInt("land2"));
		
		energy1.set(jsonData.getInt("energy1"));
		energy2.set(jsonData.getInt("energy2"));
	}

	@Override
	public void write(Json json) {
		json.writeValue("land1",land1.get(),int.class);
		json.writeValue("land2",land2.get(),int.class);
		
		json.writeValue("energy1",energy1.get(),int.class);
		json.writeValue("energy2",energy2.get(),int.class);
	}
}
