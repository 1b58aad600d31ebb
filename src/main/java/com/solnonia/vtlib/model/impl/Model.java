/*
 * Base for stored entities, holding a local id, a server id, a version number, a last-changed time
 * and a RestState. When Gson honours @Expose, only serverId is both read and written, under the
 * key id. lastChangedDate is read but not written, and the local id, versionNum and restState are
 * neither read nor written. equals and hashCode look only at these five fields.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.RestState;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTime;

public class Model implements Serializable, IModel {

    @Expose(
            deserialize = false,
            serialize = false
    )
    private long id;

    @SerializedName("id")
    @Expose
    private long serverId;

    @Expose(
            deserialize = false,
            serialize = false
    )
    private long versionNum = 1L;

    @Expose(serialize = false)
    private DateTime lastChangedDate = new DateTime(0L);

    @Expose(
            deserialize = false,
            serialize = false
    )
    private RestState restState;

    @Override
    public long getServerId() {
        return this.serverId;
    }

    @Override
    public RestState getRestState() {
        return this.restState;
    }

    @Override
    public DateTime getLastChangedDate() {
        return this.lastChangedDate;
    }

    @Override
    public long getVersionNum() {
        return this.versionNum;
    }

    @Override
    public long getId() {
        return this.id;
    }

    /**
     * Runs the no-arg constructor first, so restState is NONE before the id is stored.
     */
    public Model(long id) {
        this();
        this.setId(id);
    }

    public Model() {
        this.restState = RestState.NONE;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void setLastChangedDate(DateTime lastChangedDate) {
        Intrinsics.checkParameterIsNotNull(lastChangedDate, "<set-?>");
        this.lastChangedDate = lastChangedDate;
    }

    @Override
    public void setRestState(RestState restState) {
        Intrinsics.checkParameterIsNotNull(restState, "<set-?>");
        this.restState = restState;
    }

    @Override
    public void setVersionNum(long versionNum) {
        this.versionNum = versionNum;
    }

    @Override
    public void setServerId(long id) {
        this.serverId = id;
    }

    @Override
    public boolean canEqual(Object o) {
        Intrinsics.checkParameterIsNotNull(o, "o");
        return true;
    }

    @Override
    public boolean equals(Object other) {
        // Also returns false for null. Two instances of any Model subclass that match on these
        // five fields compare equal whatever their other fields hold.
        if (!(other instanceof Model)) {
            return false;
        } else if (other == this) {
            return true;
        } else {
            EqualsBuilder equalsBuilder = new EqualsBuilder();
            long value = this.getId();
            equalsBuilder.append(value, ((Model) other).getId());
            value = this.getVersionNum();
            equalsBuilder.append(value, ((Model) other).getVersionNum());
            value = this.getServerId();
            equalsBuilder.append(value, ((Model) other).getServerId());
            equalsBuilder.append(this.getRestState(), ((Model) other).getRestState());
            equalsBuilder.append(this.getLastChangedDate(), ((Model) other).getLastChangedDate());
            Boolean result = equalsBuilder.build();
            Intrinsics.checkExpressionValueIsNotNull(result, "EqualsBuilder()\n        \u2026\n                .build()");
            return result;
        }
    }

    @Override
    public int hashCode() {
        // Fixed seeds 17 and 31. Changing them changes every hash that callers may have stored.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 31);
        hashCodeBuilder.append(this.getId());
        hashCodeBuilder.append(this.getVersionNum());
        hashCodeBuilder.append(this.getServerId());
        hashCodeBuilder.append((Object) this.getRestState());
        // Hashes the date's millis. Two dates at the same instant therefore hash alike.
        hashCodeBuilder.append(this.getLastChangedDate().getMillis());
        return hashCodeBuilder.toHashCode();
    }
}
