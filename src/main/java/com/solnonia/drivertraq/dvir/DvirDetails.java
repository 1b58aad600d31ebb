/*
 * Holds one DVIR's read-only summary: its time, id, inspection points, name, and driver and
 * mechanic notes. Values are set on the nested builder through chained setters, and build() copies
 * them into final fields, so an instance never swaps its references after creation.
 */
package com.solnonia.drivertraq.dvir;

import com.solnonia.vtlib.model.impl.DvirPoint;

import java.util.List;

import org.joda.time.DateTime;

public class DvirDetails {

    private final DateTime time;
    private final long id;
    private final List<DvirPoint> points;
    private final String name;
    private final String driverNote;
    private final String mechanicNote;

    /**
     * Takes the builder's values as they stand at this call, so later setter calls on the same
     * builder don't reach this instance. The points list is the same object the builder holds, not
     * a copy.
     */
    public DvirDetails(DvirDetailsBuilder builder) {

        this.time = builder.time;
        this.id = builder.id;
        this.points = builder.points;
        this.name = builder.name;
        this.driverNote = builder.driverNote;
        this.mechanicNote = builder.mechanicNote;
    }

    public DateTime getTime() {

        return time;
    }

    public long getId() {

        return id;
    }

    /**
     * Returns the same list as getPoints().
     */
    public List<DvirPoint> getDvirPointList() { return points; }

    public List<DvirPoint> getPoints() {
        return points;
    }

    public String getName() {

        return name;
    }

    public String getDriverNote() {

        return driverNote;
    }

    public String getMechanicNote() {

        return mechanicNote;
    }

    /**
     * A setter that is never called leaves its field null, or 0 for the id, and build() passes
     * that value on without checks.
     */
    public static class DvirDetailsBuilder {

        private DateTime time;
        private long id;
        private List<DvirPoint> points;
        private String name;
        private String driverNote;
        private String mechanicNote;

        public DvirDetailsBuilder setTime(final DateTime time) {

            this.time = time;
            return this;
        }

        public DvirDetailsBuilder setDriverNote(String note) {

            this.driverNote = note;
            return this;
        }

        public DvirDetailsBuilder setMechanicNote(String note) {

            this.mechanicNote = note;
            return this;
        }

        public DvirDetailsBuilder setPoints(List<DvirPoint> points) {

            this.points = points;
            return this;
        }

        public DvirDetailsBuilder setId(long id) {

            this.id = id;
            return this;
        }

        public DvirDetailsBuilder setName(final String name) {

            this.name = name;
            return this;
        }

        public DvirDetails build() {

            return new DvirDetails(this);
        }
    }
}
