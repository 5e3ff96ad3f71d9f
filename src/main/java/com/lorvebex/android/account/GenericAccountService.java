/*
 * Bound service that exposes an account authenticator to the system account framework. onCreate
 * builds the authenticator, onBind hands out its binder, and getSyncAccount supplies the account
 * handle used for sync. The authenticator adds no accounts and supports none of the token,
 * credential or feature operations.
 */
package com.lorvebex.android.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * Service to handle Account authentication. It instantiates the authenticator
 * and returns its IBinder.
 */
public class GenericAccountService extends Service {
    private static final String TAG = "GenericAccountService";
    private static final String ACCOUNT_PACKAGE_NAME = "com.lorvebex.android.account";
    private static final String ACCOUNT_TYPE = "fish_donkey_sync";
    private SyncAuthenticator authenticator;

    /**
     * Obtain a handle to the Account used for sync in this application
     *
     * @return Handle to Application's Account
     */
    public static Account getSyncAccount() {

        // Account takes (name, type), so the account's name is the ACCOUNT_TYPE string and its
        // type is the ACCOUNT_PACKAGE_NAME string; each call returns a new but equal instance.
        return new Account(ACCOUNT_TYPE, ACCOUNT_PACKAGE_NAME);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having run first, which the Service lifecycle guarantees before any
        // bind.
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "Service created");
        authenticator = new SyncAuthenticator(this);

    }

    @Override
    public void onDestroy() {
        stopSelf();
        Log.i(TAG, "Service destroyed");
    }

    /**
     * Inner, non-static class, so each instance keeps a reference to the enclosing service.
     */
    public class SyncAuthenticator extends AbstractAccountAuthenticator {

        public SyncAuthenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                                 String authTokenType, String[] requiredFeatures, Bundle options) {
            // Returns null without adding or prompting for an account; confirmCredentials below
            // does the same.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                         Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String s) {
            // This and every remaining operation throw UnsupportedOperationException, so a caller
            // reaching them gets an exception instead of a result.
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                                   String s, Bundle bundle) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String s) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response,
                                  Account account, String[] strings) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                        String s, Bundle bundle) {
            throw new UnsupportedOperationException();
        }
    }
}
