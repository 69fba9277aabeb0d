/*
 * Checks that the email, SMS and tweet senders build and start intents from the values set through
 * their static setters before show. It also checks that email and SMS show a toast when no
 * activity can take the intent. Each started intent is read back from the activity's shadow, in
 * the order it was started.
 */
package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendersTest {
    private CarFabricBox2D activity;

    @Before
    public void setUp() {
        activity = GameRun.start().get();
    }

    @Test
    public void mailSmsAndTweetStartTheirIntents() {
        EmailSender.addRecipient("racer@example.com");
        EmailSender.setSubject("My car");
        EmailSender.setMessageBody("<b>Mini</b>", true);
        // Email goes through a chooser whose EXTRA_INTENT holds the mail. The HTML body
        // <b>Mini</b> is expected to read as text Mini without its tags.
        EmailSender.show();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/html", mail.getType());
        assertEquals("Mini", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        assertEquals("My car", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[] {"racer@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        smsSender.setMessageBody("Race me");
        smsSender.show();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("Race me", sms.getStringExtra("sms_body"));

        tweetSender.setText("New car!");
        tweetSender.setImage("/sdcard/car.png");
        tweetSender.show();
        // Text and image path are form-encoded as query parameters: a space becomes +, ! becomes
        // %21 and / becomes %2F.
        assertEquals("https://twitter.com/intent/tweet?text=New+car%21&img=%2Fsdcard%2Fcar.png",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void mailAndSmsShowAToastWhenNoAppTakesThem() {
        // With checkActivities on, starting an intent that no activity resolves throws, and this
        // drives each sender into its toast path; the idle lets the toast be shown.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        EmailSender.show();
        GameRun.idle();
        assertEquals("There are no email apps installed.", ShadowToast.getTextOfLatestToast());
        smsSender.show();
        GameRun.idle();
        assertEquals("There are no messaging apps installed.", ShadowToast.getTextOfLatestToast());
    }
}
