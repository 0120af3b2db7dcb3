/*
 * Lets a scene2d actor drive a tween-engine tween: act advances it by the frame delta in whole
 * milliseconds. The actions come from a shared pool, and freeing one to that pool also calls free
 * on its wrapped tween.
 */
package action;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Pool;

import aurelienribon.tweenengine.BaseTween;

public class PoolableAction extends Action {
	private static final Pool<PoolableAction> pool = new Pool<PoolableAction>(10, 100) {
		protected PoolableAction newObject() {
			PoolableAction a = new PoolableAction();
			a.setPool(this);
			return a;
		}
		
		public void free (PoolableAction object) {
			super.free(object);
			object.getTween().free();
		};
		
	};
	private BaseTween<?> target;
	
	public static PoolableAction obtain(BaseTween<?> target) {
		PoolableAction a = pool.obtain();
		a.setTarget(target);
		return a;
	}
	
	private void setTarget(BaseTween<?> target) {
		this.target = target;
	}

	@Override
	public boolean act(float delta) {
		boolean fin = target.isFinished();
		// isFinished is read before the update, so act returns true only on the call after the
		// tween completes.
		if(!fin)
			target.update((int)(delta * 1000));
		return fin;
	}

	public BaseTween<?> getTween() {
		return target;
	}
	
}
