/*
 * Shows one driver log day as a roadside inspection sheet. The sheet has a header of driver,
 * vehicle, ELD and distance details, a duty-status grid, exception chips and one row per history
 * record. updateUI is the single redraw path: it loads the day's daily record from the HOS
 * algorithm, derives the begin/end window and the list of histories inside it, then runs the
 * arrow, details, grid, exceptions and status-list steps, all of which read those shared fields.
 * onCreate fixes the country, odometer unit, regulation mode and starting day, and onCreateView
 * binds views and removes or hides header cells by mode, country and home terminal. While resumed,
 * the view redraws every minute through a handler message and whenever the algorithm reports a
 * change, and onPause stops both.
 */
package com.solnonia.drivertraq.logreview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.gridlayout.widget.GridLayout;

import app.IdRes;
import app.LayoutRes;
import app.StringRes;
import app.StyleRes;

import app.meltaza.DebouncedClickListener;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.solnonia.drivertraq.grid.GridView;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.OnHosAlgChangeListener;
import com.solnonia.vtlib.model.impl.Terminal;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.BaseVtFragment;
import com.solnonia.vtlib.util.DriverDailyUtil;
import com.solnonia.vtlib.util.HistoryUtils;
import com.solnonia.vtlib.util.OdometerCalculator;
import com.solnonia.vtlib.util.TimeFormatter;
import com.solnonia.vtlib.util.VehicleBusHelper;
import com.solnonia.vtlib.util.extensions.DateTimeUtils;
import com.solnonia.vtlib.util.extensions.HtmlUtils;

import hos.rules.exemptions.FieldFormatter;
import hos.rules.exemptions.HosExceptionChecks;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;

/**
 * Handler.Callback routes the delayed refresh message into handleMessage, and
 * OnHosAlgChangeListener turns algorithm updates into redraws; the listener is registered in
 * onResume and removed in onPause.
 */
public final class RoadsideInspectionFragment extends BaseVtFragment implements Handler.Callback,
    OnHosAlgChangeListener {

    /**
     * Factory holder; newInstance packs the requested day into the arguments that onCreate reads
     * back.
     */
    public static final Companion Companion = new Companion();

    /**
     * Interval between automatic redraws; scheduleRefresh and handleMessage both post with it, so
     * it sets both the first and every later refresh.
     */
    private final Duration refreshDelay = Duration.standardSeconds(60L);

    /**
     * Built with this fragment as its callback, so every message it delivers runs handleMessage on
     * the looper of the thread that constructs the fragment.
     */
    private final Handler handler = new Handler(this);

    /**
     * Stays 0; posting, reposting and removing the refresh all use this id, so they must agree for
     * removeMessages to find the pending refresh.
     */
    private final int refreshMessageId;

    /**
     * Holds one chip per exception and is shown only when the exception set is non-empty.
     */
    private ChipGroup exceptionsChipGroup;

    /**
     * Shown in place of the chip group when the day has no exceptions.
     */
    private TextView exceptionTv;

    private TextView exceptionLabelTv;

    private ViewGroup statusListVg;
    private Country country;
    private TextView carrierTv;
    private TextView coDriverIdTv;
    private TextView coDriverNameTv;
    private TextView cycleTv;
    private TextView dataDiagnosticIndicatorsTv;
    private TextView driverIdTv;
    private TextView driverLicenseNumberTv;
    private TextView driverLicenseStateTv;
    private TextView driverNameTv;
    private TextView eldIdTv;
    private TextView eldMalfunctionIndicatorsTv;
    private TextView eldManufacturerTv;
    /**
     * Re-read from device preferences at the start of each updateUI; it shows or hides the per-row
     * debug line of coordinates and distance.
     */
    private boolean debugMode;
    /**
     * True only when the user's home terminal is in Canada; onCreateView uses it to keep or drop
     * the cycle cell.
     */
    private boolean canadaTerminal;
    private TextView exemptDriverStatusTv;
    private TextView milesTodayTv;
    /**
     * Window start, taken from the daily's signed date. Row start times are clipped to be no
     * earlier than this, and records that begin before it count as carried over.
     */
    private DateTime beginTime;
    /**
     * Window end, either the current moment or the daily's signed time; row end times are clipped
     * to it.
     */
    private DateTime endTime;
    private TextView periodStartingTimeTv;
    private TextView recordDateTv;
    /**
     * Set in onCreate from the current asset, falling back to ELD, so it is never null once
     * onCreate has run.
     */
    private RegulationMode regulationMode;
    private TextView shipperAndCommodityTv;
    private TextView shippingIdTv;
    private TextView startEndEngineHoursTv;
    private TextView startEndOdometerTv;
    private TextView timeZoneTv;
    private TextView timeZoneOffsetTv;
    private TextView trailerIdTv;
    private TextView truckTractorIdTv;
    private TextView truckTractorVinTv;
    private TextView unidentifiedDriverRecordsTv;
    private TextView usDotTv;
    private GridView statusGrid;
    private TextView puYmLegendTv;
    /**
     * Replaced on every updateUI before the detail, grid, exception and row steps run, so those
     * steps always see the record for logDate.
     */
    private IDriverDaily daily;
    /**
     * Histories inside the begin/end window; they drive the legend, the equipment test, the
     * indicators and the status rows.
     */
    private List<? extends IDriverHistory> drawHistoryList;
    private OdometerUnits odometerUnit;
    private VehicleBusHelper appUtils;
    private VtDevicePreferences devicePrefs;
    private DriverDailyUtil driverDailyUtil;
    private EquipmentUtil equipmentUtil;
    private ImageButton leftArrowIb;
    private ImageButton rightArrowIb;
    private TextView editLogDateTv;
    /**
     * Day on display. It changes through setLogDate and is compared with the algorithm's current
     * day to enable the arrows.
     */
    private LocalDate logDate;
    private final DecimalFormat hoursFormat;
    private final org.joda.time.format.PeriodFormatter durationFormatter;
    private DebouncedClickListener arrowClickListener;

    public RoadsideInspectionFragment() {
        super();
        this.refreshMessageId = 0;
        // Keeps one decimal, uses US symbols and truncates. For example, 21540 seconds is 5.983
        // hours and prints as "5.9", not "6.0". The US symbols keep a dot as the decimal separator
        // whatever the device locale.
        DecimalFormat format = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

        format.setRoundingMode(RoundingMode.DOWN);
        this.hoursFormat = format;
        // Prints hours and minutes with at least two digits each, so 1 hour 5 minutes prints as
        // "01h 05m". printZeroAlways comes after the hours field, so it covers minutes: exactly 2
        // hours prints "02h 00m".
        org.joda.time.format.PeriodFormatterBuilder builder = new org.joda.time.format.PeriodFormatterBuilder();

        builder.minimumPrintedDigits(2);
        builder.appendHours();
        builder.appendSuffix("h ");
        builder.printZeroAlways();
        builder.minimumPrintedDigits(2);
        builder.appendMinutes();
        builder.appendSuffix("m");
        this.durationFormatter = builder.toFormatter();
        // The same listener object is attached to both arrow buttons in onCreateView.
        this.arrowClickListener = new DateArrowClickListener(this);
    }

    /**
     * Static access to the displayed day for code holding a fragment reference.
     */
    public static final LocalDate getLogDate(RoadsideInspectionFragment fragment) {
        return fragment.logDate;
    }

    /**
     * Runs the full updateUI redraw from outside the instance.
     */
    public static final void refreshUI(RoadsideInspectionFragment fragment) {
        fragment.updateUI();
    }

    /**
     * Only stores the day. Nothing is redrawn until refreshUI or the next timed or
     * algorithm-triggered updateUI runs.
     */
    public static final void setLogDate(RoadsideInspectionFragment fragment, LocalDate date) {
        fragment.logDate = date;
    }

    /**
     * Clears and rebuilds the chip list on every call, so chips from an earlier day or redraw
     * never accumulate.
     */
    private final void updateExceptions() {
        EnumSet<HosException> exceptions;

        // USA users get the USA subset of the daily's exceptions, and users of every other country
        // get the other subset; both subsets come from the same daily exception value.
        if (getUserSession().getUserPreferenceUtil().getCountry() == Country.USA) {
            HosException.Companion companion = HosException.Companion;
            IDriverDaily dailyRecord = this.daily;

            exceptions = companion.getUsaExceptions(dailyRecord.getExceptions());
        } else {
            HosException.Companion companion = HosException.Companion;
            IDriverDaily dailyRecord = this.daily;

            exceptions = companion.getOtherExceptions(dailyRecord.getExceptions());
        }

        ViewGroup chipGroup = this.exceptionsChipGroup;

        chipGroup.removeAllViews();
        TextView exceptionsTv = this.exceptionTv;

        // The plain text view and the chip group exclude each other: an empty set shows the text
        // and hides the chips, and a non-empty set does the reverse.
        exceptionsTv.setVisibility(CollectionsKt.any(exceptions) ? View.GONE : View.VISIBLE);
        this.exceptionsChipGroup.setVisibility(CollectionsKt.any(exceptions) ? View.VISIBLE : View.GONE);

        for (HosException exeption : exceptions) {
            // Looks up a localized summary by resource name, passing the exception's built-in
            // summary as the fallback text.
            String text = VehicleBusHelper.Companion.getStringResourceByName(getAppContext(), exeption.getSummaryResourceName(), exeption.getSummary());
            Context owner = requireContext();
            // The chip is created in code, so its style comes from wrapping the context in the
            // entry chip theme rather than from a layout attribute.
            Context context = new ContextThemeWrapper(owner, StyleRes.Widget_MaterialComponents_Chip_Entry);
            Chip chip = new Chip(context);

            chip.setText(text);
            ViewGroup group = this.exceptionsChipGroup;

            group.addView(chip);
        }
    }

    /**
     * The country picks the layout. USA joins asset names with ", " on one line; any other country
     * puts each asset on its own line using the name-with-id selector. The limit of -1 means no
     * truncation, so the "..." marker is never added.
     */
    private final String joinAssetNames(List<? extends IAsset> items) {
        String itemsToString;

        if (this.getUserPrefs().getCountry() == Country.USA) {
            itemsToString = CollectionsKt.joinToString(items, ", ", "", "", -1, "...", AssetName.INSTANCE);
        } else {
            itemsToString = CollectionsKt.joinToString(items, "\n", "", "", -1, "...", AssetNameWithId.INSTANCE);
        }

        return itemsToString;
    }

    /**
     * Joins assets the same way with the code selector, always comma-separated whatever the
     * country.
     */
    private final String joinAssetVins(List<? extends IAsset> items) {
        return CollectionsKt.joinToString(items, ", ", "", "", -1, "...", AssetCodeSelector.INSTANCE);
    }

    /**
     * Order matters: daily, beginTime, endTime and drawHistoryList must be set before the later
     * steps, which all read them.
     */
    private final void updateUI() {
        this.debugMode = this.devicePrefs.isDebugMode();
        TextView dateTv = this.editLogDateTv;

        dateTv.setText(TimeFormatter.instance.formatDayOfWeekMmDdYy(this.logDate));
        IHosAlgorithm algorithm = this.getHosAlg();

        // Fetches the record for logDate fresh on each call, so changes in the algorithm since the
        // last redraw show up.
        this.daily = algorithm.getDaily(this.logDate);
        this.beginTime = this.daily.getSignedDate();

        DateTime dailyEndTime;

        // An unlocked but certified day keeps its window open up to the current moment; any other
        // day ends at its signed time.
        if (!this.daily.isLocked() && this.daily.isCertified()) {
            dailyEndTime = DateTime.now();
        } else {
            dailyEndTime = this.daily.getSignedTime();
        }

        this.endTime = dailyEndTime;

        HistoryUtils.Companion companion = HistoryUtils.Companion;
        List<IDriverHistory> allHistory = this.getHosAlg().getHistory();
        DateTime start = this.beginTime;
        DateTime end = this.endTime;

        // Selects the histories between the two window ends from the algorithm's full history.
        this.drawHistoryList = companion.getHistoriesBetween(allHistory, start, end, true, true);
        // The legend is hidden first so that a day without notes does not keep the previous day's
        // legend; it is shown again only when buildDrawHistoryNotes returns text.
        this.puYmLegendTv.setVisibility(View.GONE);

        Spanned legend = this.appUtils.buildDrawHistoryNotes(this.drawHistoryList);

        if (legend != null) {
            this.puYmLegendTv.setVisibility(View.VISIBLE);
            this.puYmLegendTv.setText(legend);
        }

        this.updateArrowButtons();
        this.updateDetails();
        this.updateStatusGrid();
        this.updateExceptions();
        this.populateStatusList();
    }

    /**
     * Fills the header cells from the daily, the user preferences and the drawn histories; it
     * relies on updateUI having set daily and drawHistoryList.
     */
    private final void updateDetails() {
        String formatString = this.getString(StringRes.ri_date_format);
        DateTimeZone timeZone = this.getUserPrefs().getTimeZone();
        DateTime asOf;

        // A locked day takes its offset from its end time in the user's zone, which is null when
        // the day has no end time, and then the offset cell is cleared. Any other day uses the
        // current moment.
        if (this.daily.isLocked()) {
            DateTime dailyEndTime = this.daily.getEndTime();

            asOf = dailyEndTime != null ? dailyEndTime.toDateTime(timeZone) : null;
        } else {
            asOf = DateTime.now();
        }

        OdometerCalculator engineHoursCalculator = OdometerCalculator.instance;
        IUserSession userSession = this.getUserSession();
        // Each element pairs the start and end engine hours of one segment, and each pair becomes
        // one "start - end" line. For example, 43200 s and 50400 s give "12.0 - 14.0". A newline
        // is added only before the second and later lines.
        List engineHoursList = engineHoursCalculator.getEngineHours(userSession, this.daily);
        StringBuilder sb = new StringBuilder();

        for (Duration[] segmentDuration : (List<Duration[]>) engineHoursList) {
            String startEngineHoursString = this.hoursFormat.format((double) segmentDuration[0].getStandardSeconds() / 3600.0);
            String endEngineHoursString = this.hoursFormat.format((double) segmentDuration[1].getStandardSeconds() / 3600.0);
            boolean notFirst = sb.length() > 0;

            if (notFirst) {
                sb.append("\n");
            }

            Locale tempLocale = Locale.getDefault();
            Object[] hoursArgs = new Object[]{startEngineHoursString, endEngineHoursString};
            String formattedString = String.format(tempLocale, "%s - %s", Arrays.copyOf(hoursArgs, hoursArgs.length));

            sb.append(formattedString);
        }

        OdometerCalculator rangeCalculator = OdometerCalculator.instance;
        IDriverDaily dailyForOdometer = this.daily;
        List<IDriverHistory> segmentGraphicsHistory = this.getUserSession().getHosAlgorithm().getHistory();
        RegulationMode mode = this.regulationMode;
        // Ranges are built from the algorithm's whole history, not the drawn window. They supply
        // the start/end odometer text and, outside the AOBRD-not-Canada case, the total distance.
        List vehicleRanges = rangeCalculator.buildVehicleRanges(dailyForOdometer, segmentGraphicsHistory, mode);
        OdometerUnits segmentUnit = this.odometerUnit;
        String segmentsString = OdometerCalculator.instance.formatVehicleRanges(vehicleRanges, segmentUnit);
        long totalDistance;

        // AOBRD outside Canada totals the distance with calculateDistance over the history. Every
        // other case sums the ranges just built, so the total agrees with the listed ranges.
        if (this.regulationMode == RegulationMode.AOBRD && this.country != Country.Canada) {
            IDriverDaily dailyForTotal = this.daily;
            List<IDriverHistory> totalHistory = this.getUserSession().getHosAlgorithm().getHistory();

            totalDistance = OdometerCalculator.instance.calculateDistance(dailyForTotal, totalHistory, this.odometerUnit);
        } else {
            totalDistance = OdometerCalculator.instance.sumDistance(vehicleRanges, this.odometerUnit);
        }

        List<? extends IDriverHistory> recordHistory = this.drawHistoryList;
        // The data-diagnostic and malfunction indicators come from the last drawn record. This
        // needs at least one entry in drawHistoryList, because get on an empty list throws.
        IDriverHistory recentRecord = recordHistory.get(recordHistory.size() - 1);
        String eldIdString = this.getAcctPropUtils().getEldId();
        String eldManufacturerString = this.getAcctPropUtils().getEldManufacturer();
        boolean dataDiagnosticsExist = this.driverDailyUtil.hasUnidentifiedDiagEvents(this.daily);
        String yesString = this.getString(StringRes.yes);
        String noString = this.getString(StringRes.no);

        this.carrierTv.setText(this.daily.getDeviceName());
        this.coDriverIdTv.setText(CollectionsKt.joinToString(this.daily.getCoDrivers(), ", ", "", "", -1, "...", UserNameSelector.INSTANCE));
        this.coDriverNameTv.setText(CollectionsKt.joinToString(this.daily.getCoDrivers(), ", ", "", "", -1, "...", UserIdSelector.INSTANCE));
        this.cycleTv.setText(this.daily.getCycleFor(this.country).name());
        this.dataDiagnosticIndicatorsTv.setText(recentRecord.hasDataDiagnosticIndicator() ? yesString : noString);
        this.driverIdTv.setText(this.daily.getUsername());
        this.driverLicenseNumberTv.setText(this.getUserPrefs().getDriverLicenseNumber());
        this.driverLicenseStateTv.setText(this.getUserPrefs().getDriverLicenseState().name());
        this.driverNameTv.setText(this.daily.getFirmware());
        this.eldIdTv.setText(eldIdString);
        this.eldMalfunctionIndicatorsTv.setText(recentRecord.hasEldMalfunction() ? yesString : noString);
        this.eldManufacturerTv.setText(eldManufacturerString);
        this.exemptDriverStatusTv.setText(this.getUserPrefs().isExemptDriver() ? yesString : noString);

        Locale tempLocale = Locale.getDefault();
        Object[] arr = new Object[]{totalDistance, this.odometerUnit.getLabel()};
        // "%,d" groups digits by the device locale: 12345 in a US locale shows "12,345", then a
        // space and the unit label.
        String formattedString = String.format(tempLocale, "%,d %s", Arrays.copyOf(arr, arr.length));

        this.milesTodayTv.setText(formattedString);
        // "HHmmss" gives six digits with no separators; a start at midnight prints "000000".
        this.periodStartingTimeTv.setText(this.daily.getStartTime().toString("HHmmss"));
        this.recordDateTv.setText(this.daily.getLocalDate().toString(formatString));
        this.shipperAndCommodityTv.setText(this.daily.getDailyNotes());
        this.shippingIdTv.setText(this.daily.getLocationName());
        this.startEndEngineHoursTv.setText(sb.toString());
        this.startEndOdometerTv.setText(segmentsString);
        this.timeZoneTv.setText(timeZone.toString());
        // "ZZ" prints the offset with a colon, such as "-05:00". It is taken at asOf, so it
        // reflects the offset in force at the day's end or at the current moment.
        this.timeZoneOffsetTv.setText(asOf != null ? asOf.toString("ZZ") : null);
        this.unidentifiedDriverRecordsTv.setText(dataDiagnosticsExist ? yesString : noString);
        this.usDotTv.setText(this.daily.getTrailer());

        boolean trailerVisible = false;

        // Equipment is shown only when some record has a duration outside of off-duty
        for (IDriverHistory record : this.drawHistoryList) {
            if (record.hasDuration() && !record.getEventType().isGenericOffDutyType()) {
                trailerVisible = true;
                break;
            }
        }

        // When no record qualifies, the three equipment fields are not written and keep whatever
        // text they held. The trailer cell lists getAssetsAll, while the tractor id and VIN cells
        // list getAssets.
        if (trailerVisible) {
            this.trailerIdTv.setText(this.joinAssetNames(this.daily.getAssetsAll()));
            this.truckTractorIdTv.setText(this.joinAssetNames(this.daily.getAssets()));
            this.truckTractorVinTv.setText(this.joinAssetVins(this.daily.getAssets()));
        }
    }

    /**
     * Hands the daily to the grid with two display options set, then invalidate forces the grid to
     * redraw with the new data.
     */
    private final void updateStatusGrid() {
        GridView statusGridView = this.statusGrid;
        IDriverDaily dailyForGrid = this.daily;

        statusGridView.setDaily(dailyForGrid).hideVbusConnections().ignoreViolationColors().invalidate();
    }

    /**
     * Clears the container and inflates a fresh row for each shown record on every call, so the
     * row count always follows the current list.
     */
    private final void populateStatusList() {
        LayoutInflater inflater = LayoutInflater.from(this.getActivity());

        this.statusListVg.removeAllViews();
        int drawListCount = this.drawHistoryList.size();

        for (int index = 0; index < drawListCount; ++index) {
            IDriverHistory history = this.drawHistoryList.get(index);
            // AOBRD records appear only when their status is Active; records of any other mode
            // appear whatever their status.
            boolean AOBRD = history.getRegulationMode() == RegulationMode.AOBRD;

            if (!AOBRD || history.getRecordStatus() == RecordStatus.Active) {
                DateTime historyTime = history.getStartTime();
                boolean beforeBeginning = historyTime.compareTo(this.beginTime) < 0;

                // A driving record that began before this log is skipped when an intermediate log follows it
                if (beforeBeginning && history.getEventType() == EventType.Driving) {
                    // The following entry is checked only when one exists, so a carried-over
                    // driving record at the end of the list is always shown.
                    boolean entryExists = (index + 1) < this.drawHistoryList.size();

                    if (entryExists) {
                        EventType segmentType = this.drawHistoryList.get(index + 1).getEventType();

                        if (segmentType == EventType.Inter) {
                            continue;
                        }

                        segmentType = this.drawHistoryList.get(index + 1).getEventType();

                        if (segmentType == EventType.InterRP) {
                            continue;
                        }
                    }
                }

                int layoutID = LayoutRes.roadside_inspection_row;
                View statusListRow = inflater.inflate(layoutID, this.statusListVg, false);
                // The holder is kept as the row's tag, which ties the looked-up views to the row
                // they came from.
                StatusRowHolder rowHolder = new StatusRowHolder(statusListRow);

                statusListRow.setTag(rowHolder);
                ViewGroup statusListContainer = this.statusListVg;

                statusListContainer.addView(statusListRow);

                // The row's span is clipped to the window. For example, with a window starting at
                // 00:00, a record from 22:00 the day before until 02:00 shows a start of 00:00 and
                // a duration of "02h 00m".
                DateTime adjustedStartTime = DateTimeUtils.maxOf(this.beginTime, history.getStartTime());
                DateTime adjustedEndTime = DateTimeUtils.minOf(this.endTime, history.getEndTime());
                boolean editedHistory = history.isEdited() && history.getEventType().getType() != 6;
                double segmentOdometer;

                // The odometer column depends on the case. AOBRD outside Canada shows the distance
                // driven in a driving segment and 0 for any other event. Every other case shows
                // the record's start odometer, stored in kilometers and converted to the selected
                // unit.
                if (this.regulationMode == RegulationMode.AOBRD && this.country != Country.Canada) {
                    if (history.getEventType() == EventType.Driving) {
                        OdometerCalculator segmentOdometerCalculator = OdometerCalculator.instance;
                        IDriverDaily segmentDaily = this.daily;
                        List<IDriverHistory> segmentList = this.getHosAlg().getHistory();
                        OdometerUnits segmentUnits = this.odometerUnit;

                        segmentOdometer = segmentOdometerCalculator.calculateSegmentDistance(history, segmentDaily, segmentList, segmentUnits);
                    } else {
                        segmentOdometer = 0.0D;
                    }
                } else {
                    segmentOdometer = VehicleBusHelper.Companion.convertOdometer(history.getStartOdometer(), OdometerUnits.KILOMETERS, this.odometerUnit);
                }

                // Uses the record's full, unclipped duration. This is the value printed in the
                // engine-hours column as hours with one truncated decimal, so 9000 s shows "2.5".
                double durationHours = history.getDuration().getStandardSeconds() / 3600.0;
                String durationString;

                // Records without a duration get an empty cell. Others print the clipped span, and
                // hours are not folded into days, so 26 hours prints "26h 00m".
                if (!history.hasDuration()) {
                    durationString = "";
                } else {
                    Duration segmentDuration = new Duration(adjustedStartTime, adjustedEndTime);
                    durationString = this.durationFormatter.print(segmentDuration.toPeriod());
                }

                String eventTypeString = VehicleBusHelper.Companion.getStringResourceByName(this.getAppContext(), history.getEventType().getLabelResourceName(), history.getEventType().getLabel());

                // Status markers are added only when the fragment runs in ELD mode; in AOBRD mode
                // the plain label is shown.
                if (RegulationMode.ELD == this.regulationMode) {
                    StringBuilder builderTemp;
                    boolean activeRecord = history.getRecordStatus() == RecordStatus.Active;

                    // Edited or inactive ELD records are marked with a blue asterisk
                    if (history.getRegulationMode() != RegulationMode.ELD || !history.isEditedByDriver() && activeRecord) {
                        builderTemp = new StringBuilder();
                        builderTemp.append("");
                        builderTemp.append(eventTypeString);
                        // An inactive record gets "/" and its status label appended after the
                        // event label.
                        builderTemp.append(activeRecord ? "" : "/" + history.getRecordStatus().getLabel());

                        eventTypeString = builderTemp.toString();
                    } else {
                        builderTemp = new StringBuilder();
                        builderTemp.append("<font color='#0000EE'>*</font>");
                        builderTemp.append(eventTypeString);
                        builderTemp.append(activeRecord ? "" : "/" +
                            history.getRecordStatus().getLabel());

                        eventTypeString = builderTemp.toString();
                    }
                }

                boolean format24 = DateFormat.is24HourFormat(this.getAppContext());
                // Engine hours and odometer are blanked for edited records and, in ELD mode, for
                // records carried over from before the window start.
                boolean hideEngineHoursAndOdometer = editedHistory
                    || (this.regulationMode == RegulationMode.ELD && history.getStartTime().compareTo(this.beginTime) < 0);

                rowHolder.getDurationTv().setText(durationString);
                rowHolder.getEngineHoursTv().setText(hideEngineHoursAndOdometer ? "" : this.hoursFormat.format(durationHours));
                TextView engineHoursTv = rowHolder.getEngineHoursTv();

                // The whole engine-hours column is hidden in AOBRD mode, matching the header that
                // onCreateView hides.
                engineHoursTv.setVisibility(this.regulationMode == RegulationMode.AOBRD ? View.GONE : View.VISIBLE);
                rowHolder.getEventTypeTv().setText(HtmlUtils.fromHtmlString(eventTypeString));
                TextView locationView = rowHolder.getLocationTv();
                String locationString;

                // A driving record carried over from before the window shows no location.
                if (history.getEventType() == EventType.Driving && history.getStartTime().compareTo(this.beginTime) < 0) {
                    locationString = "";
                } else {
                    locationString = history.getLocation();
                }

                locationView.setText(locationString);
                rowHolder.getNoteTv().setText(history.getNote());
                TextView noteView = rowHolder.getNoteTv();
                int noteVisibility;

                // The note column shows for AOBRD or Canada, and the origin column only in the
                // opposite case. This matches the header visibility set in onCreateView, so header
                // and row columns line up.
                if (this.regulationMode != RegulationMode.AOBRD) {
                    noteVisibility = this.country != Country.Canada ? View.GONE : View.VISIBLE;
                } else {
                    noteVisibility = View.VISIBLE;
                }

                noteView.setVisibility(noteVisibility);
                TextView odometerView = rowHolder.getOdometerTv();
                String odometerString;

                if (hideEngineHoursAndOdometer) {
                    odometerString = "";
                } else {
                    Locale odometerLocale = Locale.getDefault();
                    Object[] arr = new Object[]{segmentOdometer};

                    // "%.0f" rounds to whole units, so 1234.6 shows "1235".
                    odometerString = String.format(odometerLocale, "%.0f", Arrays.copyOf(arr, arr.length));
                }

                odometerView.setText(odometerString);
                rowHolder.getOriginTv().setText(history.getOriginType().name());
                TextView originView = rowHolder.getOriginTv();
                int originVisibility;

                if (this.regulationMode != RegulationMode.AOBRD) {
                    originVisibility = this.country != Country.Canada ? View.VISIBLE : View.GONE;
                } else {
                    originVisibility = View.GONE;
                }

                originView.setVisibility(originVisibility);
                TextView createdTimeTV = rowHolder.getTimeTv();
                String formattedTime = TimeFormatter.instance.formatTime(adjustedStartTime, format24);

                createdTimeTV.setText(formattedTime);
                // The debug distance uses the record's end odometer converted from kilometers. It
                // prints with one decimal and the unit label attached without a space, so 12.34
                // shows "12.3" followed by the label.
                double distSinceGpsUnit = VehicleBusHelper.Companion.convertOdometer(history.getEndOdometer(), OdometerUnits.KILOMETERS, this.odometerUnit);
                LinearLayout rowHolderToggleLL = rowHolder.getDebugRow();

                // debugMode was refreshed at the start of updateUI, so toggling the preference
                // takes effect on the next redraw.
                rowHolderToggleLL.setVisibility(debugMode ? View.VISIBLE : View.GONE);
                rowHolder.getLatitudeTv().setText(FieldFormatter.INSTANCE.formatCoordinate(history.getLatitude(), history.isEdited()));
                rowHolder.getLongitudeTv().setText(FieldFormatter.INSTANCE.formatCoordinate(history.getLongitude(), history.isEdited()));
                TextView debugDistSinceGpsTv = rowHolder.getDistSinceGpsFixTv();
                Locale locale2 = Locale.getDefault();
                Object[] debugObject2 = new Object[]{distSinceGpsUnit, this.odometerUnit.getLabel()};
                String formattedString2 = String.format(locale2, "%.1f%s", Arrays.copyOf(debugObject2, debugObject2.length));

                debugDistSinceGpsTv.setText(formattedString2);
            }
        }
    }

    /**
     * Each delivered refresh redraws and then posts the next one, so refreshes repeat every 60
     * seconds until cancelRefresh clears the queue. Returning false lets the Handler's own
     * handleMessage run as well, which does nothing for a plain Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        this.updateUI();
        this.handler.sendEmptyMessageDelayed(this.refreshMessageId, this.refreshDelay.getMillis());
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps its fields, including logDate, across configuration
        // changes.
        this.setRetainInstance(true);
        this.country = this.getUserPrefs().getCountry();
        this.odometerUnit = this.getUserPrefs().getOdometerUnits();
        IHosAlgorithm algorithm = this.getHosAlg();
        DateTime now = DateTime.now();

        // Starts on the requested day, or on the algorithm's current log day when none is given.
        Bundle args = this.getArguments();
        String editDate = args != null ? args.getString("editDate") : null;

        // The argument is parsed as an ISO date, the form newInstance writes. An empty string,
        // which newInstance stores for a null day, falls back to the algorithm's day for the
        // current moment.
        this.logDate = editDate != null && editDate.length() > 0 ? LocalDate.parse(editDate) : algorithm.getLocalDate(now);
        this.appUtils = this.getAppComponent().getAppUtils();
        this.devicePrefs = this.getAppComponent().getDevicePrefs();
        this.driverDailyUtil = this.getAppComponent().getDriverDailyUtil();
        this.equipmentUtil = this.getAppComponent().getEquipmentUtil();
        IAsset currentAsset = this.getAppState().getCurrentAsset();

        // With no current asset, or an asset without a mode, the fragment behaves as ELD.
        this.regulationMode = currentAsset != null ? currentAsset.getRegulationMode() : null;

        if (this.regulationMode == null) {
            this.regulationMode = RegulationMode.ELD;
        }

        // A missing user gives a null terminal id, and a missing terminal counts as not Canadian.
        User terminalUser = this.getAppComponent().getUserUtils().getUser(getUserPrefs().getUserId());
        Terminal userHomeTerminal = this.getAppComponent().getTerminalUtils().findById(terminalUser != null ? Long.valueOf(terminalUser.getHomeTerminalId()) : null);
        boolean isCanadianTerminal = (userHomeTerminal != null ? userHomeTerminal.getCountry() : null) == Country.Canada;

        this.canadaTerminal = isCanadianTerminal;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.roadside_inspection_fragment, container, false);
        // Header cells shown only outside AOBRD mode; the loop below removes them from the header
        // grid when the mode is AOBRD.
        int[] eldFieldWrappers = new int[]{IdRes.eldManufacturerWrapper, IdRes.eldIdWrapper, IdRes.dataDiagnosticIndicatorsWrapper, IdRes.eldMalfunctionIndicatorsWrapper, IdRes.engineHrsWrapper, IdRes.startEndOdometerWrapper, IdRes.unidentifiedDriverRecordsWrapper};
        View found;

        found = view.findViewById(IdRes.viewLogDateTV);
        this.editLogDateTv = (TextView) found;
        found = view.findViewById(IdRes.viewLogLeftArrowIB);
        this.leftArrowIb = (ImageButton) found;
        found = view.findViewById(IdRes.viewLogRightArrowIB);
        this.rightArrowIb = (ImageButton) found;
        found = view.findViewById(IdRes.carrier);
        this.carrierTv = (TextView) found;
        found = view.findViewById(IdRes.coDriverId);
        this.coDriverIdTv = (TextView) found;
        found = view.findViewById(IdRes.coDriverName);
        this.coDriverNameTv = (TextView) found;
        found = view.findViewById(IdRes.cycleTv);
        this.cycleTv = (TextView) found;
        found = view.findViewById(IdRes.dataDiagnosticIndicators);
        this.dataDiagnosticIndicatorsTv = (TextView) found;
        found = view.findViewById(IdRes.driverId);
        this.driverIdTv = (TextView) found;
        found = view.findViewById(IdRes.driverLicenseNumber);
        this.driverLicenseNumberTv = (TextView) found;
        found = view.findViewById(IdRes.driverLicenseState);
        this.driverLicenseStateTv = (TextView) found;
        found = view.findViewById(IdRes.driverName);
        this.driverNameTv = (TextView) found;
        found = view.findViewById(IdRes.eldId);
        this.eldIdTv = (TextView) found;
        found = view.findViewById(IdRes.eldMalfunctionIndicators);
        this.eldMalfunctionIndicatorsTv = (TextView) found;
        found = view.findViewById(IdRes.eldManufacturer);
        this.eldManufacturerTv = (TextView) found;
        found = view.findViewById(IdRes.exemptDriverStatus);
        this.exemptDriverStatusTv = (TextView) found;
        found = view.findViewById(IdRes.milesToday);
        this.milesTodayTv = (TextView) found;
        found = view.findViewById(IdRes.periodStartingTime);
        this.periodStartingTimeTv = (TextView) found;
        found = view.findViewById(IdRes.recordDate);
        this.recordDateTv = (TextView) found;
        found = view.findViewById(IdRes.shipperCommodity);
        this.shipperAndCommodityTv = (TextView) found;
        found = view.findViewById(IdRes.shippingId);
        this.shippingIdTv = (TextView) found;
        found = view.findViewById(IdRes.startEndEngineHours);
        this.startEndEngineHoursTv = (TextView) found;
        found = view.findViewById(IdRes.startEndOdometer);
        this.startEndOdometerTv = (TextView) found;
        found = view.findViewById(IdRes.timeZone);
        this.timeZoneTv = (TextView) found;
        found = view.findViewById(IdRes.timeZoneOffset);
        this.timeZoneOffsetTv = (TextView) found;
        found = view.findViewById(IdRes.trailerId);
        this.trailerIdTv = (TextView) found;
        found = view.findViewById(IdRes.truckTractorId);
        this.truckTractorIdTv = (TextView) found;
        found = view.findViewById(IdRes.truckTractorVin);
        this.truckTractorVinTv = (TextView) found;
        found = view.findViewById(IdRes.unidentifiedDriverRecords);
        this.unidentifiedDriverRecordsTv = (TextView) found;
        found = view.findViewById(IdRes.usDot);
        this.usDotTv = (TextView) found;
        found = view.findViewById(IdRes.statusGrid);
        this.statusGrid = (GridView) found;
        found = view.findViewById(IdRes.linear_statusListView);
        this.statusListVg = (ViewGroup) found;
        TextView odometerLabelTV = (TextView) view.findViewById(IdRes.statusOdometerLabelTv);
        found = view.findViewById(IdRes.puYmLegendTv);
        this.puYmLegendTv = (TextView) found;
        found = view.findViewById(IdRes.chipGroupExceptions);
        this.exceptionsChipGroup = (ChipGroup) found;
        found = view.findViewById(IdRes.tvExceptionLbl);
        this.exceptionLabelTv = (TextView) found;
        found = view.findViewById(IdRes.tvException);
        this.exceptionTv = (TextView) found;

        GridLayout headerGrid = (GridLayout) view.findViewById(IdRes.roadSideInspectionHeaderGrid);

        if (this.regulationMode == RegulationMode.AOBRD) {
            for (int wrapperId : eldFieldWrappers) {
                // In Canada the start/end odometer cell is kept and the other six are removed;
                // outside Canada all seven are removed.
                if (this.country != Country.Canada || wrapperId != IdRes.startEndOdometerWrapper) {
                    headerGrid.removeView(view.findViewById(wrapperId));
                }
            }

            View viewById = view.findViewById(IdRes.historyEditLegendsLL);

            viewById.setVisibility(View.GONE);
            View engineHrsHeader = view.findViewById(IdRes.historyEngineHrsHeaderTv);

            engineHrsHeader.setVisibility(View.GONE);

            // Outside Canada the odometer column label becomes the ri_miles_driven text with the
            // unit label filled in.
            if (this.country != Country.Canada) {
                Locale labelLocale = Locale.getDefault();
                String labelFormat = getAppContext().getString(StringRes.ri_miles_driven);
                Object[] arr = new Object[]{this.odometerUnit.getLabel()};
                String labelString = String.format(labelLocale, labelFormat, Arrays.copyOf(arr, arr.length));

                odometerLabelTV.setText(labelString);
            }
        }

        // The cycle cell stays only for a Canadian home terminal. cycleTv is still bound, so
        // updateDetails keeps writing it even after its wrapper is removed.
        if (!this.canadaTerminal) {
            View cycleWrapper = view.findViewById(IdRes.cycleWrapper);

            headerGrid.removeView((LinearLayout) cycleWrapper);
        }

        if (this.regulationMode == RegulationMode.AOBRD || this.country == Country.Canada) {
            View noteHeader = view.findViewById(IdRes.historyNoteHeaderTv);

            noteHeader.setVisibility(View.VISIBLE);
            View originHeader = view.findViewById(IdRes.historyOriginHeaderTv);

            originHeader.setVisibility(View.GONE);
        }

        // Both arrows share the one listener created in the constructor.
        ImageButton arrowButton = this.leftArrowIb;

        arrowButton.setOnClickListener(this.arrowClickListener);
        arrowButton = this.rightArrowIb;
        arrowButton.setOnClickListener(this.arrowClickListener);
        return view;
    }

    /**
     * Stops both update sources, so neither timed nor algorithm-driven redraws run while the
     * fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.cancelRefresh();
        this.getHosAlgUpdateManager().removeListener(this);
    }

    @Override
    public void onResume() {
        // Redraws at once so the view reflects any change made while paused, then arms the first
        // timed refresh 60 seconds later.
        super.onResume();
        this.updateUI();
        this.scheduleRefresh();
        this.getHosAlgUpdateManager().addListener(this);
    }

    /**
     * Any algorithm change triggers a full redraw. The passed algorithm is not used, because
     * updateUI reads getHosAlg itself.
     */
    @Override
    public void onHosAlgChanged(IHosAlgorithm hosAlg) {
        this.updateUI();
    }

    /**
     * The right arrow is disabled on the current day. The left arrow stays enabled while the shown
     * day is on or after the earliest day.
     */
    private final void updateArrowButtons() {
        DateTime instant = DateTime.now();
        IHosAlgorithm algorithm = this.getHosAlg();
        IDriverDaily recentDaily = algorithm.getDailyAt(instant);
        // The exception checks use the daily at the current moment, not the shown day, so the
        // Canadian range follows today's permit state.
        HosExceptionChecks exceptionChecks = new HosExceptionChecks(recentDaily, this.country);
        ImageButton rightArrowImageButton = this.rightArrowIb;
        boolean isToday = this.logDate.isEqual(this.getHosAlg().getLocalDate(instant));

        rightArrowImageButton.setEnabled(!isToday);
        LocalDate earliestDate;

        if (this.country == Country.USA) {
            // USA reaches back six days. With today as day 10, the left arrow stays enabled for
            // any shown day from day 4 on.
            earliestDate = this.getHosAlg().getLocalDate(instant).minusDays(6);
        } else {
            // 24 days with an oil well service permit, otherwise 14
            int cycleDays = exceptionChecks.hasCanOilWellServicePermit() ? 24 : 14;

            // Canada reaches back cycleDays - 1: 13 days normally, or 23 days with the permit.
            earliestDate = this.getHosAlg().getLocalDate(instant).minusDays(cycleDays - 1);
        }

        ImageButton leftArrowImageButton = this.leftArrowIb;

        leftArrowImageButton.setEnabled(this.logDate.compareTo(earliestDate) >= 0);
    }

    /**
     * Removing any pending refresh first leaves at most one in the queue, so repeated resumes do
     * not stack timers.
     */
    private final void scheduleRefresh() {
        this.handler.removeMessages(this.refreshMessageId);

        Handler refreshHandler = this.handler;
        int handlerMessageId = this.refreshMessageId;
        Duration refreshDelayDuration = this.refreshDelay;

        refreshHandler.sendEmptyMessageDelayed(handlerMessageId, refreshDelayDuration.getMillis());
    }

    private final void cancelRefresh() {
        // A null token removes every pending message and callback on this handler, not only the
        // refresh id.
        this.handler.removeCallbacksAndMessages(null);
    }

    public static final class Companion {
        /**
         * A null day is stored as an empty string, so onCreate always finds a string and falls
         * back to the current day.
         */
        public final RoadsideInspectionFragment newInstance(LocalDate editDate) {
            RoadsideInspectionFragment roadSideFrag = new RoadsideInspectionFragment();
            String dateString;
            Bundle args = new Bundle();

            if (editDate != null) {
                dateString = editDate.toString();
            } else {
                dateString = null;
            }

            args.putSerializable("editDate", dateString == null ? "" : dateString);
            roadSideFrag.setArguments(args);
            return roadSideFrag;
        }

        private Companion() {
        }
    }

    /**
     * Looks up a row's views once when the row is inflated; populateStatusList then fills them
     * through the getters.
     */
    private final class StatusRowHolder {
        private LinearLayout debugRowLl;
        private TextView distSinceGpsFixTv;
        private TextView durationTv;
        private TextView engineHoursTv;
        private TextView eventTypeTv;
        private TextView latitudeTv;
        private TextView locationTv;
        private TextView longitudeTv;
        private TextView noteTv;
        private TextView odometerTv;
        private TextView originTv;
        private TextView timeTv;

        public final LinearLayout getDebugRow() {
            return debugRowLl;
        }

        public final TextView getDistSinceGpsFixTv() {
            return distSinceGpsFixTv;
        }

        public final TextView getDurationTv() {
            return durationTv;
        }

        public final TextView getEngineHoursTv() {
            return engineHoursTv;
        }

        public final TextView getEventTypeTv() {
            return eventTypeTv;
        }

        public final TextView getLatitudeTv() {
            return latitudeTv;
        }

        public final TextView getLocationTv() {
            return locationTv;
        }

        public final TextView getLongitudeTv() {
            return longitudeTv;
        }

        public final TextView getNoteTv() {
            return noteTv;
        }

        public final TextView getOdometerTv() {
            return odometerTv;
        }

        public final TextView getOriginTv() {
            return originTv;
        }

        public final TextView getTimeTv() {
            return timeTv;
        }

        /**
         * Each id is expected in the roadside_inspection_row layout; an id that is missing leaves
         * its getter returning null.
         */
        public StatusRowHolder(View row) {
            this.durationTv = (TextView) row.findViewById(IdRes.lrDuration);
            this.engineHoursTv = (TextView) row.findViewById(IdRes.lrLogEngineHours);
            this.eventTypeTv = (TextView) row.findViewById(IdRes.lrLogEventType);
            this.locationTv = (TextView) row.findViewById(IdRes.lrLogLocation);
            this.noteTv = (TextView) row.findViewById(IdRes.lrLogNote);
            this.odometerTv = (TextView) row.findViewById(IdRes.lrLogOdometer);
            this.originTv = (TextView) row.findViewById(IdRes.lrLogOrigin);
            this.timeTv = (TextView) row.findViewById(IdRes.lrLogTime);
            this.debugRowLl = (LinearLayout) row.findViewById(IdRes.lrDebugginRowLL);
            this.latitudeTv = (TextView) row.findViewById(IdRes.lrLatitude);
            this.longitudeTv = (TextView) row.findViewById(IdRes.lrLongitude);
            this.distSinceGpsFixTv = (TextView) row.findViewById(IdRes.lrDistSinceGpsFix);
        }
    }
}
