package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.Score;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;

import java.util.List;

/**
 * Static facade over impl. In every callback the status parameter holds the request status, so
 * compare it with SimpleAPIStatus.success, as RemoteNotification.send does with
 * People.getUser.
 */
@PublicAPI
public class Leaderboard {

    private static final String tag = Leaderboard.class.getSimpleName();
    private static LeaderboardBackend impl;

    static {
        // Initializes the named class by name. A missing class is only logged, so impl stays null
        // until setImpl runs, and each method below then throws NullPointerException.
        try {
            Class.forName("com.ralnevan.global.android.social.common.LeaderboardImpl");
        } catch (ClassNotFoundException e) {
            Logger.error(tag, "Not implemented", e);
        }
    }

    /**
     * Package-private. A later call replaces the backend for all subsequent requests.
     */
    static void setImpl(LeaderboardBackend backend) {
        impl = backend;
    }

    /**
     * Callback for {@see Leaderboard#getLeaderboard}
     */
    @PublicAPI
    public interface IGetLeaderboardCallback {

        /**
         * @param status        Leaderboard Request error status
         * @param error         null if successful, non-null otherwise
         * @param leaderboard   Leaderboard information (if successful)
         */
        void onComplete(SimpleAPIStatus status, Error error, GameLeaderboard leaderboard);
    }

    /**
     * Gets the information about the leaderboard with leaderboardId.
     *
     * @param leaderboardId   ID of leaderboard to get
     * @param callback        Callback to handle completion
     */
    public static void getLeaderboard(String leaderboardId, IGetLeaderboardCallback callback) {
        // The id is forwarded unchanged. Null or empty ids are not rejected here.
        impl.getLeaderboard(leaderboardId, callback);
    }

    /**
     * Callback for {@see Leaderboard#getLeaderboards}
     */
    @PublicAPI
    public interface IGetLeaderboardsCallback {

        /**
         * @param status        Leaderboards Request error status
         * @param error         null if successful, non-null otherwise
         * @param leaderboards  List of GameLeaderboard objects for leaderboards
         */
        void onComplete(SimpleAPIStatus status, Error error, List<GameLeaderboard> leaderboards);
    }

    /**
     * Gets the information about the leaderboards with leaderboardIds.
     *
     * @param leaderboardIds   IDs of leaderboards to get
     * @param callback         Callback to handle completion
     */
    public static void getLeaderboards(List<String> leaderboardIds, IGetLeaderboardsCallback callback) {
        // The list is forwarded unchanged. Duplicates and an empty list reach the backend as they
        // are.
        impl.getLeaderboards(leaderboardIds, callback);
    }

    /**
     * Callback for {@see Leaderboard#getAllLeaderboards}
     */
    @PublicAPI
    public interface IGetAllLeaderboardsCallback {

        /**
         * @param status      Leaderboard Request error status
         * @param error       null if successful, non-null otherwise
         * @param leaderboards       List of GameLeaderboard objects for leaderboards
         */
        void onComplete(SimpleAPIStatus status, Error error, List<GameLeaderboard> leaderboards);
    }

    /**
     * Gets the information about all leaderboards.
     *
     * @param callback        Callback to handle completion
     */
    public static void getAllLeaderboards(IGetAllLeaderboardsCallback callback) {
        impl.getAllLeaderboards(callback);
    }

    /**
     * Callback for {@see Leaderboard#getScores}
     */
    @PublicAPI
    public interface IGetScoresCallback {

        /**
         * @param status      Score request error status
         * @param error       null if successful, non-null otherwise
         * @param scores      List of scores from the leaderboard passed into getScores()
         */
        void onComplete(SimpleAPIStatus status, Error error, List<Score> scores);
    }

    /**
     * Retrieves scores from the specified leaderboard object, the given count of them
     * beginning at the given offset.
     *
     * @param leaderboard Game Leaderboard object
     * @param offset position of the first score to retrieve
     * @param count count of scores to retrieve
     * @param callback handler for score requests
     */
    public static void getScores(GameLeaderboard leaderboard, int offset, int count, Leaderboard.IGetScoresCallback callback) {
        // No range checks are made here. A negative offset or count, or offset plus count past the
        // end, is passed to the backend exactly as given.
        impl.getScores(leaderboard, offset, count, callback);
    }

    /**
     * Callback for {@see Leaderboard#getScore}
     */
    @PublicAPI
    public interface IGetScoreCallback {

        /**
         * @param status        Score request error status
         * @param error         null if successful, non-null otherwise
         * @param score         User score on the leaderboard passed into getScore() (if successful)
         */
        void onComplete(SimpleAPIStatus status, Error error, Score score);
    }

    /**
     * Retrieves information about the specified user's current score on the specified leaderboard.
     *
     * @param leaderboard Game Leaderboard object
     * @param user User object to retrieve scores for
     * @param callback handler for current score request
     */
    public static void getScore(GameLeaderboard leaderboard, User user, IGetScoreCallback callback) {
        // Neither the leaderboard nor the user is checked for null before forwarding.
        impl.getScore(leaderboard, user, callback);
    }

    /**
     * Callback for {@see Leaderboard#updateCurrentUserScore}
     */
    @PublicAPI
    public interface IUpdateCurrentUserScoreCallback {

        /**
         * @param status        Update current user score request error status
         * @param error         null if successful, non-null otherwise
         * @param score         The score that was updated on the specified leaderboard
         */
        void onComplete(SimpleAPIStatus status, Error error, Score score);
    }

    /**
     * Update the score for a given leaderboard
     *
     * @param leaderboard GameLeaderboard object
     * @param score  double
     * @param callback handler for update current user score request
     */
    public static void updateCurrentUserScore(GameLeaderboard leaderboard, double score, IUpdateCurrentUserScoreCallback callback) {
        // The score is a double and is forwarded without rounding or validation. NaN and negative
        // values pass through as well.
        impl.updateCurrentUserScore(leaderboard, score, callback);
    }

    /**
     * Callback for {@see Leaderboard#deleteCurrentUserScore}
     */
    @PublicAPI
    public interface IDeleteCurrentUserScoreCallback {

        /**
         * @param status        Delete current user score request error status
         * @param error         null if successful, non-null otherwise
         */
        void onComplete(SimpleAPIStatus status, Error error);
    }

    /**
     * Delete the current user's score for a given leaderboard
     *
     * @param leaderboard GameLeaderboard object
     * @param callback handler for delete current user score request
     */
    public static void deleteCurrentUserScore(GameLeaderboard leaderboard, IDeleteCurrentUserScoreCallback callback) {
        // Only the leaderboard is passed. The user is whoever the backend treats as current.
        impl.deleteCurrentUserScore(leaderboard, callback);
    }

}
