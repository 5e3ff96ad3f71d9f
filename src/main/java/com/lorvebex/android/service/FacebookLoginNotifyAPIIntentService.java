/*
 * Service that runs the base class flow with an empty processIntent. Each start therefore only
 * posts the foreground notification and broadcasts a success result under its own task type.
 */
package com.lorvebex.android.service;

import android.content.Intent;

import com.lorvebex.android.utils.Logs;

import app.tasks.TaskType;

public class FacebookLoginNotifyAPIIntentService extends BaseFDIntentService {

    private final static String logTagFacebook = Logs.tagFor(FacebookLoginNotifyAPIIntentService.class);

    public FacebookLoginNotifyAPIIntentService() {
        super(logTagFacebook);
    }

    @Override
    protected void processIntent(Intent intent) {

    }

    @Override
    protected TaskType getTaskType() {
        return TaskType.FacebookLogin;
    }
}
