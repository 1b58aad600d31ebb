/*
 * Builds a daily log PDF for one driver day by filling inflated Android views and appending them,
 * in call order, to a shared PdfPrinter that is then saved to a file. generatePdf fixes the order
 * of the sections. First comes the header, which holds a rendered duty-status grid bitmap and a
 * wrapped list of exceptions. Then come the history table rows between a separately added header
 * and footer, then the shipping-docs and miles-driven sections, and last any DVIR pages, written
 * through a DvirPdfRenderer that uses the same page writer. Which fields appear depends on the
 * current asset's regulation mode (AOBRD or ELD) and on country. fillHeader needs a non-empty
 * history list.
 */
package app.belrovan.pdf

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.AppColors
import app.DimenRes
import app.IdRes
import app.LayoutRes
import app.StringRes
import com.solnonia.drivertraq.grid.GridView
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.HosException
import com.solnonia.hos.model.impl.OdometerUnits
import com.solnonia.hos.model.impl.RecordStatus
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.model.impl.Dvir
import com.solnonia.vtlib.util.FileUtils
import com.solnonia.vtlib.util.OdometerCalculator
import com.solnonia.vtlib.util.TimeFormatter
import com.solnonia.vtlib.util.VehicleBusHelper
import com.solnonia.vtlib.util.extensions.DateTimeUtils
import com.solnonia.vtlib.util.extensions.HtmlUtils
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.format.PeriodFormatterBuilder

// Generate Daily Log pdfs
class DailyLogPdf(
    private val context: Context,
    private val daily: IDriverDaily,
    private val dvirs: List<Dvir>,
    private val historyList: List<IDriverHistory>
) : PdfPrintHelper(context) {

    /**
     * Falls back to ELD when there is no current asset or it has no mode. It is read once at
     * construction, so every section of the document follows the same mode.
     */
    private val regulationMode = VtApplication.getVtApplication(context).currentAsset?.regulationMode ?: RegulationMode.ELD
    /**
     * Every section appends its views here, and the order of the pages follows the order of the
     * addView calls.
     */
    private val pageWriter = PdfPrinter(context, null)
    /**
     * Shares pageWriter, so DVIR pages end up in the same document after the log sections.
     */
    private val dvirRenderer = DvirPdfRenderer(context, daily, dvirs, pageWriter)
    /**
     * Prints one decimal, rounded down, with US symbols, so the separator is always a dot. For
     * example, 10,740 s / 3600 = 2.983 prints "2.9", not "3.0".
     */
    private val hoursFormat = DecimalFormat("0.0", DecimalFormatSymbols(Locale.US)).apply { roundingMode = RoundingMode.DOWN }

    /**
     * Wraps a GridView (300 px tall) in a vertical LinearLayout, lays it out off-screen and
     * captures it as a bitmap for the header image.
     */
    private fun renderGridBitmap(daily: IDriverDaily): Bitmap {
        val view = LinearLayout(appContext)
        view.orientation = LinearLayout.VERTICAL
        view.layoutParams = ViewGroup.LayoutParams(1000, ViewGroup.LayoutParams.WRAP_CONTENT)

        val grid = GridView(appContext)
        grid.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300)
        // The chain ends the grid at the end of the day, turns off density scaling, and hides
        // vehicle-bus connections, hour labels and violation colors. invalidate comes last so the
        // grid redraws with all of these settings.
        grid.setDaily(daily)
            .setEndToDailyEnd()
            .setScaleToDensity(false)
            .hideVbusConnections()
            .hideHourLabels()
            .ignoreViolationColors()
            .invalidate()

        view.addView(grid)    // add grid into  view.
        // The drawing cache is enabled before measuring, and buildDrawingCache runs only after
        // layout, so the cache gets the final measured size.
        view.isDrawingCacheEnabled = true
        // Both specs are UNSPECIFIED, so the layout takes its own desired size, and layout then
        // applies exactly that size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)    //apply these view into measured layout
        view.buildDrawingCache(true)
        return PdfImageUtil.companion.captureView(view)    //create bitmap from view.
    }

    /**
     * Joins asset names with commas on one line for the USA and one per line elsewhere. An empty
     * list gives an empty string.
     */
    private fun formatAssetIds(assets: List<IAsset>): String =
        when (userPreferenceUtil.country) {
            //for USA: concatenate via comma
            Country.USA -> assets.joinToString(", ") { it.name }
            //for other countries: one asset per line
            else -> assets.joinToString("\n") { it.name }
        }

    private fun formatVins(assets: List<IAsset>): String =
        assets.joinToString(", ") { it.vin }

    /**
     * Needs historyList to be non-empty, because the last entry is read by index and an empty list
     * throws.
     */
    private fun fillHeader() {
        // These wrappers are removed from the header in AOBRD mode, except that Canada keeps the
        // odometer wrapper.
        val unusedFieldIds = intArrayOf(
            IdRes.eldManufacturerWrapper,
            IdRes.eldIdWrapper,
            IdRes.dataDiagnosticIndicatorsWrapper,
            IdRes.eldMalfunctionIndicatorsWrapper,
            IdRes.engineHrsWrapper,
            IdRes.startEndOdometerWrapper,
            IdRes.unidentifiedDriverRecordsWrapper
        )
        val dateFormat = appContext.resources.getString(StringRes.ri_date_format)
        val tz = userSession.currentUser.timeZone

        // For a past day the offset is taken at the day's end in the user's zone, so a DST change
        // during the day shows the closing offset. If dayEnd is null the offset is null and the
        // offset text is left null.
        val timeZoneOffset = if (daily.isPastDay)
            daily.dayEnd?.toDateTime(tz)
        else
            DateTime.now(tz)

        val durations = OdometerCalculator.instance.getEngineHours(userSession, daily)
        val engineHoursSb = StringBuilder()

        // Each pair holds a start and an end duration, converted to hours, giving one line per
        // pair. For example, 36,000 s and 43,560 s give "10.0 - 12.1".
        for (pair in durations) {
            val engineHoursStart = hoursFormat.format(pair[0].standardSeconds / 3600.0)
            val engineHoursEnd = hoursFormat.format(pair[1].standardSeconds / 3600.0)

            // A newline goes only between entries, so the text has no leading blank line.
            if (engineHoursSb.isNotEmpty()) {
                engineHoursSb.append("\n")
            }
            engineHoursSb.append(
                String.format(Locale.getDefault(), "%s - %s", engineHoursStart, engineHoursEnd)
            )
        }

        val country = userPreferenceUtil.country
        val odometerUnit = userPreferenceUtil.odometerUnits

        // The ranges are built once and used both for the start/end odometer text and, outside
        // AOBRD in the USA, for the total distance.
        val vehicleRanges = OdometerCalculator.instance.buildVehicleRanges(daily, userSession.hosAlgorithm.history, regulationMode)
        val odometerStartEndStr = OdometerCalculator.instance.formatVehicleRanges(vehicleRanges, odometerUnit)
        // AOBRD outside Canada measures distance from the HOS history. Every other case sums the
        // vehicle ranges built above.
        val totalDistance = when {
            regulationMode == RegulationMode.AOBRD && country != Country.Canada ->
                OdometerCalculator.instance.calculateDistance(daily, userSession.hosAlgorithm.history, odometerUnit)
            else ->
                OdometerCalculator.instance.sumDistance(vehicleRanges, odometerUnit)
        }

        // The last history entry supplies the current diagnostic and malfunction flags shown as
        // Yes/No.
        val diagLastEntry = historyList[historyList.size - 1]
        val hasUnidentifiedRecord = appComponent.driverDailyUtil().hasUnidentifiedDiagEvents(daily)

        // Inflated without a parent, so the layout root gets no parent layout params.
        val header = inflater.inflate(LayoutRes.hos_pdf_daily_log_header_layout, null) as ViewGroup
        val elId = accountPropertyUtil.eldIdentifier
        val elSerialNum = accountPropertyUtil.eldManufacturer

        val headerWrapper = header.findViewById<ViewGroup>(IdRes.dailyLogHeaderWrapper)

        headerWrapper.findViewById<TextView>(IdRes.carrierTv).text = daily.deviceName
        headerWrapper.findViewById<TextView>(IdRes.coDriverIdTv).text = daily.coDrivers.joinToString(", ") { it.username }
        headerWrapper.findViewById<TextView>(IdRes.coDriverNameTv).text = daily.coDrivers.joinToString(", ") { it.displayName }
        headerWrapper.findViewById<TextView>(IdRes.cycleTv).text = daily.getCycleFor(country).name
        headerWrapper.findViewById<TextView>(IdRes.dataDiagnosticIndicatorsTv).text = if (diagLastEntry.isDataDiagnosticActive) "Yes" else "No"
        headerWrapper.findViewById<TextView>(IdRes.driverIdTv).text = daily.username
        headerWrapper.findViewById<TextView>(IdRes.driverLicenseNumberTv).text = userSession.currentUser.licenseNumber
        headerWrapper.findViewById<TextView>(IdRes.driverLicenseStateTv).text = userSession.currentUser.licenseState.name
        headerWrapper.findViewById<TextView>(IdRes.driverNameTv).text = daily.firmware
        headerWrapper.findViewById<TextView>(IdRes.eldIdTv).text = elId
        headerWrapper.findViewById<TextView>(IdRes.eldMalfunctionIndicatorsTv).text = if (diagLastEntry.isMalfunctionActive) "Yes" else "No"
        headerWrapper.findViewById<TextView>(IdRes.eldManufacturerTv).text = elSerialNum
        headerWrapper.findViewById<TextView>(IdRes.exemptDriverStatusTv).text = if (userSession.currentUser.isExempt) "Yes" else "No"
        headerWrapper.findViewById<TextView>(IdRes.homeTerminalAddressTv).text = daily.deviceSerial
        headerWrapper.findViewById<TextView>(IdRes.mainOfficeAddressTv).text = daily.remarks
        // %,d needs an integer distance and groups digits by the default locale, e.g. 1234 prints
        // "1,234" followed by the unit label.
        headerWrapper.findViewById<TextView>(IdRes.milesTodayTv).text = String.format(Locale.getDefault(), "%,d %s", totalDistance, odometerUnit.label)
        headerWrapper.findViewById<TextView>(IdRes.periodStartingTimeTv).text = daily.startTime.toString("HHmmss")
        headerWrapper.findViewById<TextView>(IdRes.recordDateTv).text = daily.localDate.toString(dateFormat)
        headerWrapper.findViewById<TextView>(IdRes.shipperCommodityTv).text = daily.dailyNotes
        headerWrapper.findViewById<TextView>(IdRes.shippingIdTv).text = daily.locationName
        headerWrapper.findViewById<TextView>(IdRes.startEndEngineHoursTv).text = engineHoursSb.toString()
        headerWrapper.findViewById<TextView>(IdRes.startEndOdometerTv).text = odometerStartEndStr
        headerWrapper.findViewById<TextView>(IdRes.timeZoneTv).text = tz.toString()
        // Joda's "ZZ" prints the offset with a colon, such as "-05:00".
        headerWrapper.findViewById<TextView>(IdRes.timeZoneOffsetTv).text = timeZoneOffset?.toString("ZZ")
        headerWrapper.findViewById<TextView>(IdRes.unidentifiedDriverRecordsTv).text = if (hasUnidentifiedRecord) "Yes" else "No"
        headerWrapper.findViewById<TextView>(IdRes.usDotNumberTv).text = daily.trailer

        // Fill the asset fields only if a record that is not off duty has a vehicle
        val vehicleIdCheckedVal = historyList.any { it.hasVehicle && !it.eventType.isGenericOffDutyType() }
        // The trailer field gets every asset in assetsAll, while the vehicle ID and VIN fields use
        // assets. If the check fails, these fields keep whatever the layout holds.
        if (vehicleIdCheckedVal) {
            headerWrapper.findViewById<TextView>(IdRes.trailerIdTv).text = formatAssetIds(daily.assetsAll)

            headerWrapper.findViewById<TextView>(IdRes.vehicleIdTv).text = formatAssetIds(daily.assets)
            headerWrapper.findViewById<TextView>(IdRes.vehicleVinTv).text = formatVins(daily.assets)
        }

        // In AOBRD mode, remove fields not in use, for Canada keep only [startEndOdometerWrapper]
        if (regulationMode == RegulationMode.AOBRD) {
            // Outside Canada all seven wrappers are removed. In Canada every wrapper except
            // startEndOdometerWrapper is removed.
            for (fieldId in unusedFieldIds) {
                if (country != Country.Canada || fieldId != IdRes.startEndOdometerWrapper) {
                    headerWrapper.removeView(headerWrapper.findViewById(fieldId))
                }
            }
        }

        // The user's home terminal is looked up by id. A missing user or terminal gives null, and
        // null counts as not Canada, so the cycle row is removed.
        val eldUser = appComponent.users.findById(userPreferenceUtil.userId)
        val terminal = appComponent.terminals.findById(eldUser?.homeTerminalId)

        if (terminal?.country != Country.Canada)
            headerWrapper.removeView(headerWrapper.findViewById<LinearLayout>(IdRes.cycleWrapper))

        // The grid is rendered for the same daily and placed in the header's status image.
        val gridBitmap = renderGridBitmap(daily)
        header.findViewById<ImageView>(IdRes.statusGridIv).setImageBitmap(gridBitmap)

        // PU/YM Legend
        val puYmLegend = header.findViewById<TextView>(IdRes.puYmLegendTv)
        puYmLegend.visibility = View.GONE // Hidden by default, shown only if needed
        // A null result means no PU/YM legend is needed, and the legend then stays GONE.
        val puymLegendStr = appComponent.appUtils.buildDrawHistoryNotes(historyList)

        if (puymLegendStr != null) {
            puYmLegend.visibility = View.VISIBLE
            puYmLegend.text = puymLegendStr
        }

        // Exceptions are filled in before the header is appended, so the header goes to the writer
        // complete.
        fillExceptions(header)
        pageWriter.addView(header)
    }

    private fun attachDvirs() {
        // Returns early when DVIR export is off for the account or there are no DVIRs, so no DVIR
        // pages are added.
        if (!accountPropertyUtil.isDvirExportEnabled || dvirs.isEmpty())
            return  //if exporting DVIRs is not enabled or there is no DVIR to export

        // Save-to-file is set before renderDocument so the renderer writes with that setting on.
        dvirRenderer.setSaveToFile(true)
        dvirRenderer.renderDocument()
    }

    @SuppressLint("SetTextI18n")
    private fun fillHistory() {
        val country = userPreferenceUtil.country
        val tableView = inflater.inflate(LayoutRes.hos_pdf_daily_log_history_list, null) as ViewGroup

        val header = tableView.findViewById<View>(IdRes.historyListHeader)
        val footer = tableView.findViewById<View>(IdRes.historyListFooter)
        val odometerLabel = tableView.findViewById<TextView>(IdRes.historyOdometerLabelTv)

        tableView.removeView(header) // header and footer are added to the page separately
        tableView.removeView(footer)

        // In AOBRD mode, hide fields not in use
        if (regulationMode == RegulationMode.AOBRD) {
            // AOBRD hides the engine-hours column header and its border. The footer is still added
            // at the end but stays GONE.
            header.findViewById<View>(IdRes.historyEngineHrsHeaderTv).visibility = View.GONE // Hide the text view
            header.findViewById<View>(IdRes.historyEngineHrsHeaderBorder).visibility = View.GONE
            footer.visibility = View.GONE

            // AOBRD rows outside Canada show per-segment distance rather than odometer readings,
            // so the column label becomes the miles-driven text with the unit label.
            if (country != Country.Canada) {
                val odometerText = appContext.getString(StringRes.pdf_daily_log_miles_driven)
                odometerLabel.text = String.format(Locale.getDefault(), odometerText, userPreferenceUtil.odometerUnits.label)
            }
        }

        // In the AOBRD or Canada modes, show the Note column instead of the Origin column
        if (regulationMode == RegulationMode.AOBRD || country == Country.Canada) {
            header.findViewById<View>(IdRes.historyNoteHeaderTv).visibility = View.VISIBLE
            header.findViewById<View>(IdRes.historyOriginHeaderTv).visibility = View.GONE
        }

        pageWriter.addView(header)

        // Every row's start and end times are clamped to this certified range.
        val certRangeStart = daily.rangeStart
        val certRangeEnd = daily.rangeEnd

        // Period formatter for DL History Duration column
        val periodBuilder = PeriodFormatterBuilder()
        // Prints hours with two digits and "h ", then minutes, always printed, with two digits and
        // "m". For example, 95 minutes gives "01h 35m". Zero hours follow the builder's default
        // zero mode, so 5 minutes gives "05m".
        periodBuilder.minimumPrintedDigits(2)
        periodBuilder.appendHours()
        periodBuilder.appendSuffix("h ")
        periodBuilder.printZeroAlways()
        periodBuilder.minimumPrintedDigits(2)
        periodBuilder.appendMinutes()
        periodBuilder.appendSuffix("m")
        val periodFormatter = periodBuilder.toFormatter()

        val historyCount = historyList.size

        // An index loop is used so a record can look at the record after it.
        for (i in 0 until historyCount) {
            val record = historyList[i]

            // Any AOBRD-mode record that is not Active is skipped, whatever mode the document is
            // in.
            if (record.regulationMode == RegulationMode.AOBRD && record.recordStatus != RecordStatus.Active)
                continue
            if (record.eventType.isDiagnostic() || record.eventType.isMalfunction())
                continue // 'ELD Diagnostic' and 'ELD Malfunction' records are not included in the History List
            if (record.eventType.name.contains("Clear")) //filter out records whose type name contains "Clear"
                continue

            // The next index is checked against size before use, so the last record never reads
            // past the end.
            val nextRecordIx = i + 1

            //E.g. In the case of 2 consecutive records with types [Driving, Inter], or [Driving, InterRP]
            //the displayed record should be only the Inter, or InterRP record.
            if (record.eventTime < certRangeStart && record.eventType == EventType.Driving
                && nextRecordIx < historyList.size
                && (historyList[nextRecordIx].eventType == EventType.Inter
                        || historyList[nextRecordIx].eventType == EventType.InterRP)
            ) {
                continue //don't add the current Driving record to the history list
            }

            // Each kept record gets a freshly inflated row and a holder that looks up its cells
            // once.
            val row = inflater.inflate(LayoutRes.hos_pdf_driver_history_row, null)    //create a row item
            val rowHolder = HistoryRowHolder(row)    //create a row holder
            row.tag = rowHolder    //tag the holder to the row item

            // For example, a record from 22:00 the day before to 02:00, with the range starting at
            // midnight, shows 00:00 with a duration of 02h 00m.
            val timeStart = DateTimeUtils.maxOf(certRangeStart, record.eventTime)    //start clamped to the start of the range
            val timeEnd = DateTimeUtils.minOf(certRangeEnd, record.endTime)    //end clamped to the end of the range
            // Same-RP rows count only when the event type's numeric type is not 6.
            val isSameRP = record.isSameRp && record.eventType.type != 6

            // In AOBRD outside Canada, Driving rows show segment distance and other types show 0.
            // In every other case the row's kilometer odometer is converted to the user's units.
            val odometer = when {
                regulationMode == RegulationMode.AOBRD && country != Country.Canada ->
                    when (record.eventType) {
                        EventType.Driving -> OdometerCalculator.instance.calculateSegmentDistance(record, daily, userSession.hosAlgorithm.history, userPreferenceUtil.odometerUnits)
                        else              -> 0.0
                    }
                else ->
                    VehicleBusHelper.convertOdometer(record.odometerKm, OdometerUnits.KILOMETERS, userPreferenceUtil.odometerUnits)
            }

            val engineHours = record.engineHours.standardSeconds / 3600.0
            // Zero-length records show no duration. Other records use the clamped start and end
            // times, not the record's own duration.
            val duration = if (record.duration.isEqual(Duration.ZERO)) "" else periodFormatter.print(Duration(timeStart, timeEnd).toPeriod())
            var eventLabel = VehicleBusHelper.getStringResourceByName(appContext, record.eventType.labelResourceName, record.eventType.label)

            // In ELD mode, ELD records that were edited or are not active get an asterisk wrapped
            // in a font-color tag. Inactive records also get "/" plus the status label, e.g. label
            // + "/" + status.
            if (RegulationMode.ELD == regulationMode) {
                val isActive = record.recordStatus == RecordStatus.Active
                val diag = if (record.regulationMode == RegulationMode.ELD && (record.isEdited || !isActive)) "<font color='#0000EE'>*</font>" else ""
                eventLabel = diag + eventLabel + if (isActive) "" else "/" + record.recordStatus.label
            }

            // This flag blanks both engine hours and odometer, for same-RP rows and for ELD rows
            // that start before the range.
            val isHiddenEngineHours = isSameRP || (regulationMode == RegulationMode.ELD && record.eventTime < certRangeStart)

            rowHolder.durationView.text = duration
            rowHolder.engineHoursView.text = if (isHiddenEngineHours) "" else hoursFormat.format(engineHours)
            rowHolder.engineHoursView.visibility = if (regulationMode == RegulationMode.AOBRD) View.GONE else View.VISIBLE
            rowHolder.engineHoursBorder.visibility = if (regulationMode == RegulationMode.AOBRD) View.GONE else View.VISIBLE
            // The label is parsed as HTML so the font tag around the asterisk renders instead of
            // showing as text.
            rowHolder.eventTypeView.text = HtmlUtils.fromHtmlString(eventLabel)
            // Driving records carried in from before the range show no location.
            rowHolder.locationView.text = if (record.eventTime < certRangeStart && record.eventType == EventType.Driving) "" else record.getLocation()
            rowHolder.noteView.text = record.note
            rowHolder.noteView.visibility = if (regulationMode == RegulationMode.AOBRD || country == Country.Canada) View.VISIBLE else View.GONE
            // %.0f rounds the distance to a whole number using the default locale.
            rowHolder.odometerView.text = if (isHiddenEngineHours) "" else String.format(Locale.getDefault(), "%.0f", odometer)
            rowHolder.originView.text = record.origin.name
            rowHolder.originView.visibility = if (regulationMode == RegulationMode.AOBRD || country == Country.Canada) View.GONE else View.VISIBLE
            // Shows the clamped start time in 12- or 24-hour form, following the device setting.
            rowHolder.eventTimeView.text = TimeFormatter.instance.formatTime(timeStart, DateFormat.is24HourFormat(appContext))

            pageWriter.addView(row)    //add the current row on pdf
        }

        // The footer is appended after all rows, even when it is GONE in AOBRD mode.
        pageWriter.addView(footer)
    }

    //add Shipping Docs & Summary
    private fun addCoverSections() {
        // The shipping-docs section is appended before the miles-driven section.
        pageWriter.addView(createShippingDocsView())
        pageWriter.addView(createMilesDrivenView())
    }

    /**
     * Fills the certification block from the daily and the current user, with the signature image
     * loaded from the user's signature value.
     */
    private fun createMilesDrivenView(): View {
        val view = inflater.inflate(LayoutRes.hos_pdf_dl_miles_driven_today, null)
        val nameReported = view.findViewById<TextView>(IdRes.nameReportedTv)
        val carrierName = view.findViewById<TextView>(IdRes.carrierNameTv)
        val mainCarrierAddress = view.findViewById<TextView>(IdRes.mainCarrierAddressTv)
        val driverSignature = view.findViewById<ImageView>(IdRes.driverSignatureIv)

        nameReported.text = daily.firmware
        carrierName.text = daily.deviceName
        mainCarrierAddress.text = daily.remarks

        val signatureUrl = userSession.currentUser.signature
        driverSignature.setImageBitmap(VehicleBusHelper.loadSignatureImage(signatureUrl))
        return view
    }

    private fun createShippingDocsView(): View {
        val view = inflater.inflate(LayoutRes.hos_pdf_dl_shipping_docs_header, null)
        val shippingDocsView = view.findViewById<TextView>(IdRes.shippingDocsNumberTv)
        val shippingCommodityView = view.findViewById<TextView>(IdRes.shippingCommodityTv)
        val fromView = view.findViewById<TextView>(IdRes.fromTv)
        val toView = view.findViewById<TextView>(IdRes.toTv)
        val hasHistory = historyList.isNotEmpty()
        // From and To come from the first and last history entries, before any of fillHistory's
        // filters. Both are empty strings when there is no history.
        val startPoint = if (hasHistory) historyList[0].getLocation() else ""
        val endPoint = if (hasHistory) historyList[historyList.size - 1].getLocation() else ""

        shippingDocsView.text = daily.locationName
        shippingCommodityView.text = daily.dailyNotes
        fromView.text = startPoint
        toView.text = endPoint
        return view
    }

    /**
     * Header, history, cover sections and DVIRs are added in this order. The file is saved only
     * after every view has been appended, to a path chosen for this daily.
     */
    fun generatePdf() {
        fillHeader()
        fillHistory()
        addCoverSections()
        attachDvirs()

        val destFile = FileUtils.INSTANCE.getCertifiedLogFile(context, daily)    //get the destination file
        pageWriter.saveToFile(destFile)    //output file for the generated document
    }

    private fun fillExceptions(layout: ViewGroup) {
        // Picks the USA or the Canadian set of the daily's exceptions by the user's country. They
        // are then laid out as comma-separated labels, wrapped greedily into horizontal rows.
        val allExceptions = when (userSession.currentUser.country) {
            Country.USA -> HosException.usaExceptions(daily.exceptions)
            else        -> HosException.canadaExceptions(daily.exceptions)
        }

        val linearLayout = layout.findViewById<LinearLayout>(IdRes.llExceptions)
        val exceptionLbl = layout.findViewById<TextView>(IdRes.tvExceptionLbl)
        val exceptionTv = layout.findViewById<TextView>(IdRes.tvException)

        // exceptionTv stays visible as a placeholder until the first exception is added.
        linearLayout.removeAllViews()
        exceptionTv.visibility = View.VISIBLE

        var layoutTr = LinearLayout(appContext).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            orientation = LinearLayout.HORIZONTAL
        }

        val dm = appContext.resources.displayMetrics

        // measure(0, 0) passes UNSPECIFIED specs, giving the label's natural width. That width is
        // taken from the display width to leave the room for exceptions.
        exceptionLbl.measure(0, 0)
        val availableWidth = (dm.widthPixels - exceptionLbl.measuredWidth)

        var tvWidth = 0; var isFirst = true
        for (exception in allExceptions) {
            val tv = TextView(appContext)

            // Every exception after the first is preceded by a comma, and the comma's width counts
            // toward the current row. Because the comma is added before the wrap check, a row can
            // end with a comma.
            if (!isFirst) {
                val tvDiv = TextView(appContext).apply {
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        appContext.resources.getDimensionPixelSize(DimenRes.pdfTextSize_Small).toFloat()
                    )
                    typeface = Typeface.SERIF
                    text = ","
                }

                tvDiv.measure(0, 0)
                tvWidth += tvDiv.measuredWidth
                layoutTr.addView(tvDiv)    //add the comma separator
            }

            tv.text = VehicleBusHelper.getStringResourceByName(appContext, exception.summaryResourceName, exception.summary)
            val iParam = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { setMargins(5, 0, 0, 0) }
            tv.layoutParams = iParam
            tv.gravity = Gravity.CENTER
            tv.setTextColor(ContextCompat.getColor(appContext, AppColors.Blue))
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, appContext.resources.getDimensionPixelSize(DimenRes.pdfTextSize_Small).toFloat())
            tv.typeface = Typeface.SERIF
            tv.measure(0, 0)

            // The extra 5 matches the left margin set on each label.
            tvWidth += (tv.measuredWidth + 5)

            // Wraps when the running width reaches 30 px short of the available width. For
            // example, with 1000 available, 950 stays on the row and 980 starts a new one.
            if (tvWidth >= availableWidth - 30) {
                linearLayout.addView(layoutTr)

                layoutTr = LinearLayout(appContext).apply {    //create a new line
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    orientation = LinearLayout.HORIZONTAL
                }

                layoutTr.addView(tv)    //add in a new line
                // The new row's running width restarts at the label width, without its margin.
                tvWidth = tv.measuredWidth
            } else {
                layoutTr.addView(tv)    //add in the current line
            }

            // Any exception hides the placeholder.
            exceptionTv.visibility = View.GONE
            isFirst = false
        }

        // The final row is always added, even when it is empty because there are no exceptions.
        linearLayout.addView(layoutTr)    //add the last line
    }

    /**
     * Holds a history row's cells, each looked up once, so fillHistory can set text and visibility
     * without repeated findViewById calls.
     */
    private class HistoryRowHolder(row: View) {
        val durationView = row.findViewById<TextView>(IdRes.historyDurationTv)
        val engineHoursView = row.findViewById<TextView>(IdRes.historyEngineHoursTv)
        val eventTypeView = row.findViewById<TextView>(IdRes.historyEventType)
        val locationView = row.findViewById<TextView>(IdRes.historyLocationTv)
        val noteView = row.findViewById<TextView>(IdRes.historyNoteTv)
        val odometerView = row.findViewById<TextView>(IdRes.historyOdometerKmTv)
        val originView = row.findViewById<TextView>(IdRes.historyOriginTv)
        val eventTimeView = row.findViewById<TextView>(IdRes.historyEventTimeTv)
        val engineHoursBorder: View = row.findViewById(IdRes.historyEngineHoursBorder)
    }
}
