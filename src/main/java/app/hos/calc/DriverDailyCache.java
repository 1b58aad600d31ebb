/*
 * Keeps an in-memory, per-date map of the current user's driver dailies, filled from the database
 * at construction and kept in step by saveAll and removeAll. getByDate serves cached dailies. On a
 * miss it builds a daily, and if its date is not in the future it stores, syncs and caches it.
 * When the new daily turned off HOS exceptions, it saves an event, removes them from user
 * preferences and posts a toast to the main thread. All map access is synchronized on the map
 * itself.
 */
package app.hos.calc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.driverhistory.EventFactory;
import app.event.VbusDataEvent;
import app.request.ServerRequestType;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.IDriverDailyCache;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.DriverDailyUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class DriverDailyCache implements IDriverDailyCache {
	private final Context context;
	private final IUserSession userSession;
	private final DriverDailyUtil driverDailyUtil;
	private final EventFactory eventFactory;
	private final SyncRequestManager syncHelper;
	/**
	 * Keyed by local date, so at most one daily per day is held; a later put for the same date
	 * replaces the earlier one.
	 */
	private final Map<LocalDate, IDriverDaily> dailyMap;
	private final DriverDailyProvider driverDailyDbHelper;

	public DriverDailyCache(Context context, IUserSession userSession, DriverDailyUtil driverDailyUtil, DriverDailyProvider driverDailyDbHelper, EventFactory eventFactory, SyncRequestManager syncHelper) {
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(userSession, "userSession");
		Intrinsics.checkParameterIsNotNull(driverDailyUtil, "driverDailyUtil");
		Intrinsics.checkParameterIsNotNull(driverDailyDbHelper, "driverDailyDbHelper");
		Intrinsics.checkParameterIsNotNull(eventFactory, "eventFactory");
		Intrinsics.checkParameterIsNotNull(syncHelper, "syncHelper");
		this.context = context;
		this.userSession = userSession;
		this.driverDailyUtil = driverDailyUtil;
		this.driverDailyDbHelper = driverDailyDbHelper;
		this.eventFactory = eventFactory;
		this.syncHelper = syncHelper;
		// The map must exist before saveAll runs below, and saveAll reads userSession, so these
		// assignments have to come first.
		this.dailyMap = new HashMap<>();
		// Preload the user's dailies from the database
		this.saveAll(this.driverDailyDbHelper.getActiveByUser(this.userSession.getUserPreferenceUtil().getUserId()));
	}

	/**
	 * Static accessor that lets WarningToast reach the private context when it later runs on the
	 * main thread.
	 */
	public static final Context getContext(DriverDailyCache cache) {
		return cache.context;
	}

	/**
	 * Only records whose user ID equals the session's current user ID are kept, and others are
	 * dropped silently. An empty list changes nothing, and within one call the last daily for a
	 * given date wins.
	 */
	@Override
	public void saveAll(List<? extends IDriverDaily> dailyList) {
		Intrinsics.checkParameterIsNotNull(dailyList, "dailyList");

		synchronized (this.dailyMap) {
			ArrayList<IDriverDaily> userDailies = new ArrayList<>();
			Iterator<? extends IDriverDaily> iterator = dailyList.iterator();

			while (iterator.hasNext()) {
				IDriverDaily it = iterator.next();
				if (it.getUserId() == this.userSession.getUserPreferenceUtil().getUserId()) {
					userDailies.add(it);
				}
			}

			for (IDriverDaily it : userDailies) {
				this.dailyMap.put(it.getLocalDate(), it);
			}
		}
	}

	@Override
	public Collection<IDriverDaily> getAll() {
		synchronized (this.dailyMap) {
			// Read-only copy taken under the lock, so callers can iterate it while the map changes.
			Collection<IDriverDaily> collection = Collections.unmodifiableCollection(new ArrayList<>(this.dailyMap.values()));
			Intrinsics.checkExpressionValueIsNotNull(collection, "Collections.unmodifiable…llection(dailyMap.values)");
			return collection;
		}
	}

	@Override
	public Collection<IDriverDaily> values() {
		synchronized (this.dailyMap) {
			// A copy taken under the lock, so callers can iterate it while the map changes.
			return new ArrayList<>(this.dailyMap.values());
		}
	}

	/**
	 * Removes by date, not by object: any cached daily for the date of a matching record is
	 * dropped, even if it is a different instance. Records of other users are ignored.
	 */
	@Override
	public void removeAll(List<? extends IDriverDaily> dailyList) {
		Intrinsics.checkParameterIsNotNull(dailyList, "dailyList");

		synchronized (this.dailyMap) {
			ArrayList<IDriverDaily> userDailies = new ArrayList<>();
			Iterator<? extends IDriverDaily> iterator = dailyList.iterator();

			while (iterator.hasNext()) {
				IDriverDaily it = iterator.next();
				if (it.getUserId() == this.userSession.getUserPreferenceUtil().getUserId()) {
					userDailies.add(it);
				}
			}

			for (IDriverDaily it : userDailies) {
				this.dailyMap.remove(it.getLocalDate());
			}
		}
	}

	@Override
	public IDriverDaily getByDate(LocalDate day) {
		Intrinsics.checkParameterIsNotNull(day, "day");
		// Takes the session-manager lock before the map lock; code that holds both must use the
		// same order, or two threads could deadlock.
		synchronized (UserSessionManager.Companion.getLock()) {
			synchronized (this.dailyMap) {
				IDriverDaily daily = this.dailyMap.get(day);
				if (daily == null) {
					// On a miss the util builds a daily for the date plus the set of HOS
					// exceptions it had to disable. A future date is returned uncached, so each
					// later call for it builds a fresh one.
					Pair<IDriverDaily, EnumSet<HosException>> newDailyPair = this.driverDailyUtil.createDailyForDate(this.userSession, day);
					daily = newDailyPair.getFirst();
					EnumSet<HosException> exceptions = newDailyPair.getSecond();
					// Only dailies up to today are stored and cached
					if (daily.getLocalDate().compareTo(LocalDate.now()) <= 0) {
						this.saveDaily(daily);
						this.dailyMap.put(daily.getLocalDate(), daily);

						// Exception handling is skipped for a daily dated by instant 0; the check
						// uses the built daily's date, not the requested day.
						if (!Intrinsics.areEqual(daily.getLocalDate(), new LocalDate(0L))) {
							if (exceptions.size() > 0) {
								VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
								DateTime now = DateTime.now();
								Intrinsics.checkExpressionValueIsNotNull(now, "DateTime.now()");
								this.eventFactory.createExceptionsDisabledEvent(this.userSession, vbusData, now, exceptions).save();
								this.userSession.getUserPreferenceUtil().getHosExceptions().removeAll(exceptions);
								// Limit -1 means no truncation, so every exception name is listed;
								// for example, two exceptions give their two names joined by a
								// comma and a space.
								String exceptionNames = CollectionsKt.joinToString(exceptions, ", ", "", "", -1, "...", HosExceptionNamer.INSTANCE);
								// Posted to the main looper because getByDate may run on a worker
								// thread and the toast is UI work.
								new Handler(Looper.getMainLooper()).post(new WarningToast(exceptionNames, this, day));
							}
						}
					}
				}

				return daily;
			}
		}
	}

	private final void saveDaily(IDriverDaily daily) {
		// Dailies dated before the start of 2000-01-01 in the default zone are still cached by the
		// caller but are never inserted or synced, which covers the instant-0 daily.
		if (daily.getLocalDate().toDateTimeAtStartOfDay().compareTo(new DateTime("2000-01-01")) < 0) return;

		this.driverDailyDbHelper.insert(daily);
		// Each insert queues an incremental driver-daily sync for the session.
		this.syncHelper.requestDriverDaily(ServerRequestType.INCREMENTAL_SYNC, userSession);
	}
}
