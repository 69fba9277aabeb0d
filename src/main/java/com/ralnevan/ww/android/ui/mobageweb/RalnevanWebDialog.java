package com.ralnevan.ww.android.ui.mobageweb;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

// Full-screen dialog hosting the Ralnevan web view
public class RalnevanWebDialog extends Dialog
{

    static final private String TAG = RalnevanWebDialog.class.getSimpleName();

    boolean resultPending = true;
    private RalnevanWebManager.Action action;

    /**
     * Custom Views
     */
    private RalnevanWebView webView;
    private RalnevanWebViewClient webViewClient;
    private RalnevanWebChromeClient webChromeClient;
    private LinearLayout container;
 
    /**
     * Params to initial request
     */
    private HashMap<String, String> params;

    /**
     * Constructor
     * 
     * @param activity
     *            The Activity used to launch the Dialog
     * @param action
     *            The web action to be launched within the Dialog
     * @param params
     *            parameters for request
     */
    public RalnevanWebDialog(Activity activity, RalnevanWebManager.Action action, HashMap<String, String> params)
    {
        super(activity, android.R.style.Theme_Panel);
        this.action = action;
        this.params = params;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Hide the status bar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // create WebView, WebViewClient and WebChromeClient
        webView = new RalnevanWebView(activity);
        webViewClient = new RalnevanWebViewClient(activity, this);
        webChromeClient = new RalnevanWebChromeClient(activity, this);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        
        container = new LinearLayout(activity);
        
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        
        container.addView(webView, layoutParams);
        setContentView(container, layoutParams);
        
        // set the size of the view
        this.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    
    public final void dismissWithoutError()
    {
    	resultPending = false;
        dismiss();
    }
    
    
    /**
     * Changing the onKeyDown method of android.os.Dialog class, so that android
     * will not automatically dismiss the WebDialog
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Logger.debug(TAG, "keyCode: " + keyCode);
        
        // let the web page handle the back key
        if (keyCode == KeyEvent.KEYCODE_BACK)
            webViewClient.notifyBackKeyDown(this.webView);
        else if (keyCode == KeyEvent.KEYCODE_SEARCH){
        	// Swallow the search key.
        	return true; 
        	
        }
        return false;
    }
    
    
    @Override
    protected void onStop() {
    	if (resultPending) {
        	HashMap<String, String> params = new HashMap<String, String>();
			params.put("error", "20003");
			params.put("status", "error");
			RalnevanWebManager.handleResponse(params, false);
    	}
    }
    
    /**
     * The method that launches the WebDialog, the method calls the super,
     * WebDialog show() to provide the same functionality. Before calling the
     * super show the URL is loaded into the web view
     */
    @Override
    public void show()
    {
    	// connect url for launching webview
        String getParams = "";
        if (params != null && params.size() > 0) {
	        try {
			    Iterator<String> iterator = params.keySet().iterator();
			    while (iterator.hasNext()) {
			    	String rawKey = iterator.next();
			    	String key = URLEncoder.encode(rawKey, "UTF-8");
			    	if (key == null || "".equals(key)) continue;
			    	String value = params.get(rawKey);
			    	if (value == null) {
			    		value = "";
			    	}
			    	getParams = getParams + "&" + key + "=" + URLEncoder.encode(value, "UTF-8");
			    }
	        } catch (UnsupportedEncodingException e) {
	        	HashMap<String, String> params = new HashMap<String, String>();
				params.put("error", "20003");
				params.put("status", "error");
				RalnevanWebManager.handleResponse(params, false);
				return;
			}
        }
         
        
        String baseUrl = RalnevanImpl.getInstance().getServerMode().getWebviewUrl(RalnevanImpl.getInstance().getApplicationContext());

        String urlcode;
		try {
			urlcode = "https://" + baseUrl + "/" + RalnevanWebManager.Action.getValue(action) + "/"
			        + URLEncoder.encode(Ralnevan.getInstance().getAppKey(), "utf-8") + "/"
			        + URLEncoder.encode(Ralnevan.getInstance().getSDKVersion(), "utf-8") 
			        + "/" + URLEncoder.encode(Build.VERSION.RELEASE, "utf-8") 
			        + "/" + URLEncoder.encode(Build.MODEL, "utf-8") 
			        + "?locale=" + Locale.getDefault() + getParams;
		} catch (UnsupportedEncodingException e) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("error", "20003");
			params.put("status", "error");
			RalnevanWebManager.handleResponse(params, false);
			return;
		}

        Logger.debug(TAG, "launch url: " + urlcode);
        webView.loadUrl(urlcode);
        super.show();
    
    }

}
