/*
 * Gathers position fixes from the phone's GPS receiver and from vehicle bus data, and passes them
 * to consumer objects on the worker looper for source switching, stop detection, daily log and
 * malfunction checks. The asset's configured source (mobile, vehicle bus or either) decides which
 * input becomes a fix, and `fixSource` records which device is in use when either is allowed.
 * Phone fixes come from `LocationManager` callbacks. Bus fixes and raw bus data arrive through
 * EventBus and go into two `PublishSubject`s. `onStart` must run before any fix is handled, and
 * `onStop` reverses it. The static accessors let the consumer classes read and change private
 * state.
 */
package com.solnonia.vtlib.services.gps;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import app.StringRes;
import app.driverhistory.EventFactory;
import app.event.VbusDataEvent;
import app.event.VehicleUpdatedEvent;
import app.permission.Permission;
import app.permission.PermissionHelper;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.compliance_tests.GpsNoFixTest;
import com.solnonia.vtlib.compliance_tests.TimingComplianceTest;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.PreferenceWatcher;
import com.solnonia.vtlib.util.SystemFeatures;
import com.solnonia.vtlib.util.VbusStateHandler;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.Duration;

import hos.rules.exemptions.DistanceUnits;
import hos.rules.exemptions.TimeService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

/**
 * Runs on a worker `Handler`. Debug mode, read from device preferences and watched through the
 * shared-preference listener, swaps in shorter timing limits.
 */
public final class GpsService extends PreferenceWatcher {
   /**
    * Three minutes: if `restartGpsTimeout` is not called again within this time,
    * `GpsSourceLostConsumer` runs.
    */
   private final Duration CURRENT_GPS_TIMEOUT_LIMIT;
   private final UserSessionManager applicationState;
   private final EldMalfunctionDao eldMalfunctionDbHelper;
   private final EventFactory eventFactory;
   private final String logTag;
   /**
    * Bus and phone fixes are both pushed here. A `PublishSubject` does not replay, so fixes
    * emitted before `startFixStream` subscribes are lost.
    */
   private final PublishSubject<GpsFix> fixSubject;
   /**
    * Receives every bus update, whether or not its position changed.
    */
   private final PublishSubject<VbusData> vbusSubject;
   private final LocationManager locationManager;
   private final VbusStateHandler borderCrossingUtil;
   private final TimeService shortHaulOperationUtil;
   private final Duration gpsCallbackFrequency;
   /**
    * Five units scaled by `DistanceUnits`' conversion factor. It is reset by `applyDebugMode`.
    */
   private double invalidPositionDistance;
   private Duration malfunctionThresholdForDeviceClockDrift;
   
   private final Duration GPS_FAULT_MINUTES_UNTIL_MALFUNCTION;
   private final Duration MALFUNCTION_THRESHOLD_DURATION;
   private final Duration GPS_INVALID_POSITION_DAILY_LIMIT_DEBUG;
   /**
    * 60 minutes normally and 2 minutes in debug mode. It is passed to `GpsNoFixTest` as the
    * allowed time without a valid position.
    */
   private Duration gpsInvalidPositionDailyTimeLimit;
   private final double DEFAULT_DISTANCE;
   /**
    * 30 seconds normally and 0 seconds in debug mode. It is used as the minimum interval for
    * `LocationManager` updates. It is unset until `applyDebugMode` runs.
    */
   private Duration gpsCallbackFrequencyActive;
   private final Duration GPS_CALLBACK_FREQUENCY_DEBUG;
   /**
    * `NaN` means no baseline yet. The first bus update handled by `updateInvalidPositionCheck`
    * fills it.
    */
   private double startOdometer;
   private DateTime firstFixTime;
   private boolean malfunctionDetected;
   private Disposable timeoutSubscription;
   /**
    * The vehicle handler clears it on the main thread, and it is read on the posting and worker
    * threads, hence `volatile`.
    */
   private volatile GpsSource fixSource;
   private VbusData vbusData;
   private GpsFix lastFix;
   private Disposable fixSubscription;
   private Disposable vbusSubscription;
   private GpsSource sourceOverride;
   private GpsSource assetGpsSource;
   private final GpsLocationListener locationListener;
   
   /**
    * Disposes the old subscription and clears the field, so a restart never leaves two pipelines
    * consuming the same subject.
    */
   private final void disposeFixSubscription() {
      Disposable subscription = this.fixSubscription;
      if(subscription != null) {
         subscription.dispose();
      }

      this.fixSubscription = null;
   }

   /**
    * Unregisters the listener only when location permission is held, matching the permission check
    * made before registering it.
    */
   private final void removeLocationUpdates() {
      if(PermissionHelper.hasPermission(this.getContext(), Permission.Location)) {
         this.locationManager.removeUpdates(this.locationListener);
      }

   }

   private final void disposeVbusSubscription() {
      Disposable subscription = this.vbusSubscription;
      if(subscription != null) {
         subscription.dispose();
      }

      this.vbusSubscription = null;
   }

   /**
    * True for a `MOBILE_DEVICE` asset, or for an `EITHER_DEVICE` asset whose current fix source is
    * null or mobile. For example, `EITHER_DEVICE` with `fixSource` `VBUS_DEVICE` gives false. With
    * `fixSource` null, both this method and `isVbusDeviceSource` return true.
    */
   private final boolean isMobileDeviceSource() {
      boolean result;
      if(this.assetGpsSource != GpsSource.MOBILE_DEVICE) {
         label28: {
            if(this.assetGpsSource == GpsSource.EITHER_DEVICE) {
               GpsSource source = this.fixSource;
               if(source != null?source.equals(GpsSource.MOBILE_DEVICE):true) {
                  break label28;
               }
            }

            result = false;
            return result;
         }
      }

      result = true;
      return result;
   }

   /**
    * Mirror of `isMobileDeviceSource` for the bus device: true for `VBUS_DEVICE`, or for
    * `EITHER_DEVICE` with `fixSource` null or `VBUS_DEVICE`.
    */
   private final boolean isVbusDeviceSource() {
      boolean result;
      if(this.assetGpsSource != GpsSource.VBUS_DEVICE) {
         label28: {
            if(this.assetGpsSource == GpsSource.EITHER_DEVICE) {
               GpsSource source = this.fixSource;
               if(source != null?source.equals(GpsSource.VBUS_DEVICE):true) {
                  break label28;
               }
            }

            result = false;
            return result;
         }
      }

      result = true;
      return result;
   }

   /**
    * Runs on the posting thread. It reads the previous `vbusData` without a null check, so it
    * relies on `onStart` having seeded that field from the sticky event.
    */
   @Subscribe
   public final void onEvent(VbusDataEvent event) {
      VbusData previous = this.vbusData;
      this.vbusData = event.getVbusData();
      label48: {
         if(this.isVbusDeviceSource()) {
            if(VbusPositionValidator.INSTANCE.hasValidPosition(this.vbusData)) {
               // No new fix is emitted while the position is unchanged since the previous update
               Double previousLatitude = previous.getLatitude();
               if(previousLatitude != null) {
                  Double latitude = this.vbusData.getLatitude();
                  // A fix is skipped only when both coordinates are non-null and equal. For
                  // example, (45.0, -75.0) followed by (45.0, -75.0) is skipped, but (45.0, -75.1)
                  // emits a fix. A null previous latitude or longitude also emits a fix.
                  if(latitude != null && previousLatitude.doubleValue() == latitude.doubleValue()) {
                     Double previousLongitude = previous.getLongitude();
                     if(previousLongitude != null) {
                        Double longitude = this.vbusData.getLongitude();
                        if(longitude != null && previousLongitude.doubleValue() == longitude.doubleValue()) {
                           break label48;
                        }
                     }
                  }
               }

               double latitude = this.vbusData.getLatitude();
               double longitude = this.vbusData.getLongitude();
               int heading = this.vbusData.getHeading();
               // Throws if a position passed validation but carries no GPS timestamp.
               DateTime gpsTimestamp = Objects.requireNonNull(this.vbusData.getGpsTimestamp());
               this.fixSubject.onNext(new GpsFix(latitude, longitude, heading, GpsSource.VBUS_DEVICE, gpsTimestamp));
            }
         }
      }

      // Sent even when no fix was emitted, so the bus stream sees each update.
      this.vbusSubject.onNext(this.vbusData);
   }

   /**
    * For the selected asset, saves a new malfunction event timestamped now for each stored
    * `MalPos` record, using the current bus data. With no selected asset, nothing is written.
    */
   private final void recordPositionMalfunctions() {
      Long assetId = this.applicationState.getSelectedAssetId();
      if(assetId != null) {
         for(EldMalfunction malfunction : this.eldMalfunctionDbHelper.findEventsOfTypes(assetId.longValue(), new EventType[]{EventType.MalPos})) {
            this.eventFactory.createMalfunctionEvent(this.getUserSession(), this.vbusData, malfunction, DateTime.now()).save();
         }
      }

   }

   /**
    * The old timer is cancelled first, so at most one loss timer is pending and the three-minute
    * window restarts from this call.
    */
   private final void restartGpsTimeout() {
      this.cancelTimeout();
      this.timeoutSubscription = Observable.timer(this.CURRENT_GPS_TIMEOUT_LIMIT.getMillis(), TimeUnit.MILLISECONDS).doOnNext(new GpsSourceLostConsumer(this)).subscribe();
   }

   /**
    * Each fix runs through the consumers in the listed order on the worker looper. Service state
    * that an earlier consumer changes through the static accessors is therefore already visible to
    * the later ones for the same fix.
    */
   private final void startFixStream() {
      this.disposeFixSubscription();
      this.fixSubscription = this.fixSubject.observeOn(AndroidSchedulers.from(this.getWorkerHandler().getLooper()))
            .doOnNext(new EitherDeviceFixConsumer(this))
            .doOnNext(new GpsFixConsumer(this))
            .doOnNext(new GpsFixStartConsumer(this))
            .doOnNext(new GpsSourceSwitchConsumer(this))
            .doOnNext(new GpsStopConsumer(this))
            .doOnNext(new DriverDailyLogConsumer(this))
            .doOnNext(new GpsLocationUpdateConsumer(this))
            .doOnNext(new EitherDeviceStopConsumer(this))
            .subscribe();
   }

   /**
    * Requires both a GPS feature and location permission, otherwise nothing happens. The last
    * known location is emitted first so the pipeline gets a fix at once. The bearing is rounded to
    * whole degrees, so 179.6 becomes 180. Updates then use the active interval, a 0 m minimum
    * distance, and callbacks on the worker looper.
    */
   private final void requestGpsLocation() {
      if(SystemFeatures.INSTANCE.hasGps(this.getContext()) && PermissionHelper.hasPermission(this.getContext(), Permission.Location)) {
         Location lastKnownLocation = this.locationManager.getLastKnownLocation("gps");
         if(lastKnownLocation != null) {
            GpsFix fix = new GpsFix(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), Math.round(lastKnownLocation.getBearing()), GpsSource.MOBILE_DEVICE, new DateTime(lastKnownLocation.getTime()));
            this.fixSubject.onNext(fix);
         }

         LocationManager manager = this.locationManager;
         Duration frequency = this.gpsCallbackFrequencyActive;
         manager.requestLocationUpdates("gps", frequency.getMillis(), 0.0F, this.locationListener, this.getWorkerHandler().getLooper());
      }

   }

   /**
    * Null data is dropped before `VbusDataConsumer`. Only data that also passes
    * `VbusDataReadyPredicate` reaches `VbusDataOffsetConsumer`.
    */
   private final void startVbusStream() {
      this.disposeVbusSubscription();
      this.vbusSubscription = this.vbusSubject.observeOn(AndroidSchedulers.from(this.getWorkerHandler().getLooper()))
            .filter(VbusDataNonNullPredicate.INSTANCE)
            .doOnNext(new VbusDataConsumer(this))
            .filter(new VbusDataReadyPredicate(this))
            .doOnNext(new VbusDataOffsetConsumer(this))
            .subscribe();
   }

   /**
    * The field is not cleared. Disposing an already disposed timer has no effect.
    */
   private final void cancelTimeout() {
      Disposable subscription = this.timeoutSubscription;
      if(subscription != null) {
         subscription.dispose();
      }

   }

   /**
    * Order matters here. `applyDebugMode` sets the callback interval that `requestGpsLocation`
    * reads. The streams are subscribed before the last known location is emitted, so that fix is
    * not lost.
    */
   @Override
   public void onStart() {
      this.applyDebugMode(this.getDevicePrefs().isDebugMode());
      // Expects a sticky `VbusDataEvent` to have been posted already, since `getStickyEvent`
      // returns null otherwise.
      this.vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
      this.startFixStream();
      this.startVbusStream();
      if(this.isMobileDeviceSource()) {
         this.requestGpsLocation();
      }

      EventBus.getDefault().register(this);
   }

   /**
    * Stops the inputs first (location listener, EventBus), then the pipelines and the loss timer.
    */
   @Override
   protected void onStop() {
      this.removeLocationUpdates();
      EventBus.getDefault().unregister(this);
      this.disposeFixSubscription();
      this.disposeVbusSubscription();
      this.cancelTimeout();
   }

   /**
    * Only the callback interval and the no-fix time limit differ between modes. The clock drift
    * threshold is 10 minutes in both, and the distance is five converted units in both.
    */
   private final void applyDebugMode(boolean debugMode) {
      if(debugMode) {
         this.gpsCallbackFrequencyActive = this.GPS_CALLBACK_FREQUENCY_DEBUG;
         this.gpsInvalidPositionDailyTimeLimit = this.GPS_INVALID_POSITION_DAILY_LIMIT_DEBUG;
      } else {
         this.gpsCallbackFrequencyActive = this.gpsCallbackFrequency;
         this.gpsInvalidPositionDailyTimeLimit = this.GPS_FAULT_MINUTES_UNTIL_MALFUNCTION;
      }

      this.malfunctionThresholdForDeviceClockDrift = this.MALFUNCTION_THRESHOLD_DURATION;
      this.invalidPositionDistance = this.DEFAULT_DISTANCE;
   }

   @Override
   public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      super.onPreferenceChanged(sharedPreferences, key);
      // Reacts only to the debug mode key, which defaults to false when absent.
      if(key.equals(this.getContext().getResources().getString(StringRes.preference_is_debug_mode_key))) {
         this.applyDebugMode(sharedPreferences.getBoolean(key, false));
      }
   }

   /**
    * Gives `TimingComplianceTest` the fix's own timestamp and its creation time, with the
    * 10-minute drift threshold, and lets it record any malfunction.
    */
   private final void checkClockDrift(GpsFix fix) {
      IUserSession session = this.getUserSession();
      EldMalfunctionDao malfunctionDao = this.eldMalfunctionDbHelper;
      VtDevicePreferences devicePrefs = this.getDevicePrefs();
      DateTime fixTimestamp = fix.getFixTimestamp();
      DateTime createdAt = fix.getCreatedAt();
      Duration threshold = this.malfunctionThresholdForDeviceClockDrift;
      (new TimingComplianceTest(session, malfunctionDao, devicePrefs, fixTimestamp, createdAt, threshold)).checkAndRecord();
   }

   /**
    * Delivered on the main thread. It stops phone updates and clears `fixSource`, so an
    * `EITHER_DEVICE` asset starts again without a chosen device. It then re-requests phone updates
    * only if the new asset allows the mobile source.
    */
   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public final void onEvent(VehicleUpdatedEvent event) {
      this.removeLocationUpdates();
      this.fixSource = null;
      IAsset asset = event.getVehicle();
      GpsSource source;
      // A missing vehicle or a vehicle without a configured source is treated as `EITHER_DEVICE`.
      if(asset != null) {
         source = asset.getGpsSource();
         if(source == null) {
            source = GpsSource.EITHER_DEVICE;
         }
      } else {
         source = GpsSource.EITHER_DEVICE;
      }

      this.assetGpsSource = source;
      if(this.isMobileDeviceSource()) {
         this.requestGpsLocation();
      }

   }

   /**
    * The first call after the baseline is cleared stores the odometer, and stores the data
    * timestamp only if no first fix time is set. Distance is then measured from that baseline. For
    * example, a start of 1000.0 and a current reading of 1003.2 give 3.2, which is checked against
    * the distance threshold and the daily time limit.
    */
   private final void updateInvalidPositionCheck(VbusData data) {
      if(Double.isNaN(this.startOdometer)) {
         this.startOdometer = data.getOdometer();
         if(this.firstFixTime == null) {
            this.firstFixTime = data.getTimestamp();
         }
      }

      double distance = data.getOdometer() - this.startOdometer;
      // Throws if the first fix time is still null, which happens when the bus data had no
      // timestamp.
      this.malfunctionDetected = (new GpsNoFixTest(this.getUserSession(), this.invalidPositionDistance, this.gpsInvalidPositionDailyTimeLimit, distance, Objects.requireNonNull(this.firstFixTime), this.eldMalfunctionDbHelper, this.eventFactory, this.getDevicePrefs())).checkAndRecord();
   }

   /**
    * Only sets fixed limits and the initial source. Listeners, subscriptions and debug settings
    * are started in `onStart`.
    */
   public GpsService(UserSessionManager applicationState, Context context, Handler workerHandler, IUserSession userSession, EldMalfunctionDao eldMalfunctionDbHelper, EventFactory eventFactory, VtDevicePreferences devicePrefs, SharedPreferences sharedPrefs, LocationManager locationManager, VbusStateHandler borderCrossingUtil, TimeService shortHaulOperationUtil) {
      super(context, workerHandler, userSession, devicePrefs, sharedPrefs);
      this.applicationState = applicationState;
      this.eldMalfunctionDbHelper = eldMalfunctionDbHelper;
      this.eventFactory = eventFactory;
      this.locationManager = locationManager;
      this.borderCrossingUtil = borderCrossingUtil;
      this.shortHaulOperationUtil = shortHaulOperationUtil;
      this.logTag = GpsService.class.getSimpleName();
      this.GPS_CALLBACK_FREQUENCY_DEBUG = Duration.standardSeconds(0L);
      this.GPS_INVALID_POSITION_DAILY_LIMIT_DEBUG = Duration.standardMinutes(2L);
      this.gpsCallbackFrequency = Duration.standardSeconds(30L);
      this.GPS_FAULT_MINUTES_UNTIL_MALFUNCTION = Duration.standardMinutes(60L);
      double distanceFactor = DistanceUnits.Companion.getConversionFactor();
      this.DEFAULT_DISTANCE = 5 * distanceFactor;
      this.MALFUNCTION_THRESHOLD_DURATION = Duration.standardMinutes(10L);
      this.CURRENT_GPS_TIMEOUT_LIMIT = Duration.standardMinutes(3L);
      this.fixSubject = PublishSubject.create();
      this.vbusSubject = PublishSubject.create();
      this.startOdometer = Double.NaN;
      this.locationListener = new GpsLocationListener(this);
      // Same defaulting as in the vehicle update handler: no asset, or no source, means
      // `EITHER_DEVICE`.
      IAsset asset = this.applicationState.getSelectedAsset();
      GpsSource source;
      if(asset != null) {
         source = asset.getGpsSource();
         if(source == null) {
            source = GpsSource.EITHER_DEVICE;
         }
      } else {
         source = GpsSource.EITHER_DEVICE;
      }

      this.assetGpsSource = source;
   }

   // Static accessors to the service state
   public static final void recordPositionMalfunctions(GpsService service) {
      service.recordPositionMalfunctions();
   }

   public static final UserSessionManager getApplicationState(GpsService service) {
      return service.applicationState;
   }

   public static final VbusStateHandler getBorderCrossingUtil(GpsService service) {
      return service.borderCrossingUtil;
   }

   public static final GpsSource getFixSource(GpsService service) {
      return service.fixSource;
   }

   public static final GpsFix getLastFix(GpsService service) {
      return service.lastFix;
   }

   public static final PublishSubject<GpsFix> getFixSubject(GpsService service) {
      return service.fixSubject;
   }

   public static final GpsSource getAssetGpsSource(GpsService service) {
      return service.assetGpsSource;
   }

   public static final double getStartOdometer(GpsService service) {
      return service.startOdometer;
   }

   public static final GpsSource getSourceOverride(GpsService service) {
      return service.sourceOverride;
   }

   public static final TimeService getShortHaulOperationUtil(GpsService service) {
      return service.shortHaulOperationUtil;
   }

   public static final String getLogTag(GpsService service) {
      return service.logTag;
   }

   public static final VbusData getVbusData(GpsService service) {
      return service.vbusData;
   }

   public static final boolean isMalfunctionDetected(GpsService service) {
      return service.malfunctionDetected;
   }

   public static final void restartGpsTimeout(GpsService service) {
      service.restartGpsTimeout();
   }

   public static final void cancelTimeout(GpsService service) {
      service.cancelTimeout();
   }

   public static final boolean isMobileDeviceSource(GpsService service) {
      return service.isMobileDeviceSource();
   }

   public static final void updateInvalidPositionCheck(GpsService service, VbusData data) {
      service.updateInvalidPositionCheck(data);
   }

   /**
    * Nothing in this class reads `sourceOverride` except `getSourceOverride`. It is kept for the
    * consumers.
    */
   public static final void setSourceOverride(GpsService service, GpsSource source) {
      service.sourceOverride = source;
   }

   public static final void setFixSource(GpsService service, GpsSource source) {
      service.fixSource = source;
   }

   public static final void checkClockDrift(GpsService service, GpsFix fix) {
      service.checkClockDrift(fix);
   }

   public static final void setLastFix(GpsService service, GpsFix fix) {
      service.lastFix = fix;
   }

   /**
    * Setting `NaN` makes the next `updateInvalidPositionCheck` call take a new odometer baseline.
    */
   public static final void setStartOdometer(GpsService service, double odometer) {
      service.startOdometer = odometer;
   }

   /**
    * A non-null value set here is kept when the baseline is next captured. Only a null value lets
    * the bus data timestamp replace it.
    */
   public static final void setFirstFixTime(GpsService service, DateTime time) {
      service.firstFixTime = time;
   }
}
