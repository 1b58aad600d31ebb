package app.bluetooth;

import com.solnonia.vtlib.model.impl.VbusData;

public interface VehicleConnection {
   int getRetryCount();

   String getHostAddress();

   void setListener(AbstractVbusDeviceManager.VbusDeviceConnectListener listener);

   void setStatus(String status);

   e.a.e_2<VbusData> vbusStatusStream();

   e.a.e_2<VbusData> vbusDataStream();

   void connect3();

   void dispose();

   void poll();
}
