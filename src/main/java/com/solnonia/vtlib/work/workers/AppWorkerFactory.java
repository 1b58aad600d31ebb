/*
 * Builds WorkManager workers from the class name WorkManager passes in. It matches that name
 * against the two worker classes that need injected services and builds them from the fields held
 * here; every other name goes to the WorkerCreator. The fields are set once in the constructor and
 * shared by every worker this factory builds.
 */
package com.solnonia.vtlib.work.workers;

import android.accounts.AccountManager;
import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import app.api.MessagingTokenApi;
import app.api.MyUserApi;

import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.WebPageCacheProvider;

/**
 * The WorkManager factory: hands each worker what it needs. Workers without dependencies go to
 * the WorkerCreator.
 */
public class AppWorkerFactory extends WorkerFactory {

    private final AccountStore accountStore;
    private final AccountManager accountManager;
    private final VtDevicePreferences devicePreferences;
    private final MessagingTokenApi messagingTokenApi;
    private final MyUserApi userApi;
    private final WorkerCreator workerCreator;
    private final WebPageCacheProvider webPageCacheProvider;

    public AppWorkerFactory(AccountStore accountStore, AccountManager accountManager,
                            VtDevicePreferences devicePreferences, MessagingTokenApi messagingTokenApi,
                            MyUserApi userApi, WorkerCreator workerCreator,
                            WebPageCacheProvider webPageCacheProvider) {
        this.accountStore = accountStore;
        this.accountManager = accountManager;
        this.devicePreferences = devicePreferences;
        this.messagingTokenApi = messagingTokenApi;
        this.userApi = userApi;
        this.workerCreator = workerCreator;
        this.webPageCacheProvider = webPageCacheProvider;
    }

    @Override
    public ListenableWorker createWorker(Context appContext, String workerClassName, WorkerParameters workerParameters) {
        // Matching is by exact equality with the fully qualified name from Class.getName(), so any
        // other spelling falls through to the WorkerCreator.
        if (CacheWebPagesWorker.class.getName().equals(workerClassName)) {
            return new CacheWebPagesWorker(appContext, workerParameters, webPageCacheProvider);
        }
        if (FcmRegistrationWorker.class.getName().equals(workerClassName)) {
            // The registration id is read each time a worker is created, not once per factory;
            // when none is stored the worker gets an empty string instead of null.
            String token = devicePreferences.getGcmRegistrationId();
            return new FcmRegistrationWorker(appContext, workerParameters, accountStore, accountManager,
                    messagingTokenApi, token != null ? token : "");
        }
        // Whatever the WorkerCreator returns, including null, goes back to WorkManager unchanged.
        return workerCreator.createWorker(appContext, workerClassName, workerParameters);
    }
}
