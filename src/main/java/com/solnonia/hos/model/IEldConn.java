package com.solnonia.hos.model;

/**
 * Owner, region, status and the ELD asset id are read-only here.
 */
public interface IEldConn {
    String getEldCode();

    void setEldCode(String value);

    Long getEldAssetId();

    String getEldSerialNumber();

    void setEldSerialNumber(String value);

    String getEldIdentifier();

    void setEldIdentifier(String value);

    String getEldLabel();

    void setEldLabel(String value);

    String getEldName();

    void setEldName(String value);

    String getEldNote();

    void setEldNote(String value);

    String getEldOwner();

    String getEldRegion();

    String getEldStatus();

    /**
     * The setter is named setEldTimeZoneId, although the getter returns the time zone.
     */
    String getEldTimeZone();
    void setEldTimeZoneId(String value);

    String getEldVersionCode();
    void setEldVersionCode(String value);
}
