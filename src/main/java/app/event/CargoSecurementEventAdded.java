/*
 * Event that carries one driver history record, which may be null. Two instances are equal when
 * their records are equal, and the hash and text form follow that record.
 */
package app.event;

import com.solnonia.hos.model.IDriverHistory;

import kotlin.jvm.internal.Intrinsics;

public final class CargoSecurementEventAdded {
    private final IDriverHistory driverHistory;

    public CargoSecurementEventAdded(IDriverHistory iDriverHistory) {
        this.driverHistory = iDriverHistory;
    }

    public final IDriverHistory getDriverHistory() {
        return this.driverHistory;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CargoSecurementEventAdded) {
                if (Intrinsics.areEqual(this.driverHistory, ((CargoSecurementEventAdded) obj).driverHistory)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        IDriverHistory iDriverHistory = this.driverHistory;
        // A null record hashes to 0, which agrees with equals treating two null records as equal.
        return iDriverHistory != null ? iDriverHistory.hashCode() : 0;
    }

    public String toString() {
        return "CargoSecurementEventAdded(driverHistory=" + this.driverHistory + ")";
    }
}
