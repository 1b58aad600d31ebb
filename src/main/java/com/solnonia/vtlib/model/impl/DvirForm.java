/*
 * Describes an inspection form, flagged as a template or not, as a mutable bean over Model,
 * holding its areas and attached media. accountServerId and userServerId map to the JSON names
 * accountId and userId. The constructor starts both lists empty, so getAreas and getMedia return a
 * list until a setter replaces it. name, description, equipmentId and deletedAt start null.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;
import com.solnonia.vtlib.media.Media;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public final class DvirForm extends Model {
    @SerializedName("accountId")
    private long accountServerId;
    public String name;
    private String description;
    @SerializedName("userId")
    private long userServerId;
    /**
     * A boxed Long, unlike the primitive ids, so it can be null when no equipment is set; callers
     * that unbox it must check for null first.
     */
    private Long equipmentId;
    private long templateId;
    private List<DvirArea> areas;
    private List<Media> media;
    /**
     * Read through isTemplate and written through setTemplate, whose name drops the is prefix;
     * Gson still uses the field name isTemplate in JSON.
     */
    private boolean isTemplate;
    private DateTime deletedAt;

    public final long getAccountServerId() {
        return this.accountServerId;
    }

    public final String getName() {
        return this.name;
    }

    public final String getDescription() {
        return this.description;
    }

    public final Long getEquipmentId() {
        return this.equipmentId;
    }

    public final List<DvirArea> getAreas() {
        return this.areas;
    }

    public final List<Media> getMedia() {
        return this.media;
    }

    public final boolean isTemplate() {
        return this.isTemplate;
    }

    public final DateTime getDeletedAt() {
        return this.deletedAt;
    }

    public final void setAccountServerId(long accountServerId) {
        this.accountServerId = accountServerId;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setEquipmentId(Long equipmentId) {
        this.equipmentId = equipmentId;
    }

    public final void setAreas(List<DvirArea> areas) {
        this.areas = areas;
    }

    public final void setMedia(List<Media> media) {
        this.media = media;
    }

    public final void setTemplate(boolean isTemplate) {
        this.isTemplate = isTemplate;
    }

    public final void setDeletedAt(DateTime deletedAt) {
        this.deletedAt = deletedAt;
    }

    public final void setUserServerId(long userServerId) {
        this.userServerId = userServerId;
    }

    public final long getUserServerId() {
        return this.userServerId;
    }

    public final void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    public DvirForm() {
        this.areas = new ArrayList<>();
        this.media = new ArrayList<>();
    }
}
