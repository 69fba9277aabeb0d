/*
 * Runs the game's Cocos2d-x activity and loads the native "game" library the first time the class
 * is used. onCreate sets things up in this order: analytics and the screen, a connectivity
 * tracker, the tracking session and auth observers, a clock-change receiver, and finally native
 * crash handling pointed at the HockeyApp files path. onDestroy releases those same registrations
 * from the fields onCreate filled. Static state outlives any one instance: sCurrentActivity and
 * analyticsReporter are read from static code, and showSplash means only the first setContentView
 * call in a process builds the layered layout. Most Ralnevan and analytics calls are wrapped so
 * that a failure is logged and the lifecycle carries on.
 */
package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.ralnevan.android.ads.TrackingReceiver;
import com.ralnevan.android.analytics.IAnalyticsActivity;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.notification.AuthNotifications;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;

import io.fiverocks.android.FiveRocks;

import java.security.MessageDigest;
import java.util.Observer;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.NativeCrashManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import unnamed.StartupHook;
import unnamed.ToastNotice;

/**
 * Main game activity. It publishes itself in sCurrentActivity for static helpers, forwards
 * lifecycle events to Ralnevan and the analytics reporter, and stacks a splash and a loading overlay
 * above the game view.
 */
public class CarFabricBox2D extends Cocos2dxActivity {
    /**
     * Assigned in onCreate, so it refers to the most recently created instance. EmailSender and
     * MWGameCenterManager use it as their Context and to reach the UI thread.
     */
    public static CarFabricBox2D sCurrentActivity;
    /**
     * This class never assigns it. While it is null, the analytics forwarding in onStart,
     * onResume, onPause and onStop is skipped.
     */
    public static IAnalyticsActivity analyticsReporter = null; 
    private static final String TAG = CarFabricBox2D.class.getSimpleName();
    private static int RC_SIGN_IN = 9001;
    
    static {
        // Loads libgame.so before any instance exists, so the native methods declared below, such
        // as setUpBreakpad, can be resolved.
        System.loadLibrary("game");
    }
    
    /**
     * Only the first setContentView call in the process creates it; otherwise it stays null, which
     * hideSplash checks.
     */
    private ImageView splash;
    /**
     * Static, so it keeps its value when the activity is recreated. After the first layered layout
     * is built, later instances set the bare game view instead.
     */
    private static boolean showSplash = true;
    /**
     * Registered in onCreate and unregistered in onDestroy of the same instance.
     */
    private BroadcastReceiver mTimeChangedReceiver;
    /**
     * The auth observers added in onCreate, removed in onDestroy.
     */
    private Observer mUserLogoutObserver;
    private Observer mUserGradeUpgradeObserver;
    /**
     * HOCKEYAPP_ID goes to NativeCrashManager in onCreate and to CrashManager in each onResume;
     * the two FiveRocks values go to FiveRocks.init.
     */
    private static final String HOCKEYAPP_ID = "YOUR_HOCKEYAPP_ID";
    private static final String FIVEROCKS_ID = "YOUR_FIVEROCKS_APP_ID";
    private static final String FIVEROCKS_KEY = "YOUR_FIVEROCKS_KEY";
    
    protected PlatformInterface mPlatformInterface;
    protected InternetConnection mInternetConnection;
    
    /**
     * Implemented in the native game library. onCreate calls it with the HockeyApp files path,
     * after Constants.loadFromContext has filled that path in.
     */
    private native void setUpBreakpad(String path);
    private native void nativeCrash();
    
    /**
     * Adds v above the game view but below the loading and splash layers. It silently does nothing
     * when the bare layout was used and gameViewLayer is null. It touches the view hierarchy
     * directly, so callers must already be on the UI thread.
     */
    public void addViewInGame(View v){
        if (gameViewLayer != null){
            gameViewLayer.addView(v);
        }
    }
    
    @Override
    public FragmentManager getSupportFragmentManager(){
        return super.getSupportFragmentManager();
    }
    
    /**
     * Posts to the UI thread, so it can be called from any thread. Both views are null-checked
     * because they exist only when the layered layout was built.
     */
    public void hideSplash(){
        runOnUiThread(new Runnable() {
            public void run() {
                if (splash != null) {
                splash.setVisibility(View.GONE);
                }
                if(loadingLayout != null){
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });
    }
    
    /**
     * Every Ralnevan lifecycle call in this class is guarded by this, so those calls are skipped
     * until Ralnevan is set up.
     */
    public boolean isInitializedRalnevan(){
        return Ralnevan.isInitialized();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "Event: onActivityResult");

        // Ralnevan gets the result first. If it consumes it, neither the base class nor the Facebook
        // session sees it.
        if (!Ralnevan.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            // The Facebook session sees the result only after the base class. A missing session is
            // skipped, and an exception from it is logged rather than thrown.
            try {
                if (Session.getActiveSession() != null )
                {
                    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
                }
            } catch (Exception e) {
                Log.e(TAG, "Session.getActiveSession().onActivityResult error: " + e.toString());
            }
        }
        
    }
    
    /**
     * Only logs. onCreate already requests sensor landscape, so a switch to portrait is not
     * expected from rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.v(TAG, "Event: onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.v(TAG, "Changed the orientation to LANDSCAPE");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.v(TAG, "Changed the orientation to PORTRAIT");
        }
        
        /*
         * Check if the hardware keyboard has slid in or out.
         * Configuration.KEYBOARDHIDDEN_NO = slide out event,
         * Configuration.KEYBOARDHIDDEN_YES = slide in event
         */
        if (newConfig.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
            Log.v(TAG, "Keyboard slide out event ");
        }else if(newConfig.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_YES){
            Log.v(TAG, "Keyboard slide in event");
        }
    }
    
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      
      // Called before super.onCreate, so it receives the activity before the base Cocos2d-x setup
      // runs.
      StartupHook.attach(this);
        
        super.onCreate(savedInstanceState);
        ToastNotice.toast(this);
        
        // BuildConfig.DEBUG is false, so FiveRocks debug mode stays off.
        FiveRocks.setDebugEnabled(BuildConfig.DEBUG);
        FiveRocks.init(this, FIVEROCKS_ID,FIVEROCKS_KEY);
        
        FiveRocks.setGLSurfaceView(Cocos2dxGLSurfaceView.getInstance());
        FiveRocks.setActivity(this);
        
        Log.v(TAG, "Event: onCreate");
        // Set only after super.onCreate and FiveRocks setup. Static code reading sCurrentActivity
        // before this point sees the previous instance or null.
        sCurrentActivity = this;
        /* Lock the screen to sensor landscape */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // Registers a connectivity receiver on this activity; onDestroy must unregister it with
        // this same instance.
        mInternetConnection = new InternetConnection(this);
        
        /* Initialize PlatformInterface instance */
        mPlatformInterface = new PlatformInterface();
        
        /* Make application full screen mode and keep the screen on */
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window keeps the screen on while it is visible; setContentView also sets
        // keep-screen-on on the game view itself.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // onCreate already runs on the UI thread, so runOnUiThread executes this block immediately
        // and synchronously. The observers are therefore assigned before the CookieSyncManager and
        // receiver setup below, and before onDestroy can read them.
        runOnUiThread(new Runnable(){
            public void run() {
                // sCurrentActivity was set to this a few lines above.
                TrackingReceiver.configure(sCurrentActivity);
                startSession();
                
                try {
                    // Each signing certificate is hashed with SHA (SHA-1) and logged as Base64 at
                    // debug level. Any failure, such as a missing package or algorithm, is only
                    // logged.
                    Signature[] sigs = CarFabricBox2D.sCurrentActivity.getPackageManager()
                        .getPackageInfo(CarFabricBox2D.sCurrentActivity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                    for (Signature signature : sigs) {
                         MessageDigest md = MessageDigest.getInstance("SHA");
                         md.update(signature.toByteArray());
                         Log.d(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
                        }
                
                } catch (Exception e) {
                    Log.e(TAG, "KeyHash error. " + e.toString());
                }

                // Both observers pass Ralnevan auth events on to native code through jniRalnevan.
                NotificationCenter.INotificationCenterCallback userLogoutCallback = new NotificationCenter.INotificationCenterCallback() {
                    @Override
                    public void onNotificationReceived(Notification notification) {
                        // User has logged out
                        jniRalnevan.onLogOutUser();
                    }};
                // The returned Observer is kept so that onDestroy can remove exactly this
                // registration.
                mUserLogoutObserver = AuthNotifications.UserLogout.addObserver(userLogoutCallback);

                NotificationCenter.INotificationCenterCallback userGradeUpgradeCallback = new NotificationCenter.INotificationCenterCallback() {
                    @Override
                    public void onNotificationReceived(Notification notification) {
                        // User grade has been upgraded
                        jniRalnevan.onUserGradeUpgrade();
                    }};
                mUserGradeUpgradeObserver = AuthNotifications.UserGradeUpgrade.addObserver(userGradeUpgradeCallback);
            }});
        try {
            // A failure here is logged and startup continues without it.
            CookieSyncManager.createInstance(this);
        } catch ( Exception e) {
            Log.e(TAG, "CookieSyncManager.createInstance error: " + e.toString());
        }
        
        // One receiver handles both clock and time-zone changes. Each intent has a single action,
        // so onReceive below runs at most one of its two native callbacks.
        IntentFilter iF = new IntentFilter();
        iF.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        iF.addAction(Intent.ACTION_TIME_CHANGED);

        mTimeChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.e(TAG, "BT: " + action);
                if (action.equals(Intent.ACTION_TIME_CHANGED)){
                    jniRalnevan.onTimeChanged();
                }
                if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)){
                    jniRalnevan.onTimeZoneChanged();
                }
            }
        };
        
        // Registered without a handler, so onReceive runs on the main thread. onDestroy
        // unregisters it.
        registerReceiver(mTimeChangedReceiver, iF);

        // load the HockeyApp constants from the context
        Constants.loadFromContext(this);
        
        // Should be after Constants.loadFromContext(this) for successful initialization
        setUpBreakpad(Constants.FILES_PATH);
        // Handles any native crash dump files found in the HockeyApp files path, under
        // HOCKEYAPP_ID.
        NativeCrashManager.handleDumpFiles(this, HOCKEYAPP_ID);
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "Event: onDestroy");
        // Ralnevan and the tracking session shut down after the base class. Each Ralnevan call waits
        // until Ralnevan is initialized, and its errors are only logged, so the later steps still
        // run.
        super.onDestroy();
        try {
            if (isInitializedRalnevan()){
                Ralnevan.getInstance().onDestroy();
            }
        } catch (Exception e) {
            Log.e(TAG, "Ralnevan.getInstance().onDestroy() error: " + e.toString());
        }
        stopSession();
        // Each removal uses the object onCreate stored. Calling onDestroy without a completed
        // onCreate would pass null fields here.
        unregisterReceiver(mTimeChangedReceiver);
        mInternetConnection.unregister(this);
        NotificationCenter.__private.getInstance().removeObserver(mUserLogoutObserver);
        NotificationCenter.__private.getInstance().removeObserver(mUserGradeUpgradeObserver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.v(TAG, "Event: onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, "Event: onPause");
        try {
            if (isInitializedRalnevan()){
                Ralnevan.getInstance().onPause();
            }
        } catch (Exception e) {
            Log.e(TAG, "Ralnevan.getInstance().onPause() error: " + e.toString());
        }
        
        try {
            if (analyticsReporter != null) 
                analyticsReporter.onPause();
        } catch ( Exception e) {
            Log.e(TAG, "analyticsReporter onPause error: " + e.toString());
        }
        
        // When PlatformInterface reports that startup is not complete, pausing ends the whole
        // process, so the next launch starts from scratch.
        if (!PlatformInterface.isStartUpComplete()){ 
            Log.v(TAG, "Exit game");
            System.exit(0);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Log.v(TAG, "Event: onPostCreate");
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        Log.v(TAG, "Event: onPostResume");
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        Log.v(TAG, "Event: onRestart");
        super.onRestart();
        try {
            if (isInitializedRalnevan()){
              Ralnevan.getInstance().onRestart();
            }
        } catch (Exception e) {
            Log.e(TAG, "Ralnevan.getInstance().onRestart() error: " + e.toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.v(TAG, "Event: onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "Event: onResume");
        try {
            if (isInitializedRalnevan()){
                Ralnevan.getInstance().onResume();
            }
        } catch (Exception e) {
            Log.e(TAG, "Ralnevan.getInstance().onResume() error: " + e.toString());
        }
        
        try {
            if (analyticsReporter != null)
                analyticsReporter.onResume();
        } catch ( Exception  e) {
              Log.e(TAG, "analyticsReporter onResume error: " + e.toString());
        }
        // Registered on every resume. Because shouldAutoUploadCrashes returns true, stored crash
        // reports are sent without asking the user.
        CrashManager.register(this, HOCKEYAPP_ID,new CrashManagerListener() {
             @Override
             public boolean shouldAutoUploadCrashes() {
                        return true;
             }
        });
        
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "Event: onSaveInstanceState");
        super.onSaveInstanceState(outState); 
    }


    @Override
    public void onStart() {
        Log.v(TAG, "Event: onStart");
        super.onStart();
        
        // Only the analytics reporter is told about onStart; this class makes no Ralnevan call for
        // it.
        try {
            if (analyticsReporter != null)
                analyticsReporter.onStart();
        } catch ( Exception  e) {
              Log.e(TAG, "analyticsReporter.onStart error: " + e.toString());
        }
    }

    @Override
    public void onStop() {
        Log.v(TAG, "Event: onStop");
        super.onStop();
        
        try {
            if (isInitializedRalnevan()){
                Ralnevan.getInstance().onStop();
            }
        } catch (Exception e) {
            Log.e(TAG, "Ralnevan.getInstance().onStop() error: " + e.toString());
        }
        
        try {
            if (analyticsReporter != null)
                analyticsReporter.onStop();
        } catch ( Exception e ) {
            Log.e(TAG, "analyticsReporter.onStop() error: " + e.toString());
        }
    }

    @Override
    protected void onUserLeaveHint() {
        Log.v(TAG, "Event: onUserLeaveHint");
        super.onUserLeaveHint();
    }
    
    public void removeViewInGame(View v){
        if (gameViewLayer != null){
            gameViewLayer.removeView(v);
        }
    }

    /**
     * Sends the launch tracking and then starts a session, both using the intent that launched the
     * activity. It is called from onCreate and paired with stopSession in onDestroy.
     */
    protected void startSession()
    {
        TrackingReceiver.sendTrackingOnLaunch(this, this.getIntent());
        TrackingReceiver.startSession(this, getIntent());
    }

    protected void stopSession()
    {
        TrackingReceiver.stopSession(this);
    }

    /**
     * Both layouts are non-null only in the instance whose setContentView built the layered
     * layout.
     */
    private RelativeLayout loadingLayout = null;
    private RelativeLayout gameViewLayer = null;
    /**
     * Trace: the first call in the process sees showSplash true, clears it and builds the stack. A
     * recreated activity later takes the else branch, so its addViewInGame and hideSplash calls
     * find null views and do nothing.
     */
    @Override
    public void setContentView(View gameView){
        if (showSplash){
            
            showSplash = false;
            
            int width = ViewGroup.LayoutParams.MATCH_PARENT; 
            int height = ViewGroup.LayoutParams.MATCH_PARENT; 
            ViewGroup.LayoutParams rootViewLayoutParams = new ViewGroup.LayoutParams(width, height);
            
            gameView.setKeepScreenOn(true);
            
            FrameLayout rootLayout = new FrameLayout(this);
            rootLayout.setBackgroundColor(Color.WHITE);
            rootLayout.setLayoutParams(rootViewLayoutParams);
            
            splash = new ImageView(this);
            splash.setBackgroundColor(Color.WHITE);
            splash.setImageResource(R.drawable.default_splash);
            
            ViewGroup.LayoutParams splashLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, taking the loading_layout view out of the layout file. It
            // starts hidden, and hideSplash hides it again.
            loadingLayout = (RelativeLayout) layoutInflater.inflate(R.layout.loading, null).findViewById(R.id.loading_layout);
            loadingLayout.setVisibility(View.GONE);

            splash.setLayoutParams(splashLayoutParams);
            
            gameViewLayer = new RelativeLayout(this);
            RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            gameViewLayer.setLayoutParams(overlayLayoutParams);
            
            // FrameLayout draws later children on top, so the stack from bottom to top is the game
            // view, the overlay layer, the loading layout and the splash, which covers everything
            // until hideSplash.
            rootLayout.addView(gameView);
            rootLayout.addView(gameViewLayer);
            rootLayout.addView(loadingLayout);
            rootLayout.addView(splash);
            
            super.setContentView(rootLayout);
            
        }else{
            // Clearing the overlay reference makes addViewInGame and removeViewInGame do nothing
            // on this instance.
            gameViewLayer = null;
            super.setContentView(gameView);
        }
    }
    
}
