/*
 * Simulated vbus source: once started, a DefaultVbusSimulator produces fresh data every second,
 * and SecondTickConsumer tags that data with the manager name and passes it through
 * processVbusData. The Rx subscription is the only state kept here and is held until dispose.
 */
package ble.gatt;

import android.content.Context;
import android.os.Handler;

import app.bluetooth.StatusCallback;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.utils.DefaultVbusSimulator;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class PollingDataReader extends VbusDataSource {
  /**
   * Null until start runs; each start replaces it.
   */
  private Disposable subscription;
  /**
   * One simulator per reader, reached by SecondTickConsumer through getVbusProcessor.
   */
  private final DefaultVbusSimulator vbusProcessor = new DefaultVbusSimulator();

  public PollingDataReader(Context appContext, VtDevicePreferences devicePreferences,
      IUserSession userSession, Handler workerHandler, VbusVehicle selectedVehicle,
      String managerName, io.reactivex.Observer<VbusData> vbusCachedDataObserver,
      io.reactivex.Observer<VbusData> vbusDataObserver, StatusCallback errorHandler) {
    super(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName,
        vbusCachedDataObserver, vbusDataObserver, errorHandler);
    Intrinsics.checkParameterIsNotNull(appContext, "appContext");
    Intrinsics.checkParameterIsNotNull(devicePreferences, "devicePreferences");
    Intrinsics.checkParameterIsNotNull(userSession, "userSession");
    Intrinsics.checkParameterIsNotNull(workerHandler, "workerHandler");
    Intrinsics.checkParameterIsNotNull(selectedVehicle, "selectedVehicle");
    Intrinsics.checkParameterIsNotNull(managerName, "managerName");
    Intrinsics.checkParameterIsNotNull(vbusCachedDataObserver, "vbusCachedDataObserver");
    Intrinsics.checkParameterIsNotNull(vbusDataObserver, "vbusDataObserver");
    Intrinsics.checkParameterIsNotNull(errorHandler, "errorHandler");
  }

  @Override
  public void dispose() {
    // Calling dispose before start does nothing.
    if (subscription != null) {
      subscription.dispose();
    }
  }

  // Emits generated vbus data once a second on the worker thread.
  @Override
  public void start() {
    // The scheduler wraps the worker handler's Looper, so each tick runs on that thread. interval
    // waits one full period before the first tick, and the consumer ignores the tick count.
    subscription = io.reactivex.Observable.interval(1L, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.from(getWorkerHandler().getLooper()))
        .subscribe(new SecondTickConsumer(this));
  }

  /**
   * Static accessor for SecondTickConsumer, which cannot reach the private field.
   */
  public static final DefaultVbusSimulator getVbusProcessor(PollingDataReader reader) {
    return reader.vbusProcessor;
  }
}
