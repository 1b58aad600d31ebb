/*
 * Builds a driver's certified daily log as HTML by loading templates and replacing #NAME#
 * placeholders with data from the daily, its event histories, user preferences, account settings
 * and database lookups. saveReport calls buildMainHtml, which fills the header fields, the
 * exceptions, one row per listed event, shipping, a rendered chart and the company section, then
 * sets CSS display values; the DVIR parts are added after that. An HtmlRenderTask renders the
 * page, and the outcome it reports on a PublishSubject makes retrySave try again or stop. The
 * regulation mode, fixed in the constructor, and the user's country decide which fields and table
 * parts appear.
 */
package app.belrovan.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.DrawableRes;

import com.solnonia.drivertraq.grid.GridView;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.Terminal;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.util.FileUtils;
import com.solnonia.vtlib.util.OdometerCalculator;
import com.solnonia.vtlib.util.TimeFormatter;
import com.solnonia.vtlib.util.extensions.DateTimeUtils;
import com.solnonia.vtlib.util.VehicleBusHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.Regex;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/*
 * Generates a certified log PDF.
 */
public final class DriverDailyHtml extends PdfPrintHelper {
	/**
	 * Extra render attempts after the first: retrySave starts at 0 and recurses while the count is
	 * below this, so with 5 a report gets up to six renders before the IOException.
	 */
	private final int maxRetries;
	/**
	 * Prefix for every loadTemplate path in this class.
	 */
	private final String templateFolder;
	private final List<IDriverHistory> historyList;
	private final List<Dvir> dvirList;
	private final IDriverDaily daily;
	/**
	 * Fixed when the object is built, so a later change of the active asset does not affect a
	 * report already in progress.
	 */
	private final RegulationMode regulationMode;
	private final DvirReport dvirSection;

	// US symbols keep the digits and the decimal separator independent of the device locale
	private final DecimalFormat hoursFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

	public DriverDailyHtml(
			Context context,
			IDriverDaily daily,
			List<Dvir> dvirList,
			List<? extends IDriverHistory> historyList) {
		super(context);

		maxRetries = 5;
		templateFolder = "DriverDaily";

		this.daily = daily;
		this.dvirList = dvirList;
		// Unchecked cast of the wildcard list; the same list object is kept, and this class only
		// reads from it.
		this.historyList = (List<IDriverHistory>) historyList;

		IAsset userAsset = VtApplication.Companion.getVtApplication(context).getActiveAsset();
		RegulationMode mode;
		// The assignment inside the condition reads the asset's mode once; no active asset, or no
		// mode on it, falls back to ELD.
		if (userAsset == null || (mode = userAsset.getRegulationMode()) == null) {
			mode = RegulationMode.ELD;
		}
		regulationMode = mode;

		dvirSection = new DvirReport(context, daily, dvirList);
		// DOWN truncates instead of rounding: 7199 seconds is 1.9997 hours and prints as 1.9, not
		// 2.0.
		hoursFormat.setRoundingMode(RoundingMode.DOWN);
	}

	@Override
	public void saveReport() {
		// Held in a Ref holder because HtmlRenderTask receives the holder, not the string, and so
		// reads the HTML as last set here.
		Ref.ObjectRef<String> mainHtml = new Ref.ObjectRef<>();
		mainHtml.element = buildMainHtml();

		final String topHeader;
		final String formHeaders;
		// DVIR needs both the account setting and at least one DVIR; otherwise both placeholders
		// are replaced with empty text so no marker is left in the page.
		if (getAccountPropertyUtil().isDvirEnabled() && !dvirList.isEmpty()) {
			topHeader = dvirSection.getCss();
			formHeaders = dvirSection.getBody();
		} else {
			topHeader = "";
			formHeaders = "";
		}

		// replaceAll treats the inserted text as a replacement pattern, so the body, which holds
		// the DVIR notes, goes in through replace, which inserts it literally.
		mainHtml.element = mainHtml.element.replaceAll("#DVIR_CSS#", topHeader);
		mainHtml.element = mainHtml.element.replace("#DVIR_BODY#", formHeaders);

		PublishSubject<Boolean> isSuccessful = PublishSubject.create();
		Observable<Unit> fileUnitObservable = Observable.fromCallable(
				new HtmlRenderTask(this, FileUtils.INSTANCE.getCertifiedLogFile(getContext(), daily), isSuccessful, mainHtml));

		retrySave(fileUnitObservable, isSuccessful, 0);
	}

	/*
	 * This method compiles all the pieces for the main page of the daily template and returns its html
	 */
	public String buildMainHtml() {	
		// ELD mode or a Canadian user shows an odometer range in this column; otherwise it shows
		// distance, labelled with the user's odometer unit label.
		final String miscFieldName;
	  final OdometerUnits units = getUserPreferenceUtil().getOdometerUnits();
	  final Country country = getUserPreferenceUtil().getCountry();
    if (regulationMode == RegulationMode.ELD || country == Country.Canada) {
        miscFieldName = "Odometer";
    } else {
        miscFieldName = "Miles Driven (" + units.getLabel() + ")";
    }

		String driverDaily = loadTemplate(templateFolder + "/driver_daily_main");
		String encodedLogo = encodeResourceImage(DrawableRes.ic_logo_large, 150);

		driverDaily = driverDaily.replaceAll("#LOGO_IMAGE#", encodedLogo);
		driverDaily = fillMainTemplate(driverDaily);
		driverDaily = driverDaily.replaceAll("#EXCEPTIONS#", buildExceptions());
		driverDaily = driverDaily.replaceAll("#ODOMETER_LABEL#", miscFieldName);
		// Inserted with replace, which is literal, because the rows carry user text such as
		// locations and notes that replaceAll would read as $ group references or backslash
		// escapes.
		driverDaily = driverDaily
				.replace("#DRIVER_HISTORIES_LIST#", buildEventRows());
		// Applied inside out: shipping fields first, then the chart image, then company name,
		// address and signature.
		driverDaily = fillCompanySection(insertChartImage(fillShippingSection(driverDaily)));

		// The home terminal's country comes from the user whose server ID is stored in
		// preferences; with no user a null ID is looked up, and no terminal leaves the country
		// null, so Canada-only parts stay hidden.
		User user = getAppComponent().getUserDbHelper().getByServerId(getUserPreferenceUtil().getUserServerId());
		final Terminal terminal = getAppComponent().getTerminalDbHelper().getByServerId(user != null ? user.getHomeTerminalId() : null);
		final Country homeTerminalCountry = terminal != null ? terminal.getCountry() : null;

		// Each marker becomes a CSS display value. ELD mode for a Canadian user, for example,
		// gives inline-table to both AOBRD table markers, table-cell to HIDE_CELL_ON_AOBRD and
		// SHOW_CELL_ON_AOBRD_OR_CANADA, none to the other two cell markers, and block to the div;
		// the Canada table shows only for a Canadian home terminal.
		driverDaily = driverDaily
				.replaceAll("#HIDE_TABLE_ON_AOBRD#", regulationMode == RegulationMode.AOBRD ? "none" : "inline-table")
				.replaceAll("#HIDE_TABLE_ON_AOBRD_USA#", regulationMode == RegulationMode.AOBRD && country == Country.USA ? "none" : "inline-table")
				.replaceAll("#SHOW_TABLE_ON_HOME_TERMINAL_CANADA#", homeTerminalCountry == Country.Canada ? "inline-table" : "none")
				.replaceAll("#HIDE_CELL_ON_AOBRD#", regulationMode == RegulationMode.AOBRD ? "none" : "table-cell")
				.replaceAll("#HIDE_CELL_ON_AOBRD_OR_CANADA#", regulationMode == RegulationMode.AOBRD || country == Country.Canada ? "none" : "table-cell")
				.replaceAll("#SHOW_CELL_ON_AOBRD#", regulationMode != RegulationMode.AOBRD ? "none" : "table-cell")
				.replaceAll("#SHOW_CELL_ON_AOBRD_OR_CANADA#", regulationMode == RegulationMode.AOBRD || country == Country.Canada ? "table-cell" : "none")
				.replaceAll("#HIDE_DIV_ON_AOBRD#", regulationMode != RegulationMode.AOBRD ? "block" : "none");

		return driverDaily;
	}

	/**
	 * Renders once, then waits up to ten seconds for the first outcome on the subject, where an
	 * error or a timeout counts as false. Anything but true recurses with the count raised by one,
	 * and once the count reaches maxRetries an IOException is thrown. The catch rethrows every
	 * throwable unchecked, that one included, so saveReport declares nothing.
	 */
	@SuppressLint("CheckResult")
	private void retrySave(Observable<Unit> fileUnitObservable, Observable<Boolean> isSuccessful, int attemptCount) {
		try {
			// Runs the render callable on the Android main thread and blocks the calling thread
			// until it has returned.
			fileUnitObservable.subscribeOn(AndroidSchedulers.mainThread()).blockingFirst();
			Boolean thisSuccess = isSuccessful
					.subscribeOn(Schedulers.io())
					.timeout(10, TimeUnit.SECONDS)
					.onErrorReturn(error -> false)
					.blockingFirst();

			if (!thisSuccess.equals(true)) {
				if (attemptCount < maxRetries) {
					retrySave(fileUnitObservable, isSuccessful, attemptCount + 1);
				} else {

					throw new IOException("Unknown Error");
				}
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// Encodes plain text for insertion into the html template
	private static String htmlText(String value) {
		// Null stays null; other text has characters such as <, > and & turned into entities, so
		// values show as text rather than being read as markup.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	// Rethrows any throwable, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site and the cast is erased, so the
		// compiler sees no checked exception; the RuntimeException return type only lets callers
		// write throw sneakyThrow(e).
		throw (T) thrown;
	}

/*
 * Sets up the main html content for the certified log.
 */
private String fillMainTemplate(String mainTemplate) {
		StringBuilder startEndEngineHoursSb = new StringBuilder();
		DateTimeZone timeZone = getUserPreferenceUtil().getTimeZone();
		Country country = getUserPreferenceUtil().getCountry();
		OdometerUnits units = getUserPreferenceUtil().getOdometerUnits();
		// One list of per-vehicle start and end odometers built from the daily and the session's
		// history; it feeds the odometer range text and also the day's distance, unless the mode
		// is AOBRD and the user is outside Canada.
		List<OdometerCalculator.VehicleWithStartEndOdometer> vehicles = OdometerCalculator.instance.buildVehicleRanges(daily, getUserSession().getHosAlgorithm().getHistory(), regulationMode);
		String odometerStartEnd = getOdometerRange(vehicles, units);
		long milesToday = getMilesToday(vehicles, units, country);
		List<Duration[]> engineHours = getEngineHours();

		// True when any event has a vehicle assigned and is not a generic off-duty type; when
		// false, the trailer, tractor ID and VIN fields are left empty.
		boolean showTrailer = false;
		for (IDriverHistory history : historyList) {
			if (history.isVehicleAssigned() && !history.getEventType().isGenericOffDutyType()) {
				showTrailer = true;
				break;
			}
		}

		final List<IAsset> trailers = new ArrayList<>();
		// Every asset of the daily is listed as a trailer except those named exactly None,
		// compared case-sensitively.
		for (IAsset asset : daily.getAssetsAll()) {
			if (!"None".equals(asset.getName())) {
				trailers.add(asset);
			}
		}

		// Each pair prints range[0] then range[1] in hours, one pair per line with no trailing
		// newline: 36000 and 45360 seconds give 10.0 - 12.6, and an empty list gives empty text.
		for (Duration[] range : engineHours) {

			String endTime = hoursFormat.format(range[0].getStandardSeconds() / 3600d);
			String startEngHours = hoursFormat.format(range[1].getStandardSeconds() / 3600d);
			if (startEndEngineHoursSb.length() > 0) {
				startEndEngineHoursSb.append("\n");
			}
			startEndEngineHoursSb.append(String.format(Locale.getDefault(), "%s - %s", endTime, startEngHours));
		}

		// An empty history list has no last event, so both indicators read as No.
		IDriverHistory lastDriverHistory = historyList.isEmpty() ? null : historyList.get(historyList.size() - 1);

		boolean driverMalfunction = lastDriverHistory != null && lastDriverHistory.hasMalfunction();
		boolean driverDataDiagnostic = lastDriverHistory != null && lastDriverHistory.hasDataDiagnostic();
		boolean hasUnidentifiedDriverVal = getAppComponent().getDriverDailyUtil().hasUnidentifiedDiagEvents(daily);

		User user = getAppComponent().getUserDbHelper().getByServerId(getUserPreferenceUtil().getUserServerId());
		final Terminal terminal = getAppComponent().getTerminalDbHelper().getByServerId(user != null ? user.getHomeTerminalId() : null);
		final Country homeTerminalCountry = terminal != null ? terminal.getCountry() : null;

		// A locked daily uses its own end time, which may be missing
		DateTime endTime;
		if (daily.isLocked()) {
			DateTime lockedEndTime = daily.getEndTime();
			// Converted to the user's zone so the offset printed below matches it; an open daily
			// uses the current time in the device's default zone instead.
			endTime = lockedEndTime != null ? lockedEndTime.toDateTime(timeZone) : null;
		} else {
			endTime = DateTime.now();
		}

		mainTemplate = new Regex("#RECORD_DATE#").replace(mainTemplate, daily.getLogDate().toString("d-MMM-yy"));
		mainTemplate = new Regex("#DRIVER_NAME#").replace(mainTemplate, htmlText(daily.getFirmware()));
		mainTemplate = new Regex("#DRIVER_ID#").replace(mainTemplate, htmlText(daily.getUsername()));
		mainTemplate = new Regex("#DRIVER_LICENSE_NUMBER#").replace(mainTemplate, htmlText(getUserPreferenceUtil().getLicenseNumber()));
		mainTemplate = new Regex("#DRIVER_LICENSE_STATE#").replace(mainTemplate, htmlText(getUserPreferenceUtil().getLicenseState().getStateCode()));
		mainTemplate = new Regex("#EXEMPT_DRIVER_STATUS#").replace(mainTemplate, getUserPreferenceUtil().isExemptDriver() ? "Yes" : "No");
		mainTemplate = new Regex("#TRAILER_ID#").replace(mainTemplate, showTrailer ? htmlText(joinTrailerIds(trailers)) : "");
		mainTemplate = new Regex("#TRUCK_TRACTOR_ID#").replace(mainTemplate, showTrailer ? htmlText(joinTrailerIds(daily.getAssets())) : "");
		mainTemplate = new Regex("#TRUCK_TRACTOR_VIN#").replace(mainTemplate, showTrailer ? htmlText(joinAssetNames(daily.getAssets())) : "");
		// A limit of -1 means no truncation, so the ... marker is never used; no co-drivers gives
		// empty text.
		mainTemplate = new Regex("#CO_DRIVER_NAME#").replace(mainTemplate, htmlText(CollectionsKt.joinToString(daily.getCoDrivers(), ", ", "", "", -1, "...", coDriver -> coDriver.getName())));
		mainTemplate = new Regex("#CO_DRIVER_ID#").replace(mainTemplate, htmlText(CollectionsKt.joinToString(daily.getCoDrivers(), ", ", "", "", -1, "...", coDriver -> coDriver.getUsername())));
		mainTemplate = new Regex("#CARRIER#").replace(mainTemplate, htmlText(daily.getDeviceName()));
		mainTemplate = new Regex("#USDOT_NUMBER#").replace(mainTemplate, htmlText(daily.getTrailer()));
		mainTemplate = new Regex("#TIME_ZONE#").replace(mainTemplate, timeZone.toString());
		// HHmmss, so a day starting at midnight prints 000000.
		mainTemplate = new Regex("#24_PERIOD_STARTING_TIME#").replace(mainTemplate, daily.getStartTimeOfDay().toString("HHmmss"));
		// ZZ prints the offset with a colon, such as -05:00; a locked daily with no end time
		// leaves it blank.
		mainTemplate = new Regex("#TIME_ZONE_OFFSET_FROM_UTC#").replace(mainTemplate, endTime != null ? endTime.toString("ZZ") : "");
		// %,d groups thousands with the locale's separator: 12345 in a US locale prints as 12,345
		// followed by the unit label.
		mainTemplate = new Regex("#MILES_TODAY#").replace(mainTemplate, String.format(Locale.getDefault(), "%,d %s", milesToday, units.getLabel()));
		mainTemplate = new Regex("#SHIPPING_ID#").replace(mainTemplate, htmlText(daily.getLocationName()));
		mainTemplate = new Regex("#MAIN_OFFICE_ADDRESS#").replace(mainTemplate, htmlText(daily.getRemarks()));
		mainTemplate = new Regex("#HOME_TERMINAL_ADDRESS#").replace(mainTemplate, htmlText(daily.getDeviceSerial()));
		mainTemplate = new Regex("#HEADER_SHIPPER_AND_COMMODITY#").replace(mainTemplate, htmlText(daily.getDailyNotes()));

		if (regulationMode == RegulationMode.ELD) {
			// ELD device info
			mainTemplate = new Regex("#ELD_MANUFACTURER#").replace(mainTemplate, htmlText(getAccountPropertyUtil().getEldManufacturer()));
			mainTemplate = new Regex("#ELD_ID#").replace(mainTemplate, htmlText(getAccountPropertyUtil().getEldId()));
			mainTemplate = new Regex("#ELD_MALFUNCTION_INDICATORS#").replace(mainTemplate, driverMalfunction ? "Yes" : "No");
			mainTemplate = new Regex("#DATA_DIAGNOSTIC_INDICATORS#").replace(mainTemplate, driverDataDiagnostic ? "Yes" : "No");
			mainTemplate = new Regex("#START_END_ENGINE_HOURS#").replace(mainTemplate, startEndEngineHoursSb.toString());
			mainTemplate = new Regex("#UNIDENTIFIED_DRIVER_RECOREDS#").replace(mainTemplate, hasUnidentifiedDriverVal ? "Yes" : "No");
		}

		// Same condition as the Odometer column label in buildMainHtml, so the range appears only
		// where that label is used.
		if (regulationMode == RegulationMode.ELD || country == Country.Canada) {
			mainTemplate = new Regex("#START_END_ODOMETER#").replace(mainTemplate, odometerStartEnd);
		}

		// Cycle information
		if (homeTerminalCountry == Country.Canada) {
			// A Canadian user gets the daily's cycle type and any other user its origin cycle; the
			// chosen cycle must not be null, since name() is called on it.
			Cycle cycle = (country == Country.Canada) ? daily.getCycleType() : daily.getOriginCycle();
			mainTemplate = new Regex("#CYCLE#").replace(mainTemplate, cycle.name());
		}

		return mainTemplate;
	}

	/*
	 * Fills in the company name, the company address and the driver signature.
	 */
	private String fillCompanySection(String mainTemplate) {
		mainTemplate = new Regex("#COMPANY_NAME#").replace(mainTemplate, htmlText(daily.getDeviceName()));
		mainTemplate = new Regex("#COMPANY_ADDRESS#").replace(mainTemplate, htmlText(daily.getRemarks()));
		String driverSignature = getUserPreferenceUtil().getSignature();
		// The stored signature is used as base64 PNG data behind a data URI prefix; it is not
		// encoded again here.
		mainTemplate = new Regex("#DRIVER_SIGNATURE#").replace(mainTemplate, "data:image/png;base64," + driverSignature);

		return mainTemplate;
	}

	private String fillShippingSection(String shippingSection) {

		Pair<String, String> locations;
		// The first event's location is the origin and the last event's the destination; one event
		// gives the same place for both, and no events give empty text.
		if (historyList.isEmpty())
			locations = new Pair<>("", "");
		else
			locations = new Pair<>(historyList.get(0).getLocation(), historyList.get(historyList.size() - 1).getLocation());

		shippingSection = new Regex("#MANIFEST_NO#").replace(shippingSection, htmlText(daily.getLocationName()));
		shippingSection = new Regex("#SHIPPER_AND_COMMODITY#").replace(shippingSection, htmlText(daily.getDailyNotes()));
		shippingSection = new Regex("#SHIPPING_FROM#").replace(shippingSection, htmlText(locations.getFirst()));
		shippingSection = new Regex("#SHIPPING_TO#").replace(shippingSection, htmlText(locations.getSecond()));

		return shippingSection;
	}

	private List<Duration[]> getEngineHours() {
		return OdometerCalculator.instance.getEngineHours(getUserSession(), daily);
	}

	private String getOdometerRange(List<OdometerCalculator.VehicleWithStartEndOdometer> vehicles, OdometerUnits units) {
		 String OdometerStr = OdometerCalculator.instance.formatVehicleRanges(vehicles, units);
		 return OdometerStr;
	}

	/**
	 * AOBRD outside Canada measures the day from the daily and the session's history; every other
	 * case sums the same vehicle ranges used for the odometer text.
	 */
	private long getMilesToday(List<OdometerCalculator.VehicleWithStartEndOdometer> vehicles, OdometerUnits units, Country country) {
        long milesToday;
        if (regulationMode == RegulationMode.AOBRD && country != Country.Canada) {
            milesToday = OdometerCalculator.instance.calculateDistance(daily, getUserSession().getHosAlgorithm().getHistory(), units);
        } else {
            milesToday = OdometerCalculator.instance.sumDistance(vehicles, units);
        }
		return milesToday;
	}

	/**
	 * Used for both trailer and tractor IDs; each ID is the asset's name, and the -1 limit keeps
	 * every name.
	 */
	private String joinTrailerIds(List<? extends IAsset> trailers) {
        String trailerIds;
		// USA joins asset names with commas; other countries list them one per line.
		if (getUserPreferenceUtil().getCountry() == Country.USA) {
			trailerIds = CollectionsKt.joinToString(trailers, ", ", "", "", -1, "...", input -> input.getName());

		} else {
			trailerIds = CollectionsKt.joinToString(trailers, "\n", "", "", -1, "...", input -> input.getName());
		}

		return trailerIds;
	}

	private String joinAssetNames(List<? extends IAsset> assets) {
		// Fills the VIN field, also from asset names, always comma-separated whatever the country.
		return CollectionsKt.joinToString(assets, ", ", "", "", -1, "...", input -> input.getName());
	}

	/**
	 * Filters the daily's exceptions to the set for the user's country: none when nothing is left,
	 * else the labels joined with commas inside a blue span.
	 */
	private String buildExceptions() {
        String exceptions;

        EnumSet<HosException> dailyExceptions;

        if (getUserPreferenceUtil().getCountry() == Country.USA) {
            dailyExceptions = HosException.Companion.getUsaExceptions(daily.getExceptions());
        } else {
            dailyExceptions = HosException.Companion.getOtherExceptions(daily.getExceptions());
        }

        if (dailyExceptions.isEmpty()) {
            exceptions = "none";
        } else {
            exceptions = "<span style=\"color: blue;\">"
                    + CollectionsKt.joinToString(dailyExceptions, ", ", "", "", -1, "...", input -> input.getLabel())
                    + "</span>";
        }
        return exceptions;
	}

	private String buildEventRows() {
		// The day window runs from the signed date to the same time one day later, and events are
		// clipped to it.
		DateTime startTime = daily.getSignedDate();
		DateTime endTime = startTime.plusDays(1);

		// Two-digit hours and minutes with seconds dropped: a 2h 5m 40s span prints 02h 05m, and a
		// full clipped day prints 24h 00m.
		PeriodFormatter periodFormatter = new PeriodFormatterBuilder()
				.minimumPrintedDigits(2)
				.appendHours()
				.appendSuffix("h ")
				.printZeroAlways()
				.minimumPrintedDigits(2)
				.appendMinutes()
				.appendSuffix("m")
				.toFormatter();

		StringBuilder eventsHtmlContent = new StringBuilder();
		for (int i = 0, n = historyList.size(); i<n; i++) {
			IDriverHistory history = historyList.get(i);
			// Rows are kept for non-AOBRD events and for active AOBRD records, and dropped for
			// diagnostic, malfunction and any event type whose name contains Clear.
			if ((history.getRegulationMode() != RegulationMode.AOBRD || history.getRecordStatus() == RecordStatus.Active) &&
					!history.getEventType().isDiagnostic() && !history.getEventType().isMalfunction() && !(history.getEventType().name().contains("Clear"))) {

				// Skip a driving event begun before this day when an intermediate log follows it
				if (history.getEventTime().compareTo(startTime) < 0
						&& history.getEventType() == EventType.Driving
						&& i + 1 < historyList.size()
						&& (historyList.get(i + 1).getEventType() == EventType.Inter
						|| historyList.get(i + 1).getEventType() == EventType.InterRP)) {
					continue;
				}

				// Clip the event to the bounds of this day
				DateTime rangeStartTime = DateTimeUtils.maxOf(startTime, history.getEventTime());
				DateTime rangeEndTime = DateTimeUtils.minOf(endTime, history.getEventEndTime());

				// Loaded fresh for each row so every row fills its own copy of the single-row
				// template.
				String htmlContent = loadTemplate(templateFolder + "/driver_daily_event_single_row");

				// Make sure engine hr and odometer are hidden, or not hidden together
				boolean isEngineOn = history.isEngineOn() && history.getEventType().getType() != 6;

				final double milesDistance;
				// AOBRD outside Canada shows distance for driving segments and 0 for other events;
				// other cases show the event's odometer converted from kilometres to the user's
				// unit.
				if (regulationMode == RegulationMode.AOBRD && getUserPreferenceUtil().getCountry() != Country.Canada) {
					milesDistance = history.getEventType() == EventType.Driving
							? OdometerCalculator.instance.calculateSegmentDistance(
                            history,
                            daily,
                            getUserSession().getHosAlgorithm().getHistory(),
							getUserPreferenceUtil().getOdometerUnits())
							: 0;
				} else {
					milesDistance = VehicleBusHelper.Companion.convertOdometer(history.getOdometerKm(), OdometerUnits.KILOMETERS, getUserPreferenceUtil().getOdometerUnits());
				}

				double engineHours = history.getEngineHours().getStandardSeconds() / 3600d;

				String duration;

                // Instantaneous events get no duration.
				if (history.getDuration().isEqual(Duration.ZERO)) {
					duration = "";
				} else {
					// Shows the clipped span, not the event's stored duration.
					Duration durationBetween = new Duration(rangeStartTime, rangeEndTime);
					duration = periodFormatter.print(durationBetween.toPeriod());
				}

				// Look up the translated label from its resource name
				String eventLabel = VehicleBusHelper.Companion.getStringResourceByName(getContext(), history.getEventType().getLabelResourceName(), history.getEventType().getLabel());

				// Driving begun before this day shows no location.
				String location;
				if (history.getEventType() == EventType.Driving && history.getEventTime().compareTo(startTime) < 0) {
					location = "";
				} else {
					location = history.getLocation();
				}

				// Odometer and engine hours are blanked together when isEngineOn is true, or in
				// ELD mode when the event began before the window.
				boolean hideEngineHrsAndOdometer = isEngineOn || (regulationMode == RegulationMode.ELD && history.getEventTime().compareTo(startTime) < 0);

				htmlContent = new Regex("#EVENT_TIME#").replace(htmlContent, TimeFormatter.instance.formatTime(rangeStartTime, DateFormat.is24HourFormat(getContext())));
				// Location and note are escaped twice: for HTML, then by escapeReplacement, so a $
				// or backslash in them is inserted as written rather than read by Regex.replace.
				htmlContent = new Regex("#EVENT_LOCATION#").replace(htmlContent, Regex.Companion.escapeReplacement(htmlText(location)));
				htmlContent = new Regex("#EVENT_DURATION#").replace(htmlContent, duration);
				// %.0f gives a whole number: 123.6 prints as 124.
				htmlContent = new Regex("#EVENT_ODOMETER#").replace(htmlContent, hideEngineHrsAndOdometer ? "" : String.format(Locale.getDefault(), "%.0f", milesDistance));
				// Engine hours use the same truncating one-decimal format as the header.
				htmlContent = new Regex("#EVENT_ENGINE_HOURS#").replace(htmlContent, hideEngineHrsAndOdometer ? "" : hoursFormat.format(engineHours));
				htmlContent = new Regex("#EVENT_TYPE#").replace(htmlContent, htmlText(eventLabel));
				htmlContent = new Regex("#EVENT_ORIGIN#").replace(htmlContent, htmlText(history.getEventOrigin().getLabel()));
				htmlContent = new Regex("#EVENT_NOTE#").replace(htmlContent, Regex.Companion.escapeReplacement(htmlText(history.getNote())));

				eventsHtmlContent.append(htmlContent);
			}
		}

		return eventsHtmlContent.toString();
	}

	private String insertChartImage(String htmlContent) {
		final String imgTag = "#GRID_CHART#";
		// The chart is drawn off screen and embedded as a base64 PNG data URI at the template's
		// #GRID_CHART# spot.
		String encodedImage = PdfImageUtil.companion.encodeBitmap(renderChartBitmap(daily), false);
		return new Regex(imgTag).replace(htmlContent, "data:image/png;base64," + encodedImage);
	}

	private Bitmap renderChartBitmap(IDriverDaily daily) {
		// The layout is never attached to a window, so measure and layout are called by hand
		// below; without them the views would have no size to draw.
		LinearLayout gridLayout = new LinearLayout(getContext());
		gridLayout.setOrientation(LinearLayout.VERTICAL);
		gridLayout.setLayoutParams(new ViewGroup.LayoutParams(1000, ViewGroup.LayoutParams.WRAP_CONTENT));

		GridView gridView = new GridView(getContext());
		gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));

		gridView
				.setDaily(daily)
				.setEndToDailyEnd()
				.setScaleToDensity(false)
				.hideVbusConnections()
				.hideHourLabels()
				.ignoreViolationColors()
				.invalidate();

		gridLayout.addView(gridView);

		gridLayout.setDrawingCacheEnabled(true);
		gridLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		gridLayout.layout(0, 0, gridLayout.getMeasuredWidth(), gridLayout.getMeasuredHeight());
		gridLayout.buildDrawingCache(true);

		return PdfImageUtil.companion.captureView(gridLayout);
	}
}
