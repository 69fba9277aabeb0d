/*
 * Turns a received push message into a system tray notification that launches the app or a URL
 * when tapped, and also posts the message in-app as a "RemoteMessage" notification through
 * NotificationCenter. onRemoteNotification reads the intent extras in one of two shapes, a flat
 * bundle that has an "id" key or a JSON "payload" string holding an "aps" object. From them it
 * builds the launch intent, then a custom RemoteViews notification or a Builder one. If the push
 * names an icon URL, fetchBitmap downloads it on a worker thread, waiting only as long as the time
 * budget counted from receivedTime allows.
 */
package com.ralnevan.global.android.c2dm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.ww.android.resources.ResourceLookup;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for displaying a remote notification on the system
 * tray and perform a launch action based on the type of notification that was
 * sent.
 * 
 */
public final class RemoteNotificationEmitter implements MessageHandler
{

    /**
     * Downloads and decodes the image at url on a separate thread and waits a bounded time for it.
     * startTime is the push's receipt time, so the wait shrinks as earlier processing uses up the
     * budget. Returns null if the URL is malformed, the download or decode fails, or the thread
     * has not finished when the wait ends.
     */
    private static final Bitmap fetchBitmap(String url, long startTime)
    {
        // Local Runnable whose only output is the bitmap field; any failure is logged inside run
        // and leaves the field null.
        class BitmapFetchTask implements Runnable {
            private Bitmap bitmap = null;
            private String url = null;

            BitmapFetchTask(String url) {
                this.url = url;
            }

            public final Bitmap getBitmap() {
                return bitmap;
            }

            @Override
            public final void run() {
                HttpURLConnection connection = null;
                try {
                    URL bitmapURL = new URL(url);
                    connection = (HttpURLConnection) bitmapURL
                            .openConnection();
                    connection.setDoInput(true);
                    connection.connect();

                    InputStream input = connection.getInputStream();
                    // decodeStream returns null for data it cannot decode, which the caller treats
                    // the same as a failed download.
                    bitmap = BitmapFactory.decodeStream(input);
                } catch (MalformedURLException e) {
                    Logger.error(
                            "NotificationEmitter",
                            "Image URL is malformed: " + url,
                            new com.ralnevan.global.android.lang.Error(ErrorMap.INVALID_DATA, e));
                    e.printStackTrace();
                } catch (Exception e) {
                    Logger.error("NotificationEmitter",
                            "Image not found at URL: " + url, new com.ralnevan.global.android.lang.Error(
                                    ErrorMap.MISSING_DATA, e));
                    e.printStackTrace();
                } finally {
                    // The connection is released on success and on both failure paths; connection
                    // stays null if the URL could not be parsed.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }

        BitmapFetchTask task = new BitmapFetchTask(url);
        // The thread is never interrupted here, so after a timed-out join it keeps running in the
        // background until its own connection ends.
        Thread t = new Thread(task);

        // The whole task has 10s counted from startTime; the download itself
        // gets at most 5s of it.

        long elapsedTime = System.currentTimeMillis() - startTime;
        // Worked example: 3000 ms since receipt gives 7000, minus 1000 gives 6000, capped to a
        // 5000 ms wait; 6500 ms gives 3500, then 2500 and a 2500 ms wait; 9500 ms gives 500, which
        // is kept whole because it is not above 1000.
        long timeLeft = (10000 - elapsedTime);

        // Keep 1s back for the rest of the work
        if (timeLeft > 1000)
            timeLeft -= 1000;

        try {
            // The wait is the smaller of 5000 and the remaining budget.
            long timeToWait = 5000;
            if (timeLeft <= 5000)
                timeToWait = timeLeft;

            t.start();
            // join returns when the download ends or the wait runs out, whichever comes first.
            t.join(timeToWait);
        } catch (InterruptedException e) {
            Logger.error("NotificationEmitter",
                    "Could not fetch URL: " + url
                            + " within the alloted timeslice.", new com.ralnevan.global.android.lang.Error(
                            ErrorMap.BAD_REQUEST, e));
            e.printStackTrace();
        } catch (Exception e) {
            Logger.error("NotificationEmitter",
                    "Unknown error during fetch of URL: " + url, new com.ralnevan.global.android.lang.Error(
                            ErrorMap.UNKNOWN_ERROR, e));
            e.printStackTrace();
        }

        // Reads whatever run has stored so far, which is null when the task did not finish in
        // time.
        return task.getBitmap();
    }

    /**
     * Display a remote notification to the user.
     * 
     * @param context
     *            application context
     * @param intent
     *            data structure need to construct a notification.
     */
    @Override
    public final void onRemoteNotification(Context context, Intent intent,
                                           long receivedTime) {
        Logger.debug("NotificationEmitter", "Processing remote notification: "
                + intent.toString());

        try {
            // Setup intent for when a user clicks a notification
            PackageManager pm = context.getPackageManager();
            // The default tap action opens the app's own launch activity; an accepted openurl may
            // replace it further down.
            Intent launch = pm.getLaunchIntentForPackage(context
                    .getPackageName());
            launch.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // The raw push extras travel under "__ralnevan_intent" so the launched activity can read
            // them unchanged.
            launch.putExtra("__ralnevan_intent", intent.getExtras());

            String message = null;
            String collapseKey = null;
            String iconUrl = null;
            String style = null;
            boolean useSound = true;
            // remote stays 1 unless the "id" form sets it, so in the "payload" form an accepted
            // openurl always replaces the launch intent.
            int remote = 1;
            JSONObject jsonExtras = null;
            String openUrl = null;

            Bundle extras = intent.getExtras();
            Iterator<String> iterator = extras.keySet().iterator();
            Logger.debug("NotificationEmitter", "Notification bundle data");
            while (iterator.hasNext()) {
                String key = iterator.next();
                Logger.debug("NotificationEmitter", key + " : "
                        + extras.getString(key));
            }

            // A bundle with an "id" key is handled as the flat form. Every other bundle must carry
            // a "payload" JSON string, or nothing is shown.
            if (extras.containsKey("id")) {
                // "remote" may arrive as a string or as an int, so both are handled. An unparsable
                // string falls back to 1, and 0 keeps the app launch even when openurl is valid.
                Object obj = extras.get("remote");
                if (obj instanceof String) {
                    try {
                        remote = Integer.parseInt((String) obj);
                    } catch (NumberFormatException ignored) {
                        // default it to 1.
                        remote = 1;
                    }
                } else {
                    remote = extras.getInt("remote", 1);
                }

                if (extras.containsKey("extras")) {
                    jsonExtras = new JSONObject(extras.getString("extras"));
                    // optString returns "" when the key is absent, which then fails the scheme
                    // check below and leaves the launch intent unchanged. Malformed "extras" JSON
                    // throws and ends processing at the outer catch.
                    openUrl = jsonExtras.optString("openurl");
                }

                message = extras.getString("message");
                style = extras.getString("style");
                iconUrl = extras.getString("iconUrl");
                collapseKey = extras.getString("collapseKey");

                // Tweak to set no sound at all
                if (extras.containsKey("sound")) {
                    String sound = extras.getString("sound");

                    // A "sound" key that is present but empty turns the sound off; an absent key
                    // keeps the default sound.
                    if (sound == null || sound.length() == 0) {
                        useSound = false;
                    } else {
                        useSound = true;
                    }
                } else {
                    useSound = true;
                }

                // Copy the whole bundle into the launch intent.
                launch.putExtras(extras);

            } else {
                Logger.debug("NotificationEmitter", "extras has aps");
                // push notification
                if (extras.containsKey("payload")) {
                    String s = extras.getString("payload");
                    jsonExtras = new JSONObject(s);
                    // A missing "aps" object or "alert" string throws JSONException, and no
                    // notification is shown.
                    JSONObject aps = jsonExtras.getJSONObject("aps");

                    openUrl = jsonExtras.optString("openurl", null);
                    message = aps.getString("alert");
                    collapseKey = aps.optString("collapseKey", null);

                    // Tweak to set no sound at all
                    if (aps.has("sound")) {
                        String sound = aps.getString("sound");

                        if (sound == null || sound.length() == 0) {
                            useSound = false;
                        } else {
                            useSound = true;
                        }
                    } else {
                        useSound = true;
                    }

                    // Copy the payload keys other than "aps" into the launch intent.
                    JSONObject jsrc = new JSONObject(s);
                    // Parsed again from s, so removing "aps" here leaves jsonExtras whole for the
                    // in-app payload posted further down.
                    jsrc.remove("aps");
                    Iterator<String> it = jsrc.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        launch.putExtra(key, jsrc.getString(key));
                    }
                } else {
                    Logger.error("NotificationEmitter",
                            "Payload is not set! Dismissing notification");
                    return;
                }
            }

            // A replacement ACTION_VIEW intent drops the extras put on the app launch intent
            // above, including "__ralnevan_intent".
            if (openUrl != null) {
                // only URLs with a known scheme are opened
                boolean validUrl = (openUrl.indexOf("market://") == 0)
                        || (openUrl.indexOf("http://") == 0)
                        || (openUrl.indexOf("https://") == 0)
                        || (openUrl.indexOf("samsungapps://") == 0);
                if (validUrl) {
                    if (remote != 0) {
                        launch = new Intent(Intent.ACTION_VIEW);
                        launch.setData(Uri.parse(openUrl));
                    }
                }
            }

            CharSequence label = "";
            int iconId = 0;

            // get app details
            PackageManager packageManager = context.getPackageManager();
            // Throws NameNotFoundException when the package is not found, which is caught at the
            // end and shows nothing.
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(context.getPackageName(), 0);
            if (applicationInfo != null) {
                label = packageManager.getApplicationLabel(applicationInfo);
            }

            // look up a drawable named "icon", falling back to the app icon
            iconId = ResourceLookup.getDrawableId(context, "icon");
            // ResourceLookup returns 0 when no drawable named "icon" is found, and the application
            // icon is used instead.
            if (iconId == 0) {
                iconId = applicationInfo.icon;
            }

            // The in-app post runs before the icon check and has its own catch, so a JSON error
            // here does not stop the tray notification.
            JSONObject json = new JSONObject();
            try {
                json.put("message", message);

                // Only "badge" and "sound" are removed; the rest of the push JSON, including "aps"
                // in the payload form, is posted as a string.
                if (jsonExtras != null) {
                    if (jsonExtras.has("badge")) {
                        jsonExtras.remove("badge");
                    }
                    if (jsonExtras.has("sound")) {
                        jsonExtras.remove("sound");
                    }
                } else {
                    jsonExtras = new JSONObject();
                }

                json.put("payload", jsonExtras.toString());
                Notification n = Notification.__private.create("RemoteMessage");
                n.initWithJson(json);
                NotificationCenter.__private.getInstance().postNotification(n);
            } catch (JSONException ignored) {

            }

            // Without an icon id the tray notification is skipped, though the in-app post above
            // has already happened.
            if (iconId == 0) {
                Logger.error("NotificationEmitter",
                        "No notification icon found, unable to create notification");
            } else {
                Date date = new Date();

                // The request code follows the collapse key, as the notification's tag does, so a
                // push replaces the intent data only of the earlier one with the same key.
                PendingIntent pending = PendingIntent.getActivity(context,
                        collapseKey == null ? 0 : collapseKey.hashCode(),
                        launch,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // The time shown by the notification is the moment of building it, not
                // receivedTime.
                android.app.Notification notification = new android.app.Notification(
                        iconId,
                        message,
                        date.getTime());

                // Devices at or above this SDK level get the custom layout filled through
                // RemoteViews; the others get a notification built with Notification.Builder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    // Use the custom notification layout; "largeIcon" style picks the large one.
                    String layoutName;
                    String strDate;
                    if ("largeIcon".equals(style)) {
                        layoutName = "ralnevan_notification_largeicon";
                        // The large-icon layout shows a short locale date and time, and the normal
                        // layout shows only the time, for example "3:07 PM".
                        strDate = DateFormat.getInstance().format(date);
                    } else {
                        layoutName = "ralnevan_notification_normal";
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "h:mm a");
                        strDate = formatter.format(date);
                    }
                    int layoutId = ResourceLookup.getLayoutId(context, layoutName);

                    RemoteViews views = new RemoteViews(context
                            .getPackageName(), layoutId);

                    // A null or empty iconUrl skips the download and shows the app icon in the
                    // image view.
                    if (iconUrl != null && iconUrl.length() != 0) {
                        // If the icon url is valid...
                        Bitmap bitmap = fetchBitmap(iconUrl, receivedTime);

                        // Use the downloaded bitmap when available
                        if (bitmap != null) {
                            // The download happens on this path, so its wait adds to the time
                            // taken before notify runs.
                            views.setImageViewBitmap(ResourceLookup.getViewId(context,
                                    "ralnevan_notification_image"), bitmap);
                        } else {
                            // Invalid icon URL, can't do anything with it
                            Logger.error("NotificationEmitter",
                                    "Invalid icon URL: " + iconUrl);

                            // Use the default app icon as the notification icon
                            views.setImageViewResource(ResourceLookup.getViewId(context,
                                    "ralnevan_notification_image"), iconId);
                        }
                    } else {
                        // Use the app icon as the notification icon
                        views.setImageViewResource(ResourceLookup.getViewId(context,
                                "ralnevan_notification_image"), iconId);
                    }

                    views.setTextViewText(ResourceLookup.getViewId(context,
                            "ralnevan_notification_title"), label);
                    views.setTextViewText(ResourceLookup.getViewId(context,
                            "ralnevan_notification_text"), message);
                    views.setTextViewText(ResourceLookup.getViewId(context,
                            "ralnevan_notification_time"), strDate);
                    // The pending intent is set on this path only; the Builder branch sets it
                    // through setContentIntent.
                    notification.contentView = views;
                    notification.contentIntent = pending;
                } else {
                    // Use the supported API.
                    notification = new android.app.Notification.Builder(context
                            .getApplicationContext()).setSmallIcon(iconId)
                            .setTicker(message).setWhen(date.getTime())
                            .setContentTitle(label).setContentText(message)
                            .setContentIntent(pending).build();
                }

                // Auto-cancel removes the notification once the user taps it.
                notification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
                if (useSound) {
                    notification.defaults |= android.app.Notification.DEFAULT_SOUND;
                }

                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // NotificationManager identifies a notification by tag and id. With the id fixed
                // at 1, a push replaces the shown one that has the same collapseKey, and pushes
                // with no key replace each other under a null tag.
                notificationManager.notify(collapseKey, 1, notification);
            }
        } catch (JSONException e) {
            // Malformed JSON in either form ends processing here with only a log entry, and no
            // tray notification is shown.
            Logger.error("NotificationEmitter",
                    "Not showing notification due to exception", e);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("NotificationEmitter",
                    "Not showing notification due to exception", e);
        }
    }

}
