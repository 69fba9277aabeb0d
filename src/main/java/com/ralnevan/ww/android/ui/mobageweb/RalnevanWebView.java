/*
 * Sets up the web view the dialog shows: it starts cookie syncing, turns on JavaScript and DOM
 * storage backed by a private app directory, hides scrollbars, makes the background transparent
 * and tries to block mixed content. When the configuration changes it passes the new orientation
 * to the page instead of calling the superclass.
 */
package com.ralnevan.ww.android.ui.mobageweb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.ralnevan.global.android.util.Logger;

@SuppressLint("ViewConstructor")
public class RalnevanWebView extends WebView
{
    static final private String TAG = RalnevanWebView.class.getSimpleName();

    public RalnevanWebView(Context context)
    {
        super(context);

        // Start cookie syncing
        CookieSyncManager.createInstance(this.getContext());
        CookieSyncManager.getInstance().startSync();

        this.setVerticalScrollbarOverlay(true);
        this.getSettings().setJavaScriptEnabled(true);

        this.getSettings().setLightTouchEnabled(true);
        this.getSettings().setDomStorageEnabled(true);
    	// getDir creates the "localstorage" directory if it is missing, so the database path
    	// always points at an existing private folder.
    	String path = this.getContext().getApplicationContext().getDir("localstorage", Context.MODE_PRIVATE).getPath();
    	this.getSettings().setDatabasePath(path);
        
        this.setVerticalScrollBarEnabled(false);
    	this.setHorizontalScrollBarEnabled(false);
        
    	// Block mixed content through reflection, where the setting exists
    	try {
	        // Found by reflection: where the settings class has no such method, the exception is
	        // caught below and the default mixed-content mode stays.
	        java.lang.reflect.Method setMixedContentModeMethod = this.getSettings().getClass().getMethod("setMixedContentMode", int.class);
	        setMixedContentModeMethod.invoke(this.getSettings(), android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
	    	} catch (Exception e) {
	    		// do nothing
	    	} 
        
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // The orientation goes in as a quoted string, e.g. landscape (2) gives
        // javascript:onOrientationScreen("2");.
        String url = "javascript:onOrientationScreen(\"" + newConfig.orientation + "\");";
        Logger.debug(TAG, url);
        this.loadUrl(url);
    }

}
