/*
 * Stands in for the native side of jniRalnevan in Robolectric tests, recording each callback Java
 * would hand to C++ instead of running it. Each call puts its name in calls and its arguments in
 * args at the same position. Tests read the log with last and count and clear it with reset.
 * record, last, count and reset all lock on calls, so a callback arriving on another thread adds
 * to both lists in one step.
 */
package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the C++ game: records each native callback of jniRalnevan with its arguments.
 */
@Implements(jniRalnevan.class)
public class ShadowJniRalnevan {
    /**
     * Names of recorded callbacks in call order. Entry i lines up with args entry i, so the two
     * lists must only change together under the calls lock.
     */
    public static final List<String> calls = new ArrayList<String>();
    /**
     * One argument array per entry in calls, as passed to record; primitive arguments arrive
     * boxed, such as a long callback handle stored as Long.
     */
    public static final List<Object[]> args = new ArrayList<Object[]>();

    /**
     * Appends name and values inside one lock, so a reader never sees one list longer than the
     * other.
     */
    static void record(String name, Object... values) {
        synchronized (calls) {
            calls.add(name);
            args.add(values);
        }
    }

    /** The arguments of the last call of that name, or null. */
    public static Object[] last(String name) {
        synchronized (calls) {
            // lastIndexOf finds the most recent call of that name, and its position indexes args.
            // For example, after record("a", 1), record("b") and record("a", 2), last("a") returns
            // {2}; an unknown name gives -1 and so null.
            int i = calls.lastIndexOf(name);
            return i < 0 ? null : args.get(i);
        }
    }

    /**
     * Counts entries equal to the name by a linear scan, and gives 0 for a name never recorded.
     */
    public static int count(String name) {
        synchronized (calls) {
            int n = 0;
            for (String call : calls) {
                if (call.equals(name)) {
                    n++;
                }
            }
            return n;
        }
    }

    /**
     * Empties both lists. WebDialogsTest calls it after the game is initialized, so callbacks made
     * during startup are not counted.
     */
    public static void reset() {
        synchronized (calls) {
            calls.clear();
            args.clear();
        }
    }

    /**
     * Notifications with no parameters are recorded with an empty argument array, so last returns
     * a zero-length array for them.
     */
    @Implementation
    protected static void onTimeChanged() {
        record("onTimeChanged");
    }

    @Implementation
    protected static void onTimeZoneChanged() {
        record("onTimeZoneChanged");
    }

    @Implementation
    protected static void onLogOutUser() {
        record("onLogOutUser");
    }

    @Implementation
    protected static void onUserGradeUpgrade() {
        record("onUserGradeUpgrade");
    }

    /**
     * Completion callbacks record status, error, result and the native callback handle in
     * parameter order, the order tests compare against with assertArrayEquals.
     */
    @Implementation
    protected static void onCompleteAuthorizeTokenJNI(SimpleAPIStatus t_status, Error t_error, String t_token, long cppCallback) {
        record("onCompleteAuthorizeTokenJNI", t_status, t_error, t_token, cppCallback);
    }

    @Implementation
    protected static void onCompleteGetBalanceButtonJNI(SimpleAPIStatus t_status, Error t_error, Object t_button, long cppCallback) {
        record("onCompleteGetBalanceButtonJNI", t_status, t_error, t_button, cppCallback);
    }

    @Implementation
    protected static void onCompleteBankInventoryGetItemForIdJNI(SimpleAPIStatus t_status, Error t_error, ItemData t_itemData, long cppCallback) {
        record("onCompleteBankInventoryGetItemForIdJNI", t_status, t_error, t_itemData, cppCallback);
    }

    @Implementation
    protected static void onCompleteCreateTransactionJNI(CancelableAPIStatus t_status, Error t_error, Object t_transaction, long cppCallback) {
        record("onCompleteCreateTransactionJNI", t_status, t_error, t_transaction, cppCallback);
    }

    @Implementation
    protected static void onCompleteOpenTransactionJNI(SimpleAPIStatus t_status, Error t_error, Object t_transaction, long cppCallback) {
        record("onCompleteOpenTransactionJNI", t_status, t_error, t_transaction, cppCallback);
    }

    @Implementation
    protected static void onCompleteContinueTransactionJNI(CancelableAPIStatus t_status, Error t_error, Object t_transaction, long cppCallback) {
        record("onCompleteContinueTransactionJNI", t_status, t_error, t_transaction, cppCallback);
    }

    @Implementation
    protected static void onCompleteCloseTransactionJNI(SimpleAPIStatus t_status, Error t_error, Object t_transaction, long cppCallback) {
        record("onCompleteCloseTransactionJNI", t_status, t_error, t_transaction, cppCallback);
    }

    @Implementation
    protected static void onCompleteGetTransactionJNI(SimpleAPIStatus t_status, Error t_error, Object t_transaction, long cppCallback) {
        record("onCompleteGetTransactionJNI", t_status, t_error, t_transaction, cppCallback);
    }

    /**
     * An array result is stored as a single element of the values array, not spread into it.
     */
    @Implementation
    protected static void onCompleteGetAllLeaderboardsJNI(SimpleAPIStatus t_status, Error t_error, Object[] t_leaderboards, long cppCallback) {
        record("onCompleteGetAllLeaderboardsJNI", t_status, t_error, t_leaderboards, cppCallback);
    }

    @Implementation
    protected static void onCompleteGetLeaderboardForIdJNI(SimpleAPIStatus t_status, Error t_error, Object t_leaderboard, long cppCallback) {
        record("onCompleteGetLeaderboardForIdJNI", t_status, t_error, t_leaderboard, cppCallback);
    }

    @Implementation
    protected static void onCompleteGetScoreForLeaderboardIdJNI(SimpleAPIStatus t_status, Error t_error, Object t_score, long cppCallback) {
        record("onCompleteGetScoreForLeaderboardIdJNI", t_status, t_error, t_score, cppCallback);
    }

    @Implementation
    protected static void onCompleteGetScoresJNI(SimpleAPIStatus t_status, Error t_error, Object[] t_scores, long cppCallback) {
        record("onCompleteGetScoresJNI", t_status, t_error, t_scores, cppCallback);
    }

    /**
     * Unlike the others, this completion also carries a context value, recorded last, after
     * cppCallback.
     */
    @Implementation
    protected static void onCompleteUpdateCurrentUserScoreForLeaderboardJNI(SimpleAPIStatus t_status, Error t_error, Object t_score, long cppCallback, long context) {
        record("onCompleteUpdateCurrentUserScoreForLeaderboardJNI", t_status, t_error, t_score, cppCallback, context);
    }

    /**
     * Login-with-keys and user-upgrade completions carry no result object, so their arrays are
     * status, error and callback, such as {success, null, 7L}.
     */
    @Implementation
    protected static void onCompleteExecuteLoginWithKeysJNI(CancelableAPIStatus t_status, Error t_error, long t_callback) {
        record("onCompleteExecuteLoginWithKeysJNI", t_status, t_error, t_callback);
    }

    @Implementation
    protected static void onCompleteExecuteUserUpgradeJNI(CancelableAPIStatus t_status, Error t_error, long t_callback) {
        record("onCompleteExecuteUserUpgradeJNI", t_status, t_error, t_callback);
    }

    @Implementation
    protected static void onCompleteGetCurrentUserJNI(SimpleAPIStatus t_status, Error t_error, User t_user, long cppCallback) {
        record("onCompleteGetCurrentUserJNI", t_status, t_error, t_user, cppCallback);
    }

    @Implementation
    protected static void onCompleteGetUserForIdJNI(SimpleAPIStatus t_status, Error t_error, User t_user, long cppCallback) {
        record("onCompleteGetUserForIdJNI", t_status, t_error, t_user, cppCallback);
    }

    @Implementation
    protected static void onCompleteGetUsersForIdJNI(SimpleAPIStatus t_status, Error t_error, Object[] t_users, long cppCallback) {
        record("onCompleteGetUsersForIdJNI", t_status, t_error, t_users, cppCallback);
    }

    /**
     * Only status and callback are passed here, with no error argument.
     */
    @Implementation
    protected static void onCompleteSendToUserIdJNI(SimpleAPIStatus t_status, long cppCallback) {
        record("onCompleteSendToUserIdJNI", t_status, cppCallback);
    }
}
