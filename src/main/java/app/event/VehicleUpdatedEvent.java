/*
 * Event carrying an updated asset, which may be null. Equality, hash and text form all follow that
 * asset, so two events for equal assets compare equal.
 */
package app.event;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.internal.Intrinsics;

public final class VehicleUpdatedEvent {
    private final IAsset vehicle;

    public VehicleUpdatedEvent(IAsset iAsset) {
        this.vehicle = iAsset;
    }

    public final IAsset getVehicle() {
        return this.vehicle;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof VehicleUpdatedEvent) {
                if (Intrinsics.areEqual(this.vehicle, ((VehicleUpdatedEvent) obj).vehicle)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        IAsset iAsset = this.vehicle;
        // A null vehicle hashes to 0, which agrees with equals treating two null vehicles as
        // equal.
        return iAsset != null ? iAsset.hashCode() : 0;
    }

    public String toString() {
        return "VehicleUpdatedEvent(vehicle=" + this.vehicle + ")";
    }
}
