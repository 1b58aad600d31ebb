/*
 * Talks to a Geotab unit over a byte stream. A state-machine thread sends a one-byte sync, waits
 * for a handshake frame, answers with a confirmation frame and then idles, while ReaderRunnable
 * polls an input stream and hands each read to parseFrame. Handshake and ack frames set flags
 * under stateLock and signal stateChanged, which the state machine awaits. Data frames are decoded
 * into the inherited vbus data and answered at once with an empty-body request frame. Writes from
 * the state machine and from parseFrame both go through write(), which serialises on the output
 * stream. dispose interrupts whichever threads start created.
 */
package ble.gatt;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.transport.stream.Connection;
import app.bluetooth.StatusCallback;
import app.crash.ErrorLogger;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import io.reactivex.Observer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.joda.time.DateTime;

public final class GeotabManager extends VbusStreamReader {
   /**
    * Last frame built for sending; parseFrame stores the request frame here, and the IDLE state
    * writes it when messagePending is set.
    */
   private byte[] message;
   /**
    * handshakeReceived and ackReceived are set by parseFrame, and PRE_IDLE clears all three flags,
    * each time while holding stateLock.
    */
   private boolean ackReceived;
   private boolean handshakeReceived;
   private boolean messagePending;
   /**
    * Created by start and interrupted by dispose; both stay null until start runs, which is why
    * dispose checks them.
    */
   private Thread readerThread;
   private Thread stateMachineThread;
   private final String logTag;
   private final byte syncCode;
   private final byte handshakeCode;
   private final byte confirmCode;
   private final byte dataCode;
   private final byte frameCode;
   private final byte ackCode;
   private final byte requestCode;
   private final byte[] confirmBody;
   private final ReentrantLock stateLock;
   private final Condition stateChanged;

   public GeotabManager(Context appContext, VtDevicePreferences devicePreferences, IUserSession userSession, Handler workerHandler, VbusVehicle selectedVehicle, String managerName, Connection streamAdapter, Observer<VbusData> vbusCachedDataObserver, Observer<VbusData> vbusDataObserver, StatusCallback errorHandler) {
      super(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName, streamAdapter, vbusCachedDataObserver, vbusDataObserver, errorHandler);
      this.logTag = "GeotabSerialDataReader";
      // Sent alone as one raw byte, not wrapped in a frame, to begin the handshake.
      this.syncCode = (byte)85;
      // Frame codes matched in parseFrame: handshake and ack set flags, data carries vehicle
      // values.
      this.handshakeCode = (byte)1;
      // Codes for outgoing frames: the confirmation sent after a handshake and the request sent in
      // reply to each data frame.
      this.confirmCode = (byte)129;
      this.dataCode = (byte)33;
      this.frameCode = (byte)20;
      this.ackCode = (byte)2;
      this.requestCode = (byte)132;
      // Four-byte body of the confirmation frame, giving a 10-byte frame once copyOf adds header,
      // checksum and end byte.
      this.confirmBody = new byte[]{(byte)45, (byte)16, (byte)0, (byte)0};
      // Guards the three flags; stateChanged is signalled by parseFrame and awaited by the state
      // machine.
      this.stateLock = new ReentrantLock();
      this.stateChanged = this.stateLock.newCondition();
   }

   /**
    * Static accessors give the nested runnables access to a given manager's private state; the
    * state machine calls them while holding stateLock, and they do no locking themselves.
    */
   public static final boolean isAckReceived(GeotabManager manager) {
      return manager.ackReceived;
   }

   public static final Condition getStateChanged(GeotabManager manager) {
      return manager.stateChanged;
   }

   public static final byte getConfirmCode(GeotabManager manager) {
      return manager.confirmCode;
   }

   public static final byte getSyncCode(GeotabManager manager) {
      return manager.syncCode;
   }

   public static final boolean isHandshakeReceived(GeotabManager manager) {
      return manager.handshakeReceived;
   }

   public static final boolean isMessagePending(GeotabManager manager) {
      return manager.messagePending;
   }

   public static final byte[] getConfirmBody(GeotabManager manager) {
      return manager.confirmBody;
   }

   public static final ReentrantLock getStateLock(GeotabManager manager) {
      return manager.stateLock;
   }

   public static final byte[] getMessage(GeotabManager manager) {
      return manager.message;
   }

   public static final String getTag(GeotabManager manager) {
      return manager.logTag;
   }

   /**
    * Returns null for frames shorter than 30 bytes, for a key matching none of the six below, or
    * when a read runs past the array end. Multi-byte values are little-endian at fixed offsets;
    * for example raw latitude 453000000 at offset 7 gives 45.3.
    */
   private final Double parseValue(byte[] data, String key) {
      if(data.length < 30) {
         return null;
      }

      Double value = null;
      try {
         // Intrinsics.areEqual is a null-safe equals, so a null key falls through and null is
         // returned.
         if(Intrinsics.areEqual(key, VbusData.Companion.getLatitudeKey())) {
            value = (double)ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(7) / 1.0E7D;
         } else if(Intrinsics.areEqual(key, VbusData.Companion.getLongitudeKey())) {
            value = (double)ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(11) / 1.0E7D;
         } else if(Intrinsics.areEqual(key, VbusData.Companion.getSpeedKey())) {
            // Read as a single unsigned byte, so the result lies between 0 and 255.
            value = (double)(data[15] & 0xFF);
         } else if(Intrinsics.areEqual(key, VbusData.Companion.getRpmKey())) {
            // getShort is signed and scaled by 0.25, so raw 3200 gives 800.0; odometer and engine
            // hours are scaled by 0.1, so raw 123456 gives 12345.6.
            value = (double)ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort(16) * 0.25D;
         } else if(Intrinsics.areEqual(key, VbusData.Companion.getOdometerKey())) {
            value = (double)ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(18) * 0.1D;
         } else if(Intrinsics.areEqual(key, VbusData.Companion.getEngineHoursKey())) {
            value = (double)ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getFloat(27) * 0.1D;
         }
      } catch (BufferUnderflowException | IndexOutOfBoundsException e) {
         Log.e("Error: ", "Failed to parse Geotab " + key);
         if(this.getDevicePreferences().isDebugMode()) {
            // Only in debug mode is the raw frame, decoded as UTF-8, sent to ErrorLogger.
            ErrorLogger.INSTANCE.logMessage(this.logTag + " Error: ", "Failed to parse Geotab " + key + ", " + new String(data, Charsets.UTF_8), e);
         }

         if(this.getDevicePreferences().isDebugMode()) {
            ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, this.logTag + " Should not be reached: ", "Failed to parse Geotab " + key + ", " + new String(data, Charsets.UTF_8), null, 4, null);
         }

         return null;
      }

      return value;
   }

   // Two running byte sums over the first length bytes of the frame
   private final byte[] checksum(byte[] frame, int length) {
      byte[] sums = new byte[]{(byte)0, (byte)0};

      // For the frame bytes 2, 2, 0 the first sum runs 2, 4, 4 and the second 2, 6, 10, giving {4,
      // 10}; both wrap modulo 256 because they are bytes.
      for(int index = 0; index < length; ++index) {
         sums[0] += frame[index];
         sums[1] += sums[0];
      }

      return sums;
   }

   /**
    * Default-argument bridge: bit 2 of mask replaces body with an empty array, so the null passed
    * by parseFrame is never used; marker is ignored.
    */
   public static byte[] copyOf$default(GeotabManager manager, byte code, byte[] body, int mask, Object marker) {
      if((mask & 2) != 0) {
         body = new byte[0];
      }

      return manager.copyOf(code, body);
   }

   private final void updateVbusData(byte[] data) {
      // One timestamp is shared by every field so they all carry the same update time; a field
      // whose parse fails is set to null rather than keeping its old value.
      DateTime time = DateTime.now();
      this.getVbusData().setOdometerTime(time);
      this.getVbusData().setOdometer(this.parseValue(data, VbusData.Companion.getOdometerKey()));
      this.getVbusData().setEngineHoursTime(time);
      this.getVbusData().setEngineHours(this.parseValue(data, VbusData.Companion.getEngineHoursKey()));
      this.getVbusData().setSpeedTime(time);
      this.getVbusData().setSpeed(this.parseValue(data, VbusData.Companion.getSpeedKey()));
      this.getVbusData().setRpmTime(time);
      this.getVbusData().setRpm(this.parseValue(data, VbusData.Companion.getRpmKey()));
      this.getVbusData().setPositionTime(time);
      this.getVbusData().setLatitude(this.parseValue(data, VbusData.Companion.getLatitudeKey()));
      this.getVbusData().setLongitude(this.parseValue(data, VbusData.Companion.getLongitudeKey()));
      this.getVbusData().setLastUpdateTime(time);
      // The processed result replaces the current data; mask 2 tells the bridge to use the default
      // for its second argument.
      this.setVbusData(VbusDataSource.processVbusData$default(this, this.getVbusData(), false, 2, null));
   }

   @Override
   protected void calculateEngineHours() {
   }

   @Override
   public void dispose() {
      // Each loop returns at its next interrupt check, and an await in the state machine ends at
      // once with InterruptedException.
      Thread thread = this.stateMachineThread;
      if(thread != null) {
         thread.interrupt();
      }

      thread = this.readerThread;
      if(thread != null) {
         thread.interrupt();
      }

      super.dispose();
   }

   public final void parseFrame(byte[] data) {
      // Accepts a frame of at least 6 bytes with start byte 2, end byte 3 and a non-negative
      // length byte that fits in the array; anything else is dropped silently.
      if(data.length >= 6) {
         byte start = data[0];
         byte bodyLength = data[2];
         byte end = data[data.length - 1];
         if(start == 2 && end == 3 && bodyLength >= 0 && bodyLength + 3 <= data.length) {
            // The checksum is read from the two bytes before the end byte and compared with the
            // sums over header and body, which line up for a well-formed frame whose length byte
            // equals the body size.
            byte[] received = new byte[]{data[data.length - 3], data[data.length - 2]};
            byte[] expected = this.checksum(data, bodyLength + 3);
            if(Arrays.equals(received, expected)) {
               // Codes other than handshake, ack and data are ignored.
               byte code = data[1];
               ReentrantLock lock;
               if(code == this.handshakeCode) {
                  lock = this.stateLock;
                  // The flag is set and signalled under stateLock, the lock stateChanged belongs
                  // to; signal throws IllegalMonitorStateException if that lock is not held.
                  lock.lock();

                  try {
                     this.handshakeReceived = true;
                     this.stateChanged.signal();
                  } finally {
                     lock.unlock();
                  }
               } else if(code == this.ackCode) {
                  lock = this.stateLock;
                  lock.lock();

                  try {
                     this.ackReceived = true;
                     this.stateChanged.signal();
                  } finally {
                     lock.unlock();
                  }
               } else if(code == this.dataCode) {
                  // A data frame is answered straight away from this thread; message then holds
                  // the 6-byte request frame 2, 132, 0, 134, 14, 3 as unsigned bytes.
                  this.updateVbusData(data);
                  this.message = copyOf$default(this, this.requestCode, null, 2, null);
                  this.write(this.message);
               }
            }
         }
      }

   }

   // Frame layout: STX (2), code, body length, body, two checksum bytes, ETX (3)
   public final byte[] copyOf(byte code, byte[] body) {
      // The length is kept in a single byte, so only the low 8 bits of body.length are stored; a
      // 4-byte body gives a 10-byte frame with the checksum at indexes 7 and 8.
      byte[] frame = new byte[body.length + 6];
      frame[0] = 2;
      frame[1] = code;
      frame[2] = (byte)body.length;
      System.arraycopy(body, 0, frame, 3, body.length);
      // The checksum covers start byte, code, length and body, that is body.length + 3 bytes, the
      // same span parseFrame recomputes.
      System.arraycopy(this.checksum(frame, body.length + 3), 0, frame, body.length + 3, 2);
      frame[frame.length - 1] = 3;
      return frame;
   }

   @Override
   public void start() {
      this.calculateEngineHours();
      // Both threads start at once as non-daemon threads with default name and priority.
      this.stateMachineThread = ThreadsKt.thread(true, false, null, null, -1, new StateMachineStarter(this));
      this.readerThread = ThreadsKt.thread(true, false, null, null, -1, new StreamReaderAction(this));
   }

   public final void write(byte[] abData) {
      try {
         // Locking the output stream keeps frames from the state machine and from parseFrame from
         // interleaving; flush pushes each frame out at once.
         synchronized(this.getCacheObserver().getOutputStream()) {
            this.getCacheObserver().getOutputStream().write(abData);
            this.getCacheObserver().getOutputStream().flush();
         }
      } catch (IOException e) {
         Log.w(this.logTag, "Exception writing to Geotab", e);
         if(this.getDevicePreferences().isDebugMode()) {
            ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, this.logTag, "Exception writing to Geotab", null, 4, null);
         }

         // dispose interrupts both threads; if this write ran on the state-machine thread, that
         // thread interrupts itself and its loop returns at the next check.
         this.dispose();
      }
   }

   /**
    * SEND_SYNC leads to WAIT_FOR_HANDSHAKE, then SEND_CONFIRMATION, PRE_IDLE and IDLE; from IDLE a
    * pending message leads to WAIT_FOR_ACK, and a timeout in either wait goes back to SEND_SYNC.
    */
   enum State2 {
      SEND_SYNC,
      WAIT_FOR_HANDSHAKE,
      SEND_CONFIRMATION,
      PRE_IDLE,
      IDLE,
      WAIT_FOR_ACK;
   }

   /**
    * Polls the stream every 500 ms and passes each non-empty read, up to 512 bytes and trimmed to
    * the count read, to parseFrame as one frame; nothing is buffered across reads.
    */
   final class ReaderRunnable implements Runnable {
      private final String tag = "GeotabReaderRunnable";
      private final InputStream stream;

      public ReaderRunnable(InputStream inputStream) {
         this.stream = inputStream;
      }

      @Override
      public void run() {
        // Thread.interrupted clears the flag as it tests it; an interrupt during sleep is
        // restored, so this test ends the loop after one more read.
        while(!Thread.interrupted()) {
          try {
            Thread.sleep(500L);
          } catch (InterruptedException interruptedException) {
            Thread.currentThread().interrupt();
            Log.e("", "ReaderThread interrupted");
          }

          byte[] byteBuffer = new byte[512];

          try {
            // A return of -1 at end of stream, or of 0, is skipped and polling continues.
            int numBytesRead = this.stream.read(byteBuffer);
            if (numBytesRead > 0) {
              byte[] copyBuffer = new byte[numBytesRead];
              System.arraycopy(byteBuffer, 0, copyBuffer, 0, copyBuffer.length);
              GeotabManager.this.parseFrame(copyBuffer);
            }
          } catch (IOException e) {
            if (GeotabManager.this.getDevicePreferences().isDebugMode()) {
              ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, tag,
                      "Error reading from the Geotab", null, 4, null);
            }
            e.printStackTrace();
            // Read errors are reported with the flag true, but the loop keeps going.
            GeotabManager.this.getErrorHandler().notifyStatus(
                    "Error reading from the Geotab",
                    true);
          }
        }

      }
   }

   final class StateMachineRunnable implements Runnable {
      private final String tag = "GeotabStateMachine";
      /**
       * Touched only by the thread running this loop, so it needs no lock.
       */
      private State2 state;

      public StateMachineRunnable() {
         this.state = State2.SEND_SYNC;
      }

      @Override
      public void run() {
         Log.i(GeotabManager.getTag(GeotabManager.this), "Third party SM started");

         // Each pass takes stateLock for one state step; await releases it while waiting so
         // parseFrame can set flags and signal.
         while(true) {
            Thread thread = Thread.currentThread();
            if(thread.isInterrupted()) {
               return;
            }

            ReentrantLock lock = GeotabManager.getStateLock(GeotabManager.this);
            lock.lock();

            try {
               byte[] frame;
               switch(this.state) {
               case SEND_SYNC:
                  frame = new byte[]{GeotabManager.getSyncCode(GeotabManager.this)};
                  GeotabManager.this.write(frame);
                  this.state = State2.WAIT_FOR_HANDSHAKE;
                  break;
               case WAIT_FOR_HANDSHAKE:
                  // Returns after a signal or after 1 s; only the flag decides, so an ack signal
                  // that wakes it early still leads back to SEND_SYNC unless the handshake flag is
                  // set.
                  GeotabManager.getStateChanged(GeotabManager.this).await(1000L, TimeUnit.MILLISECONDS);
                  if(GeotabManager.isHandshakeReceived(GeotabManager.this)) {
                     this.state = State2.SEND_CONFIRMATION;
                  } else {
                     this.state = State2.SEND_SYNC;
                  }
                  break;
               case SEND_CONFIRMATION:
                  frame = GeotabManager.this.copyOf(GeotabManager.getConfirmCode(GeotabManager.this), GeotabManager.getConfirmBody(GeotabManager.this));
                  GeotabManager.this.write(frame);
                  this.state = State2.PRE_IDLE;
                  break;
               case PRE_IDLE:
                  // Clearing all flags here means a later handshake frame in IDLE triggers a fresh
                  // confirmation, and an earlier ack cannot satisfy the next WAIT_FOR_ACK.
                  GeotabManager.this.handshakeReceived = false;
                  GeotabManager.this.ackReceived = false;
                  GeotabManager.this.messagePending = false;
                  this.state = State2.IDLE;
                  break;
               case IDLE:
                  // Waits with no timeout unless a flag is already set. An ack arriving while
                  // idle changes nothing, and a wakeup with no flag set stays in IDLE.
                  if(!GeotabManager.isHandshakeReceived(GeotabManager.this) && !GeotabManager.isMessagePending(GeotabManager.this)) {
                     GeotabManager.getStateChanged(GeotabManager.this).await();
                  }
                  if(GeotabManager.isHandshakeReceived(GeotabManager.this)) {
                     this.state = State2.SEND_CONFIRMATION;
                  } else if(GeotabManager.isMessagePending(GeotabManager.this)) {
                     GeotabManager.this.write(GeotabManager.getMessage(GeotabManager.this));
                     this.state = State2.WAIT_FOR_ACK;
                  }
                  break;
               case WAIT_FOR_ACK:
                  // Waits up to 5 s; with no ack the whole handshake restarts from SEND_SYNC.
                  GeotabManager.getStateChanged(GeotabManager.this).await(5000L, TimeUnit.MILLISECONDS);
                  if(GeotabManager.isAckReceived(GeotabManager.this)) {
                     this.state = State2.PRE_IDLE;
                  } else {
                     this.state = State2.SEND_SYNC;
                  }
                  break;
               default:
                  break;
               }
            } catch (InterruptedException e) {
               Log.w(this.tag, "StateMachine Interrupted", e);
               // The interrupt flag is restored, so after finally releases the lock the check at
               // the top of the loop returns.
               Thread.currentThread().interrupt();
            } finally {
               lock.unlock();
            }
         }
      }
   }
}
