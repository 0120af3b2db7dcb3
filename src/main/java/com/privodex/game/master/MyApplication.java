/*
 * Installs the crash handler and initialises SettingsStore at process start, then tells the vivo
 * SDK that privacy is agreed if the stored privacyPass flag, which defaults to false, is set.
 */
package com.privodex.game.master;

import app.payment.CrashHandler;
import app.payment.SettingsStore;

import android.app.Application;

import com.vivo.unionsdk.open.VivoUnionSDK;

public class MyApplication extends Application {
   
   @Override
   public void onCreate() {
      super.onCreate();
      CrashHandler crashHandler = new CrashHandler();
      crashHandler.install(this);
      SettingsStore.getInstance().init(this);
      boolean privacyPass = SettingsStore.getInstance().getBoolean("privacyPass", Boolean.FALSE);
      if (privacyPass)
         VivoUnionSDK.onPrivacyAgreed(this);
   }
}
