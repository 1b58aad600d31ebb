/*
 * A serializable record of one water reading: pH, temperature, dissolved oxygen, conductivity and
 * turbidity, plus an index, a timestamp and a last-update time. Measurements start at 0.0, while
 * index, timestamp and lastUpdate start null until set. Only setDissolvedOxygen and setTemperature
 * return the object for chaining, and getTimestamp is the only getter.
 */
package com.priratia.wqlib;

import java.io.Serializable;

public class Reading implements Serializable {
    private Integer index = null;
    private Double ph;
    private Double temperature;
    private Double dissolvedOxygen;
    private Double conductivity;
    private Double turbidity;
    private Long timestamp = null;
    private Long lastUpdate;

    public Reading() {
        super();
        // Unset measurements read as zero rather than null.
        ph = 0.0;
        temperature = 0.0;
        dissolvedOxygen = 0.0;
        conductivity = 0.0;
        turbidity = 0.0;
        lastUpdate = null;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setConductivity(Double conductivity) {
        this.conductivity = conductivity;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns this so it can be chained, for example with setTemperature.
     */
    public Reading setDissolvedOxygen(Double dissolvedOxygen) {
        this.dissolvedOxygen = dissolvedOxygen;
        return this;
    }

    public Reading setTemperature(Double temperature) {
        this.temperature = temperature;
        return this;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setTurbidity(Double turbidity) {
        this.turbidity = turbidity;
    }

    public void setPh(Double ph) {
        this.ph = ph;
    }
}
