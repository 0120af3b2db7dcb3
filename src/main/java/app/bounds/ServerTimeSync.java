/*
 * Fetches the current time from a fixed server as a long and hands it to the registered listeners.
 * The syncing flag lets only one request run at a time unless startSync is forced, and every
 * outcome of the request clears it.
 */
package app.bounds;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import java.util.ArrayList;

public class ServerTimeSync {
	private boolean syncing;
	private ArrayList<TimeListener> listeners = new ArrayList<ServerTimeSync.TimeListener>();
	
	public void addListener(TimeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public boolean sync() {
		return startSync(false);
	}
	public boolean startSync(boolean force) {
		if(syncing && !force) {
			return false;
		}
		syncing = true;
		
		// The request is sent from a new thread; listeners are called on whichever thread delivers
		// the response.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
				String url = "http://time.server.example:8083/api/game/getCurrTime";
				httpRequest.setUrl(url);
				httpRequest.setTimeOut(8000);
				
				Gdx.net.sendHttpRequest (httpRequest, new Net.HttpResponseListener() {
				    public void handleHttpResponse(Net.HttpResponse httpResponse){
				        syncing = false;
				        String status = httpResponse.getResultAsString();
				        try {
							// The body must be a plain decimal long; anything else is printed and
							// no listener is notified.
							long time = Long.valueOf(status);
							for (int i = 0, count = listeners.size(); i < count; i++) {
								listeners.get(i).onTimeReceived(time);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
				    }
				     
				    public void failed(Throwable t) {
				    	syncing = false;
				    }

					@Override
					public void cancelled() {
						syncing = false;
					}
				});
			}
		}).start();
		return true;
	}
	
	public void refresh() {
		sync();
	}

	public interface TimeListener {
		void onTimeReceived(long serverTime);
	}  
}
