package ble.gatt;

import android.content.Context;
import android.os.Handler;

import app.bluetooth.StatusCallback;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.utils.DefaultVbusSimulator;

import e.a.b.b_2;

import java.util.concurrent.TimeUnit;

import kotlin.f.b.k;

/**
 * Data source that produces vbus data from a DefaultVbusSimulator on a timer rather than reading
 * from a device.
 */
public final class PollingDataReader extends VbusDataSource {
  private b_2 subscription;
  private final DefaultVbusSimulator vbusProcessor = new DefaultVbusSimulator();

  public PollingDataReader(Context appContext, VtDevicePreferences devicePreferences,
      IUserSession userSession, Handler workerHandler, VbusVehicle selectedVehicle,
      String managerName, e.a.i_2<VbusData> vbusCachedDataObserver,
      e.a.i_2<VbusData> vbusDataObserver, StatusCallback errorHandler) {
    super(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName,
        vbusCachedDataObserver, vbusDataObserver, errorHandler);
    k.b(appContext, "appContext");
    k.b(devicePreferences, "devicePreferences");
    k.b(userSession, "userSession");
    k.b(workerHandler, "workerHandler");
    k.b(selectedVehicle, "selectedVehicle");
    k.b(managerName, "managerName");
    k.b(vbusCachedDataObserver, "vbusCachedDataObserver");
    k.b(vbusDataObserver, "vbusDataObserver");
    k.b(errorHandler, "errorHandler");
  }

  @Override
  public void dispose() {
    // Before start the subscription is null and dispose does nothing. After start it stops the
    // ticks.
    if (subscription != null) {
      subscription.dispose();
    }
  }

  // Emits generated vbus data once a second on the worker thread.
  @Override
  public void start() {
    // The subscription is kept so that dispose can stop the timer.
    subscription = e.a.e_2.a(1L, TimeUnit.SECONDS, e.a.a.b.b_2.a(getWorkerHandler().getLooper()))
        .d(new SecondTickConsumer(this));
  }

  public static final DefaultVbusSimulator getVbusProcessor(PollingDataReader reader) {
    return reader.vbusProcessor;
  }
}
