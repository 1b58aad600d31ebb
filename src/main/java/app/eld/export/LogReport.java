/*
 * Holds the header values and event lists for one driver log export, filled through the nested
 * Builder and then read through getters. Builder setters store each argument and return the
 * builder, so calls chain in any order. build copies the builder's current values into a new
 * report's final fields. Fields never set stay null, except exempt, which stays false. Lists and
 * sets are stored by reference in both objects, so a collection its caller changes after build
 * shows the change in the report.
 */
package app.eld.export;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IUser;

import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

/**
 * Only Builder.build can create an instance, since the constructor is private.
 */
public final class LogReport {
    private final Set<IAsset> assets;
    private final String carrierDot;
    private final String carrierName;
    private final String driverId;
    private final String driverName;
    private final String eldId;
    private final String eldSerial;
    private final String eldVersion;
    private final boolean exempt;
    private final String extraNote;
    private final String homeTerminal;
    private final List<IDriverHistory> historyEntries;
    private final List<IDriverHistory> logEntries;
    private final String mobileId;
    private final List<String> notes;
    private final String odometer;
    private final String officeAddress;
    private final String remark;
    private final DateTime reportDate;
    private final String shipmentNumber;
    private final String shippingId;
    private final LocalTime time;
    private final DateTimeZone timeZone;
    private final String tripNumber;
    private final Set<IUser> users;
    private final String vehicleId;

    /**
     * Mutable and without synchronization. One builder can produce several reports, and each
     * report fixes the scalar values held when build was called.
     */
    public static final class Builder {
        /**
         * The wildcard types let callers pass a set or list typed with any subtype of IAsset,
         * IUser or IDriverHistory.
         */
        private Set<? extends IAsset> assets;
        private String carrierDot;
        private String carrierName;
        private String driverId;
        private String driverName;
        private String eldId;
        private String eldSerial;
        private String eldVersion;
        private boolean exempt;
        private String extraNote;
        private String homeTerminal;
        private List<? extends IDriverHistory> historyEntries;
        private List<? extends IDriverHistory> logEntries;
        private String mobileId;
        private List<String> notes;
        private String odometer;
        private String officeAddress;
        private String remark;
        private DateTime reportDate;
        private String shipmentNumber;
        private String shippingId;
        private LocalTime time;
        private DateTimeZone timeZone;
        private String tripNumber;
        private Set<? extends IUser> users;
        private String vehicleId;

        /**
         * These getters let the private LogReport constructor read every field. getDriverName2
         * returns driverName.
         */
        public final String getDriverName2() { return driverName; }
        public final String getDriverId() { return driverId; }
        public final String getCarrierName() { return carrierName; }
        public final String getCarrierDot() { return carrierDot; }
        public final DateTime getReportDate() { return reportDate; }
        public final String getVehicleId() { return vehicleId; }
        /**
         * Returns the caller's own list under an unchecked cast. Elements read from it are always
         * IDriverHistory, but anything added through the result goes into the caller's list with
         * no element type check.
         */
        public final List<IDriverHistory> getHistoryEntries() { return (List<IDriverHistory>) historyEntries; }
        public final String getHomeTerminal() { return homeTerminal; }
        public final String getOfficeAddress() { return officeAddress; }
        public final String getShipmentNumber() { return shipmentNumber; }
        public final String getTripNumber() { return tripNumber; }
        public final String getOdometer() { return odometer; }
        public final String getEldId() { return eldId; }
        public final String getEldVersion() { return eldVersion; }
        public final String getEldSerial() { return eldSerial; }
        public final String getRemark() { return remark; }
        public final String getShippingId() { return shippingId; }
        public final String getMobileId() { return mobileId; }
        public final String getExtraNote() { return extraNote; }
        public final LocalTime getTime() { return time; }
        public final DateTimeZone getTimeZone() { return timeZone; }
        public final List<String> getNotes() { return notes; }
        /**
         * Same unchecked cast and shared reference as getHistoryEntries.
         */
        public final List<IDriverHistory> getLogEntries() { return (List<IDriverHistory>) logEntries; }
        /**
         * Same unchecked cast as the list getters, here from a wildcard set.
         */
        public final Set<IUser> getUsers() { return (Set<IUser>) users; }
        public final Set<IAsset> getAssets() { return (Set<IAsset>) assets; }
        public final boolean isExempt() { return exempt; }

        /**
         * The parameter drivername fills the driverName field that getDriverName2 returns.
         */
        public final Builder setDriverName(String drivername) {
            driverName = drivername;
            return this;
        }

        public final Builder setReportDate(DateTime reportDate) {
            this.reportDate = reportDate;
            return this;
        }

        public final Builder setDriverId(String driverId) {
            this.driverId = driverId;
            return this;
        }

        public final Builder setCarrierName(String carrierName) {
            this.carrierName = carrierName;
            return this;
        }

        public final Builder setCarrierDot(String carrierDot) {
            this.carrierDot = carrierDot;
            return this;
        }

        public final Builder setVehicleId(String vehicleId) {
            this.vehicleId = vehicleId;
            return this;
        }

        public final Builder setHomeTerminal(String homeTerminal) {
            this.homeTerminal = homeTerminal;
            return this;
        }

        public final Builder setOfficeAddress(String officeAddress) {
            this.officeAddress = officeAddress;
            return this;
        }

        public final Builder setShipmentNumber(String shipmentNumber) {
            this.shipmentNumber = shipmentNumber;
            return this;
        }

        public final Builder setTripNumber(String tripNumber) {
            this.tripNumber = tripNumber;
            return this;
        }

        public final Builder setOdometer(String odometer) {
            this.odometer = odometer;
            return this;
        }

        public final Builder setEldId(String eldId) {
            this.eldId = eldId;
            return this;
        }

        public final Builder setEldVersion(String eldVersion) {
            this.eldVersion = eldVersion;
            return this;
        }

        public final Builder setEldSerial(String eldSerial) {
            this.eldSerial = eldSerial;
            return this;
        }

        public final Builder setRemark(String remark) {
            this.remark = remark;
            return this;
        }

        public final Builder setShippingId(String shippingId) {
            this.shippingId = shippingId;
            return this;
        }

        public final Builder setExtraNote(String extraNote) {
            this.extraNote = extraNote;
            return this;
        }

        /**
         * Stores the list itself, not a copy; the built report later holds this same reference.
         */
        public final Builder setHistoryEntries(List<? extends IDriverHistory> historyEntries) {
            this.historyEntries = historyEntries;
            return this;
        }

        public final Builder setAssets(Set<? extends IAsset> assets) {
            this.assets = assets;
            return this;
        }

        public final Builder setLogEntries(List<? extends IDriverHistory> logEntries) {
            this.logEntries = logEntries;
            return this;
        }

        /**
         * Takes a boxed Boolean and throws NullPointerException on null, so the primitive field is
         * never left undefined. If this setter is never called, exempt keeps the default false.
         */
        public final Builder setExempt(Boolean exempt) {
            if (exempt == null) {
                throw new NullPointerException();
            }
            this.exempt = exempt;
            return this;
        }

        public final Builder setNotes(List<String> notes) {
            this.notes = notes;
            return this;
        }

        public final Builder setTime(LocalTime time) {
            this.time = time;
            return this;
        }

        public final Builder setTimeZone(DateTimeZone timeZone) {
            this.timeZone = timeZone;
            return this;
        }

        public final Builder setUsers(Set<? extends IUser> users) {
            this.users = users;
            return this;
        }

        /**
         * Each call returns a new report. Setter calls made later change only the builder and
         * reports built after them, apart from changes to shared collections.
         */
        public final LogReport build() {
            return new LogReport(this);
        }
    }

    /**
     * Stores exactly what the builder holds, with no null checks or defaults, so a report can
     * carry null strings and collections.
     */
    private LogReport(Builder builder) {
        this.driverName = builder.getDriverName2();
        this.driverId = builder.getDriverId();
        this.carrierName = builder.getCarrierName();
        this.carrierDot = builder.getCarrierDot();
        this.reportDate = builder.getReportDate();
        this.vehicleId = builder.getVehicleId();
        this.historyEntries = builder.getHistoryEntries();
        this.homeTerminal = builder.getHomeTerminal();
        this.officeAddress = builder.getOfficeAddress();
        this.shipmentNumber = builder.getShipmentNumber();
        this.odometer = builder.getOdometer();
        this.tripNumber = builder.getTripNumber();
        this.eldId = builder.getEldId();
        this.eldVersion = builder.getEldVersion();
        this.eldSerial = builder.getEldSerial();
        this.assets = builder.getAssets();
        this.exempt = builder.isExempt();
        this.remark = builder.getRemark();
        this.shippingId = builder.getShippingId();
        this.mobileId = builder.getMobileId();
        this.extraNote = builder.getExtraNote();
        this.time = builder.getTime();
        this.timeZone = builder.getTimeZone();
        this.notes = builder.getNotes();
        this.logEntries = builder.getLogEntries();
        this.users = builder.getUsers();
    }

    /**
     * Returns driverName under the name getDriverName2.
     */
    public final String getDriverName2() { return this.driverName; }

    public final String getDriverId() { return this.driverId; }

    public final String getCarrierName() { return this.carrierName; }

    public final String getCarrierDot() { return this.carrierDot; }

    public final DateTime getReportDate() { return this.reportDate; }

    public final String getVehicleId() { return this.vehicleId; }

    /**
     * Returns the reference held since build, shared with the builder and whoever passed the list.
     */
    public final List<IDriverHistory> getHistoryEntries() { return this.historyEntries; }

    public final String getHomeTerminal() { return this.homeTerminal; }

    public final String getOfficeAddress() { return this.officeAddress; }

    public final String getShipmentNumber() { return this.shipmentNumber; }

    public final String getTripNumber() { return this.tripNumber; }

    /**
     * The odometer is kept as caller-supplied text, not as a number.
     */
    public final String getOdometer() { return this.odometer; }

    public final String getEldId() { return this.eldId; }

    public final String getEldVersion() { return this.eldVersion; }

    public final String getEldSerial() { return this.eldSerial; }

    public final String getRemark() { return this.remark; }

    public final String getShippingId() { return this.shippingId; }

    public final String getMobileId() { return this.mobileId; }

    public final String getExtraNote() { return this.extraNote; }

    public final LocalTime getTime() { return this.time; }

    public final DateTimeZone getTimeZone() { return this.timeZone; }

    public final List<String> getNotes() { return this.notes; }

    public final List<IDriverHistory> getLogEntries() { return this.logEntries; }

    public final Set<IUser> getUsers() { return this.users; }

    public final Set<IAsset> getAssets() { return this.assets; }

    /**
     * False unless setExempt(true) was called before build.
     */
    public final boolean isExempt() { return this.exempt; }
}
