/*
 * Stores driver duty-status history records through a DAO and the content provider, then keeps an
 * in-memory hours-of-service algorithm and the server in step. Most write paths follow the same
 * order: set the status, timestamps and the DIRTY rest state on a record, write it, and, once the
 * write touched a row, report a ModelChanges set to the algorithm update manager and request an
 * incremental driver-history sync. Edits never rewrite a stored row in place; updateHistory and
 * the rejection path retire the stored original and insert a reset copy in one batch. New records
 * take a device-wide event sequence number under a lock, and a checksum chained to an earlier
 * power-on event. The session given to the constructor supplies the algorithm and preferences for
 * most calls, while handleRequestedHistory and saveHistory also consult the session manager's
 * active session.
 */
package app.driverhistory;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.exceptions.ObjectNotFoundException;
import com.solnonia.vtlib.exceptions.VtReportErrorException;
import com.solnonia.vtlib.model.IHosAlgUpdateManager;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.DriverDailyUtil;
import com.solnonia.vtlib.util.HistoryUtils;
import app.di.component.AppComponent;
import app.eld.export.LogChecksum;
import app.eld.history.ClearPersonalUseEvent;
import app.eld.history.ClearYardMovesEvent;
import app.event.VbusDataEvent;
import app.request.ServerRequestType;
import app.request.SyncObjectType;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public final class DriverHistoryManager implements DriverHistoryService {

    /**
     * Guards the read, increment and write of the device-wide event sequence counter in
     * assignSequenceId, so two callers on this instance never get the same number.
     */
    private final Object lock;
    private final DriverHistoryDao historyProvider;
    private final String tag;
    private final VtDevicePreferences devicePreferences;
    private final UserSessionManager sessionManager;
    private final DriverDailyUtil driverDailyHelper;
    private final SyncRequestManager syncAdapter;
    private final AppComponent appComponent;
    /**
     * Session whose algorithm, preferences and username most methods use; it can differ from the
     * active session that handleRequestedHistory and saveHistory fetch from the session manager.
     */
    private final IUserSession userSession;
    private final VtApplication application;

    /**
     * Every collaborator except the session comes from the application's dependency component,
     * resolved once here.
     */
    public DriverHistoryManager(IUserSession userSession) {
        this.userSession = userSession;
        this.tag = (DriverHistoryManager.class).getSimpleName();
        this.lock = new Object();
        this.application = VtApplication.Companion.getInstance();
        this.appComponent = this.application.getAppComponent();
        this.devicePreferences = this.appComponent.getDevicePreferences();
        this.historyProvider = this.appComponent.getDriverHistoryDao();
        this.driverDailyHelper = this.appComponent.getDriverDailyUtil();
        this.sessionManager = this.appComponent.getUserSessionManager();
        this.syncAdapter = this.appComponent.getSyncRequestManager();
    }

    /**
     * Makes the given record the active version. The version the algorithm currently treats as
     * active, if any, is marked InactiveChanged first, then the new record is marked Active,
     * stamped and numbered. Both successful updates go into one change set, so the algorithm gets
     * the swap as a single notification; the set is reported and a sync requested even when
     * neither write touched a row.
     */
    private void saveActiveHistory(IDriverHistory history) {
        ModelChanges.Builder changeBuilder = new ModelChanges.Builder<>();
        IDriverHistory activeHistory = HistoryUtils.Companion.findActiveVersion(this.getAlgUpdateManager().getHosAlgorithm(), history);
        if (activeHistory != null) {
            activeHistory.setRecordStatus(RecordStatus.InactiveChanged);
            activeHistory.setUpdatedAt(DateTime.now());
            activeHistory.setRestState(RestState.DIRTY);
            if (this.historyProvider.update2(activeHistory) > 0) {
                changeBuilder.addUpdate(activeHistory);
            }
        }

        history.setRecordStatus(RecordStatus.Active);
        DateTime now = DateTime.now();
        history.setCreatedAt(now);
        history.setRestState(RestState.DIRTY);
        this.assignSequenceId(history);
        if (this.historyProvider.update2(history) > 0) {
            changeBuilder.addUpdate(history);
        }

        this.getAlgUpdateManager().onHistoryChanges(changeBuilder.build());
        this.syncAdapter.requestDriverHistory(ServerRequestType.INCREMENTAL_SYNC, this.userSession);
    }

    /**
     * Hands the record to this device's last-synced user id and session username, then goes
     * through updateHistory so the stored original is retired and a copy inserted. The follow-up
     * sync targets the unidentified-driver account rather than the session.
     */
    private void assignUnidentifiedHistory(IDriverHistory history) {
        history.setRecordOrigin(RecordOrigin.FromUnidentifiedDriver);
        history.setUserId(this.getUserPreferences().getLastSyncId());
        history.setUsername(this.userSession.getUsername());
        this.updateHistory(history);
        VtApplication instance = VtApplication.Companion.getInstance();
        this.syncAdapter.requestSync(instance.getAppComponent().getAccountHelper().findUnidentifiedDriver(), SyncObjectType.DRIVER_HISTORY, ServerRequestType.INCREMENTAL_SYNC);
    }

    /**
     * Marks the record InactiveChangeRejected; the sync request and the algorithm notification
     * happen only when update2 changed at least one row.
     */
    private void rejectInactiveChange(IDriverHistory history) {
        history.setRecordStatus(RecordStatus.InactiveChangeRejected);
        history.setUpdatedAt(DateTime.now());
        history.setRestState(RestState.DIRTY);
        if (this.historyProvider.update2(history) > 0) {
            this.syncAdapter.requestDriverHistory(ServerRequestType.INCREMENTAL_SYNC, this.userSession);
            ModelChanges.Builder changeBuilder = new ModelChanges.Builder<>();
            changeBuilder.addUpdate(history);
            this.getAlgUpdateManager().onHistoryChanges(changeBuilder.build());
        }
    }

    /**
     * Example: with the stored counter at 41, the record gets sequence id 41 and the preference is
     * saved as 42 before the lock is released.
     */
    private void assignSequenceId(IDriverHistory history) {
        synchronized (this.lock) {
            long sequenceId = this.devicePreferences.getEventSequenceIdentifier();
            history.setEventSequenceId(Long.valueOf(sequenceId));
            this.devicePreferences.setEventSequenceIdentifier(sequenceId + 1L);
        }
    }

    public final IHosAlgUpdateManager getAlgUpdateManager() {
        return this.userSession.getHosAlgUpdateManager();
    }

    public final IUserPreferenceUtil getUserPreferences() {
        return this.userSession.getUserPreferenceUtil();
    }

    /**
     * Retires the record by marking it InactiveChanged and edited. A failed write (zero rows) does
     * nothing further. On success the day containing the event loses its certification, so an edit
     * to a certified day always leaves that day uncertified.
     */
    public void markInactive(IDriverHistory history) {
        history.setEdited(true);
        history.setUpdatedAt(DateTime.now());
        history.setRecordStatus(RecordStatus.InactiveChanged);
        history.setRestState(RestState.DIRTY);
        if (this.historyProvider.update2(history) == 0) {
        } else {
            this.syncAdapter.requestDriverHistory(ServerRequestType.INCREMENTAL_SYNC, this.userSession);
            ModelChanges.Builder changeBuilder = new ModelChanges.Builder<>();
            changeBuilder.addUpdate(history);
            this.getAlgUpdateManager().onHistoryChanges(changeBuilder.build());
            // The daily is looked up by the event's own timestamp; it is saved again only when it
            // carried a certification time to clear.
            IDriverDaily daily = this.getAlgUpdateManager().getHosAlgorithm().getDailyAt(history.getEventTimestamp());
            if (daily.getCertifiedAt() != null) {
                daily.setCertifiedAt((DateTime) null);
                // the third argument is its declared default, true
                this.driverDailyHelper.updateDaily(this.userSession, daily, true);
            }

        }
    }

    /**
     * Same flow as markInactive, except that the record becomes Active; a successful write also
     * clears certification on the day of the event.
     */
    public void markActive(IDriverHistory history) {
        history.setEdited(true);
        history.setUpdatedAt(DateTime.now());
        history.setRecordStatus(RecordStatus.Active);
        history.setRestState(RestState.DIRTY);
        if (this.historyProvider.update2(history) == 0) {
        } else {
            this.syncAdapter.requestDriverHistory(ServerRequestType.INCREMENTAL_SYNC, this.userSession);
            ModelChanges.Builder changeBuilder = new ModelChanges.Builder<>();
            changeBuilder.addUpdate(history);
            this.getAlgUpdateManager().onHistoryChanges(changeBuilder.build());
            IDriverDaily daily = this.getAlgUpdateManager().getHosAlgorithm().getDailyAt(history.getEventTimestamp());
            if (daily.getCertifiedAt() != null) {
                daily.setCertifiedAt((DateTime) null);
                // the third argument is its declared default, true
                this.driverDailyHelper.updateDaily(this.userSession, daily, true);
            }

        }
    }

    /**
     * With no active session, no algorithm or no records sharing the requested record's event key,
     * the request is rejected on the record itself through rejectInactiveChange. When the
     * algorithm already holds matching records, the unidentified-driver rejection path runs
     * instead with the active session.
     */
    public void handleRequestedHistory(IDriverHistory requestedHistory) {
        IUserSession session = this.sessionManager.getActiveSession();
        IHosAlgorithm alg = null;
        if (session != null) {
            alg = session.getHosAlgorithm();
        }

        Collection matchingHistories = null;
        if (alg != null) {
            matchingHistories = alg.getHistoryByUuid(requestedHistory.getEventKey());
        }

        if (matchingHistories != null && !matchingHistories.isEmpty()) {
            this.rejectHistoryFromUnidentified(session, requestedHistory);
        } else {
            this.rejectInactiveChange(requestedHistory);
        }
    }

    /**
     * Replaces the stored record with an edited copy. The original, loaded by id, becomes
     * InactiveChanged and edited; the passed object is reset to look new and inserted as a fresh
     * row. Both operations go to the content provider in one applyBatch call. Throws
     * ObjectNotFoundException when no stored row has the record's id.
     */
    public void updateHistory(IDriverHistory history) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        DateTime now = DateTime.now();
        IDriverHistory origHistory = this.historyProvider.findById(Long.valueOf(history.getId()));
        if (origHistory != null) {
            origHistory.setUpdatedAt(now);
            origHistory.setRecordStatus(RecordStatus.InactiveChanged);
            origHistory.setRestState(RestState.DIRTY);
            origHistory.setEdited(true);
            // The update operation is queued before the insert, so results[0] belongs to the
            // update and results[1] to the insert; reordering these calls would shift those
            // indexes.
            this.historyProvider.addUpdateOperation(ops, origHistory);
            if (origHistory != null) {
                // Clearing the local id, server id and server timestamp makes the insert create a
                // new row that the server treats as unsynced, rather than overwriting the
                // original.
                history.setId(0L);
                history.setServerTimestamp(new DateTime(0L));
                history.setRestState(RestState.DIRTY);
                history.setServerId(0L);
                history.setCreatedAt(now);
                history.setUpdatedAt((DateTime) null);
                history.setEdited(true);
                // The checksum chains to the latest active power-on event at or before this
                // event's time, found before the new sequence number is taken.
                IDriverHistory prevActiveHistory = this.findActiveEventBefore(history.getEventTimestamp());
                this.assignSequenceId(history);
                history.setChecksum((new LogChecksum()).computeChecksum(history, prevActiveHistory, this.getUserPreferences().isYardMoveAllowed()));
                this.historyProvider.addInsertOperation(ops, history);

                try {
                    ContentProviderResult[] results = this.application.getContentResolver().applyBatch(VtContract.INSTANCE.getAuthority(), ops);
                    // The id of the inserted row is the last path segment of the URI the insert
                    // returned.
                    Uri insertedUri = results[1].uri;
                    history.setId(Long.parseLong(insertedUri.getLastPathSegment()));
                    ModelChanges.Builder updateHistoryChanges = new ModelChanges.Builder<>();
                    Integer updatedCount = results[0].count;
                    if (updatedCount.intValue() > 0) {
                        updateHistoryChanges.addInsert(history);
                    }

                    if (results[1].uri != null) {
                        updateHistoryChanges.addUpdate(origHistory);
                    }

                    this.getAlgUpdateManager().onHistoryChanges(updateHistoryChanges.build());
                    this.syncAdapter.requestDriverHistory(ServerRequestType.INCREMENTAL_SYNC, this.userSession);
                    // Asset link rows keyed by the new row id and the record's asset id are
                    // removed after the algorithm and sync have been notified.
                    this.deleteAssetHistory(history.getId(), Long.valueOf(history.getAssetId()));
                } catch (RemoteException e) {
                    Log.e(this.tag, "DriverHistoryUpdate failed", e);
                    Crashlytics.logException(new VtReportErrorException(this.tag + ":  DriverHistoryUpdate failed", e));
                } catch (OperationApplicationException e) {
                    Log.e(this.tag, "DriverHistoryUpdate failed", e);
                    Crashlytics.logException(new VtReportErrorException(this.tag + ":  DriverHistoryUpdate failed", e));
                }

            }
        } else {
            throw new ObjectNotFoundException(this.tag + " origHistory");
        }
    }

    /**
     * Inserts a new record: sequence number first, then a checksum against the prior power-on
     * event, then the DIRTY state. The notification and sync follow only when the parsed row id is
     * positive. The same object is returned with those fields filled in; its own id field is not
     * set here.
     */
    @Override
    public IDriverHistory createHistory(IDriverHistory history) {
        IDriverHistory prevActiveHistory = this.findActiveEventBefore(history.getEventTimestamp());
        this.assignSequenceId(history);
        history.setChecksum((new LogChecksum()).computeChecksum(history, prevActiveHistory, this.getUserPreferences().isYardMoveAllowed()));
        history.setRestState(RestState.DIRTY);
        Uri uri = this.historyProvider.insert2(history);
        String lastPathSegment = uri != null ? uri.getLastPathSegment() : null;
        long insertedId = Long.parseLong(lastPathSegment);
        if (insertedId > 0L) {
            ModelChanges.Builder changeBuilder = new ModelChanges.Builder<>();
            changeBuilder.addInsert(history);
            this.getAlgUpdateManager().onHistoryChanges(changeBuilder.build());
            this.syncAdapter.requestDriverHistory(ServerRequestType.INCREMENTAL_SYNC, this.userSession);
        }

        return history;
    }

    /**
     * Before saving, an earlier personal-use event and an earlier yard-moves event may each be
     * closed, depending on two preference flags. Then the record's owner decides the path:
     * example, if the active session's last sync id is 7 and the record's user id is 7,
     * assignUnidentifiedHistory runs; any other id, or no active session, goes to
     * saveActiveHistory.
     */
    public void saveHistory(IDriverHistory requestedHistory) {
        if (this.getUserPreferences().isYardMoveAllowed()) {
            this.clearConflictingEvent(requestedHistory, EventType.PersonalUse);
        }

        if (this.getUserPreferences().isAutoSync()) {
            this.clearConflictingEvent(requestedHistory, EventType.YardMoves);
        }

        IUserSession session = this.sessionManager.getActiveSession();
        Long lastSyncId = null;
        IUserPreferenceUtil preferences;
        if (session != null) {
            preferences = session.getUserPreferenceUtil();
        } else {
            preferences = null;
        }

        if (preferences != null) {
            lastSyncId = preferences.getLastSyncId();
        }

        if (lastSyncId != null && lastSyncId.longValue() == requestedHistory.getUserId()) {
            this.assignUnidentifiedHistory(requestedHistory);
        } else {
            this.saveActiveHistory(requestedHistory);
        }

    }

    /**
     * Walks the algorithm's history from the last element to the first and returns the first
     * record that is Active, not later than the given time, and of type PowerOn or PowerOnRP; null
     * when none match. Example: for [PowerOn 8:00, Driving 9:00, PowerOn 10:00], all Active, and a
     * time of 9:30, the 10:00 entry is too late, Driving is the wrong type, and the 8:00 entry is
     * returned.
     */
    private IDriverHistory findActiveEventBefore(DateTime requestedDateTime) {
        List<IDriverHistory> histories = this.getAlgUpdateManager().getHosAlgorithm().getHistory();
        int index = histories.size() - 1;
        if (index >= 0) {
            do {
                int i = index--;
                IDriverHistory hist = histories.get(i);
                if (hist.getRecordStatus() == RecordStatus.Active && hist.getEventTimestamp().compareTo(requestedDateTime) <= 0) {
                    EventType eventType = hist.getEventType();
                    if (eventType == EventType.PowerOn || eventType == EventType.PowerOnRP) {
                        return hist;
                    }
                }
            } while (index >= 0);
        }

        return null;
    }

    /**
     * Closes automatically recorded driving. Only the algorithm's first history record is checked;
     * it must be Driving, have Auto origin, start before the given end time and have no end yet.
     * Otherwise nothing changes.
     */
    @Override
    public void endAutoDriving(DateTime autoDrivingEndTimestamp) {
        IDriverHistory nextEvent = this.getAlgUpdateManager().getHosAlgorithm().getFirstHistory();
        if (nextEvent.getEventType() == EventType.Driving
                && nextEvent.getRecordOrigin() == RecordOrigin.Auto
                && nextEvent.getEventTimestamp().compareTo(autoDrivingEndTimestamp) < 0
                && nextEvent.getEndTimestamp() == null) {
            nextEvent.setEndTimestamp(autoDrivingEndTimestamp);
            nextEvent.setRestState(RestState.DIRTY);
            if (this.historyProvider.update2(nextEvent) > 0) {
                ModelChanges.Builder changeBuilder = new ModelChanges.Builder<>();
                changeBuilder.addUpdate(nextEvent);
                this.getAlgUpdateManager().onHistoryChanges(changeBuilder.build());
                this.syncAdapter.requestDriverHistory(ServerRequestType.INCREMENTAL_SYNC, this.userSession);
            }

        }
    }

    /**
     * Soft-deletes a record by setting its deletion time; its record status is left as it was. An
     * id unknown to the algorithm is ignored, and asset links are removed only after a successful
     * write.
     */
    public void deactivateHistory(long historyId) {
        IDriverHistory history = this.getAlgUpdateManager().getHosAlgorithm().getHistoryById(historyId);
        if (history != null) {
            DateTime now = DateTime.now();
            history.setDeletedAt(now);
            history.setEdited(true);
            history.setUpdatedAt(now);
            history.setRestState(RestState.DIRTY);
            if (this.historyProvider.update2(history) > 0) {
                this.syncAdapter.requestDriverHistory(ServerRequestType.INCREMENTAL_SYNC, this.userSession);
                ModelChanges.Builder updateHistoryChanges = new ModelChanges.Builder<>();
                updateHistoryChanges.addUpdate(history);
                this.getAlgUpdateManager().onHistoryChanges(updateHistoryChanges.build());
                this.deleteAssetHistory(history.getId(), Long.valueOf(history.getAssetId()));
            }

        }
    }

    /**
     * The daily's signed date and signed time bound a Joda Interval, which includes its start and
     * excludes its end; Joda rejects an end earlier than the start with IllegalArgumentException.
     * Each history record whose event time falls inside is soft-deleted through deactivateHistory.
     */
    public void removeHistoryForDaily(IDriverDaily daily) {
        DateTime signedDate = daily.getSignedDate();
        DateTime dailyEnds = daily.getSignedTime();
        Interval dailyInterval = new Interval(signedDate, dailyEnds);
        List history = this.getAlgUpdateManager().getHosAlgorithm().getHistory();
        List allDailyHistory = new ArrayList();
        Iterator historyIterator = history.iterator();

        while (historyIterator.hasNext()) {
            Object element = historyIterator.next();
            IDriverHistory it = (IDriverHistory) element;
            if (dailyInterval.contains(it.getEventTimestamp())) {
                allDailyHistory.add(element);
            }
        }

        // Matches are gathered first, so the walk over the algorithm's list ends before any record
        // is changed and the algorithm is notified.
        Iterator dailyIterator = allDailyHistory.iterator();

        while (dailyIterator.hasNext()) {
            IDriverHistory histItem = (IDriverHistory) dailyIterator.next();
            this.deactivateHistory(histItem.getId());
        }

    }

    /**
     * Closes the latest event of the conflicting type when the new record is of another type and
     * strictly later. The clear event is stamped one millisecond before the new record: a record
     * at 10:00:00.000 gives a clear at 09:59:59.999. It carries the new record's comment.
     */
    private void clearConflictingEvent(IDriverHistory history, EventType conflictEventType) {
        EventType eventType = history.getEventType();
        IDriverHistory conflictEvent = HistoryUtils.Companion.findLastEventOfType(this.userSession.getHosAlgorithm(), conflictEventType);
        if (conflictEvent != null) {
            if (eventType != conflictEventType && history.getEventTimestamp().compareTo(conflictEvent.getEventTimestamp()) > 0) {
                DateTime clearEventTimestamp = history.getEventTimestamp().minus(1L);
                // The latest vehicle bus data comes from the sticky VbusDataEvent on the default
                // EventBus.
                VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
                if (conflictEventType == EventType.PersonalUse) {
                    ClearPersonalUseEvent clearPersonalUse = new ClearPersonalUseEvent(this.userSession, vbusData, clearEventTimestamp, history.getComment());
                    clearPersonalUse.execute();
                } else {
                    ClearYardMovesEvent clearYardMoves = new ClearYardMovesEvent(this.userSession, vbusData, clearEventTimestamp, history.getComment());
                    clearYardMoves.execute();
                }
            }

        }
    }

    /**
     * Handles a rejection in two ways, chosen by status. For InactiveChangeRequested, the stored
     * original becomes InactiveChangeRejected with the request's comment, and the request is
     * inserted again as a new Active, Auto-origin record owned by the given session's last-synced
     * user, with its comment cleared. For any other status, the manager session's last sync id is
     * added to the record's rejected user ids and the record is saved.
     */
    private void rejectHistoryFromUnidentified(IUserSession userSession, IDriverHistory history) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        DateTime now = DateTime.now();
        if (history.getRecordStatus() == RecordStatus.InactiveChangeRequested) {
            IDriverHistory origHistory = this.historyProvider.findById(Long.valueOf(history.getId()));
            if (origHistory == null) {
                // Thrown when the requested record's id matches no stored row.
                throw new ObjectNotFoundException("EldEventActions");
            }

            origHistory.setComment(history.getComment());
            origHistory.setRecordStatus(RecordStatus.InactiveChangeRejected);
            origHistory.setRestState(RestState.DIRTY);
            origHistory.setUpdatedAt(now);
            // As in updateHistory, the update goes in first so that results[1] is the insert.
            this.historyProvider.addUpdateOperation(ops, origHistory);
            if (origHistory != null) {
                history.setId(0L);
                history.setServerTimestamp(new DateTime(0L));
                history.setComment("");
                history.setRecordOrigin(RecordOrigin.Auto);
                history.setRecordStatus(RecordStatus.Active);
                history.setRestState(RestState.DIRTY);
                history.setServerId(0L);
                history.setUserId(userSession.getUserPreferenceUtil().getLastSyncId());
                history.setUsername(userSession.getUsername());
                history.setCreatedAt(now);
                history.setUpdatedAt((DateTime) null);
                this.historyProvider.addInsertOperation(ops, history);

                try {
                    ContentProviderResult[] results = this.application.getContentResolver().applyBatch(VtContract.INSTANCE.getAuthority(), ops);
                    Uri insertedUri = results[1].uri;
                    history.setId(Long.parseLong(insertedUri.getLastPathSegment()));
                    ModelChanges.Builder updateHistoryChanges = new ModelChanges.Builder<>();
                    if (results[1].uri != null) {
                        // The algorithm is told the original was deleted, not updated, while the
                        // stored row is only marked InactiveChangeRejected.
                        updateHistoryChanges.addDelete(origHistory);
                    }

                    this.getAlgUpdateManager().onHistoryChanges(updateHistoryChanges.build());
                    this.syncAdapter.requestDriverHistory(ServerRequestType.INCREMENTAL_SYNC, this.userSession);
                    this.syncAdapter.requestDriverHistory(ServerRequestType.INCREMENTAL_SYNC, userSession);
                } catch (RemoteException e) {
                    Log.e(this.tag, "rejectHistoryFromUnidentified failed", e);
                    Crashlytics.logException(new VtReportErrorException(this.tag + ":  rejectHistoryFromUnidentified failed", e));
                } catch (OperationApplicationException e) {
                    Log.e(this.tag, "rejectHistoryFromUnidentified failed", e);
                    Crashlytics.logException(new VtReportErrorException(this.tag + ":  rejectHistoryFromUnidentified failed", e));
                }
            }
        } else {
            try {
                // never thrown; keeps the checked catch clauses below valid
                if (false) {
                    throw new RemoteException();
                }

                if (false) {
                    throw new OperationApplicationException();
                }

                // The rejecting user id comes from the constructor's session preferences, not from
                // the session passed in.
                history.getRejectedUserIds().add(this.getUserPreferences().getLastSyncId());
                if (this.historyProvider.update2(history) > 0) {
                    ModelChanges.Builder changeBuilder = new ModelChanges.Builder<>();
                    changeBuilder.addUpdate(history);
                    this.getAlgUpdateManager().onHistoryChanges(changeBuilder.build());
                }
            } catch (RemoteException e) {
                Log.e(this.tag, "rejectHistoryFromUnidentified failed", e);
                Crashlytics.logException(new VtReportErrorException(this.tag + ":  rejectHistoryFromUnidentified failed", e));
            } catch (OperationApplicationException e) {
                Log.e(this.tag, "rejectHistoryFromUnidentified failed", e);
                Crashlytics.logException(new VtReportErrorException(this.tag + ":  rejectHistoryFromUnidentified failed", e));
            }

        }
    }

    /**
     * Removes driver-history-asset rows that match both keys. Example: id 15 and asset 3 give the
     * selection "driver_history_uuid==? and asset_id==?" with arguments "15" and "3". A null asset
     * id skips the delete.
     */
    private void deleteAssetHistory(long driverHistoryUuid, Long assetId) {
        if (assetId != null) {
            String selection = TextUtils.join(" and ", new String[]{"driver_history_uuid==?", "asset_id==?"});
            String[] selectionArgs = new String[]{String.valueOf(driverHistoryUuid), String.valueOf(assetId.longValue())};
            this.application.getContentResolver().delete(ProviderContract.DriverHistoryAsset.Companion.getContentUri(), selection, selectionArgs);

        }
    }
}
