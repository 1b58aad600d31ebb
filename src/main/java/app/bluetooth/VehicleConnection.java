/*
 * Contract for a vehicle data link: lifecycle calls, listener and status setters, and RxJava
 * Observables of VbusData for status and data.
 */
package app.bluetooth;

import com.solnonia.vtlib.model.impl.VbusData;

public interface VehicleConnection {
   int getRetryCount();

   String getHostAddress();

   void setListener(AbstractVbusDeviceManager.VbusDeviceConnectListener listener);

   void setStatus(String status);

   io.reactivex.Observable<VbusData> vbusStatusStream();

   io.reactivex.Observable<VbusData> vbusDataStream();

   void start();

   void dispose();

   void poll();
}
