/*
 * Models a single checklist item inside an inspection area: its type, tri-state answer, comments,
 * severity, photos and repair outcome, with dvirAreaId pointing back to the owning area. It is a
 * plain mutable bean over Model. Its constructor creates only the empty media list, so every other
 * reference field starts null. The nested RepairedStatus enum stores Android string resource ids
 * and turns them into text only when getLabel is given a Context.
 */
package com.solnonia.vtlib.model.impl;

import android.content.Context;

import app.StringRes;

import com.google.gson.annotations.SerializedName;
import com.solnonia.vtlib.form.model.DvirPointType;
import com.solnonia.vtlib.form.view.TriStateValue;
import com.solnonia.vtlib.media.Media;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public final class DvirPoint extends Model {
    public DvirPointType type;
    private TriStateValue value;
    /**
     * Serialized under the JSON name repaired, and stays null until setRepairedStatus or parsing
     * fills it.
     */
    @SerializedName("repaired")
    private RepairedStatus repairedStatus;
    private String comment;
    private String repairComment;
    private String repairOrderNumber;
    /**
     * Links to the owning area by id only; the area's own point list is a separate reference, so
     * callers must keep the two in step when moving points between areas.
     */
    private long dvirAreaId;
    public String name;
    private int index;
    private List<Media> media;
    private DvirPointSeverity severity;
    private DateTime timestamp;

    public final DvirPointType getType() {
        return this.type;
    }

    public final TriStateValue getValue() {
        return this.value;
    }

    public final RepairedStatus getRepairedStatus() {
        return this.repairedStatus;
    }

    public final String getComment() {
        return this.comment;
    }

    public final String getRepairComment() {
        return this.repairComment;
    }

    public final String getRepairOrderNumber() {
        return this.repairOrderNumber;
    }

    public final long getDvirAreaId() {
        return this.dvirAreaId;
    }

    public final String getName() {
        return this.name;
    }

    public final int getIndex() {
        return this.index;
    }

    public final List<Media> getMedia() {
        return this.media;
    }

    public final DvirPointSeverity getSeverity() {
        return this.severity;
    }

    public final DateTime getTimestamp() {
        return this.timestamp;
    }

    public final void setType(DvirPointType type) {
        this.type = type;
    }

    public final void setValue(TriStateValue value) {
        this.value = value;
    }

    public final void setRepairedStatus(RepairedStatus repairedStatus) {
        this.repairedStatus = repairedStatus;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }

    public final void setRepairComment(String repairComment) {
        this.repairComment = repairComment;
    }

    public final void setRepairOrderNumber(String repairOrderNumber) {
        this.repairOrderNumber = repairOrderNumber;
    }

    public final void setDvirAreaId(long dvirAreaId) {
        this.dvirAreaId = dvirAreaId;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setMedia(List<Media> media) {
        this.media = media;
    }

    public final void setSeverity(DvirPointSeverity severity) {
        this.severity = severity;
    }

    public final void setTimestamp(DateTime timestamp) {
        this.timestamp = timestamp;
    }

    public DvirPoint() {
        this.media = new ArrayList<>();
    }

    /**
     * Each constant keeps a resource id rather than text, so the label follows whatever language
     * the resources resolve to.
     */
    public static enum RepairedStatus {
        REPAIRS_MADE(StringRes.repaired_made),
        REPAIRS_NOT_NEEDED(StringRes.repaired_not_needed);

        private final int labelResourceId;

        /**
         * Resolves the id through the given Context on every call, so the result reflects that
         * Context's configuration at the moment of the call.
         */
        public final String getLabel(Context context) {
            String label = context.getString(this.labelResourceId);
            return label;
        }

        public final int getLabelResourceId() {
            return this.labelResourceId;
        }

        private RepairedStatus(int labelResourceId) {
            this.labelResourceId = labelResourceId;
        }
    }
}
