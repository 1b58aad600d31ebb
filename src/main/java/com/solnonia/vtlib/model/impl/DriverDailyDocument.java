/*
 * Holds one document tied to a driver daily by driverDailyId: its type, date, note, media list,
 * reference number, user and vehicle ids, and location, fuelType, odometer, cost and liters
 * values. The object is mutable, but its values always start from a Builder. The private
 * constructor copies every field out of a Builder, and Builder(DriverDailyDocument) copies them
 * back in, so an edit can go document, then builder, then build(). A second set of accessors
 * exposes some of the same fields under other names. canEqual reports whether another object
 * differs in the fields it compares.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.media.Media;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.joda.time.DateTime;

public final class DriverDailyDocument extends Model {
    private DateTime dateTime;
    private long driverDailyId;
    private DocumentType documentType;
    /**
     * Both initial values are overwritten, because each constructor ends in the private one, which
     * assigns the builder's media and note. A fresh Builder also starts with an empty list and "",
     * so a default document still has no media and an empty note.
     */
    private List<Media> media = new ArrayList<>();
    private String note = "";
    private String referenceNumber;

    /**
     * Gson reads and writes this field under the JSON key userId, and vehicleAssetId below under
     * assetId. The remaining fields use their own names.
     */
    @SerializedName("userId")
    private long userServerId;

    @SerializedName("assetId")
    private long vehicleAssetId;
    private String address;
    private String city;
    private String country;

    /**
     * These boxed fields can hold null, and stay null unless the builder carried a value. The long
     * ids above instead read 0 when never set.
     */
    private FuelType fuelType;
    private Double odometerKm;
    private State state;
    private Double cost;
    private Double liters;


    /**
     * Copies the Model base fields (id, version number, server id, last-changed date, rest state)
     * first, then each document field from the builder. Three builder fields have other names:
     * odometer feeds odometerKm, totalCost feeds cost and gallons feeds liters, each copied as is.
     */
    private DriverDailyDocument(Builder builder) {
        setId(builder.getId());
        setVersionNum(builder.getVersionNum());
        setServerId(builder.getServerId());
        setLastChangedDate(builder.getLastChangedDate());
        setRestState(builder.getRestState());

        // A builder that never had dateTime set holds null, so the document falls back to the
        // epoch instant (millisecond 0) instead. Since setDateTime also rejects null, dateTime is
        // never null afterwards.
        dateTime = builder.getDateTime() == null ? new DateTime(0) : builder.getDateTime();
        driverDailyId = builder.getDriverDailyId();
        documentType = builder.getDocumentType();
        // The list reference is taken as is, so the document and the builder share one list, and
        // media added through either shows in both.
        media = builder.getMedia();
        note = builder.getNote();
        referenceNumber = builder.getReferenceNumber();
        userServerId = builder.getUserServerId();
        vehicleAssetId = builder.getVehicleAssetId();

        address = builder.getAddress();
        city = builder.getCity();
        // Read straight from the builder's field, since Builder has no getter for country.
        country = builder.country;
        fuelType = builder.getFuelType();
        odometerKm = builder.getOdometer();
        state = builder.getState();
        cost = builder.getTotalCost();
        liters = builder.getGallons();
    }

    /**
     * build() calls this constructor. The marker argument is ignored and may be null.
     */
    public DriverDailyDocument(Builder builder, DefaultConstructorMarker marker) {
        this(builder);
    }

    /**
     * Builds from a fresh Builder, so the document gets versionNum 1, lastChangedDate at the
     * epoch, RestState.NONE, DocumentType.OTHER, an empty media list and note, and an epoch
     * dateTime through the fallback above. The ids stay 0 and the boxed fields stay null.
     */
    public DriverDailyDocument() {
        this(new Builder());
    }

    public final String getAddress() {
        return this.address;
    }

    public final String getCity() {
        return this.city;
    }

    public final Double getCost() {
        return this.cost;
    }

    public final DateTime getDateTime() {
        return this.dateTime;
    }

    public final DocumentType getDocumentType() {
        return this.documentType;
    }

    public final long getDriverDailyId() {
        return this.driverDailyId;
    }

    public final FuelType getFuelType() {
        return this.fuelType;
    }

    public final Double getLiters() {
        return this.liters;
    }

    public final List<Media> getMedia() {
        return this.media;
    }

    public final String getNote() {
        return this.note;
    }

    public final Double getOdometerKm() {
        return this.odometerKm;
    }

    public final String getReferenceNumber() {
        return this.referenceNumber;
    }

    public final State getState() {
        return this.state;
    }

    // Names the document screen uses for the same fields.
    public final String getReferenceNo() { return getReferenceNumber(); }
    public final void setReferenceNo(String referenceNumber) { setReferenceNumber(referenceNumber); }
    public final DateTime getDocumentDateTime() { return getDateTime(); }
    public final void setDocumentDateTime(DateTime dateTime) { setDateTime(dateTime); }
    public final long getAssetId() { return getVehicleAssetId(); }
    public final void setAssetId(long vehicleAssetId) { setVehicleAssetId(vehicleAssetId); }
    public final Double getVolume() { return getLiters(); }
    public final void setVolume(Double liters) { setLiters(liters); }
    public final Double getOdometer() { return getOdometerKm(); }
    public final void setOdometer(Double odometerKm) { setOdometerKm(odometerKm); }
    /**
     * Falls back to "" only when documentType is null. The Builder defaults to OTHER and its
     * setter rejects null, so that branch is not reached through the builder path.
     */
    public final String getDisplayName() { return documentType != null ? documentType.getLabel() : ""; }

    public final long getUserServerId() {
        return this.userServerId;
    }

    public final long getVehicleAssetId() {
        return this.vehicleAssetId;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final void setCost(Double cost) {
        this.cost = cost;
    }

    /**
     * The Kotlin parameter check throws at once on null. So dateTime, documentType, media and note
     * keep non-null values once set through their setters.
     */
    public final void setDateTime(DateTime dateTime) {
        Intrinsics.checkParameterIsNotNull(dateTime, "<set-?>");
        this.dateTime = dateTime;
    }

    public final void setDocumentType(DocumentType documentType) {
        Intrinsics.checkParameterIsNotNull(documentType, "<set-?>");
        this.documentType = documentType;
    }

    public final void setDriverDailyId(long driverDailyId) {
        this.driverDailyId = driverDailyId;
    }

    public final void setFuelType(FuelType fuelType) {
        this.fuelType = fuelType;
    }

    public final void setLiters(Double liters) {
        this.liters = liters;
    }

    public final void setMedia(List<Media> media) {
        Intrinsics.checkParameterIsNotNull(media, "<set-?>");
        this.media = media;
    }

    public final void setNote(String note) {
        Intrinsics.checkParameterIsNotNull(note, "<set-?>");
        this.note = note;
    }

    public final void setOdometerKm(Double odometerKm) {
        this.odometerKm = odometerKm;
    }

    public final void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public final void setState(State state) {
        this.state = state;
    }

    public final void setUserServerId(long userServerId) {
        this.userServerId = userServerId;
    }

    public final void setVehicleAssetId(long vehicleAssetId) {
        this.vehicleAssetId = vehicleAssetId;
    }

    // Returns true when o is not a DriverDailyDocument or any compared field differs.
    @Override
    public boolean canEqual(Object o) {
        // A null argument throws here, before any comparison is made.
        Intrinsics.checkParameterIsNotNull(o, "o");
        if (!(o instanceof DriverDailyDocument)) {
            return true;
        } else {
            EqualsBuilder equalsBuilder = new EqualsBuilder();
            DriverDailyDocument document = (DriverDailyDocument) o;
            // Compares fourteen fields in this order. userServerId, driverDailyId and the Model
            // base fields are not compared, so documents differing only in those count as equal.
            // EqualsBuilder skips the remaining pairs after the first mismatch. media compares
            // through List.equals, element by element, so the same media in another order counts
            // as a difference.
            Intrinsics.checkExpressionValueIsNotNull(equalsBuilder.append(this.dateTime, document.dateTime).append(this.documentType, document.documentType).append(this.media, document.media).append(this.note, document.note).append(this.referenceNumber, document.referenceNumber).append(this.vehicleAssetId, document.vehicleAssetId).append(this.address, document.address).append(this.city, document.city).append(this.country, document.country).append(this.fuelType, document.fuelType).append(this.odometerKm, document.odometerKm).append(this.state, document.state).append(this.cost, document.cost).append(this.liters, document.liters), "EqualsBuilder()\n        \u2026.append(liters, o.liters)");
            // isEquals is true only when every appended pair matched, so negating it yields true
            // on any difference.
            return !equalsBuilder.isEquals();
        }
    }

    /**
     * Gathers the values for a new or edited document, which the document constructor reads
     * through the getters below. Only four fields have setters here. The rest come from the copy
     * constructor or the defaults.
     */
    public static final class Builder {
        private DateTime dateTime;
        private long driverDailyId;
        private DocumentType documentType;
        private long id;
        private List<Media> media;
        private String note;
        private String referenceNumber;
        private RestState restState;
        private long serverId;
        private long userServerId;
        private long vehicleAssetId;
        private long versionNum;
        private DateTime lastChangedDate;
        private Double odometer;
        private Double gallons;
        private State state;
        private Double totalCost;
        private String address;
        private String city;
        private String country;
        private FuelType fuelType;

        /**
         * dateTime stays null here, and the document constructor turns that into the epoch
         * instant.
         */
        public Builder() {
            versionNum = 1L;
            lastChangedDate = new DateTime(0L);
            restState = RestState.NONE;
            documentType = DocumentType.OTHER;
            media = new ArrayList<>();
            note = "";
        }

        /**
         * Seeds the same defaults as the no-argument constructor, then overwrites each one with
         * m's value, so the builder starts as a field-for-field copy of m. media ends up as the
         * same list object as m's, not a copy.
         */
        public Builder(DriverDailyDocument m) {
            Intrinsics.checkParameterIsNotNull(m, "m");

            versionNum = 1L;
            lastChangedDate = new DateTime(0L);
            restState = RestState.NONE;
            documentType = DocumentType.OTHER;
            media = new ArrayList<>();
            note = "";

            id = m.getId();
            versionNum = m.getVersionNum();
            serverId = m.getServerId();
            lastChangedDate = m.getLastChangedDate();
            restState = m.getRestState();

            dateTime = m.getDateTime();
            driverDailyId = m.getDriverDailyId();
            documentType = m.getDocumentType();
            media = m.getMedia();
            note = m.getNote();
            referenceNumber = m.getReferenceNumber();
            userServerId = m.getUserServerId();
            vehicleAssetId = m.getVehicleAssetId();

            address = m.getAddress();
            city = m.getCity();
            // Read from m's field directly, since the document has no getter for country.
            country = m.country;
            fuelType = m.getFuelType();
            odometer = m.getOdometerKm();
            state = m.getState();
            totalCost = m.getCost();
            gallons = m.getLiters();
        }

        public final String getAddress() {
            return this.address;
        }

        public final String getCity() {
            return this.city;
        }

        public final DateTime getDateTime() {
            return this.dateTime;
        }

        public final DocumentType getDocumentType() {
            return this.documentType;
        }

        public final long getDriverDailyId() {
            return this.driverDailyId;
        }

        public final FuelType getFuelType() {
            return this.fuelType;
        }

        public final Double getGallons() {
            return this.gallons;
        }

        public final long getId() {
            return this.id;
        }

        public final DateTime getLastChangedDate() {
            return this.lastChangedDate;
        }

        public final List<Media> getMedia() {
            return this.media;
        }

        public final String getNote() {
            return this.note;
        }

        public final Double getOdometer() {
            return this.odometer;
        }

        public final String getReferenceNumber() {
            return this.referenceNumber;
        }

        public final RestState getRestState() {
            return this.restState;
        }

        public final long getServerId() {
            return this.serverId;
        }

        public final State getState() {
            return this.state;
        }

        public final Double getTotalCost() {
            return this.totalCost;
        }

        public final long getUserServerId() {
            return this.userServerId;
        }

        public final long getVehicleAssetId() {
            return this.vehicleAssetId;
        }

        public final long getVersionNum() {
            return this.versionNum;
        }

        /**
         * Each setter returns this, so calls chain into build().
         */
        public final Builder setDriverDailyId(long driverDailyId) {
            this.driverDailyId = driverDailyId;
            return this;
        }

        public final Builder setVehicleAssetId(long vehicleAssetId) {
            this.vehicleAssetId = vehicleAssetId;
            return this;
        }

        /**
         * null is rejected here, which keeps documentType non-null for getDisplayName and the
         * document's own setter.
         */
        public final Builder setDocumentType(DocumentType value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            documentType = value;
            return this;
        }

        public final Builder setMedia(List<Media> value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            media = value;
            return this;
        }

        // Shorter names the adapter uses.
        public final Builder driverDailyId(long driverDailyId) { return setDriverDailyId(driverDailyId); }
        public final Builder assetId(long vehicleAssetId) { return setVehicleAssetId(vehicleAssetId); }
        public final Builder documentType(DocumentType value) { return setDocumentType(value); }
        public final Builder media(List<Media> value) { return setMedia(value); }

        /**
         * Each call makes a new document from the current values. Documents built from one builder
         * share its media list.
         */
        public final DriverDailyDocument build() {
            return new DriverDailyDocument(this, null);
        }
    }
}
