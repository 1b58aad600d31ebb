/*
 * Describes one sync request: account, object type, optional server object type, priority, request
 * type and a cancel-on-error flag, plus two mutable fields, started and lastActivityTime, that
 * SyncRequestReceiver and SyncTimeoutChecker update while the request is pending. Equality and
 * hashing use only account and object type, so SyncRequestManager treats two requests for the same
 * account and type as one pending request even when priority or request type differ. Instances
 * come only from the nested builder, since the constructor is private.
 */
package com.solnonia.vtlib.sync.syncadapter;

import android.accounts.Account;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

import app.request.ServerRequestType;
import app.request.SyncObjectType;

public final class SyncRequest {

    private final Account account;
    private final SyncObjectType objectType;
    private final SyncObjectType serverObjectType;
    private final SyncRequestManager.SyncPriority priority;
    private final ServerRequestType requestType;
    /**
     * Stays null until SyncTimeoutChecker first scans the request and stamps the current time; the
     * timeout is measured from that stamp.
     */
    private DateTime lastActivityTime;
    private final boolean cancelOnError;
    /**
     * Set by SyncRequestReceiver on the starting broadcast; decides whether the checker applies
     * the long or the short timeout.
     */
    private boolean started;

    public final Account getAccount() {
        return this.account;
    }

    public final SyncObjectType getObjectType() {
        return this.objectType;
    }

    public final SyncObjectType getServerObjectType() {
        return this.serverObjectType;
    }

    public final SyncRequestManager.SyncPriority getPriority() {
        return this.priority;
    }

    public final ServerRequestType getRequestType() {
        return this.requestType;
    }

    public final DateTime getLastActivityTime() {
        return this.lastActivityTime;
    }

    public final void setLastActivityTime(DateTime lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }

    public final boolean isCancelOnError() {
        return this.cancelOnError;
    }

    public final boolean isStarted() {
        return this.started;
    }

    public final void setStarted(boolean started) {
        this.started = started;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SyncRequest)) {
            return false;
        } else if (other == this) {
            return true;
        } else {
            SyncRequest rhs = (SyncRequest)other;
            // Only account and objectType are compared; priority, request type, server type and
            // the mutable fields are ignored, which is what lets the manager find a pending
            // duplicate.
            return !Intrinsics.areEqual(this.account, rhs.account) ? false : this.objectType == rhs.objectType;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal requests hash alike; 527 is 17
        // times 31, the usual seed for this scheme.
        return ((527 + this.account.hashCode()) * 31) + this.objectType.hashCode();
    }

    /**
     * The account getter throws when no account was set, so build() fails without one; started
     * begins false and lastActivityTime null.
     */
    private SyncRequest(SyncRequest.SyncRequestBuilder builder) {
        this.requestType = builder.getRequestType();
        this.priority = builder.getPriority();
        this.objectType = builder.getObjectType();
        this.serverObjectType = builder.getServerObjectType();
        this.account = builder.getAccount();
        this.cancelOnError = builder.isCancelOnError();
    }


    /**
     * Defaults are an incremental request, normal priority, object type ALL, cancelOnError false
     * and no server object type.
     */
    public static final class SyncRequestBuilder {

        private ServerRequestType requestType;
        private boolean cancelOnError;
        private SyncRequestManager.SyncPriority priority;
        private SyncObjectType objectType;
        private SyncObjectType serverObjectType;
        public Account account;

        public final ServerRequestType getRequestType() {
            return this.requestType;
        }

        public final boolean isCancelOnError() {
            return this.cancelOnError;
        }

        public final SyncRequestManager.SyncPriority getPriority() {
            return this.priority;
        }

        public final SyncObjectType getObjectType() {
            return this.objectType;
        }

        public final SyncObjectType getServerObjectType() {
            return this.serverObjectType;
        }

        /**
         * Throws UninitializedPropertyAccessException when no account has been set, which is how
         * build() reports a missing account.
         */
        public final Account getAccount() {
            Account account = this.account;
            if (account == null) {
                Intrinsics.throwUninitializedPropertyAccessException("account");
            }

            return account;
        }

        public final SyncRequest.SyncRequestBuilder setRequestType(ServerRequestType requestType) {
            Intrinsics.checkParameterIsNotNull(requestType, "requestType");
            this.requestType = requestType;
            return this;
        }

        public final SyncRequest.SyncRequestBuilder setAccount(Account a) {
            Intrinsics.checkParameterIsNotNull(a, "a");
            this.account = a;
            return this;
        }

        public final SyncRequest.SyncRequestBuilder setCancelOnError(boolean cancelOnError) {
            this.cancelOnError = cancelOnError;
            return this;
        }

        /**
         * The only setter that accepts null; a null server object type is sent as a null
         * count-server-type extra.
         */
        public final SyncRequest.SyncRequestBuilder setServerObjectType(SyncObjectType serverObjectType) {
            this.serverObjectType = serverObjectType;
            return this;
        }

        public final SyncRequest.SyncRequestBuilder setObjectType(SyncObjectType objectType) {
            Intrinsics.checkParameterIsNotNull(objectType, "objectType");
            this.objectType = objectType;
            return this;
        }

        public final SyncRequest.SyncRequestBuilder setPriority(SyncRequestManager.SyncPriority priority) {
            Intrinsics.checkParameterIsNotNull(priority, "priority");
            this.priority = priority;
            return this;
        }

        public final SyncRequest build() {
            return new SyncRequest(this);
        }

        /**
         * The second argument is stored as objectType, replacing the ALL default, and
         * serverObjectType stays null; isJobSitePending and isWorkOrderPending build their probe
         * requests this way so equals compares the type they name.
         */
        public SyncRequestBuilder(Account account, SyncObjectType serverObjectType) {
            Intrinsics.checkParameterIsNotNull(account, "account");
            Intrinsics.checkParameterIsNotNull(serverObjectType, "serverObjectType");
            this.requestType = ServerRequestType.INCREMENTAL_SYNC;
            this.priority = SyncRequestManager.SyncPriority.SYNC_NORMAL;
            this.objectType = SyncObjectType.ALL;
            this.account = account;
            this.objectType = serverObjectType;
        }

        /**
         * The account must be set with setAccount before build().
         */
        public SyncRequestBuilder() {
            this.requestType = ServerRequestType.INCREMENTAL_SYNC;
            this.priority = SyncRequestManager.SyncPriority.SYNC_NORMAL;
            this.objectType = SyncObjectType.ALL;
        }
    }
}
