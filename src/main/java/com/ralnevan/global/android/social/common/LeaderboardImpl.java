/*
 * Registers a new instance with Leaderboard at class load and forwards leaderboard and score
 * requests to LeaderboardApi. Every method except getAllLeaderboards first checks its arguments
 * and, on a bad one, reports COMMON_APIMETHOD_INVALID_ARGUMENT through the callback and returns.
 * Valid calls pass a new client factory, the API config and the app key, together with the ids and
 * a fixed list of requested field names. The caller's callback goes straight to LeaderboardApi
 * with no wrapper, so results arrive exactly as LeaderboardApi delivers them.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.RalnevanResource;
import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.social.LeaderboardApi;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardImpl extends SocialModuleBase implements
        LeaderboardBackend {

    static {
        Leaderboard.setImpl(new LeaderboardImpl());
    }

    /**
     * Builds a new list of the 13 leaderboard field names on every call, in the order written, so
     * no caller shares a list with another.
     */
    private static List<String> getLeaderboardFields() {
        List<String> fields = new ArrayList<String>();
        String[] names = new String[] {"id", "appId", "title", "unit", "scoreFormat", "scorePrecision", "iconUrl", "allowLowerScore", "reverse", "defaultScore", "archived", "published", "updated"};
        for (int i = 0; i < names.length; i++) {
            fields.add(names[i]);
        }
        return fields;
    }

    /**
     * Builds a new list of the 5 score field names on every call, used by both score reads.
     */
    private static List<String> getScoreFields() {
        List<String> fields = new ArrayList<String>();
        String[] names = new String[] {"userId", "value", "displayValue", "rank", "updated"};
        for (int i = 0; i < names.length; i++) {
            fields.add(names[i]);
        }
        return fields;
    }

    @Override
    public final void updateCurrentUserScore(GameLeaderboard leaderboard,
                                             double value, Leaderboard.IUpdateCurrentUserScoreCallback callback) {
        // A null leaderboard is reported with a null result and no log entry.
        if (leaderboard == null) {
            callback.onComplete(SimpleAPIStatus.error,
                    new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT), null);
            return;
        }
        // Only the leaderboard id is taken from the GameLeaderboard object.
        LeaderboardApi.updateCurrentUserScore(RalnevanImpl.getInstance().newClientFactory(),
                RalnevanImpl.getInstance().getAppConfig().getApiConfig(),
                Ralnevan.getInstance().getAppKey(),
                leaderboard.getId(), value, callback);
    }

    @Override
    public final void getScores(GameLeaderboard leaderboard, int startIndex,
                                int pageSize, Leaderboard.IGetScoresCallback callback) {
        if (leaderboard == null) {
            callback.onComplete(SimpleAPIStatus.error,
                    new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT), null);
            return;
        }
        // pageSize is passed before startIndex here, the reverse of this method's own parameter
        // order.
        LeaderboardApi.getScores(RalnevanImpl.getInstance().newClientFactory(),
                RalnevanImpl.getInstance().getAppConfig().getApiConfig(),
                Ralnevan.getInstance().getAppKey(),
                leaderboard.getId(), getScoreFields(), pageSize,
                startIndex, callback);
    }

    @Override
    public final void getScore(GameLeaderboard leaderboard, User player,
                               Leaderboard.IGetScoreCallback callback) {
        // Both the leaderboard and the player must be non-null. The request uses their ids.
        if (leaderboard == null || player == null) {
            callback.onComplete(SimpleAPIStatus.error,
                    new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT), null);
            return;
        }
        LeaderboardApi.getScore(RalnevanImpl.getInstance().newClientFactory(),
                RalnevanImpl.getInstance().getAppConfig().getApiConfig(),
                Ralnevan.getInstance().getAppKey(),
                leaderboard.getId(), player.getId(), getScoreFields(),
                callback);
    }

    @Override
    public final void deleteCurrentUserScore(GameLeaderboard leaderboard,
                                             Leaderboard.IDeleteCurrentUserScoreCallback callback) {
        if (leaderboard == null) {
            // This callback takes only status and error, so there is no null payload argument.
            callback.onComplete(SimpleAPIStatus.error,
                    new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT));
            return;
        }
        LeaderboardApi.deleteCurrentUserScore(RalnevanImpl.getInstance().newClientFactory(),
                RalnevanImpl.getInstance().getAppConfig().getApiConfig(),
                Ralnevan.getInstance().getAppKey(),
                leaderboard.getId(), callback);
    }

    @Override
    public final void getAllLeaderboards(
            Leaderboard.IGetAllLeaderboardsCallback callback) {
        // Takes no arguments to check, so it always calls LeaderboardApi.
        LeaderboardApi.getAllLeaderboards(RalnevanImpl.getInstance().newClientFactory(),
                RalnevanImpl.getInstance().getAppConfig().getApiConfig(),
                Ralnevan.getInstance().getAppKey(), getLeaderboardFields(),
                callback);
    }

    @Override
    public final void getLeaderboard(String leaderboardId,
                                     Leaderboard.IGetLeaderboardCallback callback) {
        // A null or empty id is rejected before any RalnevanImpl lookup.
        if (leaderboardId == null || leaderboardId.equals("")) {
            callback.onComplete(SimpleAPIStatus.error,
                    new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT), null);
            return;
        }
        LeaderboardApi.getLeaderboard(RalnevanImpl.getInstance().newClientFactory(),
                RalnevanImpl.getInstance().getAppConfig().getApiConfig(),
                Ralnevan.getInstance().getAppKey(),
                leaderboardId, getLeaderboardFields(), callback);
    }

    @Override
    public final void getLeaderboards(List<String> leaderboardIds,
                                      Leaderboard.IGetLeaderboardsCallback callback) {
        // Only a null list is rejected; an empty list is sent on to LeaderboardApi. The logged
        // message comes from the string resource ralnevan_missing_entries.
        if (leaderboardIds == null) {
            Error error =
                new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
            Logger.error("LeaderboardImpl", RalnevanResource.getString(RalnevanResource
                    .getResourceId("ralnevan_missing_entries")), error);
              callback.onComplete(SimpleAPIStatus.error, error, null);
        } else {
        LeaderboardApi.getLeaderboards(RalnevanImpl.getInstance().newClientFactory(),
                RalnevanImpl.getInstance().getAppConfig().getApiConfig(),
                Ralnevan.getInstance().getAppKey(), leaderboardIds, getLeaderboardFields(), callback);
        }
    }
}
