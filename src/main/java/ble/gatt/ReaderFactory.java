/*
 * Builds the vehicle-bus reader that matches the configured vehicle's device type and connects it
 * to two shared RxJava subjects. Callers first fill in the vehicle, worker handler, manager name
 * and error callback through the setters or attachWorkerHandler. They then call the create method
 * for the transport they hold: a BluetoothDevice, TIOPeripheral, InetAddress, SocketConnection,
 * ParcelFileConnection, BluetoothConnection, or none. Each create method tests the vehicle's
 * VbusDevice, checks the remaining properties and constructs a new reader, passing it the same
 * context, preferences, session and both subjects. A device type the method does not handle is
 * logged and rejected with IllegalArgumentException. Whatever a reader pushes into the subjects
 * reaches subscribers of getDataSource and getAckSource.
 */
package ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.bluetooth.StatusCallback;
import app.transport.stream.BluetoothConnection;
import app.transport.stream.ParcelFileConnection;
import app.transport.stream.SocketConnection;

import com.garmelix.terminalio.TIOPeripheral;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusDevice;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.net.InetAddress;

import kotlin.jvm.internal.Intrinsics;

/**
 * One factory can build many readers over its lifetime, and its properties may be changed between
 * calls. It keeps no reference to any reader it returns, so stopping or replacing an earlier
 * reader is up to the caller.
 */
public final class ReaderFactory {
    /**
     * Set once by the constructor and passed unchanged as the first constructor argument of every
     * reader.
     */
    private final Context context;
    /**
     * Passed unchanged as the second argument to every reader; the factory itself never reads from
     * it.
     */
    private final VtDevicePreferences devicePreferences;
    /**
     * Public, so callers can assign it directly, which skips the null check that setErrorHandler
     * performs. Every create path reads it last, after the device type, worker handler and manager
     * name have passed. A reader built without it is therefore impossible, but an unset handler is
     * reported only after everything else is present.
     */
    public StatusCallback errorHandler;
    /**
     * Created once in the constructor and kept for the factory's lifetime. Every reader built here
     * receives this same object as its cached-data observer, so readers built one after another
     * all share one ack source.
     */
    private final PublishSubject<VbusData> ackSubject;
    /**
     * Follows the same rule as the ack object: every reader receives this single object as its
     * live-data observer. Subscribers obtained through getDataSource therefore hold the same instance
     * whichever reader is built later.
     */
    private final PublishSubject<VbusData> dataSubject;
    /**
     * Passed as the sixth constructor argument to every reader; the factory never inspects its
     * content. It stays null until setManagerName or a direct assignment, and any create call that
     * reaches it while it is null throws UninitializedPropertyAccessException naming managerName.
     */
    public String managerName;
    /**
     * Holds the class's simple name, "ReaderFactory"; it is used only as the log tag when a create
     * method rejects a device type.
     */
    private final String tag;
    /**
     * Third constructor argument for every reader, fixed at construction like the context and
     * preferences.
     */
    private final IUserSession userSession;
    /**
     * Its getVbusDeviceInfo().getVbusDevice() value decides which create method succeeds and which
     * reader class is built. Each create method reads this field several times: once for the test,
     * again for the constructor and again for the error message. It must not be replaced while a
     * create call runs, or the reader could be built with a different vehicle than the one tested.
     */
    public VbusVehicle vbusVehicle;
    /**
     * Handed to every reader as its fourth argument. It stays null until attachWorkerHandler or a
     * direct assignment, and create calls fail on it before they reach the manager name or error
     * handler.
     */
    public Handler workerHandler;

    /**
     * A fresh factory has only these three values plus its two subjects. vbusVehicle,
     * workerHandler, managerName and errorHandler stay null, so it can hand out getDataSource and
     * getAckSource right away but cannot build a reader until those four are set.
     */
    public ReaderFactory(Context appContext, VtDevicePreferences devicePreferences, IUserSession userSession) {
        // A null here throws before any field is assigned, and the exception names the offending
        // parameter, so a built factory never holds a null context, preferences or session.
        Intrinsics.checkParameterIsNotNull(appContext, "appContext");
        Intrinsics.checkParameterIsNotNull(devicePreferences, "devicePreferences");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        this.context = appContext;
        this.devicePreferences = devicePreferences;
        this.userSession = userSession;
        this.tag = ReaderFactory.class.getSimpleName();
        // A PublishSubject keeps no history: a subscriber receives only items emitted after it
        // subscribes. Anything a reader pushes before a caller subscribes to getDataSource or
        // getAckSource is not replayed.
        PublishSubject<VbusData> f = PublishSubject.create();
        Intrinsics.checkExpressionValueIsNotNull(f, "PublishSubject.create<VbusData>()");
        this.dataSubject = f;
        PublishSubject<VbusData> f2 = PublishSubject.create();
        Intrinsics.checkExpressionValueIsNotNull(f2, "PublishSubject.create<VbusData>()");
        this.ackSubject = f2;
    }

    /**
     * Passed first to the reader constructors, as their cached-data observer: the same object as
     * getAckSource.
     */
    private final Observer<VbusData> getDataStream() {
        // Typed as Observer so the constructors receive only the push side of the subject.
        // Subscribers reach the same object through an Observable reference instead.
        return this.ackSubject;
    }

    /**
     * Passed second to the reader constructors, as their live-data observer: the same object as
     * getDataSource, which the connection hands out as its vbus data stream.
     */
    private final Observer<VbusData> getAckStream() {
        // Returned as an Observer for the reader constructors; the identical subject is exposed
        // for subscription by getDataSource.
        return this.dataSubject;
    }

    /**
     * Affects only readers built after this call. Each reader already built received the earlier
     * callback object as a constructor argument, and reassigning this field does not change that
     * reference.
     */
    public final void setErrorHandler(StatusCallback statusCallback) {
        Intrinsics.checkParameterIsNotNull(statusCallback, "<set-?>");
        this.errorHandler = statusCallback;
    }

    /**
     * Accepts only CALAMP_CMF_MDT and builds a CalampVbusManager, which takes no transport object
     * from the caller. Every other device type is logged and rejected. Example: with the vehicle's
     * device set to SIMULATOR, the default branch throws IllegalArgumentException with the message
     * "Invalid CalAmp Data Reader: SIMULATOR".
     */
    public final Lifecycle createCalAmpReader() {
        VbusVehicle vbusVehicle = this.vbusVehicle;
        // The vehicle is checked before anything else because the switch depends on it. An unset
        // vehicle throws UninitializedPropertyAccessException before the handler, name or callback
        // are looked at.
        if (vbusVehicle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
            // throwUninitializedPropertyAccessException always throws, so this statement is never
            // reached; it only tells Java's flow analysis that the branch ends here.
            throw null;
        }
        // A switch on an enum value that is null throws NullPointerException, so a vehicle without
        // a device type reaches neither the build branch nor the rejection branch.
        switch (vbusVehicle.getVbusDeviceInfo().getVbusDevice()) {
            case CALAMP_CMF_MDT:
                Context context = this.context;
                VtDevicePreferences vtDevicePreferences = this.devicePreferences;
                IUserSession iUserSession = this.userSession;
                // The remaining properties are checked in a fixed order: workerHandler,
                // vbusVehicle again, managerName, then errorHandler. When several are unset, the
                // exception names the first. Example: vehicle set to CALAMP_CMF_MDT and handler
                // attached, but manager name and error handler both missing, gives an exception
                // naming managerName.
                Handler handler = this.workerHandler;
                if (handler == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("workerHandler");
                    throw null;
                }
                // The field is read again instead of reusing the local from the switch, so the
                // null check repeats even though it cannot fail unless the field was cleared in
                // between.
                VbusVehicle vbusVehicle2 = this.vbusVehicle;
                if (vbusVehicle2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                String managerName = this.managerName;
                if (managerName == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("managerName");
                    throw null;
                }
                // Fetched on every call, but both getters return the same two final subjects, so
                // successive readers publish into the same streams.
                Observer<VbusData> dataStream = getDataStream();
                Observer<VbusData> ackStream = getAckStream();
                // When the callback is present the reader is returned at once. When it is missing,
                // control falls through to the throw that names errorHandler.
                StatusCallback statusCallback = this.errorHandler;
                if (statusCallback != null) {
                    // The argument order is context, preferences, session, handler, vehicle,
                    // manager name, the two observers, then the callback. A new instance is
                    // created on every call.
                    return new CalampVbusManager(context, vtDevicePreferences, iUserSession, handler, vbusVehicle2, managerName, dataStream, ackStream, statusCallback);
                }
                Intrinsics.throwUninitializedPropertyAccessException("errorHandler");
                throw null;
            default:
                // The rejection is logged under the class tag before throwing, so it appears in
                // logcat even if the caller catches and discards the exception.
                Log.e(this.tag, "Incorrect Data Reader Creator Called");
                StringBuilder append = new StringBuilder().append("Invalid CalAmp Data Reader: ");
                VbusVehicle vbusVehicle3 = this.vbusVehicle;
                if (vbusVehicle3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                // name() gives the enum constant as declared, so the message shows exactly which
                // device type reached the wrong create method.
                throw new IllegalArgumentException(append.append(vbusVehicle3.getVbusDeviceInfo().getVbusDevice().name()).toString());
        }
    }

    /**
     * Accepts only PRIRATIA. btDevice is checked before the vehicle, so a missing device fails
     * first, and it is passed to the reader unchanged.
     */
    public final Lifecycle createPriratiaReader(BluetoothDevice btDevice) {
        Intrinsics.checkParameterIsNotNull(btDevice, "btDevice");
        VbusVehicle vbusVehicle = this.vbusVehicle;
        if (vbusVehicle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
            throw null;
        }
        switch (vbusVehicle.getVbusDeviceInfo().getVbusDevice()) {
            case PRIRATIA:
                Context context = this.context;
                VtDevicePreferences vtDevicePreferences = this.devicePreferences;
                IUserSession iUserSession = this.userSession;
                Handler handler = this.workerHandler;
                if (handler == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("workerHandler");
                    throw null;
                }
                VbusVehicle vbusVehicle2 = this.vbusVehicle;
                if (vbusVehicle2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                String managerName = this.managerName;
                if (managerName == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("managerName");
                    throw null;
                }
                Observer<VbusData> dataStream = getDataStream();
                Observer<VbusData> ackStream = getAckStream();
                StatusCallback statusCallback = this.errorHandler;
                if (statusCallback != null) {
                    // btDevice sits between the manager name and the two observers. Every create
                    // method that takes a transport puts it in this same slot.
                    return new PriratiaVbusSource(context, vtDevicePreferences, iUserSession, handler, vbusVehicle2, managerName, btDevice, dataStream, ackStream, statusCallback);
                }
                Intrinsics.throwUninitializedPropertyAccessException("errorHandler");
                throw null;
            default:
                Log.e(this.tag, "Incorrect Data Reader Creator Called");
                // Example: a vehicle whose device is GEOTAB is rejected with "Invalid Priratia
                // Data Reader: GEOTAB".
                StringBuilder append = new StringBuilder().append("Invalid Priratia Data Reader: ");
                VbusVehicle vbusVehicle3 = this.vbusVehicle;
                if (vbusVehicle3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                throw new IllegalArgumentException(append.append(vbusVehicle3.getVbusDeviceInfo().getVbusDevice().name()).toString());
        }
    }

    /**
     * Three device types, ATLAS, PACIFIC_TRACK and MGNOBDBA, fall through to the same
     * TrackerTelemetryService constructor, which receives no transport from the caller. Supporting
     * another model with this reader means adding a case label here. Any other type is rejected
     * with a message beginning "Invalid PacificTrack Data Reader: ".
     */
    public final Lifecycle createPacificTrackReader() {
        VbusVehicle vbusVehicle = this.vbusVehicle;
        if (vbusVehicle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
            throw null;
        }
        switch (vbusVehicle.getVbusDeviceInfo().getVbusDevice()) {
            case ATLAS:
            case PACIFIC_TRACK:
            case MGNOBDBA:
                Context context = this.context;
                VtDevicePreferences vtDevicePreferences = this.devicePreferences;
                IUserSession iUserSession = this.userSession;
                Handler handler = this.workerHandler;
                if (handler == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("workerHandler");
                    throw null;
                }
                VbusVehicle vbusVehicle2 = this.vbusVehicle;
                if (vbusVehicle2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                String managerName = this.managerName;
                if (managerName == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("managerName");
                    throw null;
                }
                Observer<VbusData> dataStream = getDataStream();
                Observer<VbusData> ackStream = getAckStream();
                StatusCallback statusCallback = this.errorHandler;
                if (statusCallback != null) {
                    // The factory passes no separate model argument here. The reader receives the
                    // vehicle itself, so anything model-specific has to come from that object.
                    return new TrackerTelemetryService(context, vtDevicePreferences, iUserSession, handler, vbusVehicle2, managerName, dataStream, ackStream, statusCallback);
                }
                Intrinsics.throwUninitializedPropertyAccessException("errorHandler");
                throw null;
            default:
                Log.e(this.tag, "Incorrect Data Reader Creator Called");
                StringBuilder append = new StringBuilder().append("Invalid PacificTrack Data Reader: ");
                VbusVehicle vbusVehicle3 = this.vbusVehicle;
                if (vbusVehicle3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                throw new IllegalArgumentException(append.append(vbusVehicle3.getVbusDeviceInfo().getVbusDevice().name()).toString());
        }
    }

    /**
     * Accepts only SIMULATOR and builds a PollingDataReader with no transport object. Example: a
     * vehicle set to AZUGA is rejected with "Invalid Simulator Data Reader: AZUGA".
     */
    public final Lifecycle createSimulatorReader() {
        VbusVehicle vbusVehicle = this.vbusVehicle;
        if (vbusVehicle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
            throw null;
        }
        switch (vbusVehicle.getVbusDeviceInfo().getVbusDevice()) {
            case SIMULATOR:
                Context context = this.context;
                VtDevicePreferences vtDevicePreferences = this.devicePreferences;
                IUserSession iUserSession = this.userSession;
                Handler handler = this.workerHandler;
                if (handler == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("workerHandler");
                    throw null;
                }
                VbusVehicle vbusVehicle2 = this.vbusVehicle;
                if (vbusVehicle2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                String managerName = this.managerName;
                if (managerName == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("managerName");
                    throw null;
                }
                Observer<VbusData> dataStream = getDataStream();
                Observer<VbusData> ackStream = getAckStream();
                StatusCallback statusCallback = this.errorHandler;
                if (statusCallback != null) {
                    // The simulator reader gets the same shared subjects as the hardware readers,
                    // so subscribers see its items on the same streams as device data.
                    return new PollingDataReader(context, vtDevicePreferences, iUserSession, handler, vbusVehicle2, managerName, dataStream, ackStream, statusCallback);
                }
                Intrinsics.throwUninitializedPropertyAccessException("errorHandler");
                throw null;
            default:
                Log.e(this.tag, "Incorrect Data Reader Creator Called");
                StringBuilder append = new StringBuilder().append("Invalid Simulator Data Reader: ");
                VbusVehicle vbusVehicle3 = this.vbusVehicle;
                if (vbusVehicle3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                throw new IllegalArgumentException(append.append(vbusVehicle3.getVbusDeviceInfo().getVbusDevice().name()).toString());
        }
    }

    /**
     * Returns the subject every reader receives as its second observer argument, typed as
     * Observable so callers can only subscribe. The field is final, so one subscription stays
     * attached across all readers built later. If any reader signals completion or an error
     * through it, the PublishSubject accepts no further items, and every later reader's output is
     * lost too.
     */
    public final Observable<VbusData> getDataSource() {
        return this.dataSubject;
    }

    /**
     * Counterpart of getDataSource for the subject readers receive as their first observer
     * argument. The same shared-lifetime rule applies: a terminal event from one reader ends it
     * for all.
     */
    public final Observable<VbusData> getAckSource() {
        return this.ackSubject;
    }

    /**
     * Rejects null; the new name reaches only readers built after this call.
     */
    public final void setManagerName(String managerName) {
        Intrinsics.checkParameterIsNotNull(managerName, "<set-?>");
        this.managerName = managerName;
    }

    /**
     * BLE devices, with each group mapped to its own reader class and all given the same btDevice.
     * The four ATRACK BLE variants share VbusBleReader, and the two CalAmp LMU models share
     * CalAmpBleDataReader. ATRACK models handled by createTioReader or
     * createClassicReader have no case here and are rejected.
     */
    public final Lifecycle createBleReader(BluetoothDevice btDevice) {
        // Both the BluetoothDevice and the vehicle are required; the device is validated first, so
        // a null btDevice fails even when no vehicle has been set.
        Intrinsics.checkParameterIsNotNull(btDevice, "btDevice");
        VbusVehicle vbusVehicle = this.vbusVehicle;
        if (vbusVehicle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
            throw null;
        }
        switch (vbusVehicle.getVbusDeviceInfo().getVbusDevice()) {
            case ATRACK_AX9_BLE:
            case ATRACK_AX9_BLE_OBDII:
            case ATRACK_AX7B:
            case ATRACK_AX7B_OBDII:
                Context context = this.context;
                VtDevicePreferences vtDevicePreferences = this.devicePreferences;
                IUserSession iUserSession = this.userSession;
                Handler handler = this.workerHandler;
                if (handler == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("workerHandler");
                    throw null;
                }
                VbusVehicle vbusVehicle2 = this.vbusVehicle;
                if (vbusVehicle2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                String managerName = this.managerName;
                if (managerName == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("managerName");
                    throw null;
                }
                Observer<VbusData> dataStream = getDataStream();
                Observer<VbusData> ackStream = getAckStream();
                StatusCallback statusCallback = this.errorHandler;
                if (statusCallback != null) {
                    return new VbusBleReader(context, vtDevicePreferences, iUserSession, handler, vbusVehicle2, managerName, btDevice, dataStream, ackStream, statusCallback);
                }
                Intrinsics.throwUninitializedPropertyAccessException("errorHandler");
                throw null;
            // GENX6 gets VbusBleManager, a different class from the ATRACK BLE group above, built
            // from the identical ten arguments.
            case GENX6:
                Context context2 = this.context;
                VtDevicePreferences vtDevicePreferences2 = this.devicePreferences;
                IUserSession iUserSession2 = this.userSession;
                Handler handler2 = this.workerHandler;
                if (handler2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("workerHandler");
                    throw null;
                }
                VbusVehicle vbusVehicle4 = this.vbusVehicle;
                if (vbusVehicle4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                String managerName2 = this.managerName;
                if (managerName2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("managerName");
                    throw null;
                }
                Observer<VbusData> dataStream2 = getDataStream();
                Observer<VbusData> ackStream2 = getAckStream();
                StatusCallback statusCallback2 = this.errorHandler;
                if (statusCallback2 != null) {
                    return new VbusBleManager(context2, vtDevicePreferences2, iUserSession2, handler2, vbusVehicle4, managerName2, btDevice, dataStream2, ackStream2, statusCallback2);
                }
                Intrinsics.throwUninitializedPropertyAccessException("errorHandler");
                throw null;
            // ASTUS, XIRGO and IOSIX each map to their own class: AstusBleDataReader,
            // XirgoBluetoothManager and EldVbusManager. All three take the same ten arguments,
            // with btDevice in the transport slot.
            case ASTUS:
                Context context3 = this.context;
                VtDevicePreferences vtDevicePreferences3 = this.devicePreferences;
                IUserSession iUserSession3 = this.userSession;
                Handler handler3 = this.workerHandler;
                if (handler3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("workerHandler");
                    throw null;
                }
                VbusVehicle vbusVehicle5 = this.vbusVehicle;
                if (vbusVehicle5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                String managerName3 = this.managerName;
                if (managerName3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("managerName");
                    throw null;
                }
                Observer<VbusData> dataStream3 = getDataStream();
                Observer<VbusData> ackStream3 = getAckStream();
                StatusCallback statusCallback3 = this.errorHandler;
                if (statusCallback3 != null) {
                    return new AstusBleDataReader(context3, vtDevicePreferences3, iUserSession3, handler3, vbusVehicle5, managerName3, btDevice, dataStream3, ackStream3, statusCallback3);
                }
                Intrinsics.throwUninitializedPropertyAccessException("errorHandler");
                throw null;
            case XIRGO:
                Context context4 = this.context;
                VtDevicePreferences vtDevicePreferences4 = this.devicePreferences;
                IUserSession iUserSession4 = this.userSession;
                Handler handler4 = this.workerHandler;
                if (handler4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("workerHandler");
                    throw null;
                }
                VbusVehicle vbusVehicle6 = this.vbusVehicle;
                if (vbusVehicle6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                String managerName4 = this.managerName;
                if (managerName4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("managerName");
                    throw null;
                }
                Observer<VbusData> dataStream4 = getDataStream();
                Observer<VbusData> ackStream4 = getAckStream();
                StatusCallback statusCallback4 = this.errorHandler;
                if (statusCallback4 != null) {
                    return new XirgoBluetoothManager(context4, vtDevicePreferences4, iUserSession4, handler4, vbusVehicle6, managerName4, btDevice, dataStream4, ackStream4, statusCallback4);
                }
                Intrinsics.throwUninitializedPropertyAccessException("errorHandler");
                throw null;
            case IOSIX:
                Context context6 = this.context;
                VtDevicePreferences vtDevicePreferences6 = this.devicePreferences;
                IUserSession iUserSession6 = this.userSession;
                Handler handler6 = this.workerHandler;
                if (handler6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("workerHandler");
                    throw null;
                }
                VbusVehicle vbusVehicle9 = this.vbusVehicle;
                if (vbusVehicle9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                String managerName6 = this.managerName;
                if (managerName6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("managerName");
                    throw null;
                }
                Observer<VbusData> dataStream6 = getDataStream();
                Observer<VbusData> ackStream6 = getAckStream();
                StatusCallback statusCallback6 = this.errorHandler;
                if (statusCallback6 != null) {
                    return new EldVbusManager(context6, vtDevicePreferences6, iUserSession6, handler6, vbusVehicle9, managerName6, btDevice, dataStream6, ackStream6, statusCallback6);
                }
                Intrinsics.throwUninitializedPropertyAccessException("errorHandler");
                throw null;
            // Only these two LMU models go through BLE. CALAMP_LMU_4230BT belongs to
            // createClassicReader and CALAMP_CMF_MDT to createCalAmpReader, so calling this method
            // for either of them throws.
            case CALAMP_LMU_4230BLE:
            case CALAMP_LMU_3640:
                Context context5 = this.context;
                VtDevicePreferences vtDevicePreferences5 = this.devicePreferences;
                IUserSession iUserSession5 = this.userSession;
                Handler handler5 = this.workerHandler;
                if (handler5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("workerHandler");
                    throw null;
                }
                VbusVehicle vbusVehicle7 = this.vbusVehicle;
                if (vbusVehicle7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                String managerName5 = this.managerName;
                if (managerName5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("managerName");
                    throw null;
                }
                Observer<VbusData> dataStream5 = getDataStream();
                Observer<VbusData> ackStream5 = getAckStream();
                StatusCallback statusCallback5 = this.errorHandler;
                if (statusCallback5 != null) {
                    return new CalAmpBleDataReader(context5, vtDevicePreferences5, iUserSession5, handler5, vbusVehicle7, managerName5, btDevice, dataStream5, ackStream5, statusCallback5);
                }
                Intrinsics.throwUninitializedPropertyAccessException("errorHandler");
                throw null;
            default:
                Log.e(this.tag, "Incorrect Data Reader Creator Called");
                // Example: an ATRACK_AK11 vehicle, which createTioReader handles, lands here and
                // throws with a message ending in "ATRACK_AK11".
                StringBuilder append = new StringBuilder().append("Invalid BLE  Data Reader: ");
                VbusVehicle vbusVehicle8 = this.vbusVehicle;
                if (vbusVehicle8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                throw new IllegalArgumentException(append.append(vbusVehicle8.getVbusDeviceInfo().getVbusDevice().name()).toString());
        }
    }

    /**
     * Accepts only DIGI_WVA, tested with an equality check rather than a switch, and builds a
     * VbusSession that receives the given InetAddress in the transport slot. A null address is
     * rejected before the vehicle is read.
     */
    public final Lifecycle createDigiReader(InetAddress address) {
        Intrinsics.checkParameterIsNotNull(address, "address");
        VbusVehicle vbusVehicle = this.vbusVehicle;
        if (vbusVehicle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
            throw null;
        }
        // Unlike the switch-based methods, a null device type does not throw here. It fails the
        // comparison and takes the rejection path, where calling name() on it throws
        // NullPointerException instead of IllegalArgumentException.
        if (vbusVehicle.getVbusDeviceInfo().getVbusDevice() == VbusDevice.DIGI_WVA) {
            Context context = this.context;
            VtDevicePreferences vtDevicePreferences = this.devicePreferences;
            IUserSession iUserSession = this.userSession;
            Handler handler = this.workerHandler;
            if (handler == null) {
                Intrinsics.throwUninitializedPropertyAccessException("workerHandler");
                throw null;
            }
            VbusVehicle vbusVehicle2 = this.vbusVehicle;
            if (vbusVehicle2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                throw null;
            }
            String managerName = this.managerName;
            if (managerName == null) {
                Intrinsics.throwUninitializedPropertyAccessException("managerName");
                throw null;
            }
            Observer<VbusData> dataStream = getDataStream();
            Observer<VbusData> ackStream = getAckStream();
            StatusCallback statusCallback = this.errorHandler;
            if (statusCallback != null) {
                return new VbusSession(context, vtDevicePreferences, iUserSession, handler, vbusVehicle2, managerName, address, dataStream, ackStream, statusCallback);
            }
            Intrinsics.throwUninitializedPropertyAccessException("errorHandler");
            throw null;
        }
        // Reached for every device type other than DIGI_WVA. Example: a XIRGO vehicle gives
        // "Invalid Digi Data Reader: XIRGO".
        Log.e(this.tag, "Incorrect Data Reader Creator Called");
        StringBuilder append = new StringBuilder().append("Invalid Digi Data Reader: ");
        VbusVehicle vbusVehicle3 = this.vbusVehicle;
        if (vbusVehicle3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
            throw null;
        }
        throw new IllegalArgumentException(append.append(vbusVehicle3.getVbusDeviceInfo().getVbusDevice().name()).toString());
    }

    /**
     * Accepts only LYTX_SV2 and passes the caller's SocketConnection, unchanged, to a new
     * LytxSv2Connection. The adapter is null-checked before the vehicle, and other device types
     * are rejected with a message beginning "Invalid Wifi Data Reader: ".
     */
    public final Lifecycle createWifiReader(SocketConnection networkStreamAdapter) {
        Intrinsics.checkParameterIsNotNull(networkStreamAdapter, "networkStreamAdapter");
        VbusVehicle vbusVehicle = this.vbusVehicle;
        if (vbusVehicle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
            throw null;
        }
        if (vbusVehicle.getVbusDeviceInfo().getVbusDevice() == VbusDevice.LYTX_SV2) {
            Context context = this.context;
            VtDevicePreferences vtDevicePreferences = this.devicePreferences;
            IUserSession iUserSession = this.userSession;
            Handler handler = this.workerHandler;
            if (handler == null) {
                Intrinsics.throwUninitializedPropertyAccessException("workerHandler");
                throw null;
            }
            VbusVehicle vbusVehicle2 = this.vbusVehicle;
            if (vbusVehicle2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                throw null;
            }
            String managerName = this.managerName;
            if (managerName == null) {
                Intrinsics.throwUninitializedPropertyAccessException("managerName");
                throw null;
            }
            Observer<VbusData> dataStream = getDataStream();
            Observer<VbusData> ackStream = getAckStream();
            StatusCallback statusCallback = this.errorHandler;
            if (statusCallback != null) {
                return new LytxSv2Connection(context, vtDevicePreferences, iUserSession, handler, vbusVehicle2, managerName, networkStreamAdapter, dataStream, ackStream, statusCallback);
            }
            Intrinsics.throwUninitializedPropertyAccessException("errorHandler");
            throw null;
        }
        Log.e(this.tag, "Incorrect Data Reader Creator Called");
        StringBuilder append = new StringBuilder().append("Invalid Wifi Data Reader: ");
        VbusVehicle vbusVehicle3 = this.vbusVehicle;
        if (vbusVehicle3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
            throw null;
        }
        throw new IllegalArgumentException(append.append(vbusVehicle3.getVbusDeviceInfo().getVbusDevice().name()).toString());
    }

    /**
     * Serial transport, accepting GEOTAB and CALAMP_SERIAL. CalAmpVbusReader is also built by
     * createClassicReader for CALAMP_LMU_4230BT, with a BluetoothConnection instead of a
     * ParcelFileConnection, so its constructor accepts both adapter kinds.
     */
    public final Lifecycle createSerialReader(ParcelFileConnection parcelFileDescriptorStreamAdapter) {
        // The adapter is null-checked first. GEOTAB then builds a GeotabManager and CALAMP_SERIAL
        // a CalAmpVbusReader, and both receive this same adapter in the transport slot.
        Intrinsics.checkParameterIsNotNull(parcelFileDescriptorStreamAdapter, "parcelFileDescriptorStreamAdapter");
        VbusVehicle vbusVehicle = this.vbusVehicle;
        if (vbusVehicle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
            throw null;
        }
        switch (vbusVehicle.getVbusDeviceInfo().getVbusDevice()) {
            case GEOTAB:
                Context context = this.context;
                VtDevicePreferences vtDevicePreferences = this.devicePreferences;
                IUserSession iUserSession = this.userSession;
                Handler handler = this.workerHandler;
                if (handler == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("workerHandler");
                    throw null;
                }
                VbusVehicle vbusVehicle2 = this.vbusVehicle;
                if (vbusVehicle2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                String managerName = this.managerName;
                if (managerName == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("managerName");
                    throw null;
                }
                Observer<VbusData> dataStream = getDataStream();
                Observer<VbusData> ackStream = getAckStream();
                StatusCallback statusCallback = this.errorHandler;
                if (statusCallback != null) {
                    return new GeotabManager(context, vtDevicePreferences, iUserSession, handler, vbusVehicle2, managerName, parcelFileDescriptorStreamAdapter, dataStream, ackStream, statusCallback);
                }
                Intrinsics.throwUninitializedPropertyAccessException("errorHandler");
                throw null;
            case CALAMP_SERIAL:
                Context context2 = this.context;
                VtDevicePreferences vtDevicePreferences2 = this.devicePreferences;
                IUserSession iUserSession2 = this.userSession;
                Handler handler2 = this.workerHandler;
                if (handler2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("workerHandler");
                    throw null;
                }
                VbusVehicle vbusVehicle3 = this.vbusVehicle;
                if (vbusVehicle3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                String managerName2 = this.managerName;
                if (managerName2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("managerName");
                    throw null;
                }
                Observer<VbusData> dataStream2 = getDataStream();
                Observer<VbusData> ackStream2 = getAckStream();
                StatusCallback statusCallback2 = this.errorHandler;
                if (statusCallback2 != null) {
                    return new CalAmpVbusReader(context2, vtDevicePreferences2, iUserSession2, handler2, vbusVehicle3, managerName2, parcelFileDescriptorStreamAdapter, dataStream2, ackStream2, statusCallback2);
                }
                Intrinsics.throwUninitializedPropertyAccessException("errorHandler");
                throw null;
            default:
                Log.e(this.tag, "Incorrect Data Reader Creator Called");
                // Example: ELM327_OBD2, which belongs to the Bluetooth classic path, is rejected
                // here with "Invalid Serial Data Reader: ELM327_OBD2".
                StringBuilder append = new StringBuilder().append("Invalid Serial Data Reader: ");
                VbusVehicle vbusVehicle4 = this.vbusVehicle;
                if (vbusVehicle4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                throw new IllegalArgumentException(append.append(vbusVehicle4.getVbusDeviceInfo().getVbusDevice().name()).toString());
        }
    }

    /**
     * Serves Bluetooth classic devices through a caller-supplied BluetoothConnection, which is
     * checked for null before the vehicle. Four groups are routed: the ELM327 and ELM325 variants
     * to Elm327VbusManager, ATBS_INTERPRETER to AtbsSocketReader, CALAMP_LMU_4230BT to
     * CalAmpVbusReader, and three ATRACK models to AtrackOtherReader. Every branch receives the
     * same streamAdapter.
     */
    public final Lifecycle createClassicReader(BluetoothConnection streamAdapter) {
        Intrinsics.checkParameterIsNotNull(streamAdapter, "streamAdapter");
        VbusVehicle vbusVehicle = this.vbusVehicle;
        if (vbusVehicle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
            throw null;
        }
        switch (vbusVehicle.getVbusDeviceInfo().getVbusDevice()) {
            // ELM325_J1708 shares a branch with the three ELM327 types. The factory passes nothing
            // but the vehicle to tell these four apart, so any difference between them must be
            // handled inside Elm327VbusManager.
            case ELM327_OBD2:
            case ELM327_J1939:
            case ELM327_J1939_GREEN:
            case ELM325_J1708:
                Context context = this.context;
                VtDevicePreferences vtDevicePreferences = this.devicePreferences;
                IUserSession iUserSession = this.userSession;
                Handler handler = this.workerHandler;
                if (handler == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("workerHandler");
                    throw null;
                }
                VbusVehicle vbusVehicle2 = this.vbusVehicle;
                if (vbusVehicle2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                String managerName = this.managerName;
                if (managerName == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("managerName");
                    throw null;
                }
                Observer<VbusData> dataStream = getDataStream();
                Observer<VbusData> ackStream = getAckStream();
                StatusCallback statusCallback = this.errorHandler;
                if (statusCallback != null) {
                    return new Elm327VbusManager(context, vtDevicePreferences, iUserSession, handler, vbusVehicle2, managerName, streamAdapter, dataStream, ackStream, statusCallback);
                }
                Intrinsics.throwUninitializedPropertyAccessException("errorHandler");
                throw null;
            case ATBS_INTERPRETER:
                Context context2 = this.context;
                VtDevicePreferences vtDevicePreferences2 = this.devicePreferences;
                IUserSession iUserSession2 = this.userSession;
                Handler handler2 = this.workerHandler;
                if (handler2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("workerHandler");
                    throw null;
                }
                VbusVehicle vbusVehicle3 = this.vbusVehicle;
                if (vbusVehicle3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                String managerName2 = this.managerName;
                if (managerName2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("managerName");
                    throw null;
                }
                Observer<VbusData> dataStream2 = getDataStream();
                Observer<VbusData> ackStream2 = getAckStream();
                StatusCallback statusCallback2 = this.errorHandler;
                if (statusCallback2 != null) {
                    return new AtbsSocketReader(context2, vtDevicePreferences2, iUserSession2, handler2, vbusVehicle3, managerName2, streamAdapter, dataStream2, ackStream2, statusCallback2);
                }
                Intrinsics.throwUninitializedPropertyAccessException("errorHandler");
                throw null;
            // The other two LMU models, 4230BLE and 3640, are routed by createBleReader instead
            // and are rejected here.
            case CALAMP_LMU_4230BT:
                Context context3 = this.context;
                VtDevicePreferences vtDevicePreferences3 = this.devicePreferences;
                IUserSession iUserSession3 = this.userSession;
                Handler handler3 = this.workerHandler;
                if (handler3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("workerHandler");
                    throw null;
                }
                VbusVehicle vbusVehicle4 = this.vbusVehicle;
                if (vbusVehicle4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                String managerName3 = this.managerName;
                if (managerName3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("managerName");
                    throw null;
                }
                Observer<VbusData> dataStream3 = getDataStream();
                Observer<VbusData> ackStream3 = getAckStream();
                StatusCallback statusCallback3 = this.errorHandler;
                if (statusCallback3 != null) {
                    return new CalAmpVbusReader(context3, vtDevicePreferences3, iUserSession3, handler3, vbusVehicle4, managerName3, streamAdapter, dataStream3, ackStream3, statusCallback3);
                }
                Intrinsics.throwUninitializedPropertyAccessException("errorHandler");
                throw null;
            // These three ATRACK models share AtrackOtherReader. The AX9 and AX7B BLE variants and
            // the AK11/AX11 family belong to createBleReader and createTioReader and throw here.
            case ATRACK_AU7:
            case ATRACK_AX9_J1939:
            case ATRACK_AX9_OBD2:
                Context context4 = this.context;
                VtDevicePreferences vtDevicePreferences4 = this.devicePreferences;
                IUserSession iUserSession4 = this.userSession;
                Handler handler4 = this.workerHandler;
                if (handler4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("workerHandler");
                    throw null;
                }
                VbusVehicle vbusVehicle5 = this.vbusVehicle;
                if (vbusVehicle5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                String managerName4 = this.managerName;
                if (managerName4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("managerName");
                    throw null;
                }
                Observer<VbusData> dataStream4 = getDataStream();
                Observer<VbusData> ackStream4 = getAckStream();
                StatusCallback statusCallback4 = this.errorHandler;
                if (statusCallback4 != null) {
                    return new AtrackOtherReader(context4, vtDevicePreferences4, iUserSession4, handler4, vbusVehicle5, managerName4, streamAdapter, dataStream4, ackStream4, statusCallback4);
                }
                Intrinsics.throwUninitializedPropertyAccessException("errorHandler");
                throw null;
            default:
                Log.e(this.tag, "Incorrect Data Reader Creator Called");
                StringBuilder append = new StringBuilder().append("Invalid Bluetooth Classic Data Reader: ");
                VbusVehicle vbusVehicle6 = this.vbusVehicle;
                if (vbusVehicle6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                throw new IllegalArgumentException(append.append(vbusVehicle6.getVbusDeviceInfo().getVbusDevice().name()).toString());
        }
    }

    /**
     * Accepts only AZUGA and builds a VehicleDataManager with no transport object, as the CalAmp,
     * PacificTrack and simulator methods also do.
     */
    public final Lifecycle createAzugaReader() {
        VbusVehicle vbusVehicle = this.vbusVehicle;
        if (vbusVehicle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
            throw null;
        }
        switch (vbusVehicle.getVbusDeviceInfo().getVbusDevice()) {
            case AZUGA:
                Context context = this.context;
                VtDevicePreferences vtDevicePreferences = this.devicePreferences;
                IUserSession iUserSession = this.userSession;
                Handler handler = this.workerHandler;
                if (handler == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("workerHandler");
                    throw null;
                }
                VbusVehicle vbusVehicle2 = this.vbusVehicle;
                if (vbusVehicle2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                String managerName = this.managerName;
                if (managerName == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("managerName");
                    throw null;
                }
                Observer<VbusData> dataStream = getDataStream();
                Observer<VbusData> ackStream = getAckStream();
                StatusCallback statusCallback = this.errorHandler;
                if (statusCallback != null) {
                    return new VehicleDataManager(context, vtDevicePreferences, iUserSession, handler, vbusVehicle2, managerName, dataStream, ackStream, statusCallback);
                }
                Intrinsics.throwUninitializedPropertyAccessException("errorHandler");
                throw null;
            default:
                Log.e(this.tag, "Incorrect Data Reader Creator Called");
                // Example: a PRIRATIA vehicle is rejected here with "Invalid Serial Data Reader:
                // PRIRATIA".
                StringBuilder append = new StringBuilder().append("Invalid Serial Data Reader: ");
                VbusVehicle vbusVehicle3 = this.vbusVehicle;
                if (vbusVehicle3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                throw new IllegalArgumentException(append.append(vbusVehicle3.getVbusDeviceInfo().getVbusDevice().name()).toString());
        }
    }

    /**
     * Handles the four AK11 and AX11 ATRACK models over a TIOPeripheral, which is null-checked
     * first. This is the only create method that also passes the device type, as an extra last
     * constructor argument, so AtrackVbusManager is told which of the four models it serves.
     */
    public final Lifecycle createTioReader(TIOPeripheral peripheral) {
        Intrinsics.checkParameterIsNotNull(peripheral, "peripheral");
        VbusVehicle vbusVehicle = this.vbusVehicle;
        if (vbusVehicle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
            throw null;
        }
        switch (vbusVehicle.getVbusDeviceInfo().getVbusDevice()) {
            case ATRACK_AK11:
            case ATRACK_AK11_OBDII:
            case ATRACK_AX11:
            case ATRACK_AX11_OBDII:
                Context context = this.context;
                VtDevicePreferences vtDevicePreferences = this.devicePreferences;
                IUserSession iUserSession = this.userSession;
                Handler handler = this.workerHandler;
                if (handler == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("workerHandler");
                    throw null;
                }
                VbusVehicle vbusVehicle2 = this.vbusVehicle;
                if (vbusVehicle2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                String managerName = this.managerName;
                if (managerName == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("managerName");
                    throw null;
                }
                Observer<VbusData> dataStream = getDataStream();
                Observer<VbusData> ackStream = getAckStream();
                StatusCallback statusCallback = this.errorHandler;
                // Here the callback is checked with an early throw instead of guarding the return,
                // because the vehicle still has to be read once more for the extra argument.
                if (statusCallback == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("errorHandler");
                    throw null;
                }
                // Third read of vbusVehicle in this branch. It supplies the device type for the
                // last argument, which equals the value the switch tested as long as the field was
                // not replaced in between.
                VbusVehicle vbusVehicle3 = this.vbusVehicle;
                if (vbusVehicle3 != null) {
                    return new AtrackVbusManager(context, vtDevicePreferences, iUserSession, handler, vbusVehicle2, managerName, peripheral, dataStream, ackStream, statusCallback, vbusVehicle3.getVbusDeviceInfo().getVbusDevice());
                }
                Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                throw null;
            default:
                Log.e(this.tag, "Incorrect Data Reader Creator Called");
                // Example: ATRACK_AX9_BLE, which createBleReader handles, gives "Invalid TIO Data
                // Reader: ATRACK_AX9_BLE".
                StringBuilder append = new StringBuilder().append("Invalid TIO Data Reader: ");
                VbusVehicle vbusVehicle4 = this.vbusVehicle;
                if (vbusVehicle4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vbusVehicle");
                    throw null;
                }
                throw new IllegalArgumentException(append.append(vbusVehicle4.getVbusDeviceInfo().getVbusDevice().name()).toString());
        }
    }

    /**
     * Rejects null. Replacing the vehicle changes which create method succeeds for later calls,
     * while readers already built keep the vehicle object they were given.
     */
    public final void setVbusVehicle(VbusVehicle vbusVehicle) {
        Intrinsics.checkParameterIsNotNull(vbusVehicle, "<set-?>");
        this.vbusVehicle = vbusVehicle;
    }

    /**
     * Stores the handler that every later reader is built with. Until this runs, each create path
     * that gets past the device test throws UninitializedPropertyAccessException naming
     * workerHandler. Calling it again swaps the handler only for readers built afterwards.
     */
    public final void attachWorkerHandler(Handler workerHandler) {
        Intrinsics.checkParameterIsNotNull(workerHandler, "workerHandler");
        this.workerHandler = workerHandler;
        getAckSource().subscribeOn(AndroidSchedulers.from(workerHandler.getLooper()));
        getDataSource().subscribeOn(AndroidSchedulers.from(workerHandler.getLooper()));
    }
}
