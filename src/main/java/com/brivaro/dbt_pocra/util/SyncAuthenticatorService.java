/*
 * Android binds to this service to reach the account authenticator. onCreate builds one
 * Authenticator for each service instance, and onBind returns that authenticator's binder. The
 * Authenticator does no work for any request: addAccount and confirmCredentials return null, so
 * there is no result bundle, and the other five methods throw UnsupportedOperationException.
 */
package com.brivaro.dbt_pocra.util;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The authenticator of the account type that Config.CreateSyncAccount adds: Android lets an app add
 * accounts explicitly only of a type it authenticates. The account has no credentials, so every
 * operation is unsupported.
 */
public class SyncAuthenticatorService extends Service {

    private Authenticator authenticator;

    @Override
    public void onCreate() {
        // onCreate runs before onBind, so onBind always finds the field set.
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder the account manager uses to call the Authenticator.
        return authenticator.getIBinder();
    }

    private static class Authenticator extends AbstractAccountAuthenticator {

        Authenticator(Service service) {
            // AbstractAccountAuthenticator needs a Context; the service supplies it.
            super(service);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
            // null gives no result bundle: there is no sign-in screen to start.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            // No credentials exist to confirm, so there is no result either.
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            throw new UnsupportedOperationException();
        }
    }
}
