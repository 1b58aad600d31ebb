/*
 * Builds the country-specific HOS calculator for a list of driver history records after preparing
 * that list. Preparation copies the records and, once the session is ready, keeps only those of
 * the selected vehicle. It then adds a synthetic off-duty record at instant 0, sorts the list and
 * annotates every record in one pass. The annotations are end time, end odometer, distance and
 * engine hours since power-on, personal-use and yard-move flags, and the agriculture,
 * personal-use, yard-move and VBUS spans each record meets. Stored calcs are attached before the
 * calculator is built around the prepared list.
 */
package app.hos.calc;

import app.history.filter.CanadaHosCalculator;
import app.history.filter.HosAlgorithm;
import app.history.filter.UsaHosCalculator;
import hos.rules.exemptions.RemarkIntervals;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.model.IDriverDailyCache;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.DriverDailyUtil;
import com.solnonia.vtlib.util.TimeFormatter;
import com.solnonia.vtlib.util.extensions.DateTimeUtils;
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

public final class HosAlgorithmFactory {
	private final DriverCalcDbHelper calcDbHelper;
	private final IDriverDailyCache driverDailyCache;
	private final DriverDailyUtil driverDailyUtil;
	private final IUserSession userSession;
	private final VtDevicePreferences devicePrefs;

	public static final Companion Companion = new Companion(null);

	public HosAlgorithmFactory(DriverCalcDbHelper driverCalcDbHelper, IDriverDailyCache driverDailyCache, DriverDailyUtil driverDailyUtil, IUserSession userSession, VtDevicePreferences vtDevicePrefs) {
		Intrinsics.checkParameterIsNotNull(driverCalcDbHelper, "driverCalcDbHelper");
		Intrinsics.checkParameterIsNotNull(driverDailyCache, "driverDailyCache");
		Intrinsics.checkParameterIsNotNull(driverDailyUtil, "driverDailyUtil");
		Intrinsics.checkParameterIsNotNull(userSession, "userSession");
		Intrinsics.checkParameterIsNotNull(vtDevicePrefs, "vtDevicePrefs");
		this.calcDbHelper = driverCalcDbHelper;
		this.driverDailyCache = driverDailyCache;
		this.driverDailyUtil = driverDailyUtil;
		this.userSession = userSession;
		this.devicePrefs = vtDevicePrefs;
	}

	/**
	 * Mexico uses the USA calculator. Annotation and calc attachment happen before either
	 * calculator is built, so both receive the same prepared records.
	 */
	public final IHosAlgorithm createAlgorithm(Country country, List<? extends IDriverHistory> historyList) {
		Intrinsics.checkParameterIsNotNull(country, "country");
		Intrinsics.checkParameterIsNotNull(historyList, "historyList");
		HistoryCalcSyncer historyCalcSyncer = new HistoryCalcSyncer(this.calcDbHelper, this.userSession);
		List<IDriverHistory> list = this.prepareHistory(historyList);
		historyCalcSyncer.attachCalcs(list);

		HosAlgorithm algorithm;
		switch (country) {
			case USA:
				algorithm = new UsaHosCalculator(this.userSession.getUserPreferenceUtil(), this.driverDailyCache, list);
				break;
			case Canada:
				algorithm = new CanadaHosCalculator(this.userSession.getUserPreferenceUtil(), this.driverDailyCache, list);
				break;
			case Mexico:
				algorithm = new UsaHosCalculator(this.userSession.getUserPreferenceUtil(), this.driverDailyCache, list);
				break;
			default:
				throw new NoWhenBranchMatchedException();
		}
		return algorithm;
	}

	private final List<IDriverHistory> prepareHistory(List<? extends IDriverHistory> list) {
		// The list is copied but the records are shared, so the annotation below mutates the
		// caller's record objects.
		Iterable<IDriverHistory> histories = new ArrayList<IDriverHistory>(list);
		if (this.userSession.isReady()) {
			// Keep only the records of the selected vehicle
			Long vehicleId = this.devicePrefs.getAssetIdFromSelectedVehicle();
			ArrayList<IDriverHistory> vehicleHistories = new ArrayList<>();

			for (IDriverHistory it : histories) {
				long assetId = it.getVehicleAssetId();
				if (vehicleId != null && assetId == vehicleId.longValue()) {
					vehicleHistories.add(it);
				}
			}

			histories = vehicleHistories;
		}

		// Add an off-duty record at the epoch to the records
		List<IDriverHistory> result = SequencesKt.toList(SequencesKt.sorted(SequencesKt.plus(CollectionsKt.asSequence(CollectionsKt.listOf(this.newOffDutyRecord())), histories)));
		// The combined list is sorted by the records' natural order before annotateHistory fills
		// in the derived fields in place.
		Companion.annotateHistory(result);
		return result;
	}

	/**
	 * A synthetic Active, auto-origin off-duty record at instant 0, built fresh on each call, so
	 * the prepared list holds an off-duty status dated before any real record.
	 */
	private final IDriverHistory newOffDutyRecord() {
		DriverHistory.Builder builder = new DriverHistory.Builder();
		builder.eventType(EventType.OffDuty);
		builder.eventTime(new DateTime(0L));
		builder.recordStatus(RecordStatus.Active);
		builder.recordOrigin(RecordOrigin.Auto);
		return builder.build();
	}

	public static final class Companion {

		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		/**
		 * Returns the event time of the first later record that affects duty status. With no such
		 * record, or with a null time, it returns the far-future time, so the last duty record's
		 * span stays open.
		 */
		private final DateTime nextRecordTime(int startIndex, List<? extends IDriverHistory> hosList) {
			IDriverHistory history = null;
			for (IDriverHistory next : CollectionsKt.slice(hosList, RangesKt.until(startIndex + 1, hosList.size()))) {
				if (next.isAffectingDutyStatus()) {
					history = next;
					break;
				}
			}

			DateTime time;
			if (history != null) {
				time = history.getEventTime();
				if (time != null) {
					return time;
				}
			}

			time = TimeFormatter.instance.getFarFuture();
			return time;
		}

		/**
		 * Pairs active Remark notes starting with VBUS Connected and VBUS Disconnected into
		 * intervals. A second connect while one is open is ignored, and a disconnect with none
		 * open is skipped; for example, connect 08:00, connect 09:00, disconnect 10:00 gives one
		 * interval from 08:00 to 10:00. A disconnect earlier than its connect makes the Joda
		 * Interval constructor throw.
		 */
		private final List<Interval> vbusIntervals(List<? extends IDriverHistory> hosList) {
			ArrayList<Interval> vbusIntervals = new ArrayList<>();
			DateTime start = null;

			for (IDriverHistory it : hosList) {
				if (it.getRecordStatus() == RecordStatus.Active && it.getEventType() == EventType.Remark) {
					if (StringsKt.startsWith(it.getNote(), "VBUS Connected", false) && start == null) {
						start = it.getEventTime();
					}

					if (start != null && StringsKt.startsWith(it.getNote(), "VBUS Disconnected", false)) {
						DateTime end = it.getEventTime();
						vbusIntervals.add(new Interval(start, end));
						start = null;
					}
				}
			}

			// A connection without a disconnect stays open
			if (start != null) {
				vbusIntervals.add(new Interval(start, TimeFormatter.instance.getFarFuture()));
			}

			return vbusIntervals;
		}

		/**
		 * Walks the list once in order, carrying running state between records: the personal-use
		 * and yard-move flags, the last border-crossing time, and the last power-on record used as
		 * odometer base. The interval lists are built up front from the whole list, so each record
		 * can be matched against spans that end after it.
		 */
		public final void annotateHistory(List<? extends IDriverHistory> hosList) {
			Intrinsics.checkParameterIsNotNull(hosList, "hosList");
			DateTime stateBorderCrossingTimestamp = new DateTime(0L);
			Collection regulationIntervals = RemarkIntervals.INSTANCE.buildIntervals(hosList);
			SpanIntervals spanIntervals = buildSpanIntervals(hosList);
			List<Interval> vbusIntervals = vbusIntervals(hosList);
			boolean inYardMovementsSpan = false;
			boolean inPersonalConveyanceSpan = false;
			IDriverHistory odometerStart = null;
			int size = hosList.size();

			for (int i = 0; i < size; ++i) {
				IDriverHistory event = hosList.get(i);
				// Inactive records get a zero-length end at their own time and odometer and do not
				// change any running state.
				if (event.getRecordStatus() != RecordStatus.Active) {
					event.setEndTimestamp(event.getEventTime());
					event.setEndOdometerKm(event.getOdometerKm());
				} else {
					switch (event.getEventType()) {
						case PersonalUse:
							inPersonalConveyanceSpan = true;
							break;
						case YardMoves:
							inYardMovementsSpan = true;
							break;
						case ClearPU:
							inPersonalConveyanceSpan = false;
							break;
						case ClearYM:
							inYardMovementsSpan = false;
							break;
						default:
							break;
					}

					// Each record gets the flags after its own event is applied, so a PersonalUse
					// record is itself marked as personal conveyance and a ClearPU record is not.
					event.setPersonalConveyance(inPersonalConveyanceSpan);
					event.setYardMoves(inYardMovementsSpan);
					if (event.getEventType() == EventType.Remark && StringsKt.startsWith(event.getNote(), "Crossed into ", false)) {
						stateBorderCrossingTimestamp = event.getEventTime();
					}

					// Before any Crossed into remark, the timestamp stays at instant 0.
					event.setLastStateBorderCrossedTimestamp(stateBorderCrossingTimestamp);
					// PowerOn and PowerOnRP records become the new base. Later records get
					// distance and engine hours since that base; for example, a base at 1000 km
					// and a record at 1042.5 km gives 42.5 km. Records before any power-on keep
					// their defaults.
					if (event.getEventType() != EventType.PowerOn && event.getEventType() != EventType.PowerOnRP) {
						if (odometerStart != null) {
							double distance = event.getOdometerKm() - odometerStart.getOdometerKm();
							Duration elapseEngineHours = event.getEngineHours().minus(odometerStart.getEngineHours());
							event.setAccumulatedOdometerKm(distance);
							Intrinsics.checkExpressionValueIsNotNull(elapseEngineHours, "elapseEngineHours");
							event.setElapsedEngineHours(elapseEngineHours);
						}
					} else {
						odometerStart = event;
					}

					double endOdo;
					// Records that affect duty status, intermediate records and Start of day
					// odometer remarks take the next relevant reading as their end odometer; all
					// others end at their own reading.
					if (!event.isAffectingDutyStatus() && event.getEventType() != EventType.Inter && (event.getEventType() != EventType.Remark || !StringsKt.startsWith(event.getNote(), "Start of day odometer:", false))) {
						endOdo = event.getOdometerKm();
					} else {
						endOdo = nextOdometerKm(i, hosList);
					}

					event.setEndOdometerKm(endOdo);
					if (!event.isAffectingDutyStatus()) {
						event.setEndTimestamp(event.getEventTime());
					} else {
						// A duty record lasts until the next duty record, and that span is what
						// the four interval lists are filtered and mapped against by the helper
						// objects. Each list is set only when its source is non-empty; otherwise
						// the record keeps its previous value.
						event.setEndTimestamp(nextRecordTime(i, hosList));
						Interval eventInterval = new Interval(event.getEventTime(), event.getEndTimestamp());
						if (!regulationIntervals.isEmpty()) {
							event.setAgricultureSpans(SequencesKt.toList(SequencesKt.map(SequencesKt.filter(CollectionsKt.asSequence(regulationIntervals), new IntervalOverlapsPredicate(eventInterval)), new IntervalOverlapFunction(eventInterval))));
							// The agriculture exception flag is true whenever at least one
							// regulation interval passed the filter.
							event.setAgricultureException(!event.getAgricultureSpans().isEmpty());
						}

						if (!spanIntervals.getPuSpanIntervals().isEmpty()) {
							event.setPersonalUseSpanList(SequencesKt.toList(SequencesKt.map(SequencesKt.filter(CollectionsKt.asSequence(spanIntervals.getPuSpanIntervals()), new IntervalOverlapsPredicateB(eventInterval)), new IntervalOverlapFunctionB(eventInterval))));
						}

						if (!spanIntervals.getYmSpanIntervals().isEmpty()) {
							event.setYardMovesSpanList(SequencesKt.toList(SequencesKt.map(SequencesKt.filter(CollectionsKt.asSequence(spanIntervals.getYmSpanIntervals()), new IntervalOverlapsPredicateC(eventInterval)), new IntervalOverlapFunctionC(eventInterval))));
						}

						if (!vbusIntervals.isEmpty()) {
							event.setVbusConnectionSpanList(SequencesKt.toList(SequencesKt.map(SequencesKt.filter(CollectionsKt.asSequence(vbusIntervals), new IntervalOverlapsPredicateD(eventInterval)), new IntervalOverlapFunctionD(eventInterval))));
						}
					}
				}
			}

		}

		/**
		 * Pairs PersonalUse with ClearPU, and YardMoves with ClearYM, among active records. A
		 * repeated start before its clear replaces the earlier start, and a clear seen before its
		 * start is kept. The interval ends at the later of the two; for example, ClearPU at 09:00
		 * then PersonalUse at 10:00 gives a zero-length interval at 10:00.
		 */
		private final SpanIntervals buildSpanIntervals(List<? extends IDriverHistory> hosList) {
			ArrayList<Interval> puIntervals = new ArrayList<>();
			ArrayList<Interval> ymIntervals = new ArrayList<>();
			DateTime puStart = null;
			DateTime ymStart = null;
			DateTime puEnd = null;
			DateTime ymEnd = null;
			int size = hosList.size();

			for (int i = 0; i < size; ++i) {
				IDriverHistory event = hosList.get(i);
				if (event.getRecordStatus() == RecordStatus.Active) {
					switch (event.getEventType()) {
						case PersonalUse:
							puStart = event.getEventTime();
							break;
						case YardMoves:
							ymStart = event.getEventTime();
							break;
						case ClearPU:
							puEnd = event.getEventTime();
							break;
						case ClearYM:
							ymEnd = event.getEventTime();
							break;
						default:
							break;
					}

					if (puStart != null && puEnd != null) {
						DateTime end = DateTimeUtils.maxOf(puStart, puEnd);
						puIntervals.add(new Interval(puStart, end));
						puStart = null;
						puEnd = null;
					}

					if (ymStart != null && ymEnd != null) {
						DateTime end = DateTimeUtils.maxOf(ymStart, ymEnd);
						ymIntervals.add(new Interval(ymStart, end));
						ymStart = null;
						ymEnd = null;
					}
				}
			}

			// Spans that were never cleared stay open
			if (puStart != null) {
				puIntervals.add(new Interval(puStart, TimeFormatter.instance.getFarFuture()));
			}

			if (ymStart != null) {
				ymIntervals.add(new Interval(ymStart, TimeFormatter.instance.getFarFuture()));
			}

			return new SpanIntervals(puIntervals, ymIntervals);
		}

		private final double nextOdometerKm(int startIndex, List<? extends IDriverHistory> hosList) {
			IDriverHistory start = hosList.get(startIndex);
			RegulationMode regulationMode = start.getRegulationMode();
			// A zero start reading is returned at once, without searching later records.
			if (start.getOdometerKm() == 0.0D) {
				return start.getOdometerKm();
			}

			IDriverHistory end = null;
			// The search takes the first later record with a non-zero reading that either affects
			// duty status or, when the start record is in ELD mode, is an active intermediate
			// record. If none is found, the start's own reading is used.
			for (IDriverHistory it : CollectionsKt.slice(hosList, RangesKt.until(startIndex + 1, hosList.size()))) {
				boolean isActiveEldIntermediate = regulationMode == RegulationMode.ELD && it.getEventType() == EventType.Inter && it.getRecordStatus() == RecordStatus.Active;
				if (it.getOdometerKm() != 0.0D && (it.isAffectingDutyStatus() || isActiveEldIntermediate)) {
					end = it;
					break;
				}
			}

			if (end != null) {
				// Ignore a record of another vehicle
				if (start.getVehicleAssetId() != end.getVehicleAssetId() && start.getVehicleAssetId() != 0L && end.getVehicleAssetId() != 0L) {
					end = null;
				}
				if (end != null) {
					return end.getOdometerKm();
				}
			}

			return start.getOdometerKm();
		}

		/**
		 * Holder for the personal-use and yard-move interval lists built by buildSpanIntervals.
		 */
		public static final class SpanIntervals {
			private final List<Interval> puSpanIntervals;
			private final List<Interval> ymSpanIntervals;

			public SpanIntervals(List<Interval> puSpanIntervals, List<Interval> ymSpanIntervals) {
				Intrinsics.checkParameterIsNotNull(puSpanIntervals, "puSpanIntervals");
				Intrinsics.checkParameterIsNotNull(ymSpanIntervals, "ymSpanIntervals");
				this.puSpanIntervals = puSpanIntervals;
				this.ymSpanIntervals = ymSpanIntervals;
			}

			public final List<Interval> getPuSpanIntervals() {
				return this.puSpanIntervals;
			}

			public final List<Interval> getYmSpanIntervals() {
				return this.ymSpanIntervals;
			}
		}
	}
}
