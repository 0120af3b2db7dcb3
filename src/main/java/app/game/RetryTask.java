/*
 * Sleeps two seconds on its own thread, then calls GameApp.verifyOrder again with the item,
 * identifier, pay type and restore flag held by the given VerifyCallback.
 */
package app.game;

class RetryTask implements Runnable {
	final VerifyCallback callback;
	RetryTask(VerifyCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void run() {
		// waits a moment before asking the server again
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 
		callback.gameApp.verifyOrder(callback.item, callback.identifier, callback.payType, callback.restore);
	}
}
