/*
 * Opens a Twitter web intent in the browser with text and an image path set beforehand by setText
 * and setImage. Both static fields keep their values across calls until replaced.
 */
package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class tweetSender {
    private static String m_message = "";
    private static String m_image_path = "";

    public tweetSender() {
    }

    public static boolean canSendTweet() {
        // Only checks connectivity, not whether Twitter can be reached or an account exists.
        return InternetConnection.isInternetConnection();
    }

    static public boolean setImage(String image_path) {
        m_image_path = image_path;
        return true;
    }

    static public void setText(String message_text) {
        m_message = message_text;
    }

    static public void show() {
        try {
            // Both values are URL-encoded as UTF-8, so a space becomes + and & becomes %26 and
            // neither can break the query string. Java always supports UTF-8, so the catch is not
            // reached in practice.
            Uri twitterUrl = Uri.parse("https://twitter.com/intent/tweet?text=" +
                    URLEncoder.encode(m_message, "UTF-8") + "&img=" + URLEncoder.encode(m_image_path, "UTF-8"));
            CarFabricBox2D.sCurrentActivity.startActivity(new Intent(Intent.ACTION_VIEW, twitterUrl));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
