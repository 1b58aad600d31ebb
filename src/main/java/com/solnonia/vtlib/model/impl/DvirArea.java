/*
 * Represents one named, indexed section of an inspection form, holding its list of points and a
 * count of completed ones. The count is a separate field set by callers, not derived from the
 * points, and isAllPointsCompleted compares the two.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class DvirArea extends Model {
    @SerializedName("points")
    private List<DvirPoint> dvirPoints = new ArrayList<>();
    @Expose(
            serialize = false,
            deserialize = false
    )
    private int completedPointsCount;
    private long dvirFormId;
    private int index;
    public String name;

    public final List<DvirPoint> getDvirPoints() {
        return this.dvirPoints;
    }

    public final int getCompletedPointsCount() {
        return this.completedPointsCount;
    }

    public final long getDvirFormId() {
        return this.dvirFormId;
    }

    public final int getIndex() {
        return this.index;
    }

    public final String getName() {
        return this.name;
    }

    public final void setDvirPoints(List<DvirPoint> dvirPoints) {
        this.dvirPoints = dvirPoints;
    }

    public final void setCompletedPointsCount(int completedPointsCount) {
        this.completedPointsCount = completedPointsCount;
    }

    public final void setDvirFormId(long dvirFormId) {
        this.dvirFormId = dvirFormId;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Copies the Model fields and this class's own fields into a new area, but the points list is
     * shared, not duplicated, so adding or editing points through the copy changes the original
     * too.
     */
    public final DvirArea copy() {
        DvirArea newArea = new DvirArea();
        newArea.setId(this.getId());
        newArea.setVersionNum(this.getVersionNum());
        newArea.setServerId(this.getServerId());
        newArea.setLastChangedDate(this.getLastChangedDate());
        newArea.setRestState(this.getRestState());
        newArea.dvirFormId = this.dvirFormId;
        newArea.completedPointsCount = this.completedPointsCount;
        newArea.dvirPoints = this.dvirPoints;
        newArea.index = this.index;
        newArea.name = this.name;
        return newArea;
    }

    /**
     * Compares the list size with the stored counter; for example, 4 points with a count of 4
     * gives true, and an empty list with the default count of 0 also gives true.
     */
    public final boolean isAllPointsCompleted() {
        return this.dvirPoints.size() == this.completedPointsCount;
    }
}
