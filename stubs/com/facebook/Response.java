/*
 * Stand-in for the Facebook SDK 3.x Response: the answer to a Request, either a graph object
 * wrapping JSON or an error.
 */
package com.facebook;

import org.json.JSONObject;

public class Response {
    public static class GraphObject {
        private final JSONObject mJson;

        GraphObject(JSONObject json) {
            mJson = json;
        }

        public JSONObject getInnerJSONObject() {
            return mJson;
        }
    }

    private final GraphObject mGraphObject;
    private final FacebookException mError;

    Response(JSONObject json, FacebookException error) {
        mGraphObject = json == null ? null : new GraphObject(json);
        mError = error;
    }

    public FacebookException getError() {
        return mError;
    }

    public GraphObject getGraphObject() {
        return mGraphObject;
    }

    @Override
    public String toString() {
        return "{Response: " + (mError != null ? mError : mGraphObject.getInnerJSONObject()) + "}";
    }
}
