package com.ralnevan.android.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger;
import com.ralnevan.android.ads.reporter.AdevenReporter;
import com.ralnevan.android.ads.reporter.ChartBoostReporter;
import com.ralnevan.android.ads.reporter.IAdvertiser;
import com.ralnevan.android.ads.reporter.IEventReporter;
import com.ralnevan.android.ads.reporter.IInstallReporter;
import com.ralnevan.android.ads.reporter.ILaunchReporter;
import com.ralnevan.android.ads.reporter.ILifecycleReporter;
import com.ralnevan.android.ads.reporter.ISessionReporter;
import com.ralnevan.android.ads.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * The main entry point in your application to use the Ralnevan Ads Tracking Library (ATL).
 * <p>
 *
 * Public methods in this class deal with sending tracking to various advertisers/ad networks.
 * <p>
 * Primarily, you will call the {@link #onCreate(Activity)}, {@link #onStart(Activity)}, etc methods to deal with
 * install and session tracking. You will call
 * {@link #trackEvent(Activity, String, HashMap, IEventReporter.ITrackEventCallback)} too, where necessary
 * from your code, and so be sure to give us the right activity context here.
 * </p>
 * <p>
 * The root package for the library is com.ralnevan.android.ads.
 * </p>
 */
public final class TrackingReceiver extends BroadcastReceiver implements AdsVersion, Observer {

    /**
     * LogCat IDs
     */
    public static final String TAG = "TrackingReceiver";

    /**
     * Callback interface for interested parts to receive feedback when install intent is received
     * and when configured.
     */
    public interface ICallback {
        void onConfigured(int numberOfInstallIntentsReceived, boolean isAtlLoggingEnabled , boolean isAdvertiserLoggingEnabled);
        void onInstallIntent(int numberOfInstallIntentsReceived);
    };

    /**
     * Current static tracking receiver object
     */
    private static TrackingReceiver mTrackingReceiver = null;

    /**
     * Default constructor, used by the system for the broadcast receiver; remembers the latest instance.
     */
    public TrackingReceiver() {
        // Each instance the system creates to deliver a broadcast replaces the stored one, so
        // getInstance() returns the most recent instance. Observers that were registered earlier
        // stay attached to whichever instance was current at that time.
        mTrackingReceiver = this;
    }

    /**
     * Gets the static instance of the {@link TrackingReceiver}.
     *
     * @return the static instance
     */
    protected static TrackingReceiver getInstance() {
        // If no broadcast has created an instance yet, one is created here on first use.
        if (mTrackingReceiver == null) {
            mTrackingReceiver = new TrackingReceiver();
        }
        return mTrackingReceiver;
    }

    //
    // Internal tracking for integration/installed components
    //

    /**
     * Generally we do not know ahead of time which combination of integration methods are included in the final app
     * and the waypoints where they are detected. So we log this out so that the integration process can be tested
     * by the developer.
     */
    private static IntegrationMethod mIntegrationMethod = IntegrationMethod.Undetected;
    /**
     * Undetected is only the starting state. integrationWaypoint ignores it as input and never
     * stores it.
     */
    private enum IntegrationMethod {
        Undetected,
        Obsolete,
        Lifecycle
    }
    private static void integrationWaypoint(IntegrationMethod method) {
        // Log if an integration method has changed (mostly used to ensure no mix).
        if (method != IntegrationMethod.Undetected) {
            // The first method other than Undetected that is reported is kept for the life of the
            // process. Any later call of the other kind logs a problem and throws. For example,
            // calling startSession() after onStart() throws a RuntimeException to the app's
            // caller.
            if (mIntegrationMethod == IntegrationMethod.Undetected) {
                mIntegrationMethod = method;
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.IntegrationStatus, TAG, "ATL Integration method detected as " + method);
            } else if (method != mIntegrationMethod) {
                String err = "Found mix of ATL integration methods. Please choose only one, preferably the lifecycle-based one.";
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.IntegrationProblem, TAG, err);
                throw new RuntimeException(err);
            }
        }
    }

    //
    // End integration trackers
    //

    // region Dynamic Enabled/Disabled Advertisers

    /**
     * Contains a map of all the advertisers and whether they are enabled/disabled
     */
    private static final HashMap<Class<? extends IAdvertiser>, Boolean> sAdvertiserStates = new HashMap<Class<? extends IAdvertiser>, Boolean>();

    /**
     * Returns true if the advertiser given is enabled
     *
     * @param advertiser the advertiser class to check
     * @return true, if enabled
     */
    private static boolean adNetworkIsEnabled(Class<? extends IAdvertiser> advertiser) {
        // An advertiser that has no entry yet counts as disabled.
        if (sAdvertiserStates.containsKey(advertiser)) {
            return sAdvertiserStates.get(advertiser);
        }
        else {
            return false;
        }
    }

    // endregion

    // region Private Variables
    /**
     * Is true when the configure(Context) method is called in order to log only once.
     * This is separate from whether any of the SDK logging is actually enabled.
     */
    private static boolean mConfigured = false;

    /**
     * If true, we're currently in debug mode; this is passed on to the advertisers when they are configured.
     */
    private static boolean mDebugModeEnabled = false;

    /**
     * Enables logging in the advertisers, where available; passed on to them when they are configured.
     */
    private static boolean mAdvertiserLoggingEnabled = false;

    // endregion

    // region Private Helper Methods

    /**
     * Advertiser instances already created and configured, by class.
     */
    private static HashMap<Class<? extends IAdvertiser>, IAdvertiser> mCachedAdvertisers = new HashMap<Class<? extends IAdvertiser>, IAdvertiser>();

    /**
     * Returns all enabled advertiser instances that implement advertiserClass, creating and configuring
     * them on first use.
     *
     * Implementations of IAdvertiser are expected to have a default constructor.
     *
     * @param context the context
     * @param advertiserClass the advertiser class
     * @return the enabled and successfully configured advertisers.
     */
    private static ArrayList<IAdvertiser> getAdvertisers(Context context, Class<?> advertiserClass) {
        ArrayList<IAdvertiser> result = new ArrayList<IAdvertiser>();

        // Only classes put into sAdvertiserStates by configureATL are considered, so this list is
        // empty until configuration has run. HashMap order is unspecified, so reporters are called
        // in no fixed order.
        for (Class<? extends IAdvertiser> key : sAdvertiserStates.keySet()) {
            if (advertiserClass.isAssignableFrom(key)) {
                try {
                    if (adNetworkIsEnabled(key)) {
                        if (mCachedAdvertisers.containsKey(key)) {
                            result.add(mCachedAdvertisers.get(key));
                        }
                        else {
                            // This needs an accessible no-argument constructor. If it fails, the
                            // Throwable catch below logs the error and skips only this advertiser.
                            IAdvertiser advertiser = key.newInstance();

                            // The logging and debug flags passed here are the ones configureATL
                            // read, so advertisers created before configuration would get the
                            // defaults.
                            if (!advertiser.configure(context, mAdvertiserLoggingEnabled, mDebugModeEnabled)) {
                                // Not much we can do.
                                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralError, TAG, "Failed to configure " + advertiser.getInfoString(true));
                            }
                            else {
                                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG, "Configured " + advertiser.getInfoString(true) +
                                        (advertiser.isLoggingEnabled() ? " with logging enabled." : "."));
                                result.add(advertiser);
                                // Only advertisers that configured successfully are cached. One
                                // that failed is created and configured again on every later
                                // lookup.
                                mCachedAdvertisers.put(key, advertiser);

                                // Pass through Observable events
                                if (Observable.class.isAssignableFrom(key)) {
                                    ((Observable)advertiser).addObserver(TrackingReceiver.getInstance());
                                }
                            }
                        }
                    }
                } catch (Throwable throwable) {
                    // Catching per advertiser means that one failing advertiser does not prevent
                    // the others from being returned.
                    AtlLogImpl.getInstance().log(IAtlLogger.MessageType.IntegrationProblem, TAG, String.format(Locale.getDefault(), "Error creating instance of %s: %s", key.getSimpleName(), throwable.getMessage()), throwable);
                }
            }
        }

        return result;
    }

    // endregion

    // region Public Interface Methods

    // region Logging

    /**
     * Configures the library using the obsolete integration method.
     *
     * @param context the context
     */
    public static void configure(Context context) {
        // Fallback in case developer used the old integration method.
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.IntegrationPoint, TAG, "configure() [obsolete]");
        // The waypoint is checked before configuring, so a mix of methods throws before any
        // configuration is done.
        integrationWaypoint(IntegrationMethod.Obsolete);

        // Initialize ATL by detecting config values, checking Intent Broadcast Receiver integration
        // Not all the integration aspects may have been completed, but it will log out what ATL detects
        configureATL(context);
    }

    /**
     * Deprecated. Developers should call configure(Context context) instead.
     * The logging flags are ignored.
     *
     * @param context the context
     */
    public static void configure(Context context, boolean enableAdsLibLogging,
                                 boolean enableAdvertiserLoggingIfAvailable) {

        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.IntegrationPoint, TAG, "configure() (deprecated) [obsolete]");
        // The two logging arguments are not read. Logging comes only from the settings that
        // configureATL reads.
        integrationWaypoint(IntegrationMethod.Obsolete);

        configureATL(context);
    }

    /**
     * Enable/disable the ATL (ads lib) logging.
     *
     * @param enabled if we turn on the logging
     */
    public static void enableAdsLibLogging(boolean enabled) {
        AtlLogImpl.getInstance().setAtlLoggingEnabled(enabled);
    }

    /**
     * Returns true if ads lib logging has been enabled.
     * @return true, if ads lib logging is enabled
     */
    public static boolean adsLibLoggingEnabled() {
        return AtlLogImpl.getInstance().getAtlLoggingEnabled();
    }

    /**
     * Helper method to check we can receive the install intent.
     */
    private static void checkIntentReceiverSetup(Context context) {
        PackageManager pm = context.getPackageManager();

        if (pm != null) {
            // setPackage limits the query to this app's own receivers for the install action.
            Intent installReferrerIntent = new Intent("com.android.vending.INSTALL_REFERRER");
            installReferrerIntent.setPackage(context.getPackageName());
            List<ResolveInfo> receivers = pm.queryBroadcastReceivers(installReferrerIntent, PackageManager.GET_META_DATA);

            // Make check for our receiver or forwarding intent receivers.
            boolean foundAtlReceiver = false;
            boolean foundForwarder = false;
            int receiverCount = 0;
            if (receivers != null && receivers.size() > 0) {
                for (ResolveInfo resolve : receivers) {
                    if (resolve != null && resolve.activityInfo != null && resolve.activityInfo.name != null) {
                        // Every named receiver for the action is counted, including this class. A
                        // count above one means some other receiver is also registered.
                        receiverCount++;
                        if (resolve.activityInfo.name.equals(TrackingReceiver.class.getName())) {
                            foundAtlReceiver = true;
                        }
                        else {
                            // Check for a forwarding intent
                            Bundle meta = resolve.activityInfo.metaData;
                            if (meta != null) {
                                // Look for any forwarding intent receivers
                                ArrayList<String> keyList = new ArrayList<String>(meta.keySet());
                                // Sorting only makes the scan order repeatable. The result is a
                                // single flag, so the order does not change the outcome.
                                Collections.sort(keyList);
                                for (String key : keyList) {
                                    // Metadata keys that start with "forward.to." and whose value
                                    // equals this class name mark another receiver that forwards
                                    // the intent here.
                                    if (key.startsWith("forward.to.")) {
                                        String target = meta.getString(key);
                                        if (target != null && target.equals(TrackingReceiver.class.getName())) {
                                            foundForwarder = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (foundAtlReceiver) {
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.IntegrationStatus, TAG,
                        "Found ATL receiver as primary.");
            }

            if (foundForwarder) {
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.IntegrationStatus, TAG,
                        "Found ATL receiver as secondary.");
            }

            // Both flags can be true at the same time. A problem is logged only when neither is
            // found.
            if (!foundAtlReceiver && !foundForwarder) {
                 AtlLogImpl.getInstance().log(IAtlLogger.MessageType.IntegrationProblem, TAG,
                         "Error: INSTALL_REFERRER receiver has not been set in AndroidManifest.xml. Please refer to the documentation to resolve this.");
            }

            if (receiverCount > 1) {
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.IntegrationProblem, TAG,
                        "Warning: More than one INSTALL_REFERRER receiver set in AndroidManifest.xml. Only the one can be present and should be for TrackingReceiver. Please refer to the documentation to resolve this.");
            }
        }
    }

    /**
     * Gets the install referrer stored from the {@code com.android.vending.INSTALL_REFERRER} intent, if there is one.
     *
     * To be sure to receive the install intent, your AndroidManifest.xml file must be correct.
     * Refer to the integration checks to make sure of this before release.
     *
     * @param context the context
     * @return the decoded install referrer
     *
     */
    public static String getInstallReferrer(Context context) {
        return AtlData.load(context).getDecodedInstallReferrer();
    }

    /**
     * Gets whether this is the first launch of the application.
     *
     * @param context the context
     * @return true, if first launch of the application.
     */
    public static boolean isFirstLaunch(Context context) {
        return AtlData.load(context).isFirstAppLaunch();
    }

    // endregion

    // region Tracking Methods
    /**
     * You do not call this. It is called by the operating system when the
     * {@code com.android.vending.INSTALL_REFERRER} intent is broadcast, assuming the receiver is set up properly.
     * <p>
     * The referrer is stored and the install intent is passed on to the install reporters.
     * </p>
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // This should always be a cheap operation
        configureATL(context.getApplicationContext());

        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.IntegrationPoint, TAG, "onReceive()");

        // Intents forwarded with any other action are ignored, after configuration and the entry
        // log have already run.
        if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            // Someone is forwarding us an intent that is not the one we expected?
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, TAG, "Intent received but wasn't INSTALL_REFERRER. Ignoring.");
            return;
        }

        // If the developer has correctly set up the app manifest file, we should see this appear on all installs
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG, String.format(Locale.getDefault(),"Install intent was received by %s", context.getApplicationContext().getPackageName()));

        // Count the install intents received
        AtlData atlData = AtlData.load(context);
        // The count goes up for every install intent, including ones without a referrer.
        atlData.incNumberOfInstallIntentsReceived(1);

        // Store the install referrer if found
        String referrer = intent.getStringExtra("referrer");
        // When the extra is missing, any referrer stored earlier is kept unchanged.
        if (referrer == null) {
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralWarning, TAG, "Referrer not found in install intent!");
        } else {
            atlData.setRawInstallReferrer(referrer);
        }
        // The data is saved before the reporters and the callback run, so they see this intent
        // already counted.
        atlData.save(context);

        // Go through installers
        ArrayList<IAdvertiser> installers = getAdvertisers(context, IInstallReporter.class);
        for (IAdvertiser advertiser : installers) {
            if (advertiser instanceof IInstallReporter) {
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG, String.format(Locale.getDefault(), "Passing install intent on to %s", advertiser.getInfoString(false)));
                ((IInstallReporter) advertiser).onReceiveInstallIntent(context, intent, atlData);
            }
        }

        if (mCallback != null) {
            // This reports the total that includes the intent just received.
            mCallback.onInstallIntent(atlData.getNumberOfInstallIntentsReceived());
        }
    }

    private static void onStartSession(Context context, Intent intent) {
        ArrayList<IAdvertiser> advertisers = getAdvertisers(context, ISessionReporter.class);
        for (final IAdvertiser advertiser : advertisers) {
            if (advertiser instanceof ISessionReporter) {
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG, String.format(Locale.getDefault(), "Start session for %s", advertiser.getInfoString(false)));
                final ISessionReporter iSessionReporter = (ISessionReporter) advertiser;
                try {
                    // Each reporter gets freshly loaded data, and its exceptions are caught so the
                    // remaining reporters still run.
                    iSessionReporter.onStartSession(context, AtlData.load(context));
                } catch (Throwable throwable) {
                    AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralError, TAG, String.format(Locale.getDefault(), "%s threw an exception: %s", advertiser.getInfoString(false), throwable.toString()));
                }
            }
        }
    }

    private static void onStopSession(Context context) {
        ArrayList<IAdvertiser> advertisers = getAdvertisers(context, ISessionReporter.class);
        for (final IAdvertiser advertiser : advertisers) {
            if (advertiser instanceof ISessionReporter) {
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG, String.format(Locale.getDefault(), "Stop session for %s", advertiser.getInfoString(false)));
                final ISessionReporter iSessionReporter = (ISessionReporter) advertiser;
                try {
                    iSessionReporter.onStopSession(context, AtlData.load(context));
                } catch (Throwable throwable) {
                    AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralError, TAG, String.format(Locale.getDefault(), "%s threw an exception: %s", advertiser.getInfoString(false), throwable.toString()));
                }
            }
        }
    }

    /**
     * sendTrackingOnLaunch will be called to send the tracking event for when app launches
     * Don't forget to call TrackingReceiver.startSession to deal with subsequent launches
     *
     * you may call this in your launch Activity's onCreate function
     *
     * @param launchIntent the intent that was recorded when app launches
     */
    public static void sendTrackingOnLaunch(Context context, Intent launchIntent) {
        // Fallback to using older integration method. No more checks can be done on integration.
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.IntegrationPoint, TAG, "sendTrackingOnLaunch() [obsolete]");
        integrationWaypoint(IntegrationMethod.Obsolete);

        onAppLaunch(context, launchIntent);
        // If this is called on the main thread, the increment and save happen before the posted
        // launch reports run.
        AtlData.load(context).incNumberOfAppLaunches(1).save(context);
    }

    /**
     * startSession must be called whenever each application session starts.
     * <p>
     * You can just call this yourself when your app starts, or preferably add it as early as
     * possible in your code when the main launch Activity is resumed.
     * </p>
     *
     * @param context The main launch activity that just started.
     * @param intent   The activity's intent.
     */
    public static void startSession(Context context, Intent intent) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.IntegrationPoint, TAG, "startSession() [obsolete]");
        integrationWaypoint(IntegrationMethod.Obsolete);

        onStartSession(context, intent);

        // Also pass on the matching activity lifecycle events
        onLifecycleEvents(context, LifecycleEvent.onCreate, LifecycleEvent.onStart, LifecycleEvent.onResume);
    }

    /**
     * stopSession should be called when each application session ends (e.g. in the last activity's
     * OnPause implementation).
     */
    public static void stopSession(Context context) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.IntegrationPoint, TAG, "stopSession() [obsolete]");
        integrationWaypoint(IntegrationMethod.Obsolete);

        onStopSession(context);

        // Also pass on the matching activity lifecycle events
        onLifecycleEvents(context, LifecycleEvent.onPause, LifecycleEvent.onStop, LifecycleEvent.onDestroy);
    }

    /**
     * Tracks various analytics and vendor events with a single event name and optional parameter set. Be sure to
     * call this on the main activity (preferably the UI thread).
     *
     * @param eventName The event's name.
     * @param params    Parameters for event. Optional.
     */
    protected static void trackEvent(Activity context, String eventName, HashMap<String, String> params, IEventReporter.ITrackEventCallback callback) {
        // Note that we always check if the advertiser is enabled.
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.APIEntryPoint, TAG, "trackEvent()");

        ArrayList<IAdvertiser> reporters = getAdvertisers(context, IEventReporter.class);

        for (IAdvertiser advertiser : reporters) {
            if (advertiser instanceof IEventReporter) {
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG, String.format(Locale.getDefault(), "Sending event %s for %s", eventName, advertiser.getInfoString(false)));
                try {
                    IEventReporter iEventReporter = (IEventReporter) advertiser;
                    // The same callback object is handed to every enabled event reporter.
                    iEventReporter.onTrackEvent(eventName, params, callback, AtlData.load(context));
                } catch (Throwable throwable) {
                    AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralError, TAG, String.format(Locale.getDefault(), "%s threw an exception: %s", advertiser.getInfoString(false), throwable.toString()));
                }
            }
        }
    }

    /**
     * Activity lifecycle events that are passed on to the lifecycle reporters.
     */
    private enum LifecycleEvent {
        onCreate, onStart, onRestart, onResume, onPause, onStop, onDestroy;
    }
    private static void onLifecycleEvents(Context context, LifecycleEvent... events) {
        // Lifecycle reporters need an Activity. For any other context no reporter is called, and
        // only a problem is logged.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            ArrayList<IAdvertiser> advertisers = getAdvertisers(activity, ILifecycleReporter.class);
            for (IAdvertiser advertiser : advertisers) {
                if (advertiser instanceof ILifecycleReporter) {
                    ILifecycleReporter reporter = (ILifecycleReporter) advertiser;
                    try {
                        // An exception stops the remaining events for this reporter only. Other
                        // reporters still get all of their events.
                        for (LifecycleEvent e : events) {
                            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG, "Call " + e + " lifecycle event for " + advertiser.getInfoString(false));
                            switch (e) {
                                case onCreate:
                                    reporter.onCreate(activity, AtlData.load(activity));
                                    break;
                                case onStart:
                                    reporter.onStart(activity, AtlData.load(activity));
                                    break;
                                case onRestart:
                                    reporter.onRestart(activity, AtlData.load(activity));
                                    break;
                                case onResume:
                                    reporter.onResume(activity, AtlData.load(activity));
                                    break;
                                case onPause:
                                    reporter.onPause(activity, AtlData.load(activity));
                                    break;
                                case onStop:
                                    reporter.onStop(activity, AtlData.load(activity));
                                    break;
                                case onDestroy:
                                    reporter.onDestroy(activity, AtlData.load(activity));
                                    break;
                            }
                        }
                    } catch (Throwable throwable) {
                        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralError, TAG, String.format(Locale.getDefault(), "%s threw an exception: %s", advertiser.getInfoString(false), throwable.toString()));
                    }
                }
            }
        }
        else {
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.IntegrationProblem, TAG, "Context to pass to lifecycle event is not an activity.");
        }
    }

    /**
     * onCreate must be called whenever an activity is created in Android.
     * @param activity The activity that was just created.
     */
    public static void onCreate(Activity activity) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.IntegrationPoint, TAG, "onCreate()");

        // Valid integration point.
        integrationWaypoint(IntegrationMethod.Lifecycle);

        // Configure and send launch tracking.
        configureATL(activity);
        // Configuration must run first so that onAppLaunch finds the enabled launch reporters.
        onAppLaunch(activity, activity.getIntent());

        onLifecycleEvents(activity, LifecycleEvent.onCreate);

        // Keep track of number of app launches as well
        AtlData.load(activity).incNumberOfAppLaunches(1).save(activity);
    }

    /**
     * onPause must be called when each Android activity is paused.
     *
     * @param activity The activity that has just paused.
     */
    public static void onPause(Activity activity) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.IntegrationPoint, TAG, "onPause()");
        integrationWaypoint(IntegrationMethod.Lifecycle);

        onLifecycleEvents(activity, LifecycleEvent.onPause);
    }

    /**
     * onRestart must be called when each Android activity is restarted.
     *
     * @param activity The activity just restarted.
     */
    public static void onRestart(Activity activity) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.IntegrationPoint, TAG, "onRestart()");
        integrationWaypoint(IntegrationMethod.Lifecycle);

        onLifecycleEvents(activity, LifecycleEvent.onRestart);
    }

    /**
     * onResume must be called when each Android activity is resumed.
     *
     * @param activity The activity just resumed.
     */
    public static void onResume(Activity activity) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.IntegrationPoint, TAG, "onResume()");
        integrationWaypoint(IntegrationMethod.Lifecycle);

        onLifecycleEvents(activity, LifecycleEvent.onResume);
    }

    /**
     * onStart must be called when each Android activity is started.
     *
     * @param activity The activity just started.
     */
    public static void onStart(Activity activity) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.IntegrationPoint, TAG, "onStart()");
        integrationWaypoint(IntegrationMethod.Lifecycle);

        // Note here that sessions often match individual Android activity lifecycles.
        onStartSession(activity, activity.getIntent());
        onLifecycleEvents(activity, LifecycleEvent.onStart);
    }

    /**
     * onStop must be called when each Android activity is stopped.
     *
     * @param activity The activity just stopped.
     */
    public static void onStop(Activity activity) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.IntegrationPoint, TAG, "onStop()");
        integrationWaypoint(IntegrationMethod.Lifecycle);

        // Note here that sessions often match individual Android activity lifecycles.
        onStopSession(activity);

        onLifecycleEvents(activity, LifecycleEvent.onStop);
    }

    /**
     * onDestroy must be called when each Android activity is destroyed.
     *
     * @param activity The activity just destroyed.
     */
    public static void onDestroy(Activity activity) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.IntegrationPoint, TAG, "onDestroy()");
        integrationWaypoint(IntegrationMethod.Lifecycle);

        onLifecycleEvents(activity, LifecycleEvent.onDestroy);
    }

    // endregion

    // region OnLaunch
    private static void onAppLaunch(Context context, Intent intent) {
        final Context ctx = context;
        // Reporters are resolved on the calling thread. The background task only reads the
        // finished list.
        final ArrayList<IAdvertiser> launchReporters = getAdvertisers(context, ILaunchReporter.class);
        new AsyncTask<Object, Object, Object>() {
            // Launch tracking is posted back to the main thread for each reporter
            @Override
            protected Object doInBackground(Object... params) {
                // The background thread only posts work. Each report runs later on the main thread
                // as its own Runnable, so a reporter that throws does not stop the others.
                Handler handler = new Handler(Looper.getMainLooper());
                for (final IAdvertiser advertiser : launchReporters) {
                    if (advertiser instanceof ILaunchReporter) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG, String.format(Locale.getDefault(), "Sending launch tracking for %s", advertiser.getInfoString(false)));
                                ILaunchReporter iLaunchReporter = (ILaunchReporter) advertiser;
                                try {
                                    iLaunchReporter.onAppLaunch(ctx, AtlData.load(ctx));
                                } catch (Throwable throwable) {
                                    AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralError, TAG, String.format(Locale.getDefault(), "%s threw an exception.", advertiser.getInfoString(false)), throwable);
                                }
                            }
                        });
                    }
                }
                return null;
            }
        }.execute();
    }
    // endregion

    // region ATL Configuration/Initialization
    private static void configureATL(Context context) {
        // The flag is set before any of the work below. Configuration therefore runs at most once
        // per process, and it is not retried even if a later step throws.
        if (!mConfigured) {
            mConfigured = true;

            // All three flags default to false when the setting is absent.
            boolean atlLoggingEnabled = Util.getBool(context, "_ads_conf_enableAdsLibLogging", false);
            AtlLogImpl.getInstance().setAtlLoggingEnabled(atlLoggingEnabled);
            mAdvertiserLoggingEnabled = Util.getBool(context, "_ads_conf_enableAdvertiserLoggingIfAvailable", false);

            mDebugModeEnabled = Util.getBool(context, "_ads_conf_debugMode", false);
            // These two puts are the only place advertisers are registered. A reporter missing
            // here is never created. Each one is enabled by default unless its setting is false.
            sAdvertiserStates.put(AdevenReporter.class, Util.getBool(context, "_ads_conf_enableAdeven", true));
            sAdvertiserStates.put(ChartBoostReporter.class, Util.getBool(context, "_ads_conf_enableChartBoost", true));

            // Handle the logging statements
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Header, TAG, String.format(Locale.getDefault(), "Ad Tracking Library %s (%s)", "2.5.4", "20140917-1628"));
            if (mDebugModeEnabled) {
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralWarning, TAG, "Debug mode is enabled!");
            }

            if (atlLoggingEnabled) {
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralWarning, TAG, "ATL extended logging/ads lib logging is enabled!");
            }

            if (mAdvertiserLoggingEnabled) {
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralWarning, TAG, "Advertiser logging is enabled!");
            }

            if (mDebugModeEnabled || atlLoggingEnabled || mAdvertiserLoggingEnabled) {
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralWarning, TAG, "Be sure to disable the above for production builds!");
            }

            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG, String.format(Locale.getDefault(), "Configuring for package %s", context.getPackageName()));

            // Log all the advertisers and whether they've been enabled.
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigData, TAG, "Advertisers:");
            for (Class<? extends IAdvertiser> key : sAdvertiserStates.keySet()) {
                // An enabled advertiser is prefixed with '>' and "Reporter" is removed from its
                // name. For example, an enabled FooReporter is logged as "   > Foo".
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigData, TAG, String.format(Locale.getDefault(), "   %c %s", adNetworkIsEnabled(key) ? '>' : ' ', key.getSimpleName().replace("Reporter", "")));
            }

            // Check the BroadcastReceiver
            checkIntentReceiverSetup(context);

            // Notify the callback that configuration is done
            if (mCallback != null) {
                // Only a callback set before the first configuration receives this call, because
                // configuration runs once.
                mCallback.onConfigured(AtlData.load(context).getNumberOfInstallIntentsReceived(), adsLibLoggingEnabled(), mAdvertiserLoggingEnabled);
            }
        }
    }

    /**
     * Sets the callback notified when the library is configured and when the install intent is received.
     *
     * @param callback the callback
     */
    public static void setCallback(ICallback callback) {
        mCallback = callback;
    }

    private static ICallback mCallback = null;

    /**
     * Logs the status, url, name and error values reported by observable advertisers.
     *
     * @param observable the advertiser that reported
     * @param data a map of reported values
     */
    @Override
    public void update(Observable observable, Object data) {
        // The data must be a HashMap keyed by String. Any other type fails this cast, and null
        // fails at entrySet().
        @SuppressWarnings("unchecked")
        HashMap<String, Object> values = (HashMap<String, Object>) data;

        // Only these four keys are logged and all other keys are ignored. "error" and "status" get
        // their own message types, while "url" and "name" are logged as plain data.
        List<String> logTags = Arrays.asList("status", "url", "name", "error");
        // The log tag is the observable's simple class name plus " Observable", for example
        // "FooReporter Observable".
        String observableTag = observable.getClass().getSimpleName() + " Observable";

        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String type = entry.getKey();

            if (logTags.contains(type)) {
                IAtlLogger.MessageType messageType = IAtlLogger.MessageType.RequestResponseData;

                if ("error".equals(type)) {
                    messageType = IAtlLogger.MessageType.RequestResponseError;
                }
                else if ("status".equals(type)) {
                    messageType = IAtlLogger.MessageType.RequestResponseStatus;
                }

                AtlLogImpl.getInstance().log(messageType, observableTag, String.format(Locale.getDefault(), "%s: %s", type, entry.getValue()));
            }
        }
    }

    // endregion

    // endregion
}
