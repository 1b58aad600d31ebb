/*
 * Copies an account's certificate and private key from the owner's account property API into
 * PrivateKeyStore, tagged with the given timestamp and certificate type. It is a Runnable, so the
 * caller picks the thread it runs on. Any failure is reported to Crashlytics and logged rather
 * than thrown.
 */
package com.solnonia.vtlib.app;

import android.accounts.Account;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.solnonia.vtlib.exceptions.VtReportErrorException;
import com.solnonia.vtlib.util.PrivateKeyStore;

final class CertificateStoreTask implements Runnable {
    final Account account;
    final long timestamp;
    final String certificateType;

    @Override
    public final void run() {
        try {
            // Both values are read through the owner on each run; if either read throws, the store
            // call is skipped and control goes to the catch.
            String certificate = UserSessionManager.getAccountPropertyApi(owner).getCertificate(account);
            String privateKey = UserSessionManager.getAccountPropertyApi(owner).getPrivateKey(account);
            PrivateKeyStore.INSTANCE.store(UserSessionManager.getAppContext(owner), timestamp, certificateType, privateKey, certificate);
        } catch (Exception e) {
            Crashlytics.logException(new VtReportErrorException("Unable to store certificates", e));
            Log.e(UserSessionManager.getClassName(owner), "Unable to store certificates", e);
        }
    }

    CertificateStoreTask(
            UserSessionManager owner,
            Account account,
            long timestamp,
            String certificateType
    ) {
        this.owner = owner;
        this.account = account;
        this.timestamp = timestamp;
        this.certificateType = certificateType;
    }

    final /* synthetic */ UserSessionManager owner;
}
