/*
 * Holds one work order's times, texts, job site and user ids, a string field map and a media list,
 * and derives its status from which times are still at the epoch. An epoch DateTime means "not
 * set": isCompleted, isNew and getStatus all test for it. getStatus checks completion first, then
 * whether the order was viewed, then whether work started. Hidden flags share the field map with
 * ordinary fields under keys that start with "__", and only their presence is tested. A signature
 * is a PNG file whose path is kept in signatureFilename; saveSignature writes or deletes that file
 * and getSignature decodes it again on each call.
 */
package com.solnonia.vtlib.model.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.solnonia.hos.model.IFields;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.base.BaseDuration;
import org.joda.time.format.DateTimeFormat;

public final class WorkOrder extends Model implements Serializable, IFields {

    /**
     * These keys go in the same map as ordinary fields, and the "__" prefix keeps them apart. The
     * flag checks test only whether the key is present, never its value.
     */
    private final String KEY_WORK_ORDER_ON_DEVICE = HIDDEN_FIELD_PREFIX + "WORK_ORDER_ON_DEVICE";
    private final String KEY_SIGNATURE_REQUIRED = HIDDEN_FIELD_PREFIX + "signatureRequired";

    /**
     * The epoch (millis 0) stands for "not set" in every DateTime field here; getStatus tests the
     * start time by comparing its millis against 0.
     */
    private DateTime actualStartTime = new DateTime(0);
    private DateTime actualStopTime = new DateTime(0);
    private DateTime completedTime = new DateTime(0);
    private DateTime requestedStartTime = new DateTime(0);
    /**
     * Gson reads and writes this under the JSON name viewTimestamp; it stays at the epoch until a
     * view time is set, and that epoch value is what isNew tests.
     */
    @SerializedName("viewTimestamp")
    private DateTime viewTimeStamp = new DateTime(0);
    private String comment = "";
    private String description = "";
    /**
     * Holds a local file path, not image data, but it is exchanged under the JSON name signature.
     * It stays null until saveSignature or setSignatureFilename assigns it.
     */
    @SerializedName("signature")
    private String signatureFilename;
    private long jobSiteId;
    @SerializedName("userId")
    private Long userServerId;
    /**
     * The map object itself never changes: setFields and putField alter its contents, and
     * getFields hands out only a read-only view of it.
     */
    private final HashMap<String, String> fields = new HashMap<String, String>();

    private Duration totalTimeWorked = Duration.ZERO;
    private List<Media> media = new ArrayList<Media>();

    /**
     * The only instance of the empty Companion holder; it is built through the marker constructor
     * with null, which just delegates to the private one.
     */
    public static final Companion Companion = new Companion(null);
    static public final String HIDDEN_FIELD_PREFIX = "__";

    public enum WorkOrderStatus {
        NEW,
        NOT_STARTED,
        IN_PROGRESS,
        CLOSED
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final String getSignatureFilename() {
        return this.signatureFilename;
    }

    public final WorkOrderStatus getStatus() {
        // The order of tests matters: a completed order is CLOSED even if it was never viewed.
        // Example: with completedTime at the epoch, viewTimeStamp set and actualStartTime at 0,
        // the result is NOT_STARTED; any positive start millis gives IN_PROGRESS.
        return isCompleted() ? WorkOrderStatus.CLOSED : isNew() ? WorkOrderStatus.NEW : actualStartTime.getMillis() > 0 ? WorkOrderStatus.IN_PROGRESS : WorkOrderStatus.NOT_STARTED;
    }

    public final Duration getTotalTimeWorked() {
        return this.totalTimeWorked;
    }

    public final DateTime getViewTimeStamp() {
        return this.viewTimeStamp;
    }

    public String getField(String fieldName) {
        Intrinsics.checkParameterIsNotNull(fieldName, "fieldName");
        return fields.get(fieldName);
    }

    public final boolean isCompleted() {
        // Only times strictly after the epoch count, so a completed time at or before the epoch
        // reads as not completed.
        return this.completedTime.compareTo(new DateTime(0)) > 0;
    }

    public final void setComment(String comment) {
        Intrinsics.checkParameterIsNotNull(comment, "<set-?>");
        this.comment = comment;
    }

    public final boolean isNew() {
        // isEqual compares instants, so an epoch value in any time zone still counts as new.
        return this.viewTimeStamp.isEqual(new DateTime(0));
    }

    public final void setDescription(String description) {
        Intrinsics.checkParameterIsNotNull(description, "<set-?>");
        this.description = description;
    }

    public final boolean isWorkOrderOnDevice() {
        // Reads the map directly, so any value stored under the key, even an empty one, marks the
        // order as being on the device.
        return fields.get(KEY_WORK_ORDER_ON_DEVICE) != null;
    }

    public final void setSignatureFilename(String signatureFilename) {
        this.signatureFilename = signatureFilename;
    }

    public final boolean isSignatureRequired() {
        return getField(KEY_SIGNATURE_REQUIRED) != null;
    }

    public final WorkOrder markWorkOrderOnDevice() {
        // Stores the hidden key with the value "true" and returns this order, so the call can be
        // chained.
        putField(KEY_WORK_ORDER_ON_DEVICE, "true");
        return this;
    }

    public final void saveSignature(Bitmap bitmap) {
        if (bitmap != null) {
            // A path is built only once, from the signatures directory and a millisecond timestamp
            // in the form <dir>/yyyy-MM-dd-HH.mm.ss.SSS.png. Later saves reuse that path and
            // overwrite the same file.
            if (this.signatureFilename == null) {
                File workOrderSignaturesDir = FileUtils.INSTANCE.getWorkOrderSignaturesDir();
                String timestamp = DateTimeFormat.forPattern("yyyy-MM-dd-HH.mm.ss.SSS").print(DateTime.now());
                this.signatureFilename = workOrderSignaturesDir.toString() + File.separator + timestamp + ".png";
            }
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(this.signatureFilename);
                // PNG is lossless, so compress ignores the quality value of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            } catch (FileNotFoundException e) {
                // When the path cannot be opened, the error is only logged and no image is
                // written, but signatureFilename keeps the path.
                Log.e("WorkOrder", "Error writing work order signature", e);
            } finally {
                FileUtils.INSTANCE.closeQuietly(fileOutputStream);
            }
        } else {
            // A null bitmap deletes the file but leaves signatureFilename set, so getSignature
            // afterwards asks decodeFile for a file that is gone and gets null back.
            String filename = this.signatureFilename;
            if (filename != null) {
                new File(filename).delete();
            }
        }
    }

    public final void setUserServerId(Long userServerId) {
        this.userServerId = userServerId;
    }

    @Override
    public Map<String, String> getFields() {
        // Collections.unmodifiableMap returns a live read-only view, so later putField calls show
        // through it; all changes must go through putField or setFields.
        HashMap<String, String> map = this.fields;
        Map unmodifiableMap = Collections.unmodifiableMap(map);
        Intrinsics.checkExpressionValueIsNotNull(unmodifiableMap, "Collections.unmodifiableMap(fields)");
        return unmodifiableMap;
    }

    public final void setJobSiteId(long jobSiteId) {
        this.jobSiteId = jobSiteId;
    }

    public final void setMedia(List<Media> list) {
        Intrinsics.checkParameterIsNotNull(list, "<set-?>");
        this.media = list;
    }

    public final Long getUserServerId() {
        return this.userServerId;
    }

    public final void setActualStartTime(DateTime dateTime) {
        Intrinsics.checkParameterIsNotNull(dateTime, "<set-?>");
        this.actualStartTime = dateTime;
    }

    public final void setActualStopTime(DateTime dateTime) {
        Intrinsics.checkParameterIsNotNull(dateTime, "<set-?>");
        this.actualStopTime = dateTime;
    }

    public final void setCompletedTime(DateTime dateTime) {
        Intrinsics.checkParameterIsNotNull(dateTime, "<set-?>");
        this.completedTime = dateTime;
    }

    public final void setRequestedStartTime(DateTime dateTime) {
        Intrinsics.checkParameterIsNotNull(dateTime, "<set-?>");
        this.requestedStartTime = dateTime;
    }

    public final DateTime getActualStartTime() {
        return this.actualStartTime;
    }

    public final void setViewTimeStamp(DateTime dateTime) {
        Intrinsics.checkParameterIsNotNull(dateTime, "<set-?>");
        this.viewTimeStamp = dateTime;
    }

    public final DateTime getActualStopTime() {
        return this.actualStopTime;
    }

    public final String getComment() {
        return this.comment;
    }

    public final DateTime getCompletedTime() {
        return this.completedTime;
    }

    public final String getDescription() {
        return this.description;
    }

    public final long getJobSiteId() {
        return this.jobSiteId;
    }

    public final List<Media> getMedia() {
        return this.media;
    }

    public final DateTime getRequestedStartTime() {
        return this.requestedStartTime;
    }

    public final Bitmap getSignature() {
        String filename = this.signatureFilename;
        if (filename != null) {
            return BitmapFactory.decodeFile(filename, null);
        }
        return null;
    }

    public WorkOrder setFields(Map<String, String> map) {
        Intrinsics.checkParameterIsNotNull(map, "fields");
        HashMap<String, String> currentFields = this.fields;
        // Stops the case where the source is the internal map itself; without this check, clear
        // would empty the data before putAll could copy it.
        if (currentFields == map) {
            return this;
        }
        this.fields.clear();
        currentFields.putAll(map);
        return this;
    }

    public final void setTotalTimeWorked(Duration duration) {
        this.totalTimeWorked = duration;
    }

    /**
     * Neither the name nor the value may be null; an existing entry under the same name is
     * replaced.
     */
    public WorkOrder putField(String name, String value) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(value, "value");
        fields.put(name, value);
        return this;
    }

    /**
     * Same as putField, and it returns this order in the same way.
     */
    public WorkOrder setField(String name, String value) {
        return putField(name, value);
    }

    public final String getSignaturePath() {
        return getSignatureFilename();
    }

    public final Bitmap getSignatureBitmap() {
        return getSignature();
    }

    // Returns true when the given object is not a work order or differs from this one.
    @Override
    public boolean canEqual(Object o) {
        Intrinsics.checkParameterIsNotNull(o, "o");
        if (!(o instanceof WorkOrder)) {
            return true;
        }
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        // Times are compared as millis, so equal instants in different zones match. viewTimeStamp,
        // the signature path, the user id and the media list are not compared.
        equalsBuilder.append(actualStartTime.getMillis(), ((WorkOrder) o).actualStartTime.getMillis());
        equalsBuilder.append(actualStopTime.getMillis(), ((WorkOrder) o).actualStopTime.getMillis());
        equalsBuilder.append(completedTime.getMillis(), ((WorkOrder) o).completedTime.getMillis());
        BaseDuration workedDuration = totalTimeWorked;
        // This check throws if either order's totalTimeWorked is null, a value that
        // setTotalTimeWorked accepts.
        Intrinsics.checkExpressionValueIsNotNull(workedDuration, "totalTimeWorked");
        long workedMills = workedDuration.getMillis();
        BaseDuration workedDuration2 = ((WorkOrder) o).totalTimeWorked;
        Intrinsics.checkExpressionValueIsNotNull(workedDuration2, "o.totalTimeWorked");
        equalsBuilder.append(workedMills, workedDuration2.getMillis());
        equalsBuilder.append(comment, ((WorkOrder) o).comment);
        equalsBuilder.append(description, ((WorkOrder) o).description);
        equalsBuilder.append(jobSiteId, ((WorkOrder) o).jobSiteId);
        equalsBuilder.append(requestedStartTime.getMillis(), ((WorkOrder) o).requestedStartTime.getMillis());
        // The HashMap is compared with the other order's read-only view entry by entry, so two
        // maps with the same entries are equal.
        equalsBuilder.append(fields, ((WorkOrder) o).getFields());
        Intrinsics.checkExpressionValueIsNotNull(equalsBuilder, "EqualsBuilder()\n        \u2026nd(fields, o.getFields())");
        return !equalsBuilder.isEquals();
    }

}
