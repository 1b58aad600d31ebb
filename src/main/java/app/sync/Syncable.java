package app.sync;

import android.accounts.Account;

import app.request.ServerRequest;
import app.request.SyncObjectType;

/**
 * Contract: report a sync object type and sync an account from a request.
 */
public interface Syncable {
    SyncObjectType getType();

    void requestSync(Account account, ServerRequest serverRequest);
}
