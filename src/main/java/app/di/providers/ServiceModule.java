package app.di.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import app.bluetooth.ConnectionFactory;
import app.driverhistory.EventFactory;
import ble.gatt.ReaderFactory;
import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;
import com.solnonia.vtlib.services.service_vbus.VbusComponentFactory;
import com.solnonia.vtlib.services.service_vbus.VbusServiceFactory;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.AssetUtil;
import com.solnonia.vtlib.util.UserPermissionChecker;

/**
 * Module methods for the vbus service graph: a background HandlerThread, a Handler on its looper,
 * and the factories built on top of them.
 */
public abstract class ServiceModule {
   /**
    * The thread must already be started. For an unstarted thread getLooper returns null, and the
    * Handler constructor then fails.
    */
   static Handler createHandler(HandlerThread thread) {
      return new Handler(thread.getLooper());
   }

   static HandlerThread createVbusThread() {
      // priority 10 is Process.THREAD_PRIORITY_BACKGROUND
      HandlerThread thread = new HandlerThread("VbusServiceThread", 10);
      // The thread is started before it is returned so that getLooper in createHandler has a
      // looper to wait for. Each call creates and starts a separate thread.
      thread.start();
      return thread;
   }

   static ReaderFactory createReaderFactory(Context context, VtDevicePreferences devicePreferences, IUserSession session) {
      return new ReaderFactory(context, devicePreferences, session);
   }

   static ConnectionFactory createConnectionFactory(IUserSession session, DeviceManagerConnectionDbHelper connectionDbHelper, VtDevicePreferences devicePreferences, ReaderFactory readerFactory, EldMalfunctionDao malfunctionDao, EventFactory eventFactory) {
      return new ConnectionFactory(session, connectionDbHelper, devicePreferences, readerFactory, malfunctionDao, eventFactory);
   }

   static VbusComponentFactory createVbusService(AssetProvider assetProvider, DeviceManagerConnectionDbHelper connectionDbHelper, VtDevicePreferences devicePreferences, EldMalfunctionDao malfunctionDao, AssetUtil assetUtil, EventFactory eventFactory, IntegrationPointsPublisher publisher, SyncRequestManager syncRequestManager, UserPermissionChecker permissionChecker, VbusDataProvider vbusDataProvider) {
      return new VbusComponentFactory(assetProvider, connectionDbHelper, devicePreferences, malfunctionDao, assetUtil, eventFactory, publisher, syncRequestManager, permissionChecker, vbusDataProvider);
   }

   static VbusServiceFactory createVbusServiceLoop(Context context, VtDevicePreferences devicePreferences, Handler handler, SharedPreferences sharedPreferences, IUserSession session, ConnectionFactory connectionFactory, VbusComponentFactory componentFactory) {
      return new VbusServiceFactory(context, devicePreferences, handler, sharedPreferences, session, connectionFactory, componentFactory);
   }

   /**
    * Unlike the dialog presenters, which take the foreground session, the service graph receives
    * the background session.
    */
   static IUserSession getUserSession(UserSessionManager sessionManager) {
      return sessionManager.requireBackgroundSession();
   }
}
