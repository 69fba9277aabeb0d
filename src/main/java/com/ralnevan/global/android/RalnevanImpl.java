/*
 * Implements the SDK service as one process-wide object that the static block hands to Ralnevan
 * when the class loads. initialize must run first. It stores the application context and an
 * AppConfig, and it starts ADM registration on the amazon distribution or an advertising id lookup
 * on any other. It also builds the static analytics factory, the "Ralnevan" reporting session and
 * a "Game" activity, calls the C2DM registrar, and adds login observers once per process. The
 * lifecycle hooks then pause, resume and stop every registered analytics activity. The report,
 * client-factory and session methods read the statics and context that initialize leaves behind,
 * so before it they meet nulls.
 */
package com.ralnevan.global.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ralnevan.android.analytics.ErrorEvent;
import com.ralnevan.android.analytics.GameEvent;
import com.ralnevan.android.analytics.IAnalyticsActivity;
import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.android.analytics.internal.AnalyticsActivity;
import com.ralnevan.android.analytics.internal.AnalyticsActivityManager;
import com.ralnevan.android.analytics.internal.BootEvent;
import com.ralnevan.android.analytics.internal.EventReporterSessionFactory;
import com.ralnevan.android.analytics.internal.IEventReporterSession;
import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.c2dm.C2DMBaseReceiver;
import com.ralnevan.global.android.c2dm.C2DMRegistrar;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.notification.AuthNotifications;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.global.android.util.Distribution;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.util.PlatformInfo;
import com.ralnevan.us.android.data.MBUUser;
import com.ralnevan.ww.android.AppConfig;
import com.ralnevan.ww.android.analytics.AnalyticsLifecycleTracker;
import com.ralnevan.ww.android.analytics.AnalyticsTracker;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.JsonResponseHandler;
import com.ralnevan.ww.android.network.ClientFactoryBuilder;
import com.ralnevan.ww.android.network.RalnevanClientFactoryBuilder;
import com.ralnevan.ww.android.network.api.JsonEntity;
import com.ralnevan.ww.android.network.HttpClientFactory;
import com.ralnevan.ww.android.network.OAuthHttpClient;
import com.ralnevan.ww.android.network.auth.HashUtil;
import com.ralnevan.ww.android.network.auth.OAuthCredentials;
import com.ralnevan.ww.android.network.auth.RequestSigner;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.ui.mobageweb.RalnevanWebManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@PublicAPI
public class RalnevanImpl implements RalnevanService
{
  public static final String  TAG      = "RalnevanImpl";
  /**
   * Created eagerly so the static block can register it; getInstance returns this same object on
   * every call.
   */
  private static RalnevanImpl    instance = new RalnevanImpl();
  /**
   * The "Game" activity started by the first successful initialize; being non-null stops later
   * initialize calls from starting a second one.
   */
  private static IAnalyticsActivity gameAnalyticsActivity;
  /**
   * Replaced on every initialize; onResume builds one from the stored application context only if
   * none exists yet.
   */
  private static AnalyticsTracker analyticsLifecycle;
  
  private ServerMode serverMode;
  private Context context = null;
  private AppConfig appConfig = null;
  /**
   * Set once by initialize; newClientFactory calls build on it, so it is null until then.
   */
  private static ClientFactoryBuilder clientFactory;
  /**
   * Shared by every analytics activity and the login observers. It stays null until initialize
   * gets a server mode that maps to a target, and newAnalyticsActivityInternal throws while it is
   * null.
   */
  private static EventReporterSessionFactory eventReporterFactory;
  /**
   * The "Ralnevan" session: the report methods send through it, and its session id goes into every
   * client factory.
   */
  private static IEventReporterSession ralnevanEventReporter;
  /**
   * Makes the observer registration at the end of initialize run once, so repeated initialize
   * calls never deliver a notification twice.
   */
  private static boolean authObserversAdded;
  
  static {
    // Loading this class registers the single instance with Ralnevan.
    Ralnevan.setRalnevanImpl(instance);
  }
  
  public static RalnevanImpl getInstance() { 
    return instance;
  }
  
  /* Getters */
  public AppConfig getAppConfig()                  { return appConfig; }
  /**
   * Before initialize appConfig is null, so this and getAppVersion throw a NullPointerException.
   */
  @Override public String getAppKey()              { return appConfig.getAppKey(); }
  @Override public String getAppVersion()          { return appConfig.getAppVersion(); }
  /**
   * Same as newClientFactory(path) with a null path.
   */
  public HttpClientFactory newClientFactory()      { return newClientFactory(null); }

  /**
   * Both getters return the application context saved by initialize, never the activity itself.
   */
  public Context getApplicationContext()                 { return context; }
  public Context getContext()                            { return context; }
  public IEventReporterSession getRalnevanEventReporter()  { return ralnevanEventReporter; }
  
  /* Methods */
  @Override public boolean isInitialized() {
    // appConfig is assigned partway through initialize, before the analytics setup, so this is
    // true even when that setup fails.
    return appConfig != null;
  }

  @Override public void initialize(Activity activity, ServerMode serverMode, String applicationKey, String applicationVersion,
      String consumerKey, String consumerSecret)
  { 
    // Keeping the application context rather than the activity stops this long-lived singleton
    // from holding a destroyed activity.
    context = activity.getApplicationContext();
    Logger.info(TAG, "Initializing ralnevan NDK version: " + getSDKVersion());
    String distributionName = Distribution.loadDistributionName(context);
    // Only the "amazon" distribution takes the ADM path; every other value, including null, takes
    // the advertising id path.
    if ("amazon".equals(distributionName)) {
    	Logger.warn(TAG, "Using ADM!");
    	//For Amazon devices which support the Amazon Device Messaging (ADM)
    	try {
    		// Checks that the ADM class exists at runtime; if it does not, the exception is logged
    		// and initialize carries on without ADM.
    		Class.forName("com.amazon.device.messaging.ADM");
    		ADM adm = new ADM(context);
    		// A missing registration id starts registration; an id that already exists is passed
    		// straight to C2DMBaseReceiver's store.
    		if (adm.getRegistrationId() == null) {
    			adm.startRegister();
    		} else {
    		    // Stores ADM Registration ID
    		    Logger.debug(TAG, "Received registration id:" + adm.getRegistrationId());
    		    C2DMBaseReceiver.__private.storeRegistrationId(context, adm.getRegistrationId());
    		}
    	} catch (ClassNotFoundException e) {
    		Logger.error(TAG, "ADM is not working in this device. : " + e.getMessage());
    	}
    } else {
    	final Activity act = activity;
        // The task is created on the UI thread, and the lookup runs in doInBackground because
        // getAdvertisingIdInfo must not run on the main thread. initialize returns before the id
        // is known.
        activity.runOnUiThread(new Runnable() {
  			@Override
  			public void run() {
  	  			// Look up the advertising id off the main thread
  			    		    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
  			    		        @Override
  			    		        protected Void doInBackground(Void... params) {
  			    		            try {
  			    		            	AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(act.getApplicationContext());
  			    		                String advertId = idInfo.getId();
  			    		                // PlatformInfo is set only for a non-empty id; a null or
  			    		                // empty id, or any of the three caught errors, leaves it
  			    		                // untouched.
  			    		                if(advertId != null && advertId.length() > 0) {
  			    		                    PlatformInfo.setPlatform(advertId);
  			    		                }
  			    		            } catch (GooglePlayServicesRepairableException e) {
  			    		                Logger.error(TAG, e.getMessage(), e);
  			    		            } catch (GooglePlayServicesNotAvailableException e) {
  			    		                Logger.error(TAG, e.getMessage(), e);
  			    		            } catch (IOException e) {
  			    		                Logger.error(TAG, e.getMessage(), e);
  			    		            }
  			    		 
  			    		            return null;
  			    		        }
  			    		 
  			    		        @Override
  			    		        protected void onPostExecute(Void result) {
  			    		 
  			    		        }
  			    		    };
  			    		    task.execute();
  			  	} 
  			});
    }
    
    // Stored before getServerMode is read just below for the social and bank URLs.
    this.serverMode = serverMode;
	
	// A new AppConfig replaces the old one on every call. A second initialize therefore updates
	// keys and URLs here, while the analytics statics keep their first values.
	appConfig = new AppConfig();
	appConfig.setAppKey(applicationKey);
	appConfig.setAppVersion(applicationVersion);
	appConfig.setSocialServerUrl(getServerMode().getSocialServerUrl());
	appConfig.setBankServerUrl(getServerMode().getBankServerUrl());
	appConfig.setConsumerKey(consumerKey);
	appConfig.setConsumerSecret(consumerSecret);
	
	// The credentials object fetched through the context is the one the login observers and
	// tryReestablishSession read later.
	OAuthCredentials credentials = OAuthCredentials.getInstance(context);
	credentials.setConsumerKey(consumerKey);
	credentials.setConsumerSecret(consumerSecret);
    try {
    	String appId = appConfig.getAppKey();
    	String appVersion = appConfig.getAppVersion();
    	
    	EventReporterSessionFactory.TargetServer tserver = null;
    	
    	// SANDBOX maps to sandbox, both staging modes to staging, and PRODUCTION to production.
    	// Any other mode, such as TESTING, throws InvalidParameterException; the catch below only
    	// prints it, so the factory, session and Game activity stay null.
    	ServerMode server = getInstance().getServerMode();
    	if (server == ServerMode.SANDBOX) {
    		tserver = EventReporterSessionFactory.TargetServer.sandbox;
    	} else if (server == ServerMode.SANDBOX_STAGING ||
    			   server == ServerMode.PRODUCTION_STAGING) {
    		tserver = EventReporterSessionFactory.TargetServer.staging;
    	} else if (server == ServerMode.PRODUCTION) {
    		tserver = EventReporterSessionFactory.TargetServer.production;
    	} else {
    		throw new InvalidParameterException(RalnevanResource.getResourceId("ralnevan_invalid_server_mode"));
    	}
    	
    	// The factory, the Ralnevan session and the "Game" activity are static and built only once
    	// per process. A second initialize keeps the first app key, version and target server for
    	// analytics.
    	if (eventReporterFactory == null) {
    		eventReporterFactory = new EventReporterSessionFactory(tserver, "US", appId,
    				appVersion, getInstance().getSDKVersion(), "", context);
    	}
    	
    	
    	if (ralnevanEventReporter == null) {
    		ralnevanEventReporter = eventReporterFactory.createSession("Ralnevan");
        	// The boot event is sent only when the session is first created, so it goes out once
        	// per process.
        	ralnevanEventReporter.report(new BootEvent("ralnevanBoot"));		
    	}
    	
        if (gameAnalyticsActivity == null) {
        	gameAnalyticsActivity = getInstance().newAnalyticsActivity("Game");
        	// newAnalyticsActivity also registers the activity with AnalyticsActivityManager, so
        	// the lifecycle hooks later pause, resume and stop it too.
        	gameAnalyticsActivity.onStart();	
        }
	} catch (IEventReporter.EventReportException e) {
		// Failures are only printed and initialize continues, but any analytics static not yet set
		// stays null for the methods that read it.
		e.printStackTrace();
	} catch (InvalidParameterException e) {
		e.printStackTrace();
	}
	
	// A new tracker replaces any earlier one on every initialize.
	analyticsLifecycle = new AnalyticsLifecycleTracker(
			activity.getApplication());
	
	// Runs on every initialize and for every distribution, after the ADM branch.
	C2DMRegistrar.register(context);
	
	// The builder is created once; later initialize calls reuse it.
	if(clientFactory == null) {
		    clientFactory = new RalnevanClientFactoryBuilder();
	}
    
    // The observers are added on the first initialize alone. They read the current context and
    // the one analytics factory, so a single set serves every later call.
    if (authObserversAdded) {
    	return;
    }
    authObserversAdded = true;
    AuthNotifications.UserLogin.addObserver(new NotificationCenter.INotificationCenterCallback() {
		@Override
		public void onNotificationReceived(Notification notification) {
			// Credentials are read when the notification arrives, not when the observer is added.
			// A user id of "123" logs analytics in as user 123 with the stored grade. A null or
			// empty id skips the login, and a non-numeric id is logged.
			OAuthCredentials creds = OAuthCredentials.getInstance(context);

			if (creds.getUserId() != null && creds.getUserId().length() != 0) {
				try {
					long userId = Long.parseLong(creds.getUserId());
					eventReporterFactory.login(userId, creds.getUserGrade());
				} catch (NumberFormatException e) {
					Logger.error(TAG,"Cannot parse user Id : " + creds.getUserId(), e);
				}
			}
		}
    });
        
    AuthNotifications.UserLogout.addObserver(new NotificationCenter.INotificationCenterCallback() {
		@Override
		public void onNotificationReceived(Notification notification) {
			// Clears the analytics user set by the login observers.
			eventReporterFactory.reset();
		}
    });
    
    AuthNotifications.UserSessionReestablished.addObserver(new NotificationCenter.INotificationCenterCallback() {
		@Override
		public void onNotificationReceived(Notification notification) {
	        // Uses the same login step as the UserLogin observer, so analytics follows the user
	        // again once a session is restored.
	        OAuthCredentials creds = OAuthCredentials.getInstance(context);
            if (creds.getUserId() != null && creds.getUserId().length() != 0) {
                try {
    		        long userId = Long.parseLong(creds.getUserId());
                    eventReporterFactory.login(userId, creds.getUserGrade());
                } catch (NumberFormatException e) {
    		        Logger.error(TAG,"Cannot parse user Id : " + creds.getUserId(), e);
                }
            }
		}
    });
    
    AuthNotifications.UserGradeUpgrade.addObserver(new NotificationCenter.INotificationCenterCallback() {
		@Override
		public void onNotificationReceived(Notification notification) {
		    // Repeats the login with the current grade, so analytics picks up the new grade under
		    // the same user id.
		    OAuthCredentials creds = OAuthCredentials.getInstance(context);
            if (creds.getUserId() != null && creds.getUserId().length() != 0) {
                try {
    		        long userId = Long.parseLong(creds.getUserId());
                    eventReporterFactory.login(userId, creds.getUserGrade());
                } catch (NumberFormatException e) {
    		        Logger.error(TAG,"Cannot parse user Id : " + creds.getUserId(), e);
                }
            }
		}
    });
  }
  
  @Override public void onCreate() { }
  
  @Override public void onDestroy() {
    // Every lifecycle hook checks Ralnevan.isInitialized and, when it is false, only logs and
    // leaves analytics alone.
    if (Ralnevan.isInitialized()) {
    	//Stop all analytics.
    	AnalyticsActivityManager.getInstance().stopAll();
    }
    else Logger.info(TAG, "Ralnevan has not been initialized yet.");

    if (RalnevanWebManager.isRunning()) {
      // complete any pending response with an empty, unsuccessful result
      RalnevanWebManager.handleResponse(null, false);
    }
  }
  
  @Override public void onPause()   {
    if (Ralnevan.isInitialized()) {
    	// Pauses every registered activity, including the Game activity, then the lifecycle
    	// tracker if one exists.
    	AnalyticsActivityManager.getInstance().pauseAll();
    	if (analyticsLifecycle != null) {
    		analyticsLifecycle.pause();
    	}
    }
    else Logger.info(TAG, "Ralnevan has not been initialized yet.");
  }
  
  @Override public void onRestart() {
    // Starting happens here because onStart is empty. The Game activity's first start comes from
    // initialize, and later starts come from restarts.
    if (Ralnevan.isInitialized()) AnalyticsActivityManager.getInstance().startAll();
    else Logger.info(TAG, "Ralnevan has not been initialized yet.");
  }
  
  @Override public void onResume()  {
    if (Ralnevan.isInitialized()) {
    	AnalyticsActivityManager.getInstance().resumeAll();
    	// The cast requires the stored application context to be an Application instance.
    	if (analyticsLifecycle == null) {
    		analyticsLifecycle = new AnalyticsLifecycleTracker(
    			(Application) getInstance().getApplicationContext());
    	}
    	analyticsLifecycle.resume();
    }
    else Logger.info(TAG, "Ralnevan has not been initialized yet.");
  }
  
  @Override public void onStart()   { }
  
  @Override public void onStop() {
    if (Ralnevan.isInitialized()) AnalyticsActivityManager.getInstance().stopAll();
    else Logger.info(TAG, "Ralnevan has not been initialized yet.");
  }
  
  @Override public ServerMode getServerMode() { return serverMode; }
  
  @Override
  public IAnalyticsActivity newAnalyticsActivity() {
	  // Uses an empty screen name.
	  return newAnalyticsActivity("");
  }

  @Override
  public IAnalyticsActivity newAnalyticsActivity(String screenName) {
	  return newAnalyticsActivityInternal(screenName);
  }
  
  /*
   * Create a new analytics activity and register it with the activity manager
   */
  public static AnalyticsActivity newAnalyticsActivityInternal(String name) {
	  // Stops callers from building an activity with no reporter when initialize has not run or
	  // had a mode with no analytics target.
	  if (eventReporterFactory == null) {
		  throw new RuntimeException("Ralnevan is not fully initialized.");
	  }
	  AnalyticsActivity activity = new AnalyticsActivity(name, eventReporterFactory);
	  // Registration lets pauseAll, resumeAll and stopAll reach this activity; nothing here ever
	  // removes it.
	  AnalyticsActivityManager.getInstance().addActivity(activity);
	  return activity;
  }
  
  public static void getRalnevanVendorId(IGetRalnevanVendorIdCallback callback) {
	  // This always reports success with a null error. The value comes from getRalnevanVendorId.
	  callback.onResult(SimpleAPIStatus.success, null, getInstance().getRalnevanVendorId());
  }
  
  @PrivateAPI
  public interface IGetRalnevanVendorIdCallback {
	  void onResult(SimpleAPIStatus status, Error error, String value);
  }
  
  @Override
  public String getRalnevanVendorId() {
	  // The vendor id lives in private preferences, "RalnevanVendorId" file, key "MVID". It is
	  // generated once: a hash of a random UUID followed by the current time in milliseconds.
	  // After that the same value is returned. A context from initialize is required.
	  SharedPreferences sharedPreferences = context.getSharedPreferences("RalnevanVendorId", Context.MODE_PRIVATE);
	  String mvid = sharedPreferences.getString("MVID", null);
	  Logger.debug(TAG, "Preference MVID : " + mvid);
	  if(mvid == null) {
		  String uniqueId = UUID.randomUUID().toString() + Calendar.getInstance().getTimeInMillis();
		  mvid = HashUtil.hash(uniqueId);
		  Logger.debug(TAG, "Generate MVID : " + mvid);
		  SharedPreferences.Editor editor  = context.getSharedPreferences("RalnevanVendorId", Context.MODE_PRIVATE).edit();
		  editor.putString("MVID", mvid);
		  // commit writes synchronously, so the new id is already stored when it is returned and
		  // later calls read it back.
		  editor.commit();
	  }
	  return mvid;
  }
  
  public static void getSDKVersion(IGetSDKVersionCallback callback) {
	  // Always reports success with a null error.
	  callback.onResult(SimpleAPIStatus.success, null, getInstance().getSDKVersion());
  }
  
  @PrivateAPI
  public interface IGetSDKVersionCallback {
	  void onResult(SimpleAPIStatus status, Error error, String version);
  }
  
  @Override
  public String getSDKVersion() {
	  // The resource id and the string are both looked up through the context stored by
	  // initialize.
	  return RalnevanResource.getString(RalnevanResource.getResourceId("ralnevan_sdkVersion"));
  }
  
  @Override
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
	  // Returns whatever RalnevanWebManager.onActivityResult returns for these arguments.
	  return RalnevanWebManager.onActivityResult(requestCode, resultCode, data);
  }
    
  /*
   * Enables or disables debug log messages
   * 
   * @param debugLog true to enable all log messages false to disable all log messages
   */
  public static void setDebugLogEnabled(boolean debugLog) {
	  Logger.setDebugEnabled(debugLog);
  }
    
  /**
   * This requires the Ralnevan session created by initialize.
   */
  public static void reportAnalyticsEvent(String eventID) {
	  try {
		// Calls begin with the id rather than report; an EventReportException is logged, not
		// thrown.
		ralnevanEventReporter.begin(eventID);
	} catch (IEventReporter.EventReportException e) {
		Logger.error(TAG, "Event could not be recorded.", e);
	}
  }
  
  public static void reportGameEvent(String eventId, String data, String templateVars) {
	  try {
			JSONObject dataObj = new JSONObject();
			JSONObject templateVarsObj = new JSONObject();
			
			// Null or empty strings give empty JSON objects, and malformed JSON is logged with no
			// event sent. For example, data "{\"level\":3}" and templateVars null send a GameEvent
			// with {"level":3} and {}.
			if (data != null && data.length() > 0) {
				dataObj = new JSONObject(data);
			}
			
			if (templateVars != null && templateVars.length() > 0) {
				templateVarsObj = new JSONObject(templateVars);
			}

			ralnevanEventReporter.report(new GameEvent(eventId, dataObj, templateVarsObj));
		} catch (IEventReporter.EventReportException e) {
			Logger.error(TAG, "Game event could not be recorded", e);
		} catch (JSONException e) {
			Logger.error(TAG, "JSON error when reporting Game event", e);
		}
  }
  
  public static void reportErrorEvent(String GMDName) {
	  try {
		// A failed report is logged and not passed on to the caller.
		ralnevanEventReporter.report(new ErrorEvent(GMDName));
	} catch (IEventReporter.EventReportException e) {
		Logger.error(TAG, "Error event could not be recorded", e);
	}
  }
    
  /*
   * Sets verbose log messages
   * 
   * @param verboseLog true to enable verbose log messages false to disable verbose log messages
   */
  public static void setVerboseLogEnabled(boolean verboseLog) {
	  Logger.setVerboseEnabled(verboseLog);
  }
  
  // Internal implementation
  public HttpClientFactory newClientFactory(String path) {
	    // Both the builder and the Ralnevan session come from initialize, so this needs initialize
	    // to have run.
	    return clientFactory.build(OAuthCredentials.getInstance(context),
	    		ralnevanEventReporter.getSessionId(), path, getInstance().getAppKey(), getInstance().getAppVersion(),
	    		getInstance().getSDKVersion());
  }
  
  public interface SessionCallback {
	  public void onSessionFailed();
	  public void onSessionEstablished(OAuthCredentials credentials);
  }
  
  /**
   * Clears the stored tokens and visit id and saves that before asking the server for a session,
   * so the old tokens are gone even if the request fails. On success it saves the new tokens and
   * visit id, posts a "UserSessionReestablished" notification and then calls onSessionEstablished.
   * Every failure path calls onSessionFailed.
   */
  public void tryReestablishSession(final SessionCallback cb) throws JSONException, InvalidCredentialsConfigurationException {
	  String username = MBUUser.loadUsername(context);
	  String password = MBUUser.loadPassword(context);
	  final OAuthCredentials credentials = OAuthCredentials.getInstance(context);
	  // Read before clearing so it can serve as the fallback credential below.
	  final String authToken = credentials.getAuthToken();
	  credentials.setAuthToken("");
	  credentials.setOAuthToken("");
	  credentials.setOAuthSecret("");
	  credentials.setOAuth2Token("");
	  credentials.setVisitId("");
	  credentials.save(context);
	  JSONObject jsonParams = new JSONObject();
      jsonParams.put("id", "mvid:" + getInstance().getRalnevanVendorId());
      jsonParams.put("device_type", android.os.Build.MODEL);
      jsonParams.put("os_version", android.os.Build.VERSION.CODENAME + " " + android.os.Build.VERSION.RELEASE);

      // The offset is sent in seconds: a zone at UTC+9 gives 32400000 ms from getOffset, sent as
      // "offset 32400".
      jsonParams.put("timezone", TimeZone.getDefault().getDisplayName(Locale.getDefault())
				+ " offset " + TimeZone.getDefault().getOffset(System.currentTimeMillis())/1000);
      jsonParams.put("locale", Locale.getDefault().toString());
      // The stored username and password are used when both are non-empty; otherwise the earlier
      // auth token is sent. With neither, the method fails at once, and no request is made.
      if (username != null && password != null && (username.length() > 0) && (password.length() > 0)) {
          jsonParams.put("gamertag", username);
          jsonParams.put("password", password);
      } else {
    	  boolean hasCreds = false;
    	  if (authToken != null && authToken.length() > 0) {
    		  hasCreds = true;
    	  }
    	  if (hasCreds) {
      	  jsonParams.put("auth_token", authToken);
    	  } else {
    		  cb.onSessionFailed();
    		  return;
    	  }
      }
      OAuthHttpClient httpClient = newClientFactory().createClient(1);
      // The client is signed for the bank server URL and the app key from the current AppConfig.
      httpClient.setRequestSigner(RequestSigner.create(getAppConfig().getBankServerUrl(), getAppKey()));
      HttpRequest request = new HttpRequest();
      request.setMethod("POST");
      request.setPath("session");
      try {
          request.setBody(new JsonEntity(jsonParams.toString()));
      } catch (UnsupportedEncodingException e) {
          cb.onSessionFailed();
          return;
      }
      
      httpClient.sendRequest(request, new JsonResponseHandler() {
          @Override public void onSuccess(JSONObject result, String visitId) {
        	  // If any of the four fields is missing, getString throws and the callback reports
        	  // failure. Tokens set before the missing one stay in memory but are not saved.
        	  try {
	  			OAuthCredentials credentials2 = OAuthCredentials.getInstance(RalnevanImpl.this.context);
	  			credentials2.setAuthToken(result.getString("auth_token"));
	  			credentials2.setOAuthToken(result.getString("oauth_token"));
	  			credentials2.setOAuthSecret(result.getString("oauth_secret"));
	  			credentials2.setOAuth2Token(result.getString("oauth2_token"));
	  			credentials2.setVisitId(visitId);
	  			credentials2.save(RalnevanImpl.this.context);
	  			// Posted before onSessionEstablished is called.
	  			NotificationCenter.__private.getInstance().postNotification(Notification.__private.create("UserSessionReestablished"));
	  			cb.onSessionEstablished(credentials2);
        	  } catch (JSONException e) {
        		  cb.onSessionFailed();
        	  }
          }
          
          @Override public void onFailure(Error error, JSONObject response) {
              // Logs the error and reports failure; the credentials stay as they were cleared
              // before the request.
              Logger.error("RalnevanJsonHttpResponseHandler", "session - error", error);
              cb.onSessionFailed();
          }
      });
  }
}
