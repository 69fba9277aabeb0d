package com.ralnevan.global.android.social.common;

import java.util.List;

/**
 * The backend behind {@link People}, registered by its implementation's static block.
 */
interface PeopleBackend {
    void getCurrentUser(People.IGetCurrentUserCallback callback);

    void getUser(String userID, People.IGetUserCallback callback);

    void getUsers(List<String> userIds, People.IGetUsersCallback callback);
}
