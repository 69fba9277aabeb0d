/*
 * Stand-in for the Facebook SDK 3.x WebDialog (a sign-in service's web dialog). Nothing is shown:
 * show() completes the dialog on the main thread as if the person sent it, answering with the
 * parameters it was given and the id of what was sent ("request" for apprequests, "post_id"
 * otherwise). A session that is not open gets an error.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class Builder {
        private final Session mSession;
        private final String mAction;
        private final Bundle mParameters;
        private OnCompleteListener mListener;

        public Builder(Context context, Session session, String action, Bundle parameters) {
            mSession = session;
            mAction = action;
            mParameters = parameters == null ? new Bundle() : parameters;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(this);
        }
    }

    private final Builder mBuilder;

    private WebDialog(Builder builder) {
        mBuilder = builder;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (mBuilder.mListener == null) {
                    return;
                }
                if (mBuilder.mSession == null || !mBuilder.mSession.isOpened()) {
                    mBuilder.mListener.onComplete(null, new FacebookException("the session is not open"));
                    return;
                }
                Bundle values = new Bundle(mBuilder.mParameters);
                String id = UUID.randomUUID().toString().replace("-", "").substring(0, 15);
                values.putString("apprequests".equals(mBuilder.mAction) ? "request" : "post_id", id);
                mBuilder.mListener.onComplete(values, null);
            }
        });
    }
}
