/*
 * Background task that refreshes the signed-in user's state. It optionally downloads user data,
 * then checks that the push token has reached the server, then pushes profile changes and any
 * pending avatar upload and saves what the server returns. One UserPreferences instance, created
 * at the start of each processIntent, is shared by these steps. The base service then broadcasts
 * the outcome under the CheckAndUpdateUser task type.
 */
package com.lorvebex.android.service;

import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import com.lorvebex.android.remoteapi.responses.UserDataJSONResponse;
import com.lorvebex.android.user.UserManager;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.Logs;
import com.lorvebex.android.utils.SyncUtils;

import api.client.RequestResult;
import api.client.TournamentApi;

import app.sync.SyncAdapter2;

import app.tasks.TaskType;

import w7.UserPreferences;

import push.PushHandler;

public class CheckAndUpdateIntentService extends BaseFDIntentService {

    private final static String logTagUpdate = Logs.tagFor(CheckAndUpdateIntentService.class);

    private UserPreferences updateHelper;

    public CheckAndUpdateIntentService() {
        super(logTagUpdate);
    }

    /**
     * updates SERVER with new GCM token if needed
     */
    private void checkAndUpdateNotificationToken() {
        // If no user can be loaded from the database, it returns before touching the token.
        boolean userInited = UserManager.initUserFromDB();
        Log.d(logTagUpdate, "checkAndUpdateNotificationToken");
        if (!userInited) {
            Log.d(logTagUpdate, "No user INIT");
            return;
        }
        if (!updateHelper.isGcmTokenSentToServer()) {
            Log.d(logTagUpdate, "NOT GCM SetToServer");

            String token = updateHelper.getGcmToken();

            // A null stored token means nothing is sent on this run.
            if (token != null) {
                Log.d(logTagUpdate, "NEW GCM token");
                PushHandler.sendTokenToServer(token);
            }
        } else {
            Log.d(logTagUpdate, "GCM was SET to");
        }
    }

    private void updateUserData() {
        String token = UserManager.getToken();
        // Without an auth token, no server calls are made at all.
        if (token == null) {
            return;
        }
        Pair<RequestResult, UserDataJSONResponse> updateResponse = TournamentApi.updateUserData();

        Log.v(logTagUpdate, "UpdateUserDataCall .first = " + updateResponse.first + " .second = " + updateResponse.second);

        Pair<RequestResult, UserDataJSONResponse> avatarResponse = null;
        // The avatar is uploaded only while a photo is flagged as pending; otherwise
        // avatarResponse stays null.
        if (updateHelper.isUserPhotoToUpload()) {
            avatarResponse = TournamentApi.uploadAvatar();
            Log.v(logTagUpdate, "PatchAvatarCall .first = " + avatarResponse.first + " .second = " + avatarResponse.second);
        }
        // Saves when the profile update returned data, or when the avatar upload returned data and
        // first is null. The pending-photo flag is cleared only when no avatar upload failed.
        if (updateResponse.second != null || (avatarResponse != null && avatarResponse.first == null && avatarResponse.second != null)) {
            if (avatarResponse == null || (avatarResponse.first == null && avatarResponse.second != null)) {
                updateHelper.setUserPhotoToUpload(false);
            }

            // Save to storage
            UserDataJSONResponse result = updateResponse.second == null ? avatarResponse.second : updateResponse.second;
            // When both calls returned data, the avatar fields are copied from the upload reply.
            // For example, a successful profile update plus a successful upload saves the profile
            // data with the new avatar and avatar_thumbnail.
            if(updateResponse.second != null && avatarResponse != null && avatarResponse.second != null) {
                result.avatar = avatarResponse.second.avatar;
                result.avatar_thumbnail = avatarResponse.second.avatar_thumbnail;
            }
            AppUtils.saveUserData(result);
        }
    }//updateUserData

    private void handleUserDataDownload(Intent intent) {
        // Kept in the service's error, so the answer carries the server's message.
        error = SyncUtils.syncUserData();
        // The optional full sync is requested whether or not the download returned an error.
        boolean triggerAllSync = intent.getBooleanExtra("trigger_all_sync_at_end", false);
        if (triggerAllSync) {
            SyncAdapter2.requestAllSync(this);
        }
        // success follows error alone. A later exception in processIntent still turns the
        // broadcast into a failure.
        success = error == null;
    }

    @Override
    protected void processIntent(Intent intent) {
        updateHelper = new UserPreferences();
        Log.v(logTagUpdate, "starting User Update process");

        // The download runs only when the starter set this extra; it defaults to false.
        boolean dataDownload = intent.getBooleanExtra("download_user_data", false);

        if (dataDownload) {
            handleUserDataDownload(intent);
        }
        // The token check and the profile update always run, even after a failed download, and
        // their outcome does not change success.
        checkAndUpdateNotificationToken();

        updateUserData();
        intent.getBooleanExtra("delete_firebase_instance_id", false);
    }

    @Override
    protected TaskType getTaskType() {
        return TaskType.CheckAndUpdateUser;
    }
}
