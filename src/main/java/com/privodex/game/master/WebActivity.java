/*
 * An Activity whose whole content is one WebView. The plain WebViewClient keeps link navigation
 * inside that view instead of handing it to another app. Without the extra, the view stays blank.
 */
package com.privodex.game.master;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page whose address is given in the "url" extra.
 */
public class WebActivity extends Activity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      WebView webView = new WebView(this);
      webView.setWebViewClient(new WebViewClient());
      setContentView(webView);
      String url = getIntent().getStringExtra("url");
      if (url != null)
         webView.loadUrl(url);
   }
}
