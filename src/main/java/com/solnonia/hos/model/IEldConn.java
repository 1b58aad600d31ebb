/*
 * Getter and setter pairs for the ELD device fields, plus a read-only device name and device type
 * name. IAsset extends this interface and redeclares many of the same accessors, so an
 * implementation serves both with one method each. IAsset's defaults setDeviceModel and
 * setMacAddress write through setEldDevice and setEldMacAddress.
 */
package com.solnonia.hos.model;

/**
 * The ELD device paired with an asset: its type, name, connection and credentials.
 */
public interface IEldConn {
    String getEldDevice();

    void setEldDevice(String value);

    String getEldConnectionType();

    void setEldConnectionType(String value);

    String getEldDeviceDescription();

    void setEldDeviceDescription(String value);

    String getEldDeviceManufacturer();

    void setEldDeviceManufacturer(String value);

    String getEldDeviceName();

    void setEldDeviceName(String value);

    Long getEldEsn();

    void setEldEsn(Long value);

    String getEldMacAddress();

    void setEldMacAddress(String value);

    String getEldPin();

    void setEldPin(String value);

    String getEldPassword();

    void setEldPassword(String value);

    String getEldWifiApPassword();

    void setEldWifiApPassword(String value);

    String getEldWifiApSsid();

    void setEldWifiApSsid(String value);

    String getEldWifiSsid();

    void setEldWifiSsid(String value);

    String getDeviceName();

    String getDeviceTypeName();
}
