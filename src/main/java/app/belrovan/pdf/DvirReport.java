/*
 * Builds a printable inspection report as HTML from a list of Dvir records and exports it as a PDF
 * file through the inherited PdfPrintHelper support. The constructor turns each Dvir into a
 * DvirRow, grouping its inspection points by form name, then area name, then point name, with one
 * condition state per inspector type and one column per inspection type. getHtml fills the main
 * template with the CSS and with one copy of the body template per row. getBody builds each copy
 * by replacing #TAG# placeholders through renderDvirFields, renderForms, renderConditions,
 * renderSignatures and the notes section. exportPdf renders that HTML through a PageRenderTask and
 * blocks on a completion subject, retrying failed attempts up to a fixed limit.
 */
package app.belrovan.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import app.DrawableRes;
import app.StringRes;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.vtlib.form.model.InspectionType;
import com.solnonia.vtlib.form.model.InspectorType;
import com.solnonia.vtlib.form.view.TriStateValue;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.media.MediaUtils;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirCondition;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.DvirPoint;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.util.DvirManager;
import com.solnonia.vtlib.util.FileUtils;
import com.solnonia.vtlib.util.VehicleBusHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTime;

/**
 * The rows list is filled once, by populateRows in the constructor, and every later render reads
 * from it.
 */
public final class DvirReport extends PdfPrintHelper {
    private final IDriverDaily driverDaily;
    private final List<Dvir> dvirList;
    /**
     * Number of retries allowed after the first failed export attempt; with 5, subscribeWithRetry
     * makes at most six attempts before it throws.
     */
    private final int retryLimit;
    /**
     * One DvirRow per Dvir in dvirList, in the same order; getBody emits one body copy per entry.
     */
    private final List<DvirRow> rows;
    /**
     * Folder prefix for every template and stylesheet name passed to loadTemplate and loadCss,
     * giving names such as "Dvir/dvir_body".
     */
    private final String templateDir;

    /**
     * populateRows runs last because it reads driverDaily and dvirList, which must already be
     * assigned, and it uses inherited helpers that super(context) sets up first.
     */
    public DvirReport(Context context, IDriverDaily daily, List<Dvir> dvirList) {
        super(context);
        this.driverDaily = daily;
        this.dvirList = dvirList;
        this.retryLimit = 5;
        this.templateDir = "Dvir";
        this.rows = new ArrayList<>();
        populateRows();
    }

    /**
     * getHtml inlines this stylesheet into the #DVIR_CSS# tag.
     */
    public final String getCss() {
        return loadCss(templateDir + "/dvir");
    }

    /**
     * The HTML is built once, before any attempt, so every retry renders the same string.
     * dvirList.get(0) names the output file, so the list must hold at least one Dvir or this
     * throws IndexOutOfBoundsException. The same subject is handed to PageRenderTask and to every
     * attempt, and the waiting side treats a TRUE signal on it as success.
     */
    public void exportPdf() {
        String html = getHtml();
        PublishSubject<Boolean> exportComplete = PublishSubject.create();
        File pdf = FileUtils.INSTANCE.getDvirFile(getContext(), dvirList.get(0), getUserSession().getUsername());
        // fromCallable defers the work, so nothing renders until subscribeWithRetry subscribes;
        // each retry subscribes again and so runs the task again.
        Observable<Unit> pageObservable = Observable.fromCallable(new PageRenderTask(this, pdf, exportComplete, html));
        subscribeWithRetry(pageObservable, exportComplete, 0);
    }

    /**
     * Makes one attempt per call and recurses on failure. take(1).replay(1).autoConnect(0)
     * connects at once, so the first signal sent during the render is kept even though
     * blockingFirst subscribes later. The render is subscribed on the main thread while the
     * calling thread blocks for up to 10 seconds. Trace with retryLimit 5: failures at counts 0 to
     * 4 recurse, and a failure at count 5 throws IOException("Unknown Error"), six attempts in
     * all. A TRUE result returns without recursing.
     */
    @SuppressLint("CheckResult")
    private final void subscribeWithRetry(Observable<Unit> pageObservable, Observable<Boolean> exportComplete, int retryCount) {
        try {
            Observable<Boolean> completion = exportComplete.take(1).replay(1).autoConnect(0);
            pageObservable.subscribeOn(AndroidSchedulers.mainThread()).subscribe();
            int nextRetryCount = retryCount + 1;
            // Any result other than TRUE counts as a failed attempt. This includes the timeout
            // error after 10 seconds, which onErrorReturn turns into a value instead of letting it
            // propagate. exportComplete is a PublishSubject and does not replay, so completion
            // subscribes to it before the render starts and keeps its first signal for this wait.
            if (!Boolean.TRUE.equals(completion.subscribeOn(Schedulers.io()).timeout(10L, TimeUnit.SECONDS).onErrorReturn(ErrorSuppressor.INSTANCE).blockingFirst())) {
                // retryCount counts the earlier failed attempts, so this check is made after the
                // current one has failed too.
                if (retryCount >= this.retryLimit) {
                    throw new IOException("Unknown Error");
                } else {
                    this.subscribeWithRetry(pageObservable, exportComplete, nextRetryCount);
                }
            }
        } catch (Throwable thrown) {
            // Any Throwable caught here, including the IOException above or one rethrown by a
            // nested attempt, leaves as the same object without wrapping; sneakyThrow lets a
            // checked IOException pass a method that declares no throws clause.
            throw DvirReport.<RuntimeException>sneakyThrow(thrown);
        }
    }

    /**
     * Applies two layers. escapeHtml4 turns characters such as < and & into entities for the page,
     * then quoteReplacement escapes $ and \ so Regex.replace inserts the text literally instead of
     * reading $1 as a group reference. Example: "A&B $5" becomes the replacement "A&amp;B \$5",
     * which lands in the HTML as "A&amp;B $5".
     */
    private static String escapeHtml(String text) {
        return Matcher.quoteReplacement(StringEscapeUtils.escapeHtml4(text));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so thrown leaves with its own type;
        // the RuntimeException return type exists only so callers can write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Each row starts from the same loaded body template, and the logo is encoded once and reused
     * for all rows. An empty rows list returns an empty string.
     */
    public final String getBody() {
        String body = loadTemplate(templateDir + "/dvir_body");
        String logo = encodeResourceImage(DrawableRes.ic_logo_large, 150);
        StringBuilder htmlOutputStringBuilder = new StringBuilder();
        Iterator dvirRowIterator = rows.iterator();
        while (true) {
            if (!dvirRowIterator.hasNext()) {
                String html = htmlOutputStringBuilder.toString();
                return html;
            } else {
                DvirReport.DvirRow row = (DvirReport.DvirRow) dvirRowIterator.next();
                // Header fields go in first, then the form tables, conditions, signatures and
                // notes; each step replaces every match of its tag, since Regex.replace is global.
                String partialBody = renderDvirFields((new Regex("#LOGO_IMAGE#")).replace(body, logo), row);
                // The forms HTML goes through quoteReplacement because it already holds text that
                // must be inserted literally.
                partialBody = (new Regex("#DVIR_LIST#")).replace(partialBody, Matcher.quoteReplacement(renderForms(row)));
                partialBody = renderConditions(partialBody, row);
                partialBody = renderSignatures(partialBody, row);
                String notesBody;
                // row.getPoints holds only points with a comment or photos, so a row without any
                // hides the notes section with an inline style; otherwise the display tag is
                // emptied and the notes are filled in.
                if (row.getPoints().isEmpty()) {
                    notesBody = (new Regex("#INSPECTION_NOTES_AND_PHOTOS_DISPLAY#")).replace(partialBody, "display: none;");
                } else {
                    notesBody = (new Regex("#INSPECTION_NOTES_AND_PHOTOS_DISPLAY#")).replace(partialBody, "");
                    notesBody = (new Regex("#INSPECTION_NOTES_AND_PHOTOS#")).replace(notesBody, Matcher.quoteReplacement(renderNotesAndPhotos(row.getPoints())));
                }
                partialBody = notesBody;
                htmlOutputStringBuilder.append(partialBody);
            }
        }

    }

    /**
     * Each call reruns the whole render, including template loads and image encoding. The CSS
     * fills #DVIR_CSS# first, then all row bodies fill #DVIR_BODY#.
     */
    public String getHtml() {
        String html = loadTemplate(templateDir + "/dvir_main");
        html = (new Regex("#DVIR_CSS#")).replace(html, getCss());
        html = (new Regex("#DVIR_BODY#")).replace(html, Matcher.quoteReplacement(getBody()));
        return html;
    }

    /**
     * Emits one copy of the form row template per entry in the row's forms map. HashMap iteration
     * order is not defined, so forms may print in any order. Form names are HTML-escaped.
     */
    private final String renderForms(DvirReport.DvirRow row) {
        String assetTemplate = loadTemplate(templateDir + "/dvir_form_row");
        StringBuilder htmlOutputStringBuilder = new StringBuilder();
        Iterator entryIterator = row.getForms().entrySet().iterator();

        while (entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) entryIterator.next();
            String formName = (String) entry.getKey();
            List areas = (List) entry.getValue();
            String formHtml = (new Regex("#DVIR_FORM_NAME#")).replace(assetTemplate, escapeHtml(formName));
            formHtml = (new Regex("#DVIR_AREA_TABLES#")).replace(formHtml, Matcher.quoteReplacement(renderAreas(areas)));
            htmlOutputStringBuilder.append(formHtml);
        }

        String html = htmlOutputStringBuilder.toString();
        return html;
    }

    /**
     * Areas come out in the order populateRows first met each area name within the form.
     */
    private final String renderAreas(List areas) {
        String areaTemplate = loadTemplate(templateDir + "/dvir_area_row");
        StringBuilder htmlOutputStringBuilder = new StringBuilder();
        Iterator pointIterator = areas.iterator();

        while (pointIterator.hasNext()) {
            AreaSection area = (AreaSection) pointIterator.next();
            String areaHtml = (new Regex("#DVIR_AREA_NAME#")).replace(areaTemplate, escapeHtml(area.getAreaName()));
            areaHtml = (new Regex("#DVIR_POINT_ROWS#")).replace(areaHtml, Matcher.quoteReplacement(renderPointRows(area.getPoints())));
            htmlOutputStringBuilder.append(areaHtml);
        }

        String html = htmlOutputStringBuilder.toString();
        return html;
    }

    /**
     * Lays points out two per template row, LEFT then RIGHT. Trace with three points: point 0
     * takes a fresh template on the LEFT and waits; point 1 fills the RIGHT and the row is
     * appended; point 2 takes a fresh template on the LEFT, and since index 3 reaches size 3, the
     * RIGHT side is filled with null, which hides it, before appending. An empty list gives "".
     */
    private final String renderPointRows(List points) {
        String pointTemplate = loadTemplate(templateDir + "/dvir_point_row");
        StringBuilder htmlOutputStringBuilder = new StringBuilder();
        Iterator pointIterator = points.iterator();
        int index = 0;
        String partialPointTemplate = "";
        while (pointIterator.hasNext()) {
            DvirReport.PointRow point = (DvirReport.PointRow) pointIterator.next();
            boolean isEven = index % 2 == 0;
            if (isEven) {
                // A fresh copy of the template starts at every even index; an odd point fills the
                // copy started by the point before it.
                partialPointTemplate = pointTemplate;
            }
            partialPointTemplate = renderPointRow(point, isEven ? "LEFT" : "RIGHT", partialPointTemplate);
            ++index;
            // A row is appended only once both sides are filled, or when the last point lands on
            // the left.
            if (!isEven) {
                htmlOutputStringBuilder.append(partialPointTemplate);
            } else if (index >= points.size()) {
                partialPointTemplate = renderPointRow(null, "RIGHT", partialPointTemplate);
                htmlOutputStringBuilder.append(partialPointTemplate);
            }
        }
        String html = htmlOutputStringBuilder.toString();
        return html;
    }

    /**
     * Fills one side's tags, built by prefixing the side, as in "#LEFT_DRIVER_PRE_TRIP#". A null
     * point sets display none, an empty name and neutral boxes. An inspector type with no entry in
     * conditions also shows neutral boxes, because renderCheckbox(null) gives the neutral image.
     */
    private final String renderPointRow(DvirReport.PointRow point, String side, String partialBody) {
        HashMap pointRowMap = point != null ? point.getConditions() : null;
        DvirReport.ConditionState driverState = pointRowMap != null ? (DvirReport.ConditionState) pointRowMap.get(InspectorType.DRIVER) : null;
        pointRowMap = point != null ? point.getConditions() : null;
        DvirReport.ConditionState mechanicState = pointRowMap != null ? (DvirReport.ConditionState) pointRowMap.get(InspectorType.MECHANIC) : null;
        pointRowMap = point != null ? point.getConditions() : null;
        DvirReport.ConditionState otherState = pointRowMap != null ? (DvirReport.ConditionState) pointRowMap.get(InspectorType.OTHER) : null;
        // Only this display value and the point name separate a real point from the empty filler
        // side.
        String display = point != null ? "block" : "none";
        String tag = "#" + side + "_INSPECTION_DISPLAY#";
        String html = (new Regex(tag)).replace(partialBody, display);
        tag = "#" + side + "_DVIR_POINT_NAME#";
        html = (new Regex(tag)).replace(html, point != null ? escapeHtml(point.getPointName()) : "");
        tag = "#" + side + "_DRIVER_PRE_TRIP#";
        html = (new Regex(tag)).replace(html, renderCheckbox(driverState != null ? driverState.getPreTrip() : null));
        tag = "#" + side + "_DRIVER_POST_TRIP#";
        html = (new Regex(tag)).replace(html, renderCheckbox(driverState != null ? driverState.getPostTrip() : null));
        tag = "#" + side + "_DRIVER_ADHOC#";
        html = (new Regex(tag)).replace(html, renderCheckbox(driverState != null ? driverState.getAdhoc() : null));
        tag = "#" + side + "_MECHANIC_PRE_TRIP#";
        html = (new Regex(tag)).replace(html, renderCheckbox(mechanicState != null ? mechanicState.getPreTrip() : null));
        tag = "#" + side + "_MECHANIC_POST_TRIP#";
        html = (new Regex(tag)).replace(html, renderCheckbox(mechanicState != null ? mechanicState.getPostTrip() : null));
        tag = "#" + side + "_MECHANIC_ADHOC#";
        html = (new Regex(tag)).replace(html, this.renderCheckbox(mechanicState != null ? mechanicState.getAdhoc() : null));
        tag = "#" + side + "_OTHER_PRE_TRIP#";
        html = (new Regex(tag)).replace(html, this.renderCheckbox(otherState != null ? otherState.getPreTrip() : null));
        tag = "#" + side + "_OTHER_POST_TRIP#";
        html = (new Regex(tag)).replace(html, this.renderCheckbox(otherState != null ? otherState.getPostTrip() : null));
        tag = "#" + side + "_OTHER_ADHOC#";
        html = (new Regex(tag)).replace(html, this.renderCheckbox(otherState != null ? otherState.getAdhoc() : null));
        return html;
    }

    /**
     * The odometer is kept in kilometres, converted to the user's preferred unit and rounded with
     * Math.round, so a converted 1234.5 prints as "1235" followed by the unit label. A null start
     * or end time gives an empty string instead of a formatted date.
     */
    private final String renderDvirFields(String dvirTemplate, DvirReport.DvirRow row) {
        OdometerUnits preferredUnit = getUserPreferenceUtil().getOdometerUnits();
        long odometer = Math.round(VehicleBusHelper.Companion.convertOdometer(row.getOdometer(), OdometerUnits.KILOMETERS, preferredUnit));
        String partialDvirTemplate = dvirTemplate;
        partialDvirTemplate = (new Regex("#DVIR_NUMBER#")).replace(partialDvirTemplate, escapeHtml(row.getDvirNumber()));
        partialDvirTemplate = (new Regex("#CARRIER#")).replace(partialDvirTemplate, escapeHtml(row.getCarrier()));
        partialDvirTemplate = (new Regex("#LOCATION#")).replace(partialDvirTemplate, escapeHtml(row.getLocation()));
        partialDvirTemplate = (new Regex("#CARRIER_DOT_NO#")).replace(partialDvirTemplate, escapeHtml(row.getCarrierDotNo()));
        // This tag is filled from the inspection start time, date only.
        partialDvirTemplate = (new Regex("#DATE_OF_POST_TRIP#")).replace(partialDvirTemplate, row.getStartInspection() != null ? row.getStartInspection().toString("MM/dd/YY") : "");
        partialDvirTemplate = (new Regex("#ODOMETER_READING#")).replace(partialDvirTemplate, odometer + " " + preferredUnit.getLabel());
        partialDvirTemplate = (new Regex("#DRIVER_NAME#")).replace(partialDvirTemplate, escapeHtml(row.getDriverName()));
        partialDvirTemplate = (new Regex("#TRUCK_TRACTOR_NO#")).replace(partialDvirTemplate, escapeHtml(row.getTruckTractorNo()));
        partialDvirTemplate = (new Regex("#TRUCK_LICENSE_PLATE#")).replace(partialDvirTemplate, escapeHtml(row.getTruckLicensePlate()));
        // The truck and trailer blocks are hidden when their number is blank. populateRows fills
        // only one of the two from the asset, so a trailer asset hides the truck block and the
        // reverse, and both stay hidden when no asset was found.
        partialDvirTemplate = (new Regex("#TRUCK_NO_DISPLAY#")).replace(partialDvirTemplate, StringsKt.isBlank(row.getTruckTractorNo()) ? "none" : "block");
        partialDvirTemplate = (new Regex("#START_INSPECTION#")).replace(partialDvirTemplate, row.getStartInspection() != null ? row.getStartInspection().toString("MM/dd/YY hh:mm a") : "");
        partialDvirTemplate = (new Regex("#TRAILERS_NOS#")).replace(partialDvirTemplate, escapeHtml(row.getTrailerNos()));
        partialDvirTemplate = (new Regex("#TRAILERS_LICENSE_PLATES#")).replace(partialDvirTemplate, escapeHtml(row.getTrailerLicensePlates()));
        partialDvirTemplate = (new Regex("#TRAILER_NO_DISPLAY#")).replace(partialDvirTemplate, !StringsKt.isBlank(row.getTrailerNos()) ? "block" : "none");
        partialDvirTemplate = (new Regex("#END_INSPECTION#")).replace(partialDvirTemplate, row.getEndInspection() != null ? row.getEndInspection().toString("MM/dd/YY hh:mm a") : "");
        // A blank IME number prints the word None rather than an empty cell.
        partialDvirTemplate = (new Regex("#IME_NO#")).replace(partialDvirTemplate, StringsKt.isBlank(row.getImeNo()) ? "None" : escapeHtml(row.getImeNo()));
        return partialDvirTemplate;
    }

    /**
     * Takes the DvirPoint items collected for the notes section, not PointRow entries. The
     * condition prints as the enum constant name, such as DEFECTIVE, or empty when the value is
     * null. A null comment gives empty text, and a point with no media shows "No Images".
     */
    private final String renderNotesAndPhotos(List points) {
        String noteTemplate = loadTemplate(templateDir + "/dvir_notes_and_photos_row");
        StringBuilder htmlOutputStringBuilder = new StringBuilder();
        Iterator pointIterator = points.iterator();

        while (pointIterator.hasNext()) {
            DvirPoint point = (DvirPoint) pointIterator.next();
            String conditionVal = point.getValue() != null ? point.getValue().name() : null;
            if (conditionVal == null) {
                conditionVal = "";
            }

            String noteHtml = (new Regex("#DVIR_POINT_NAME#")).replace(noteTemplate, escapeHtml(point.getName()));
            noteHtml = (new Regex("#DVIR_POINT_CONDITION#")).replace(noteHtml, conditionVal);
            String comment = point.getComment();
            noteHtml = (new Regex("#DVIR_POINT_COMMENT#")).replace(noteHtml, comment != null ? escapeHtml(comment) : "");
            String partialNoteTemplate;
            if (point.getMedia().isEmpty()) {
                partialNoteTemplate = noteHtml;
                noteHtml = (new Regex("#DVIR_PHOTOS#")).replace(partialNoteTemplate, "No Images");
            } else {
                noteHtml = (new Regex("#DVIR_PHOTOS#")).replace(noteHtml, renderPhotos(point));
            }

            htmlOutputStringBuilder.append(noteHtml);
        }

        String html = htmlOutputStringBuilder.toString();
        return html;
    }

    /**
     * Each media item becomes an inline img tag holding base64 PNG data, scaled with the same
     * value 150 used for the logo and the signature.
     */
    private final String renderPhotos(DvirPoint point) {
        StringBuilder imgsList = new StringBuilder();
        Iterator mediaIterator = point.getMedia().iterator();

        while (mediaIterator.hasNext()) {
            Media media = (Media) mediaIterator.next();
            // Each media item yields one img tag. Scaling is skipped when decoding gives null, and
            // that null is still passed to encodeBitmap.
            Bitmap bitmap = MediaUtils.decodeScaledBitmap(media);
            if (bitmap != null) {
                bitmap = MediaUtils.scaleBitmap(bitmap, 150);
            }

            String base64Str = PdfImageUtil.companion.encodeBitmap(bitmap, false);
            imgsList.append("<img src=\"data:image/png;base64," + base64Str + "\"/>");
        }

        String html = imgsList.toString();
        return html;
    }

    /**
     * At most one of the four boxes shows checked, the one matching the row's condition; a null or
     * other condition leaves all neutral. Example: UNSATISFACTORY checks the third box and leaves
     * the rest neutral. The no-defect box is filled and shown only when the preferred country is
     * Canada; otherwise only its display tag is set to none.
     */
    private final String renderConditions(String dvirTemplate, DvirReport.DvirRow row) {
        String satisfactoryChecked = renderCheckbox(row.getCondition() == DvirCondition.SATISFACTORY ? TriStateValue.PASSED : TriStateValue.NEUTRAL);
        String correctedChecked = renderCheckbox(row.getCondition() == DvirCondition.DEFECTS_CORRECTED ? TriStateValue.PASSED : TriStateValue.NEUTRAL);
        String unsatisfactoryChecked = renderCheckbox(row.getCondition() == DvirCondition.UNSATISFACTORY ? TriStateValue.PASSED : TriStateValue.NEUTRAL);
        String noDefectsChecked = renderCheckbox(row.getCondition() == DvirCondition.NO_DEFECT_FOUND ? TriStateValue.PASSED : TriStateValue.NEUTRAL);
        String conditionsHtml = (new Regex("#GENERAL_COMMENTS#")).replace(dvirTemplate, escapeHtml(row.getGeneralComments()));
        conditionsHtml = (new Regex("#CONDITION_SATISFACTORY#")).replace(conditionsHtml, satisfactoryChecked);
        conditionsHtml = (new Regex("#DEFECT_CORRECTED#")).replace(conditionsHtml, correctedChecked);
        conditionsHtml = (new Regex("#CONDITION_UNSATISFACTORY#")).replace(conditionsHtml, unsatisfactoryChecked);
        String partialDvirTemplate2;
        if (getUserPreferenceUtil().getCountry() == Country.Canada) {
            partialDvirTemplate2 = conditionsHtml;
            conditionsHtml = (new Regex("#NO_DEFECT_FOUND#")).replace(partialDvirTemplate2, noDefectsChecked);
            conditionsHtml = (new Regex("#NO_DEFECT_FOUND_DISPLAY#")).replace(conditionsHtml, "inline-block");
        } else {
            partialDvirTemplate2 = conditionsHtml;
            conditionsHtml = (new Regex("#NO_DEFECT_FOUND_DISPLAY#")).replace(partialDvirTemplate2, "none");
        }

        return conditionsHtml;
    }

    /**
     * The signature is decoded and scaled only when the row's Dvir has one; otherwise a null
     * bitmap goes to encodeBitmap. The date comes from the Dvir end time, empty when missing.
     */
    private final String renderSignatures(String dvirTemplate, DvirReport.DvirRow row) {
        Media signature = row.getDvir() != null ? row.getDvir().getSignature() : null;
        Bitmap signatureImg = null;
        if (signature != null) {
            signatureImg = MediaUtils.scaleBitmap(MediaUtils.decodeScaledBitmap(signature), 150);
        }
        String dateOfSig = row.getDvir() != null && row.getDvir().getEndTime() != null ? row.getDvir().getEndTime().toString("MM/dd/YY") : null;
        if (dateOfSig == null) {
            dateOfSig = "";
        }

        String signatureLabel;
        // The label follows the inspector type: driver, mechanic, or the other label for any other
        // type and for a null Dvir or type.
        if (row.getDvir() != null && row.getDvir().getInspectorType() != null) {
            switch (row.getDvir().getInspectorType()) {
                case DRIVER: signatureLabel = this.getContext().getString(StringRes.pdf_daily_log_dvir_driver_signature);
                    break;
                case MECHANIC: signatureLabel = this.getContext().getString(StringRes.pdf_daily_log_dvir_mechanic_signature);
                    break;
                default: signatureLabel = this.getContext().getString(StringRes.pdf_daily_log_dvir_other_signature);
            }
        } else {
            signatureLabel = this.getContext().getString(StringRes.pdf_daily_log_dvir_other_signature);
        }

        String signatureBase64 = PdfImageUtil.companion.encodeBitmap(signatureImg, false);

        String signatureHtml = (new Regex("#DRIVER_SIGNATURE_LABEL#")).replace(dvirTemplate, signatureLabel);
        signatureHtml = (new Regex("#DVIR_SIGNATURE#")).replace(signatureHtml, signatureBase64);
        signatureHtml = (new Regex("#DRIVER_DATE_SIGNATURE#")).replace(signatureHtml, dateOfSig);
        return signatureHtml;
    }


    /**
     * PASSED maps to the check image, DEFECTIVE to the cross, NA to the n/a image, and NEUTRAL or
     * null to the neutral image, all at size value 50.
     */
    private final String renderCheckbox(TriStateValue triState) {
        if (triState != null) {
            switch(triState) {
            case PASSED:
                return encodeResourceImage(DrawableRes.insp_checked, 50);
            case DEFECTIVE:
                return encodeResourceImage(DrawableRes.insp_xmarked, 50);
            case NA:
                return encodeResourceImage(DrawableRes.insp_na, 50);
            }
        }

        return encodeResourceImage(DrawableRes.insp_neutral, 50);
    }

    /**
     * The user is looked up once, and its full name, or "" when missing, feeds buildDvirNumber for
     * every row. Vehicle details come only from the asset of the first form's equipment id.
     */
    private void populateRows() {
        User daoUser = getUserUtils().getUser(getUserPreferenceUtil().getUserServerId());
        Iterator iterator = this.dvirList.iterator();
        while (iterator.hasNext()) {
            Dvir dvir = (Dvir) iterator.next();
            DvirRow row = new DvirRow();
            DvirForm form = CollectionsKt.firstOrNull(dvir.getDvirForms());
            Long equipmentId = form != null ? form.getEquipmentId() : null;
            // These three values come from the daily, so every row gets the same ones.
            row.setCarrierDotNo(this.driverDaily.getTrailer());
            row.setCarrier(this.driverDaily.getDeviceName());
            row.setDriverName(this.driverDaily.getFirmware());
            DvirManager dvirUtil = this.getDvirUtil();
            String fullName;
            if (daoUser != null) {
                fullName = daoUser.getFullName();
            } else {
                fullName = null;
            }
            String userName = fullName;
            if (userName == null) {
                userName = "";
            }
            row.setDvirNumber(dvirUtil.buildDvirNumber(dvir, userName));
            row.setCondition(dvir.getCondition());
            row.setDvirId(Long.valueOf(dvir.getId()));
            String generalComments = dvir.getGeneralComments();
            if (generalComments == null) {
                generalComments = "";
            }
            row.setGeneralComments(generalComments);
            row.setLocation(dvir.getLocation());
            row.setDvir(dvir);
            row.setOdometer(dvir.getOdometerKm());
            row.setStartInspection(dvir.getStartTime());
            row.setEndInspection(dvir.getEndTime());
            // An asset of type Trailer fills the trailer fields and the IME number; any other type
            // fills the truck fields. The plate text is read from getMacAddress and becomes ""
            // when null.
            IAsset asset = this.getEquipmentUtil().getAssetById(equipmentId);
            if (asset != null) {
                if (asset.getAssetType() == AssetType.Trailer) {
                    row.setTrailerNos(asset.getName());
                    String licensePlate = asset.getMacAddress();
                    if (licensePlate == null) {
                        licensePlate = "";
                    }
                    row.setTrailerLicensePlates(licensePlate);
                    row.setImeNo(asset.getSerialNumber());
                } else {
                    row.setTruckTractorNo(asset.getName());
                    String licensePlate = asset.getMacAddress();
                    if (licensePlate == null) {
                        licensePlate = "";
                    }
                    row.setTruckLicensePlate(licensePlate);
                }
            }

            // Only a POST_TRIP inspection sets the post-trip id and date on the row.
            if (dvir.getInspectionType() == InspectionType.POST_TRIP) {
                row.setPostTripId(Long.valueOf(dvir.getId()));
                row.setPostTripDate(dvir.getStartTime());
            }

            for (DvirForm dvirForm : dvir.getDvirForms()) {
                for (DvirArea area : dvirForm.getAreas()) {
                    for (DvirPoint point : area.getDvirPoints()) {
                        // Areas are looked up by form name, and a form not seen yet starts with an
                        // empty list.
                        List<AreaSection> formAreas = row.getForms().get(dvirForm.getName());
                        if (formAreas == null) {
                            formAreas = new ArrayList<>();
                        }

                        // toMutableList copies the list, and the copy is put back under the form
                        // name at the end of each pass. The AreaSection objects inside are shared,
                        // so points added to an existing section show through either list.
                        List<AreaSection> areaSections = CollectionsKt.toMutableList(formAreas);
                        AreaSection areaSection = new AreaSection(area.getName());
                        // indexOf relies on AreaSection.equals, which compares names only, so a
                        // repeated area name within the same form reuses the first section.
                        if (areaSections.indexOf(areaSection) != -1) {
                            areaSection = areaSections.get(areaSections.indexOf(areaSection));
                        } else {
                            areaSections.add(areaSection);
                        }

                        boolean pointExists = false;
                        DvirReport.PointRow pointRow = new DvirReport.PointRow(point.getName());
                        String comment;
                        if (point.getComment() != null && !StringsKt.isBlank(point.getComment())) {
                            comment = point.getComment();
                        } else {
                            comment = null;
                        }
                        // Points with a comment or photos are listed in the notes section
                        if (comment != null || !point.getMedia().isEmpty()) {
                            // A point is added each time it is met here, with no duplicate check.
                            row.getPoints().add(point);
                        }

                        List<PointRow> pointRows = areaSection.getPoints();
                        // PointRow equality is by name, so a repeated point name in the same area
                        // reuses that row and its conditions map; pointExists keeps it from being
                        // added twice.
                        if (pointRows.indexOf(pointRow) != -1) {
                            pointRow = pointRows.get(pointRows.indexOf(pointRow));
                            pointExists = true;
                        }

                        // Conditions are keyed by the Dvir's inspector type; a new ConditionState
                        // starts with all three columns NEUTRAL.
                        DvirReport.ConditionState conditionState = pointRow.getConditions().get(dvir.getInspectorType());
                        if (conditionState == null) {
                            conditionState = new DvirReport.ConditionState();
                        }

                        // A null point value is stored as NEUTRAL so the cell renders the neutral
                        // image.
                        TriStateValue pointValue = point.getValue();
                        if (pointValue == null) {
                            pointValue = TriStateValue.NEUTRAL;
                        }

                        // The inspection type picks the column. Example: a driver pre-trip with
                        // DEFECTIVE sets the DRIVER state's preTrip to DEFECTIVE and leaves the
                        // other two NEUTRAL. Any other type changes nothing, but the state is
                        // still stored below.
                        switch (dvir.getInspectionType()) {
                            case PRE_TRIP:
                                conditionState.setPreTrip(pointValue);
                                break;
                            case POST_TRIP:
                                conditionState.setPostTrip(pointValue);
                                break;
                            case AD_HOC:
                                conditionState.setAdhoc(pointValue);
                                break;
                            default:
                                break;
                        }

                        pointRow.getConditions().put(dvir.getInspectorType(), conditionState);
                        if (!pointExists) {
                            areaSection.getPoints().add(pointRow);
                        }

                        row.getForms().put(dvirForm.getName(), areaSections);
                    }
                }
            }

            // Each Dvir gets its own row, so points merge only within one Dvir, never across the
            // list.
            this.rows.add(row);
        }

    }

    /**
     * Holds one inspector's results for the three inspection types; all start NEUTRAL, so a column
     * no inspection touched still prints a neutral box.
     */
    private final class ConditionState {
        private TriStateValue adhoc;
        private TriStateValue postTrip;
        private TriStateValue preTrip;

        public final TriStateValue getAdhoc() {
            return this.adhoc;
        }

        public final TriStateValue getPostTrip() {
            return this.postTrip;
        }

        public final TriStateValue getPreTrip() {
            return this.preTrip;
        }

        public final void setAdhoc(TriStateValue adhoc) {
            this.adhoc = adhoc;
        }

        public final void setPostTrip(TriStateValue postTrip) {
            this.postTrip = postTrip;
        }

        public final void setPreTrip(TriStateValue preTrip) {
            this.preTrip = preTrip;
        }

        public ConditionState() {
            TriStateValue neutralValue = TriStateValue.NEUTRAL;
            this.preTrip = this.postTrip = this.adhoc = neutralValue;
        }
    }

    /**
     * Identity rests on pointName alone; the mutable conditions map is not part of equality, so
     * indexOf finds the row by name however its conditions change.
     */
    private final class PointRow {
        private final HashMap<InspectorType, DvirReport.ConditionState> conditions;
        private final String pointName;

        public final HashMap<InspectorType, DvirReport.ConditionState> getConditions() {
            return this.conditions;
        }

        public final String getPointName() {
            return this.pointName;
        }

        /**
         * EqualsBuilder treats two null names as equal, so unnamed points merge as well.
         */
        @Override
        public boolean equals(Object other) {
            if (!(other instanceof DvirReport.PointRow)) {
                return false;
            } else if (other == this) {
                return true;
            } else {
                EqualsBuilder equalsBuilder = new EqualsBuilder();
                equalsBuilder.append(this.pointName, ((DvirReport.PointRow) other).pointName);
                return equalsBuilder.isEquals();
            }
        }

        /**
         * Built from the name alone, with 17 and 31 as the builder seeds, so equal names give
         * equal hashes.
         */
        @Override
        public int hashCode() {
            HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 31);
            hashCodeBuilder.append(this.pointName);
            return hashCodeBuilder.toHashCode();
        }

        public PointRow(String pointName) {
            this.pointName = pointName;
            this.conditions = new HashMap<>();
        }
    }

    /**
     * Same pattern keyed by areaName. getPoints hands out the mutable list itself, which
     * populateRows relies on when it adds rows.
     */
    private final class AreaSection {
        private final String areaName;
        private final ArrayList<PointRow> points;

        public final String getAreaName() {
            return this.areaName;
        }

        public final List<PointRow> getPoints() {
            return this.points;
        }

        @Override
        public boolean equals(Object other) {
            // Only the area name is compared; the points list plays no part.
            if (!(other instanceof DvirReport.AreaSection)) {
                return false;
            } else if (other == this) {
                return true;
            } else {
                EqualsBuilder equalsBuilder = new EqualsBuilder();
                equalsBuilder.append(this.areaName, ((DvirReport.AreaSection) other).areaName);
                return equalsBuilder.isEquals();
            }
        }

        @Override
        public int hashCode() {
            HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 31);
            hashCodeBuilder.append(this.areaName);
            return hashCodeBuilder.toHashCode();
        }

        public AreaSection(String areaName) {
            this.areaName = areaName;
            this.points = new ArrayList<>();
        }
    }

    /**
     * String fields start as "", so a row without an asset prints empty text and hides the truck
     * and trailer blocks. condition and the date fields start null and render as neutral boxes and
     * empty text.
     */
    private final class DvirRow {
        private DvirCondition condition;
        private String carrierDotNo = "";
        private String carrier = "";
        private String driverName = "";
        private String dvirNumber = "";
        private String imeNo = "";
        private String trailerNos = "";
        private String trailerLicensePlates = "";
        private String truckTractorNo = "";
        private String truckLicensePlate = "";
        /**
         * Maps form name to its area sections, each holding the merged PointRow entries.
         */
        private HashMap<String, List<AreaSection>> forms;
        /**
         * DvirPoint items that have a comment or media, listed in the notes and photos section.
         */
        private List<DvirPoint> points;
        private String location;
        /**
         * Kilometres as read from getOdometerKm; conversion to the display unit happens only at
         * render time.
         */
        private double odometer;
        private String generalComments;
        private Dvir dvir;
        private Long dvirId;
        private DateTime postTripDate;
        private Long postTripId;
        private DateTime startInspection;
        private DateTime endInspection;

        public final String getCarrierDotNo() {
            return this.carrierDotNo;
        }

        public final void setCarrierDotNo(String carrierDotNo) {
            this.carrierDotNo = carrierDotNo;
        }

        public final String getCarrier() {
            return this.carrier;
        }

        public final void setCarrier(String carrier) {
            this.carrier = carrier;
        }

        public final String getDriverName() {
            return this.driverName;
        }

        public final void setDriverName(String driverName) {
            this.driverName = driverName;
        }

        public final String getDvirNumber() {
            return this.dvirNumber;
        }

        public final void setDvirNumber(String dvirNumber) {
            this.dvirNumber = dvirNumber;
        }

        public final String getImeNo() {
            return this.imeNo;
        }

        public final void setImeNo(String imeNo) {
            this.imeNo = imeNo;
        }

        public final String getTrailerNos() {
            return this.trailerNos;
        }

        public final void setTrailerNos(String trailerNos) {
            this.trailerNos = trailerNos;
        }

        public final String getTrailerLicensePlates() {
            return this.trailerLicensePlates;
        }

        public final void setTrailerLicensePlates(String trailerLicensePlates) {
            this.trailerLicensePlates = trailerLicensePlates;
        }

        public final String getTruckTractorNo() {
            return this.truckTractorNo;
        }

        public final void setTruckTractorNo(String truckTractorNo) {
            this.truckTractorNo = truckTractorNo;
        }

        public final String getTruckLicensePlate() {
            return this.truckLicensePlate;
        }

        public final void setTruckLicensePlate(String truckLicensePlate) {
            this.truckLicensePlate = truckLicensePlate;
        }

        public final HashMap<String, List<AreaSection>> getForms() {
            return this.forms;
        }

        public final List<DvirPoint> getPoints() {
            return this.points;
        }

        public final String getLocation() {
            return this.location;
        }

        public final void setLocation(String location) {
            this.location = location;
        }

        public final double getOdometer() {
            return this.odometer;
        }

        public final DvirCondition getCondition() {
            return this.condition;
        }

        public final void setCondition(DvirCondition condition) {
            this.condition = condition;
        }

        public final String getGeneralComments() {
            return this.generalComments;
        }

        public final void setGeneralComments(String generalComments) {
            this.generalComments = generalComments;
        }

        public final Dvir getDvir() {
            return this.dvir;
        }

        public final void setDvir(Dvir dvir) {
            this.dvir = dvir;
        }

        public final void setDvirId(Long dvirId) {
            this.dvirId = dvirId;
        }

        public final void setPostTripDate(DateTime postTripDate) {
            this.postTripDate = postTripDate;
        }

        public final void setPostTripId(Long postTripId) {
            this.postTripId = postTripId;
        }

        public final DateTime getStartInspection() {
            return this.startInspection;
        }

        public final void setStartInspection(DateTime startInspection) {
            this.startInspection = startInspection;
        }

        public final DateTime getEndInspection() {
            return this.endInspection;
        }

        public final void setEndInspection(DateTime endInspection) {
            this.endInspection = endInspection;
        }

        public final void setOdometer(double odometer) {
            this.odometer = odometer;
        }

        public DvirRow() {
            this.forms = new HashMap<>();
            this.points = new ArrayList<>();
            this.location = "";
            this.generalComments = "";
        }
    }
}
