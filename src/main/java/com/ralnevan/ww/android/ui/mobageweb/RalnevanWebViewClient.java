package com.ralnevan.ww.android.ui.mobageweb;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.util.Distribution;
import com.ralnevan.global.android.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RalnevanWebViewClient extends WebViewClient
{
	/**
	 * Used by the native actions and to look up the webview host that ngcore calls must come from.
	 */
	private Activity activity;
	/**
	 * Dismissed when the page asks to close or when loading fails.
	 */
	private RalnevanWebDialog dialog;
    private static final String TAG = RalnevanWebViewClient.class.getSimpleName();
    /**
     * Starts false and is set by getCapabilities; nothing in this class resets it.
     */
    private boolean capabilitiesRequested = false;

	public RalnevanWebViewClient(Activity activity, RalnevanWebDialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}
	
	/**
	 * Called from the dialog's onKeyDown; before the page has requested capabilities the back key
	 * does nothing here.
	 */
	public final void notifyBackKeyDown(WebView webView) {
		if (capabilitiesRequested) {
	        // Let the page handle the back key through onBackKeyDown()
	        final String url = "javascript:onBackKeyDown()";
	        Logger.debug(TAG, "url: " + url);
	        webView.loadUrl(url);
	        Logger.debug(TAG, "onBackKeyDown: close and dismiss webDialog");
    	}
	}
    
    @Override
	public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
    }

    @Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        super.onReceivedError(view, errorCode, description, failingUrl);
        
        Logger.info(TAG, "status code: " + errorCode);
        Logger.info(TAG, "error url: " + failingUrl);
        
        // Once the page has called getCapabilities, load errors are left to the page.
        if (!capabilitiesRequested) {
            String errorCodeResult = "";
            // Example: an errorCode of -2 gives "10002", while 404 would give "10001".
            if(errorCode >= 100){
                errorCodeResult = "10001";
            }else{
                errorCodeResult = "10002";
            }
            
            // Call onError in web and close webView
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("error", errorCodeResult);
            params.put("status", "error");
            // The view is destroyed and the dialog closed with dismissWithoutError, which clears
            // resultPending so the dialog's onStop does not report a second error.
            RalnevanWebManager.handleResponse(params, true);
            view.destroy();
            dialog.dismissWithoutError();
        }
        
    }

	@Override
	public synchronized boolean shouldOverrideUrlLoading(final WebView view, String url) {
	    // Starts true, so an ngcore URL is never loaded, even when the host check below rejects
	    // it.
	    boolean result = true;
	    
	    Logger.debug(TAG, "url: " + url);
	    
	    // check if the scheme is for ralnevan
	    Uri uri = Uri.parse(url);
	    String scheme = uri.getScheme();

	    Logger.debug(TAG, "scheme: " + scheme);
	    if (!"ngcore".equals(scheme)) {
	        // Any other scheme gets the default handling.
	        result = super.shouldOverrideUrlLoading(view, url);
	        
	    } else if (view.getUrl() == null || !view.getUrl().startsWith("https://" + RalnevanImpl.getInstance().getServerMode().getWebviewUrl(activity) + "/")) {
	        // Native actions answer only the platform's own pages, which the dialog loads from its webview host.
	    } else {
	        // get callback id
	        String host = uri.getHost();
	        Logger.debug(TAG, "method: " + host);
	        String path = uri.getPath();
	        // A path "/7" splits into ["", "7"], so paths[1] is the callback id; an empty path
	        // gives one element and a null id, which then reaches the page as "null".
	        String[] paths = path.split("/");
	        final String callbackId;
	        if (paths.length >= 2) {
	            callbackId = paths[1];
	        } else {
	            callbackId = null;
	        }
	        
	        // get method
	        String method = host;
	        Logger.debug(TAG, "method: " + method);
	        Logger.debug(TAG, "id: " + callbackId);
	        
	        // get parameters
	        Logger.debug(TAG, "parameters: " + uri.getQuery());
	        
	        // parse parameters of url
	    	HashMap<String, String> params = new HashMap<String, String>();
	        // The encoded query is split first so that percent-encoded & and = inside values
	        // cannot break tokens; each key and value is decoded afterwards.
	        String query = uri.getEncodedQuery();
	        if(query != null && !"".equals(query)) {
	            String[] tokens = query.split("&");
	            for (int i = 0; i < tokens.length; i++){
	                String[] stringValues = tokens[i].split("=");
	                String key = stringValues[0];
	                String value = "";
	                // Pieces after the first = are joined again: "a=b=c" gives key "a" and value
	                // "b=c", and a bare "flag" gives an empty value.
	                for (int j = 1; j < stringValues.length; j++){
	                	if (j != 1) {
	                		value = value + "=";
	                	}
	                	value = value + stringValues[j];
	                }
	                Logger.debug(TAG, key + " : " + value);
	                try {
	                	params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
	                } catch (UnsupportedEncodingException e) {
	                	// A decoding failure turns the call into closeWebView with error
	                	// parameters and skips the remaining tokens.
	                	method = "closeWebView";
	                	params.put("error", "20003");
	                	params.put("status", "error");
	                	break;
	                }
	            }
	        }
	        
	        WebNativeActions.WebActionCallback callback = new WebNativeActions.WebActionCallback() {
	            
	            @Override
	            public void onResult(String status, JSONObject data) {
	                // The callback id and status are quoted and the data goes in as a JSON
	                // literal, e.g. respondToWeb("7", "500", {"error":"x"});.
	                final String url = "javascript:respondToWeb(" + "\"" + callbackId + "\", " + "\"" + status + "\", " + data.toString() + ");";
	                
	                Logger.debug(TAG, "url: " + url);
	                view.loadUrl(url);
	            }

				@Override
				public void onError(Exception e) {
					JSONObject errorData = new JSONObject();
					try {
						// String.valueOf turns a null message into "null", so the error object
						// always gets a value.
						errorData.put("error", String.valueOf(e.getMessage()));
					} catch (JSONException jsonE) {
						// Create result data of "JSON format error" is failed!
						Logger.error(TAG, "Failed to create result data for 'JSON format error'");
					}
					// Errors always reach the page with status "500".
					onResult("500", errorData);
				}
	        };
	        
	        // An unknown method matches no branch, so the page gets no reply.
	        try {
	            // native actions
	            if ("closeWebView".equals(method)) {
	                // The parsed parameters go straight to handleResponse before the dialog
	                // closes.
	                RalnevanWebManager.handleResponse(params, false);
 	                dialog.dismissWithoutError();
	            } else if ("getCapabilities".equals(method)) {
	            	capabilitiesRequested = true;
	                WebNativeActions.getCapabilities(callback);
	            } else if ("launchApp".equals(method)) {
	                WebNativeActions.launchApp(activity, params, callback);
	            } else if ("canLaunchApp".equals(method)) {
	                WebNativeActions.canLaunchApp(activity, params, callback);
	            } else if ("sendNotification".equals(method)) {
	            	WebNativeActions.sendNotification(params, callback);
	            } else if ("takePicture".equals(method)) {
	            	WebNativeActions.takePicture(activity, callback);
	            } else if ("openImagePicker".equals(method)) {
	                WebNativeActions.openImagePicker(activity, callback);
	            } else if ("saveAuthCredential".equals(method)) {
	                WebNativeActions.saveAuthCredential(params, callback);
	            } else if ("getFacebookUser".equals(method)) {
	                FacebookHandler helper = new FacebookHandler();
	                helper.getFacebookUser(activity, params, callback);
	            } else if ("getPlayGamePlayer".equals(method)) {
	                PlayGameHelper helper = new PlayGameHelper(activity,callback);
	                helper.getPlayer();
	            } else if ("disconnectPlayGame".equals(method)) {
	                PlayGameHelper helper = new PlayGameHelper(activity,callback);
	                helper.disconnect();
	            } else if ("closeFacebookSession".equals(method)) {
	                 FacebookHandler.closeSession(callback);
	            } else if ("purchaseCoin".equals(method)) {
	            	// On the "amazon" distribution the observer is registered before the purchase
	            	// starts; on any other name the Play Store purchase is used.
	            	if(Distribution.loadDistributionName(activity).equals("amazon")){
	                    AmazonBillingObserver observer;
						observer = new AmazonBillingObserver(activity, params, callback);
	                    PurchasingManager.registerObserver(observer);
	                    observer.startPurchase();
	            	}else{
	            		PlayStorePurchase purchase = new PlayStorePurchase(activity, params, callback);
	            		purchase.purchase();
	            	}
	            } 
	            
	        } catch (JSONException ex) {
	            // These exceptions from the actions become a "500" reply through onError.
	            callback.onError(ex);
	        } catch (PackageManager.NameNotFoundException ex) {
	            callback.onError(ex);
			}
	    }
	    
	    return result;
	    
	}

}
