/*
 * Declares the leaderboard operations a backend implements: fetching leaderboards by one id, by a
 * list of ids or all at once, reading a page of scores or one user's score, and updating or
 * deleting the current user's score. Every method returns nothing and reports its outcome only
 * through the callback it is given.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.User;

import java.util.List;

/**
 * The backend behind {@link Leaderboard}, registered by its implementation's static block.
 */
interface LeaderboardBackend {
    void getLeaderboard(String leaderboardId, Leaderboard.IGetLeaderboardCallback callback);

    void getLeaderboards(List<String> leaderboardIds, Leaderboard.IGetLeaderboardsCallback callback);

    void getAllLeaderboards(Leaderboard.IGetAllLeaderboardsCallback callback);

    /**
     * startIndex and pageSize pick the page of scores to read.
     */
    void getScores(GameLeaderboard leaderboard, int startIndex, int pageSize, Leaderboard.IGetScoresCallback callback);

    void getScore(GameLeaderboard leaderboard, User user, Leaderboard.IGetScoreCallback callback);

    void updateCurrentUserScore(GameLeaderboard leaderboard, double score,
            Leaderboard.IUpdateCurrentUserScoreCallback callback);

    void deleteCurrentUserScore(GameLeaderboard leaderboard, Leaderboard.IDeleteCurrentUserScoreCallback callback);
}
