/*
 * Tracks a file path tied to a source object: the object's id, its type as a ResourceOwner, and
 * its last-changed time, plus a count of non-I/O failures. The Companion factories build one from
 * a driver daily or a DVIR and a File. Each takes the file's absolute path and the source's id and
 * lastChangedDate, tags the matching owner, and starts with local id 0 and zero failures. Only the
 * failure count can change after construction.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.hos.model.IDriverDaily;

import java.io.File;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class FailedResourceSync extends Model {

    private final long objectId;

    private final DateTime objectLastChangedDate;

    private final ResourceOwner objectType;

    public static final FailedResourceSync.Companion Companion = new FailedResourceSync.Companion((DefaultConstructorMarker) null);

    private final String absolutePath;
    /**
     * The only mutable field. The setter takes any int without a bound check, so callers do their
     * own counting.
     */
    private int numNonIoFailures;

    /**
     * The id goes to Model(long) as the local id. serverId stays 0 and versionNum stays 1.
     */
    public FailedResourceSync(long id, String absolutePath, int numNonIoFailures, long objectId,
                              DateTime objectLastChangedDate, ResourceOwner objectType) {
        // absolutePath, objectLastChangedDate and objectType must be non-null, or the checks below
        // throw.
        super(id);
        Intrinsics.checkParameterIsNotNull(absolutePath, "absolutePath");
        Intrinsics.checkParameterIsNotNull(objectLastChangedDate, "objectLastChangedDate");
        Intrinsics.checkParameterIsNotNull(objectType, "objectType");
        this.absolutePath = absolutePath;
        this.numNonIoFailures = numNonIoFailures;
        this.objectId = objectId;
        this.objectLastChangedDate = objectLastChangedDate;
        this.objectType = objectType;
    }

    public final String getAbsolutePath() {
        return this.absolutePath;
    }

    public final int getNumNonIoFailures() {
        return this.numNonIoFailures;
    }

    public final void setNumNonIoFailures(int numNonIoFailures) {
        this.numNonIoFailures = numNonIoFailures;
    }

    public final long getObjectId() {
        return this.objectId;
    }

    public final DateTime getObjectLastChangedDate() {
        return this.objectLastChangedDate;
    }

    public final ResourceOwner getObjectType() {
        return this.objectType;
    }

    public static final class Companion {

        public final FailedResourceSync createFromDriverDaily(IDriverDaily driverDaily, File file) {
            Intrinsics.checkParameterIsNotNull(driverDaily, "driverDaily");
            Intrinsics.checkParameterIsNotNull(file, "file");
            String absolutePath = file.getAbsolutePath();
            Intrinsics.checkExpressionValueIsNotNull(absolutePath, "file.absolutePath");
            long id = driverDaily.getId();
            // If the daily returns a null lastChangedDate, the constructor's null check throws.
            DateTime time = driverDaily.getLastChangedDate();
            ResourceOwner owner = ResourceOwner.DRIVER_DAILY;
            // The local id is 0, and the source's id goes into objectId. For example, a DVIR with
            // id 42 gives objectId 42, id 0 and owner DVIR.
            return new FailedResourceSync(0L, absolutePath, 0, id, time, owner);
        }

        public final FailedResourceSync createFromDvir(Dvir dvir, File file) {
            Intrinsics.checkParameterIsNotNull(dvir, "dvir");
            Intrinsics.checkParameterIsNotNull(file, "file");
            String absolutePath = file.getAbsolutePath();
            Intrinsics.checkExpressionValueIsNotNull(absolutePath, "file.absolutePath");
            long id = dvir.getId();
            DateTime time = dvir.getLastChangedDate();
            ResourceOwner owner = ResourceOwner.DVIR;
            return new FailedResourceSync(0L, absolutePath, 0, id, time, owner);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
