/*
 * Hosts the libGDX game on Android and serves as its PlatformService, routing login, payment,
 * missed-order recovery, sharing and exit through the vivo union SDK. onCreate sets GameConfig and
 * the save keys, starts GameApp and registers the SDK callbacks. The account callback fills
 * vivoAccount, which gates payment: verifyPurchase stores the order, channel and listener, then
 * starts either a login or payWithVivo, whose result reaches the listener and clears that state.
 * Android work runs on the UI thread or handler, and game work is posted to the render thread.
 */
package com.privodex.game.master;

import app.bounds.StringUtils;
import app.battle.GameUtils;
import app.battle.PaymentManager;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.StoreTable;
import app.data.StoreTable.StoreItem;
import app.game.GameApp;
import app.game2.GameConfig;
import app.game2.GameController;
import app.game2.GameData;
import app.game2.GamePrefs;
import app.game2.MessageListener;
import app.game2.PlatformService;
import app.game2.SaveProfile;
import app.payment.GameText;
import app.payment.OrderBean;
import app.payment.OrderExtras;
import app.payment.OrderReporter;
import app.payment.PayInfoFactory;
import app.battle.DropOrderStore;
import app.payment.RoleInfo;
import app.payment.SettingsStore;
import app.sdk.SdkHelper;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.pay.PurchaseManager;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.List;

public class AndroidLauncher extends AndroidApplication implements PlatformService {
   /**
    * The order being paid, set by verifyPurchase and cleared with payCallback once the SDK returns
    * code 0 or -1.
    */
   private StoreItem pendingOrder;
   /**
    * Data from the last vivo login, or null before login and after logout; label is the name used
    * for payment and missed-order queries.
    */
   private OrderExtras vivoAccount;
   private MessageListener payCallback;
   /**
    * Passed back unchanged to payCallback with the result.
    */
   private int payChannel;
   private DropOrderStore orderStore = new DropOrderStore();
   /**
    * Request code for the share chooser, matched in onActivityResult.
    */
   private static final int SHARE_REQUEST = 1015;
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState); 
      // These statics are set before initialize below, so they hold before GameApp is constructed.
      GameConfig.channelId = "vivo";
      GameConfig.featureE = true;
      GameConfig.debugMode = false;
      GameConfig.featureC = true;
      GameConfig.featureD = false;
      GameConfig.featureH = true;
      GameConfig.featureM = true;
      GameConfig.paymentType = 102;
      GameConfig.featureN = false;
      GameConfig.featureO = false;
      GameConfig.featureP = false;
      GameConfig.featureS = false;
      GameConfig.hideQqGroup = true;
      GameConfig.featureW = false;
      GameConfig.featureX = true;
      // The keys are taken from GameData as they stand and are set before the game is created.
      SaveProfile.setSaveKey(GameData.firstDecodedString);
      SaveProfile.setDataKey(GameData.secondDecodedString);
      

      
      AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
      config.useAccelerometer = false;
      config.useCompass = false;
      config.useImmersiveMode = true;
      config.useWakelock = true;
      initialize(new GameApp(this), config);
      
      
      // The SDK is told of consent here only if the user agreed in an earlier run; otherwise
      // restore does it later.
      boolean privacyPass = GamePrefs.isPrivacyAgreed();
      if (privacyPass)
         VivoUnionSDK.onPrivacyAgreed(this);
      
      
      // Login fills vivoAccount from the three SDK values. Logout clears it, so isPurchasing turns
      // false and the next verifyPurchase or reset starts a login. A cancelled login changes
      // nothing.
      VivoUnionSDK.registerAccountCallback(this, new VivoAccountCallback() {
         public void onVivoAccountLogin(String account, String username, String authtoken) {
            vivoAccount = new OrderExtras();
            vivoAccount.value = account;
            vivoAccount.label = username;
            vivoAccount.key = authtoken;
         }
         
         public void onVivoAccountLoginCancel() {
         }
         
         public void onVivoAccountLogout(int i) {
            vivoAccount = null;
         }
      });
      
      // Only the first missed order in each call is handled: its CP order number and transaction
      // number go to PaymentManager with paymentType 102, and then a yellow notice is shown.
      VivoUnionSDK.registerMissOrderEventHandler(this, new MissOrderEventHandler() {
         public void process(List missOrders) {
            if(missOrders.size() > 0) {
               OrderResultInfo info = (OrderResultInfo) missOrders.get(0);
               String orderId = info.getCpOrderNumber();
               PaymentManager manager = ServiceLocator.get().getInstance(PaymentManager.class);
               manager.checkMissingOrder(orderId, info.getTransNo(), GameConfig.paymentType);
               // The notice is posted to the libGDX render thread, where the game's HUD is drawn.
               Gdx.app.postRunnable(new Runnable() {
                  public void run() {
                     GameController g = ServiceLocator.get().getInstance(GameController.class);
                     g.screen.getHud().showTextColored("正在进行补单。", Color.YELLOW);
                  }
               });
            }
         }
      });
   }
   
   @Override
   protected void onStart() {
      super.onStart();
   }
   
   @Override
   protected void onResume() {
      super.onResume();
   }
   
   @Override
   protected void onPause() {
      super.onPause();
   }
   
   @Override
   protected void onStop() {
      super.onStop();
   }
   
   @Override
   protected void onDestroy() {
      super.onDestroy();
      // clearSession kills the process, so nothing runs after it.
      clearSession();
   }
   
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == SHARE_REQUEST) {
         // back from the share sheet: the share is sent, and the game grants its reward
         Gdx.app.postRunnable(new Runnable() {
            public void run() {
               // Event 1015 has the same number as SHARE_REQUEST and is posted on the render
               // thread.
               ServiceLocator.get().getInstance(EventBus.class).post(1015, null);
            }
         });
      }
   }

   @Override
   public PurchaseManager getPurchaseManager() {
      // No gdx-pay manager is given; payment goes through verifyPurchase.
      return null;
   }
   
   /**
    * Runs only after a final pay result, so the next verifyPurchase starts from empty state.
    */
   private void clearPendingState() {
      pendingOrder = null;
      payCallback = null;
   }
   
   private void loginVivo() {
      // Posted to the activity handler so the SDK login runs on the main thread, whatever thread
      // calls this.
      getHandler().post(new Runnable() {
         public void run() {
            VivoUnionSDK.login(AndroidLauncher.this);
         }
      });
   }
   
   private void payWithVivo() {
      // Precondition: vivoAccount is non-null, which verifyPurchase checks first. The order is
      // built from pendingOrder and paid under vivoAccount.label.
      OrderBean vivoOrderBean = this.buildPayRequest(pendingOrder);
      VivoUnionSDK.payV2(this, PayInfoFactory.buildPayInfo(vivoAccount.label, vivoOrderBean), new VivoPayCallback() {
         public void onVivoPayResult(int code, OrderResultInfo result) {
            // On code 0, the SDK transaction number is kept in extra1, which onPurchaseResult
            // later reports. On -1, the listener gets an empty text message.
            if (code == 0) {
               pendingOrder.extra1 = result.getTransNo();
               payCallback.onCountUpdate(pendingOrder, pendingOrder.payload, payChannel); 
            } else if (code == -1) { 
               payCallback.onTextMessage(pendingOrder, "", pendingOrder.payload, payChannel); 
            } else {
               // any other result keeps the pending order
               return;
            }
            clearPendingState();
         }
      });
   }

   @Override
   public Object queryOrder(String label, String key, String value, String callback) {
      try {
         // Both query methods return lastResult, the field their callbacks write, so the value is
         // whatever either callback stored last. Exceptions are printed, and the field is still
         // returned.
         SdkHelper.queryOrder(this, label, key, value, callback, new SdkHelper.Callback() {
            public void onResult(Object result) {
               lastResult = result;
            }
         });
      } catch (Exception e) {
         e.printStackTrace();
      }

    return lastResult;
   }
   
   @Override
   public Object queryItem(String key, String value, String callback) {
      try {
         SdkHelper.queryItem(this, key, value, new SdkHelper.Callback() {
            public void onResult(Object result) {
               lastResult = result;
            }
         });
      } catch (Exception e) {
         e.printStackTrace();
      }

    return lastResult;
   }

   private Object lastResult;
   @Override
   public void trackScreen(String screen) {
      // The screen name is ignored; every call starts a vivo login.
      loginVivo();
   }
   
   private void reportOrder(String orderId, boolean success) {
      // Blank ids are skipped; otherwise a one-element list is reported with the success flag.
      if (StringUtils.isBlank(orderId)) return;
      List<String> orderIds = new ArrayList<String>();
      orderIds.add(orderId);
      OrderReporter.reportOrderComplete(orderIds, success);
   }
   
   public OrderBean buildPayRequest(StoreItem item) {
      System.currentTimeMillis();
      String orderNumber = item.payload;
      String callbackUrl = "http://pay.game-studio.example:8083/api/vivoOrderCallBack2";
      // The price string is the item value times 100, so an integer value of 6 gives "600".
      String price = String.valueOf(item.value.get() * 100);
      String orderTitle = GameUtils.getText(item.name);
      String orderDesc = GameUtils.getText(item.name);
      RoleInfo roleInfo = buildUserInfo();
      // The payload fills both of the first two order fields, and the title and description are
      // the same GameUtils text.
      OrderBean orderBean = new OrderBean(orderNumber, orderNumber, callbackUrl, price, orderTitle, orderDesc, roleInfo);
      return orderBean;
   }
   
   public RoleInfo buildUserInfo() {
      RoleInfo roleInfo = new RoleInfo("用户余额", "用户vip等级", "用户角色等级", "工会", "角色ID", "角色名", "区服信息");
      return roleInfo;
   }

   @Override
   public void restore() {
      runOnUiThread(new Runnable() {
         public void run() {
            // Sets the privacyPass flag that MyApplication reads at the next launch, then agrees
            // and logs in on the UI thread.
            SettingsStore.getInstance().putBoolean2("privacyPass", true);
            VivoUnionSDK.onPrivacyAgreed(AndroidLauncher.this);
            loginVivo();
         }
      });
   }

   @Override
   public void reset() {
      // Without an account, this only starts a login; with one, it asks the SDK for missed orders
      // under vivoAccount.label.
      if (vivoAccount == null) {
         getHandler().post(new Runnable() {
            public void run() {
               VivoUnionSDK.login(AndroidLauncher.this);
            }
         });
         return;
      }
      runOnUiThread(new Runnable() {
         public void run() {
            VivoUnionSDK.queryMissOrderResult(vivoAccount.label);
         }
      });
   }

   @Override
   public void setUserId(String arg0) {
      getHandler().post(new Runnable() {
         public void run() {
            // Shows the id as a long toast, posted so it runs on the main thread.
            Toast.makeText(AndroidLauncher.this, arg0, Toast.LENGTH_LONG).show();
         }
      });
   }

   @Override
   public void cancel() {
      runOnUiThread(new Runnable() {
         public void run() {
            if (!GamePrefs.isPrivacyAgreed()) return;
            loginVivo();
         }
      });
   }

   @Override
   public void consume(String arg0) {
      
   }

   @Override
   public String getSessionId() {
      return GameText.getSessionId(this);
   }

   @Override
   public int getState() {
      return -1;
   }

   @Override
   public String getToken() {
      return GameText.getToken(this);
   }

   @Override
   public String getAdvertisingId() {
      return "";
   }

   @Override
   public boolean isConnected() {
      // Shows the SDK exit dialog: confirming exits the game and cancelling does nothing. The
      // method returns true at once, without waiting for the choice.
      runOnUiThread(new Runnable() {
         public void run() {
            VivoUnionSDK.exit(AndroidLauncher.this, new VivoExitCallback() {
               public void onExitCancel() {
               }
               
               public void onExitConfirm() {
                  Gdx.app.exit();
               }
            });
         }
      });
      return true;
   }

   @Override
   public boolean isPurchasing() {
      return vivoAccount != null;
   }

   @Override
   public boolean isReady() {
      return true;
   }

   @Override
   public boolean isVerified() {
      return false;
   }

   @Override
   public void login(String arg0) {
         
   }

   @Override
   public void logout() {
      
   }

   @Override
   public void onPurchaseResult(final StoreItem item, final boolean result) {
      runOnUiThread(new Runnable() {
         public void run() {
            // extra1 holds the transaction number that payWithVivo stored.
            reportOrder(item.extra1, result);
         }
      });
   }

   @Override
   public void rateApp() {
      GameText.refresh(this, this.getPackageName());
   }

   @Override
   public void openWebPage(String arg0) {
      Intent intent = new Intent(this, WebActivity.class);
      intent.putExtra("url", arg0);
      startActivity(intent);
   }

   @Override
   public void reportEvent(String arg0, String arg1, long arg2, long arg3) {
      
   }

   @Override
   public void reportFailure(String arg0, String arg1) {
      
   }

   @Override
   public void reportPurchase(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5) {
      
   }

   @Override
   public void requestProduct(String arg0) {
      GameText.requestProduct(this, arg0);
   }

   @Override
   public void setProduct(StoreTable arg0) {
      
   }

   @Override
   public void startPurchase() {
      if(!GameConfig.debugMode) {
         getHandler().post(new Runnable() {
            public void run() {
               
            }
         });
      }
   }

   @Override
   public void trackRevenue(String arg0, String arg1, double arg2, String arg3, String arg4) {
      
   }

   @Override
   public void trackSession(String arg0, String arg1, long arg2, long arg3) {
      
   }

   @Override
   public void verifyPurchase(final StoreItem item, final int channel, final MessageListener callback) {
      // State is stored before posting so that payWithVivo can read it. If no one is logged in,
      // only a login starts, and the account callback does not resume payment, so a later call is
      // needed.
      payCallback = callback;
      pendingOrder = item;
      payChannel = channel;
      runOnUiThread(new Runnable() {
         public void run() {
            if(vivoAccount == null) {
               VivoUnionSDK.login(AndroidLauncher.this);
               return;
            }
            payWithVivo();
         }
      });
   }

   @Override
   public void onExit() {
      
   }

   @Override
   public void share() {
      runOnUiThread(new Runnable() {
         public void run() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, getApplicationInfo().loadLabel(getPackageManager()).toString());
            // Started for result with SHARE_REQUEST so that onActivityResult can post the share
            // event; the shared text is the app label.
            startActivityForResult(Intent.createChooser(intent, null), SHARE_REQUEST);
         }
      });
   }

   @Override
   public void showAd() {
      // this build holds no ad network: the ad is only asked
      Gdx.app.log("ads", "an ad was asked");
   }

   @Override
   public void clearSession() {
      // Ends this app's process at once; onDestroy calls it too.
      android.os.Process.killProcess(android.os.Process.myPid());
   }
}
