/*
 * Builds an email share intent from static fields that callers fill in step by step: subject, body
 * with its HTML flag, and recipients appended one at a time. show() opens a chooser on the current
 * game activity. Nothing resets these fields, so each show() reuses whatever was last set.
 */
package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.Html;
import android.widget.Toast;

public class EmailSender {
    private static String     sSubject     = "";
    private static String     sMessage     = "";
    private static boolean    bIsHtml      = false;
    private static String     recipients[] = {};
    
    
    /**
     * Copies into an array one longer and writes the new address at the end. Duplicates are kept:
     * adding "a" twice gives {"a","a"}.
     */
    public static void addRecipient(String recipient){
        String newRecipientsBuffer[] = new String[recipients.length + 1];
        System.arraycopy(recipients, 0, newRecipientsBuffer, 0, recipients.length);
        
        newRecipientsBuffer[newRecipientsBuffer.length - 1] = recipient;
        
        recipients = newRecipientsBuffer;
    }
    
    
    /**
     * Reads InternetConnection's shared flag, which is false until a connectivity broadcast has
     * found a connected network.
     */
    public static boolean canSendMail() {
        return InternetConnection.isInternetConnection();
    }
    
    public static void setMessageBody(String body, boolean isHtml) {
        sMessage = body;
        bIsHtml  = isHtml;
    }
    
    public static void setSubject(String subject) {
        sSubject = subject;
    }

    public static void show() {
        Intent i = new Intent(Intent.ACTION_SEND);
        // An HTML body is converted with Html.fromHtml into styled text; a plain body is passed
        // unchanged.
        if(bIsHtml){
            i.setType("text/html");
            i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sMessage));
        }else{
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, sMessage);
        }
        
        i.putExtra(Intent.EXTRA_EMAIL,recipients);
        i.putExtra(Intent.EXTRA_SUBJECT, sSubject);
        
        try {
            // Needs CarFabricBox2D.sCurrentActivity to be set. If nothing handles the chooser, the
            // toast is posted to the UI thread because show may run on another thread.
            CarFabricBox2D.sCurrentActivity.startActivity(Intent.createChooser(i, "Choose an Email client :"));
        } catch (ActivityNotFoundException ex) {
            CarFabricBox2D.sCurrentActivity.runOnUiThread(new Runnable(){
                public void run() {
                    Toast.makeText(CarFabricBox2D.sCurrentActivity, "There are no email apps installed.", Toast.LENGTH_LONG).show();
                }
            });
            
        }
    }

}
