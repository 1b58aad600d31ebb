/*
 * Turns a list of DVIRs into a PDF through PdfPrinter, one section per DVIR, each on a new page.
 * For each DVIR, groupPoints first builds the per-DVIR state: the form/area/point tree in forms,
 * the points that have notes or media, and currentDvir. fillHeader, renderForms, renderFooter and
 * renderNotesAndPhotos then read that state to add views in page order. groupPoints must run
 * before the others for the same DVIR, because it resets the state they consume. After every DVIR
 * is rendered, the document may be written to a file named from the first DVIR.
 */
package app.belrovan.pdf

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.R

import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.AssetType
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.OdometerUnits
import com.solnonia.vtlib.form.model.InspectionType
import com.solnonia.vtlib.form.model.InspectorType
import com.solnonia.vtlib.form.view.TriStateValue
import com.solnonia.vtlib.media.MediaUtils
import com.solnonia.vtlib.media.Media
import com.solnonia.vtlib.model.impl.Dvir
import com.solnonia.vtlib.model.impl.DvirCondition
import com.solnonia.vtlib.model.impl.DvirPoint
import com.solnonia.vtlib.util.FileUtils
import com.solnonia.vtlib.util.OdometerCalculator
import com.solnonia.vtlib.util.VehicleBusHelper

import java.io.File
import java.io.FileNotFoundException

import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder
import org.joda.time.DateTime

/**
 * Renders the DVIRs in dvirList, in list order, using daily for carrier, driver and odometer data.
 * When no PdfPrinter is passed in, one is built from the context.
 */
class DvirPdfRenderer(
        context: Context,
        private val daily: IDriverDaily,
        private val dvirList: List<Dvir>,
        private val pdfDocument: PdfPrinter = PdfPrinter(context, null)) : PdfPrintHelper(context) {

    /**
     * Keyed by form name. A LinkedHashMap keeps insertion order, so forms render in the order of
     * dvir.dvirForms.
     */
    private val forms = LinkedHashMap<String, MutableList<AreaGroup>>()
    /**
     * Holds the points of the current DVIR that have a comment or media. groupPoints assigns it
     * before the lists are read. Calling renderNotesAndPhotos before any groupPoints call would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var dvirPointsNotesAndPhotos: ArrayList<DvirPoint>
    /**
     * Set by groupPoints to the DVIR being rendered. fillHeader dereferences it with !! for plates
     * and VINs, so it must be set before fillHeader runs.
     */
    private var currentDvir: Dvir? = null
    private var postTripDvir: Dvir? = null
    /**
     * Read only in renderDocument. The PDF is written to disk there only while this is false.
     */
    private var saveToFile: Boolean = false

    /**
     * Inflates the header layout, fills it from daily, the DVIR and the odometer history, and adds
     * it to the current page. The dvir argument supplies the number, vehicle and trailer names and
     * start time. Location, plates, VINs, end time and the odometer override come from
     * currentDvir. These are the same object when the method is called from renderDocument.
     */
    private fun fillHeader(dvir: Dvir) {
        val dvirHeaderView = inflater.inflate(R.layout.hos_pdf_dvir_header_layout, null)
        val dvirFinishView = inflater.inflate(R.layout.hos_pdf_dvir_finish_layout, null)

        // The VIN row shows serial numbers of trailer assets only, joined by commas. It falls back
        // to "None" when that string is blank.
        val trailerAssetNumber = joinVinNumbers(currentDvir!!, AssetType.Trailer)
        // Uses the first vehicle range computed for this daily log. The regulation mode is that of
        // the selected asset, or ELD when no asset is selected. With no ranges at all, a default
        // VehicleWithStartEndOdometer supplies the values.
        var vtVehicle: OdometerCalculator.VehicleWithStartEndOdometer =
                OdometerCalculator.instance.buildVehicleRanges(daily, userSession.hosAlgorithm.history, appComponent.applicationState.selectedAsset?.regulationMode ?: RegulationMode.ELD).firstOrNull()
                        ?: OdometerCalculator.VehicleWithStartEndOdometer()
        // Odometer precedence runs as follows: the DVIR's own reading, unless it is NaN; otherwise
        // the slip-seating end value when slip seating is flagged; otherwise the range's end
        // value. Example: end 1000 km, slip-seating end 980 km, DVIR 1005 km gives 1005. If the
        // DVIR value is NaN, it gives 980.
        var odometer = vtVehicle.endOdometerKmValue

        if (vtVehicle.isSlipSeatingFlag) {
            odometer = vtVehicle.slipSeatingEndOdometerKmValue
        }

        currentDvir?.let { dvir ->
            if (!dvir.odometerKm.isNaN()) {
                odometer = dvir.odometerKm
            }
        }

        val preferredOdometerUnits = userSession.userPreferences.odometerUnits
        // Converts the kilometre value to the user's preferred units, then rounds to the nearest
        // whole number. Example: 99.6 prints as 100, followed by the units label.
        val convertedOdometer = Math.round(VehicleBusHelper.convertOdometer(odometer,
                OdometerUnits.KILOMETERS, preferredOdometerUnits))

        var startInspectionDateStr = dvir.startTime.toString("MM/dd/YY")
        var startInspectionTimeStr = dvir.startTime.toString("MM/dd/YY hh:mm a")
        // A null end time leaves this null, and the TextView then shows no text.
        var endInspectionTimeStr = currentDvir?.endTime?.toString("MM/dd/YY hh:mm a")

        // A start time equal to DateTime(0L) is treated as unset, so both the date and the
        // start-time fields print blank.
        if (dvir.startTime == DateTime(0L)) {
            startInspectionTimeStr = ""
            startInspectionDateStr = ""
        }

        if (currentDvir?.endTime == DateTime(0L)) {
            endInspectionTimeStr = ""
        }

        // The driver is looked up by the stored server id. When no user is found, an empty display
        // name is passed to getDvirNumber.
        val driver = appComponent.userDbHelper().findByServerId(userPreferenceUtil.userServerId)
        val dvirNumber = appComponent.dvirManager()
                .getDvirNumber(dvir, driver?.displayName ?: "")

        (dvirHeaderView.findViewById<View>(R.id.dvirNumberTv) as TextView)
                .text = dvirNumber

        (dvirHeaderView.findViewById<View>(R.id.carrierNameTv) as TextView)
                .text = daily.carrierName

        (dvirHeaderView.findViewById<View>(R.id.usDotNumberTv) as TextView)
                .text = daily.usDotNumber

        (dvirHeaderView.findViewById<View>(R.id.driverNameTv) as TextView)
                .text = daily.driverName

        (dvirHeaderView.findViewById<View>(R.id.locationTv) as TextView)
                .text = currentDvir?.location

        val truckTractor = dvirHeaderView.findViewById<View>(R.id.truckTractorIdTv) as TextView
        val vehicleLicenseView = dvirHeaderView.findViewById<View>(R.id.licensePlateLL)
        truckTractor.text = joinAssetNames(dvir, AssetType.Vehicle)
        (dvirHeaderView.findViewById<View>(R.id.licensePlateTv) as TextView)
                .text = joinPlateNumbers(currentDvir!!, AssetType.Vehicle)
        if (truckTractor.text.isNullOrBlank()) {
            dvirHeaderView.findViewById<TextView>(R.id.trucktrailerTitle).visibility = View.GONE
            truckTractor.visibility = View.GONE
            vehicleLicenseView.visibility = View.GONE
        }

        val traileridTV = dvirHeaderView.findViewById<View>(R.id.trailerIdTv) as TextView
        val trailerLicensePlateLL = dvirHeaderView.findViewById<View>(R.id.trailerLicensePlateLL)
        traileridTV.text = joinAssetNames(dvir, AssetType.Trailer)
        (dvirHeaderView.findViewById<View>(R.id.trailerLicensePlateTv) as TextView)
                .text = joinPlateNumbers(currentDvir!!, AssetType.Trailer)
        // With no trailer names, the trailer title, value and plate row are hidden, so an empty
        // trailer row never prints.
        if (traileridTV.text.isNullOrBlank()) {
            dvirHeaderView.findViewById<TextView>(R.id.traileridTitleTV).visibility = View.GONE
            traileridTV.visibility = View.GONE
            trailerLicensePlateLL.visibility = View.GONE
        }

        if (userPreferenceUtil.getCountry() == Country.Canada) {
            dvirFinishView.findViewById<View>(R.id.governmentNoticeTV).visibility = View.VISIBLE
            (dvirFinishView.findViewById<View>(R.id.governmentNoticeTV) as TextView)
                    .setText(R.string.pdf_daily_log_dvir_sub_title_can)
        }

        (dvirHeaderView.findViewById<View>(R.id.vinNumberTv) as TextView)
                .text = if (trailerAssetNumber.isNotBlank()) trailerAssetNumber else "None"

        (dvirHeaderView.findViewById<View>(R.id.odometerReadingTv) as TextView)
                .text = "$convertedOdometer ${preferredOdometerUnits.getLabel()}"

        (dvirHeaderView.findViewById<View>(R.id.startInspectionTv) as TextView)
                .text = startInspectionTimeStr

        (dvirHeaderView.findViewById<View>(R.id.endInspectionTv) as TextView)
                .text = endInspectionTimeStr

        (dvirHeaderView.findViewById<View>(R.id.dateOfInspectionTv) as TextView)
                .text = startInspectionDateStr

        // Appends to whatever page is current; renderDocument starts a new page just before
        // calling this.
        pdfDocument.addView(dvirHeaderView)
    }

    /**
     * The result is built through a lazy sequence, so each form passes through the whole chain
     * before the next one does. Forms kept by DvirAssetPresentFilter2 are mapped through
     * DvirAssetMapper2, which is built from appComponent.assetUtil(). They are then kept by
     * AssetTypeFilter2 for the requested type and mapped by AssetNameMapper. The results join with
     * "," and no spaces; no matches gives an empty string.
     */
    private fun joinAssetNames(dvir: Dvir, assetType: AssetType): String {
        val units = appComponent.assetUtil()

        val filter = DvirAssetPresentFilter2.INSTANCE
        val mapper = DvirAssetMapper2(units)
        val assetFilter = AssetTypeFilter2(assetType)
        val assetNameMapper = AssetNameMapper.INSTANCE

        return dvir.dvirForms
                .asSequence()
                .filter(filter)
                .map(mapper)
                .filter(assetFilter)
                .map(assetNameMapper)
                .joinToString(",")
    }

    /**
     * Same pipeline shape as joinAssetNames, but it uses DvirAssetPresentFilter, DvirAssetMapper
     * and AssetTypeFilter, and maps to plate numbers.
     */
    private fun joinPlateNumbers(dvir: Dvir, assetType: AssetType): String {
        val units = appComponent.assetUtil()

        val filter = DvirAssetPresentFilter.INSTANCE
        val mapper = DvirAssetMapper(units)
        val assetFilter = AssetTypeFilter(assetType)
        val plateNumberMapper = AssetPlateNumberMapper.INSTANCE

        return dvir.dvirForms
                .asSequence()
                .filter(filter)
                .map(mapper)
                .filter(assetFilter)
                .map(plateNumberMapper)
                .joinToString(",")
    }

    /**
     * Same pipeline shape again, with the classes suffixed 3, mapping to serial numbers.
     * fillHeader calls it only for trailers.
     */
    private fun joinVinNumbers(dvir: Dvir, assetType: AssetType): String {
        val units = appComponent.assetUtil()

        val filter = DvirAssetPresentFilter3.INSTANCE
        val mapper = DvirAssetMapper3(units)
        val assetFilter = AssetTypeFilter3(assetType)
        val serialNumberMapper = AssetSerialNumberMapper.INSTANCE

        return dvir.dvirForms
                .asSequence()
                .filter(filter)
                .map(mapper)
                .filter(assetFilter)
                .map(serialNumberMapper)
                .joinToString(",")
    }

    /**
     * Builds forms as form name to AreaGroups to PointEntries, recording one feedback slot per
     * point for this DVIR's inspector type. Areas merge by name within a form, and points merge by
     * name within an area. Example: if area "Brakes" appears twice in form "Truck", both
     * occurrences' points land in one group. Because forms is cleared here, DVIRs are never merged
     * with each other.
     */
    private fun groupPoints(dvir: Dvir) {
        // This is the dvir being grouped. fillHeader
        // reads location, plates, VINs, end time and the odometer override from it, and its !!
        // calls depend on this running first.
        currentDvir = dvir
        // Reset first, so notes from a previous DVIR never reach this DVIR's notes page.
        dvirPointsNotesAndPhotos = arrayListOf()
        forms.clear()

        // postTripDvir keeps the most recent post-trip DVIR grouped by this renderer.
        if (dvir.inspectionType == InspectionType.POST_TRIP) {
            postTripDvir = dvir
        }

        dvir.dvirForms.forEach { form ->
            form.areas.forEach { area ->
                area.dvirPoints.forEach { point ->
                    val areas: MutableList<AreaGroup> = forms[form.name]?.toMutableList()
                            ?: arrayListOf()

                    var areaGroup = AreaGroup(area.name)
                    // indexOf relies on AreaGroup.equals, which compares only areaName. A fresh
                    // group with a matching name finds the stored one, whose points are kept.
                    val existing = areas.indexOf(areaGroup) != -1
                    if (existing) {
                        areaGroup = areas[areas.indexOf(areaGroup)]
                    } else {
                        areas.add(areaGroup)
                    }

                    var pointEntry = PointEntry(point.name)

                    val hasNotes = !point.comment.isNullOrBlank()
                    val hasMedia = !point.media.isNullOrEmpty()

                    // Each occurrence with a non-blank comment or any media is added. Two points
                    // with the same name are both listed in the notes section, even though they
                    // share one row in the item table.
                    if (hasNotes || hasMedia) {
                        dvirPointsNotesAndPhotos.add(point)
                    }

                    val pointExists = areaGroup.points.indexOf(pointEntry) != -1
                    if (pointExists) {
                        pointEntry = areaGroup.points[areaGroup.points.indexOf(pointEntry)]
                    }

                    // Reuses this inspector's feedback if the point was already seen, or starts
                    // one with all three slots NEUTRAL. A null point value is treated as NEUTRAL.
                    val fb = pointEntry.feedbacks[dvir.inspectorType] ?: InspectorFeedback()
                    val value = point.value ?: TriStateValue.NEUTRAL

                    // Only the slot matching this DVIR's inspection type is written. For a
                    // pre-trip DVIR, postTrip and adhoc stay NEUTRAL and render the neutral icon.
                    // A repeated point name overwrites the same slot with the later value.
                    when (dvir.inspectionType) {
                        InspectionType.PRE_TRIP -> {
                            fb.preTrip = value
                        }
                        InspectionType.POST_TRIP -> {
                            fb.postTrip = value
                        }
                        InspectionType.AD_HOC -> {
                            fb.adhoc = value
                        }
                    }

                    pointEntry.feedbacks[dvir.inspectorType] = fb

                    // New entries are appended once. An existing entry was already updated in
                    // place through pointEntry.
                    if (!pointExists) {
                        areaGroup.points.add(pointEntry)
                    }

                    forms[form.name] = areas
                }
            }
        }
    }

    /**
     * Inflates the form title block, sets its name and returns it without attaching it; the caller
     * adds it to the PDF.
     */
    private fun createFormView(name: String): ViewGroup {
        val formView = inflater.inflate(R.layout.hos_pdf_dvir_form, null) as ViewGroup
        val formTv = formView.findViewById<View>(R.id.formNameTv) as TextView

        formTv.text = name
        return formView
    }

    /**
     * Iterates forms in insertion order. The output is each form title, then for each area its
     * title followed by its two-column item table.
     */
    private fun renderForms() {
        forms.forEach { (name, areas) ->
            pdfDocument.addView(createFormView(name))

            areas.forEach { area ->
                pdfDocument.addView(createAreaView(area.areaName))
                renderItems(area.points)
            }
        }
    }

    /**
     * Adds nothing when no point had notes or media. Otherwise it starts a fresh page and adds the
     * title. For each listed point it adds the name, condition text and comment, then its photos.
     */
    private fun renderNotesAndPhotos() {
        if (dvirPointsNotesAndPhotos.isEmpty()) {
            return
        }
        val resValue = R.layout.hos_pdf_dvir_notes_photos_title
        val dvirNotesTitleView = inflater.inflate(resValue, null)

        pdfDocument.startNewPage()
        pdfDocument.addView(dvirNotesTitleView)

        dvirPointsNotesAndPhotos.forEach { point ->
            val dvirNotesView = inflater.inflate(R.layout.hos_pdf_dvir_notes, null)

            val pointNameTv = dvirNotesView.findViewById<TextView>(R.id.pointName)
            val pointConditionTv = dvirNotesView.findViewById<TextView>(R.id.pointCondition)
            val pointNoteTv = dvirNotesView.findViewById<TextView>(R.id.pointNote)

            val conditionEnum = point.value ?: TriStateValue.NEUTRAL
            // Maps the value to a fixed condition string. NEUTRAL, including a null value, prints
            // blank.
            val pointConditionValue = when (conditionEnum) {
                TriStateValue.PASSED -> "PassedInspection"
                TriStateValue.DEFECTIVE -> "FailedInspection"
                TriStateValue.NA -> "NotApplicable"
                TriStateValue.NEUTRAL -> ""
            }

            pointNameTv.text = point.name
            pointConditionTv.text = pointConditionValue
            pointNoteTv.text = point.comment

            pdfDocument.addView(dvirNotesView)

            renderPointPhotos(point)
        }

        // Cleared after rendering, so a later call without a new groupPoints does not print the
        // same points twice.
        dvirPointsNotesAndPhotos = arrayListOf()
    }

    /**
     * Adds a single block with the "no image" legend when the point has no media. Otherwise it
     * adds rows of up to four photos.
     */
    private fun renderPointPhotos(point: DvirPoint) {
        val pointPhotos: List<Media> = point.media
        if (pointPhotos.isEmpty()) {
            val dvirImagesView = inflater.inflate(R.layout.hos_pdf_dvir_photos, null)

            val dvirNoImageLabelTv = dvirImagesView.findViewById<TextView>(R.id.dvirNoImageLegend)
            val photoParentView = dvirImagesView.findViewById<LinearLayout>(R.id.imageContainer)
            photoParentView.visibility = View.GONE
            dvirNoImageLabelTv.visibility = View.VISIBLE
            pdfDocument.addView(dvirImagesView)
        } else {
            // Example with 6 photos: photos 1 to 4 fill one row, which is added with its divider
            // GONE. Photos 5 and 6 form the last row, added with the divider VISIBLE. With exactly
            // 4 photos, the single row is also the last, so its divider shows.
            var dvirImagesView: View? = null
            var photosInRowAccumulator = 0
            var photosInSessionAccumulator = 0

            // Photos are added in rows of at most four
            for (media in pointPhotos) {
                photosInRowAccumulator++
                photosInSessionAccumulator++

                if (dvirImagesView == null) {
                    dvirImagesView = inflater.inflate(R.layout.hos_pdf_dvir_photos, null)
                }

                val photoView = inflater.inflate(R.layout.hos_pdf_dvir_photo, null)
                val photoIv = photoView.findViewById<ImageView>(R.id.dvirPointPhoto)
                // Looks up the image container of the row currently being filled. A new row view
                // is inflated whenever the previous one was flushed.
                val sliderParent: ViewGroup = dvirImagesView!!.findViewById<LinearLayout>(R.id.imageContainer)

                // Each photo is decoded from its absolute path with BitmapFactory.decodeFile, then
                // rotated by the angle MediaUtils reads for that media. BitmapFactory.decodeFile
                // returns null when the file cannot be decoded.
                val rotate = MediaUtils.getImageRotation(media)

                photoIv.setImageBitmap(
                        MediaUtils.rotateBitmap(
                                BitmapFactory.decodeFile(File(media.absolutePath).path),
                                rotate))

                sliderParent.addView(photoView)

                // A row is flushed when it reaches four photos or when the last photo has been
                // placed. The row counter then resets, while the session count keeps running to
                // detect the end.
                if (photosInRowAccumulator == 4 || photosInSessionAccumulator == pointPhotos.size) {
                    dvirImagesView.findViewById<View>(R.id.dvirImageDivider).visibility =
                            if (photosInSessionAccumulator == pointPhotos.size) View.VISIBLE else View.GONE
                    pdfDocument.addView(dvirImagesView)
                    dvirImagesView = null
                    photosInRowAccumulator = 0
                }
            }
        }
    }

    @Throws(FileNotFoundException::class)
    fun renderDocument() {
        // The order per DVIR matters: groupPoints sets the state, a new page starts, and then
        // header, forms, footer and notes follow.
        dvirList.forEach { dvir ->
            groupPoints(dvir)
            pdfDocument.startNewPage()
            fillHeader(dvir)
            renderForms()
            renderFooter(dvir)
            renderNotesAndPhotos()
        }
        if (!saveToFile) {
            // dvirList must hold at least one DVIR here, because the file name is taken from
            // dvirList[0] and the username.
            val file = FileUtils.INSTANCE.getDvirFile(context, dvirList[0], userSession.getUsername())
            pdfDocument.saveToFile(file)
        }
    }

    /**
     * Controls whether renderDocument writes the file. Passing true skips the write.
     */
    fun setSaveToFile(flag: Boolean) {
        saveToFile =  flag
    }

    // Items are laid out in two columns, alternating between left and right
    private fun renderItems(items: List<PointEntry>) {
        // itemTable is the current two-column wrapper. Odd counts go left, even counts go right.
        // Example with 3 items: 1 goes left and 2 goes right, then the wrapper is added with its
        // divider GONE. Item 3 goes left in a new wrapper, which is added with the divider VISIBLE
        // and an empty right column.
        var itemTable: View? = null
        var rowCounter = 0
        items.forEach { item ->
            rowCounter++
            if (itemTable == null)
                itemTable = inflater.inflate(R.layout.hos_pdf_dvir_items_wrapper, null)
            val leftOrRight: ViewGroup = if (rowCounter % 2 != 0)
                itemTable!!.findViewById<ViewGroup>(R.id.left)
            else
                itemTable!!.findViewById<ViewGroup>(R.id.right)
            val itemRow = inflater.inflate(R.layout.hos_pdf_dvir_item_row, leftOrRight, false) as ViewGroup

            (itemRow.findViewById<View>(R.id.itemNameTv) as TextView)
                    .text = item.pointName

            // For each inspector type that has feedback, all three of its icons are set: pre-trip,
            // post-trip and ad hoc. Inspector types with no feedback keep the icons the layout
            // defines.
            item.feedbacks.forEach { (type, feedback) ->
                val preTripFeedback = feedback.preTrip
                val postTripFeedback = feedback.postTrip
                val adhocFeedback = feedback.adhoc

                when (type) {
                    InspectorType.DRIVER -> {
                        (itemRow.findViewById<View>(R.id.driverPreTripPointFeedbackIv) as ImageView)
                                .setImageResource(feedbackIcon(preTripFeedback))
                    }
                    InspectorType.MECHANIC -> {
                        (itemRow.findViewById<View>(R.id.mechanicPreTripPointFeedbackIv) as ImageView)
                                .setImageResource(feedbackIcon(preTripFeedback))
                    }
                    InspectorType.OTHER -> {
                        (itemRow.findViewById<View>(R.id.otherPreTripPointFeedbackIv) as ImageView)
                                .setImageResource(feedbackIcon(preTripFeedback))
                    }
                }

                when (type) {
                    InspectorType.DRIVER -> {
                        (itemRow.findViewById<View>(R.id.driverPostTripPointFeedbackIv) as ImageView)
                                .setImageResource(feedbackIcon(postTripFeedback))
                    }
                    InspectorType.MECHANIC -> {
                        (itemRow.findViewById<View>(R.id.mechanicPostTripPointFeedbackIv) as ImageView)
                                .setImageResource(feedbackIcon(postTripFeedback))
                    }
                    InspectorType.OTHER -> {
                        (itemRow.findViewById<View>(R.id.otherPostTripPointFeedbackIv) as ImageView)
                                .setImageResource(feedbackIcon(postTripFeedback))
                    }
                }

                when (type) {
                    InspectorType.DRIVER -> {
                        (itemRow.findViewById<View>(R.id.driverAdhocPointFeedbackIv) as ImageView)
                                .setImageResource(feedbackIcon(adhocFeedback))
                    }
                    InspectorType.MECHANIC -> {
                        (itemRow.findViewById<View>(R.id.mechanicAdhocPointFeedbackIv) as ImageView)
                                .setImageResource(feedbackIcon(adhocFeedback))
                    }
                    InspectorType.OTHER -> {
                        (itemRow.findViewById<View>(R.id.otherAdhocPointFeedbackIv) as ImageView)
                                .setImageResource(feedbackIcon(adhocFeedback))
                    }
                }

            }

            leftOrRight.addView(itemRow)
            // Acts as continue: after a left item that is not the last, the wrapper stays open for
            // the right item.
            if (rowCounter % 2 != 0 && rowCounter != items.size) {
                return@forEach
            }

            val divider = itemTable!!.findViewById<View>(R.id.wrapperDivider)
            // Only the wrapper holding the last item shows its divider.
            divider.visibility = if (rowCounter == items.size) View.VISIBLE else View.GONE

            pdfDocument.addView(itemTable!!)
            itemTable = null
        }
    }

    /**
     * Maps each tri-state value to its check, cross, not-applicable or neutral drawable. The when
     * covers every constant, so there is no else.
     */
    private fun feedbackIcon(value: TriStateValue): Int {
        return when (value) {
            TriStateValue.PASSED -> R.drawable.insp_checked
            TriStateValue.DEFECTIVE -> R.drawable.insp_xmarked
            TriStateValue.NA -> R.drawable.insp_na
            TriStateValue.NEUTRAL -> R.drawable.insp_neutral
        }
    }

    /**
     * Builds the closing block, which holds remarks, the condition checkbox, the Canada notice,
     * the signature image, the signer label and the end date. It appends the block to the current
     * page.
     */
    private fun renderFooter(dvir: Dvir) {
        val dvirFooterView = inflater.inflate(R.layout.hos_pdf_dvir_finish_layout, null)

        val remarks = dvir.generalComments
        val dvirCondition = dvir.condition

        (dvirFooterView.findViewById<View>(R.id.remarksTv) as TextView)
                .text = remarks

        // Only the image for the matching condition gets insp_checked. The other three keep
        // whatever the layout defines.
        when (dvirCondition) {
            DvirCondition.SATISFACTORY -> {
                (dvirFooterView.findViewById<View>(R.id.dvirConditionSatisfactoryIv) as ImageView)
                        .setImageResource(R.drawable.insp_checked)
            }
            DvirCondition.UNSATISFACTORY -> {
                (dvirFooterView.findViewById<View>(R.id.dvirConditionUnsatisfactoryIv) as ImageView)
                        .setImageResource(R.drawable.insp_checked)
            }
            DvirCondition.NO_DEFECT_FOUND -> {
                (dvirFooterView.findViewById<View>(R.id.dvirNoDefectFoundIv) as ImageView)
                        .setImageResource(R.drawable.insp_checked)
            }
            DvirCondition.DEFECTS_CORRECTED -> {
                (dvirFooterView.findViewById<View>(R.id.dvirDefectsCorrectedIv) as ImageView)
                        .setImageResource(R.drawable.insp_checked)
            }
        }

        // The government notice is shown only when the user's country is Canada, and hidden
        // otherwise.
        dvirFooterView.findViewById<View>(R.id.governmentNoticeTV).visibility =
                if (userPreferenceUtil.getCountry() == Country.Canada) View.VISIBLE else View.GONE

        val signature = dvir.signature

        // With no signature, a null bitmap is set, which leaves the image view empty.
        val signatureBm: Bitmap? = if (signature != null)
                MediaUtils.decodeScaledBitmap(signature)
            else
                null

        // The signature date comes from the end time. A null end time leaves this null.
        val endDate = dvir.endTime?.toString("MM/dd/YY")
        // Any inspector type other than DRIVER or MECHANIC gets the "other" signature label.
        val signatureLabel = when (dvir.inspectorType) {
            InspectorType.DRIVER -> context.getString(R.string.pdf_daily_log_dvir_driver_signature)
            InspectorType.MECHANIC -> context.getString(R.string.pdf_daily_log_dvir_mechanic_signature)
            else -> context.getString(R.string.pdf_daily_log_dvir_other_signature)
        }

        (dvirFooterView.findViewById<View>(R.id.signatureLabelTv) as TextView)
                .setText(signatureLabel)

        (dvirFooterView.findViewById<View>(R.id.dvirSignatureIv) as ImageView)
                .setImageBitmap(signatureBm)

        (dvirFooterView.findViewById<View>(R.id.dvirSignatureDateTv) as TextView)
                .text = endDate

        pdfDocument.addView(dvirFooterView)
    }

    /**
     * Inflates the area title block and sets its name; the caller adds it to the PDF.
     */
    private fun createAreaView(areaName: String): ViewGroup {
        val areaView = inflater.inflate(R.layout.hos_pdf_dvir_area, null) as ViewGroup
        (areaView.findViewById<View>(R.id.areaNameTv) as TextView)
                .setText(areaName)

        return areaView
    }

    /**
     * Holds one inspector's values for a point across the three inspection kinds. Each slot starts
     * NEUTRAL until groupPoints writes the one for the DVIR's inspection type.
     */
    private inner class InspectorFeedback {
        var preTrip: TriStateValue = TriStateValue.NEUTRAL
        var postTrip: TriStateValue = TriStateValue.NEUTRAL
        var adhoc: TriStateValue = TriStateValue.NEUTRAL
    }

    /**
     * A table row for one point name, holding feedback per inspector type. equals and hashCode use
     * only pointName, so indexOf in groupPoints finds an entry regardless of its feedback.
     */
    private inner class PointEntry(val pointName: String) {

        val feedbacks = HashMap<InspectorType, InspectorFeedback>()

        override fun equals(other: Any?): Boolean {
            if (other !is PointEntry) {
                return false
            }

            if (other === this) {
                return true
            }

            return EqualsBuilder().run {
                append(pointName, other.pointName)
                isEquals
            }
        }

        override fun hashCode(): Int {
            // HashCodeBuilder requires odd, non-zero numbers for its seed and multiplier; 17 and
            // 31 satisfy that.
            return HashCodeBuilder(17, 31).run {
                append(pointName)
                toHashCode()
            }
        }
    }

    /**
     * An area within a form, holding its point rows in first-seen order. Equality and hash use
     * only areaName, which lets groupPoints merge repeated area names.
     */
    private inner class AreaGroup(val areaName: String) {
        /**
         * Insertion order here is the order renderItems lays the points out, alternating between
         * the left and right columns.
         */
        val points: MutableList<PointEntry> = arrayListOf()

        override fun equals(other: Any?): Boolean {
            if (other !is AreaGroup) {
                return false
            }

            if (other === this) {
                return true
            }

            return EqualsBuilder().run {
                append(this@AreaGroup.areaName, other.areaName)
                isEquals
            }
        }

        override fun hashCode(): Int {
            return HashCodeBuilder(17, 31).run {
                append(this@AreaGroup.areaName)
                toHashCode()
            }
        }
    }

}
