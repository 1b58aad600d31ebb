/*
 * Serializes the SDK's traffic with the tracker onto one background looper thread. Inbound
 * requests and statuses, outbound requests and statuses, device-information reads and notification
 * switching all arrive as Messages and run one at a time inside a synchronized dispatch. Outbound
 * frames are wrapped in ReqTuple records. _sendRequest and _sendStatus post them for transmission,
 * or park them in mPendingXmitQueue while mBusy is set, and after a transmission the transmit
 * cases hand the oldest parked tuple back to _sendNext. Sent requests stay in mXmitQueue until a
 * status of the expected type arrives, or until a timeout message removes them and calls the
 * caller's StatusHandler.onError.
 */
package com.pt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.pt.TLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class MsgHandlerThread extends HandlerThread {

    /**
     * Message codes posted to mHandler and switched on in handleMessage.
     */
    public static final int MSG_RX_REQ = 1;
    public static final int MSG_RX_STATUS = 2;
    public static final int MSG_TX_REQ = 3;
    public static final int MSG_TX_STATUS = 4;
    public static final int MSG_READ_DIS = 5;
    public static final int MSG_RX_DIS = 6;
    public static final int MSG_ENABLE_NOTI = 7;
    public static final int MSG_DISABLE_NOTI = 8;
    public static final int MSG_XMIT_REQ_TIMEOUT = 10;
    public static final int MSG_XMIT_STATUS_TIMEOUT = 11;
    public static final int MSG_RESET = 12;
    public static final String TAG = "PT";
    /**
     * Timeout stored in each status tuple built by sendStatus.
     */
    public final static int STATUS_TIME_OUT = 20;
    protected static ArrayList<UUID> sDIS_CHARS = new ArrayList<>();
    /**
     * Delay in milliseconds before a frame whose write returned false is reposted, and how many
     * reposts are allowed. At 10 reposts of 80 ms each, about 800 ms of retry delay passes before
     * a frame is given up.
     */
    public final static int FRAME_RETRY_TIMEOUT = 80;
    public final static int FRAME_RETRY_MAXCNT = 10;
    // Device information characteristics, read one after another
    static {
        sDIS_CHARS.add(Uart.MAUNF_NAME_CHAR_UUID);
        sDIS_CHARS.add(Uart.MODEL_CHAR_UUID);
        sDIS_CHARS.add(Uart.FW_REV_CHAR_UUID);
    }
    private static final int MSG_TEST = 99;
    /**
     * Counter for ReqTuple handles. Each new tuple takes the current value and increments it. It
     * is static, so it is shared by every instance, and the constructor resets it to 0.
     */
    static int sHANDLES = 0;
    Handler mHandler = null;
    /**
     * Set while a frame write is in progress in the transmit cases. While it is true, _sendRequest
     * and _sendStatus add new tuples to mPendingXmitQueue instead of posting them.
     */
    AtomicBoolean mBusy = new AtomicBoolean();
    /**
     * Most recent inbound EVENT request. It is updated even when the tracker is disconnected.
     */
    protected BaseRequest mLastEvent = null;
    /**
     * Inbound request handlers keyed by request type and filled by setReqHandler, so there is at
     * most one handler per type.
     */
    protected HashMap<String, RequestHandler> mInboundRequests = new HashMap<>();
    protected HashMap<String, StatusHandler> mPendingOutboundRequests = new HashMap<>();
    /**
     * Index into sDIS_CHARS of the characteristic currently being read. MSG_RX_DIS advances it,
     * and it is reset to 0 once every entry has been read.
     */
    int dis_pos = 0;
    /**
     * Requests posted for transmission that are still waiting for their status. Entries leave on a
     * matching status, on timeout, on give-up, or through cancelAllRequests.
     */
    ArrayList<ReqTuple> mXmitQueue = new ArrayList<>();
    /**
     * Tuples that arrived while mBusy was set. The transmit cases take them from the front, one
     * after each transmission.
     */
    ArrayList<ReqTuple> mPendingXmitQueue = new ArrayList<>();
    final Context mContext;


    public MsgHandlerThread(final Context context, final TrackerService service) {
        super("MsgHandlerThread");
        // Handles restart from 0 whenever a new instance is built.
        sHANDLES = 0;
        mContext = context;
        mBusy.set(false);
        // The thread must be started before getLooper() below, because getLooper waits for the
        // looper to exist. That looper is what binds mHandler to this thread.
        start();
        mHandler = new Handler(getLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                // Each message runs while holding this object's monitor. sendRequest, sendStatus
                // and cancelAllRequests take the same lock, so queue changes from caller threads
                // and from the looper do not interleave.
                synchronized (MsgHandlerThread.this) {
                    super.dispatchMessage(msg);
                }
            }

            @Override
            public void handleMessage(Message msg) {
                ReqTuple tuple;
                String type;
                TLog.i(TAG, "MH: Msg:" + msg.what + (mBusy.get() ? ", BUSY" : ", IDLE"));
                switch (msg.what) {
                    // Clears the busy flag, so the next _sendRequest or _sendStatus posts directly
                    // instead of parking. mXmitQueue and mPendingXmitQueue are left as they are.
                    case MSG_RESET:
                        mPendingOutboundRequests.clear();
                        mBusy.set(false);
                        TLog.i(TAG, "MH: Reseted.");
                        break;
                    case MSG_RX_REQ: {
                        BaseRequest request = (BaseRequest) msg.obj;
                        // A request with no registered handler still goes through the event logic
                        // below.
                        RequestHandler handler = mInboundRequests.get(request.mType);
                        if (null != handler) {
                            handler.onRecv(mContext, request);
                        }
                        if (request.mType.equals(BaseRequest.Type.EVENT.value())) {
                            mLastEvent = request;
                            // mLastEvent is set before this check, so it holds the latest event
                            // even while disconnected.
                            if (!TrackerService.getInstance().isConnected()) {
                                TLog.w(TAG, "MH: Ignore event, Tracker is disconnected!");
                                break;
                            }
                            EventParam event = EventParam.fromString(request.getValue(BaseRequest.Key.EVENT));
                            if (event == EventParam.EV_POWER_ON ||
                                    event == EventParam.EV_BLE_ON) {
                                //only for boot events
                                TrackerService.getInstance().mUart.sync();
                            }
                        }
                    }
                    break;
                    case MSG_RX_STATUS: {
                        BaseStatus status = (BaseStatus) msg.obj;
                        tuple = null;
                        // Takes the first queued request whose expected status type equals the
                        // received type. If two requests of the same type are outstanding, the
                        // older one is matched, because add appends to the list.
                        for (ReqTuple r : mXmitQueue) {
                            if (r.mStatus.equals(status.mType)) {
                                tuple = r;
                                break;
                            }
                        }
                        if (tuple == null) {
                            TLog.w(TAG, "MH: -?- Rx stale status:" + status.mType);
                        } else {
                            TLog.i(TAG, "MH: --- Rx status:" + status.mType + ", " + (System.currentTimeMillis() - tuple.mTxTS) + "ms");
                            // remove(Object) finds the tuple through ReqTuple.equals, which
                            // compares handles.
                            mXmitQueue.remove(tuple);
                            TLog.d(TAG, "MH: Remove RT w/handle " + tuple.handle);
                            // Cancels the delayed timeout posted for this tuple, so it is not
                            // reported as an error after its status arrived.
                            mHandler.removeMessages(MSG_XMIT_REQ_TIMEOUT, tuple);
                            StatusHandler statusHandler = tuple.mStatusHandler;
                            if (statusHandler != null) {
                                statusHandler.onRecv(mContext, status);
                            }
                        }

                    }
                    break;
                    case MSG_TX_REQ: {
                        tuple = (ReqTuple) msg.obj;
                        type = tuple.mFrame.mType;
                        if (TrackerService.getInstance().mUart.isConnected()) {
                            // The flag stays set across the write and the hand-off to _sendNext,
                            // and is cleared after the try block.
                            mBusy.set(true);
                            try {
                                boolean done = TrackerService.getInstance().mUart.writeControlFrame(tuple.mFrame.toBytes());
                                if (done) {
                                    TLog.i(TAG, "MH: +++ " + type + " req xmitted.");
                                    // Records when the write succeeded. The status and timeout
                                    // logs report elapsed time from this value.
                                    tuple.mTxTS = System.currentTimeMillis();
                                    // A timeout of zero or less schedules no timeout message. The
                                    // tuple then stays in mXmitQueue until a matching status
                                    // arrives or the queue is cleared.
                                    if (tuple.mTimeout > 0) {
                                        Message m = mHandler.obtainMessage(MSG_XMIT_REQ_TIMEOUT, tuple);
                                        mHandler.sendMessageDelayed(m, tuple.mTimeout);
                                    }
                                    TLog.d(TAG, "MH: after sending " + type + ", Q =" + mPendingXmitQueue.size());
                                    if (mPendingXmitQueue.size() > 0) {
                                       _sendNext(mPendingXmitQueue.remove(0));
                                    }
                                } else {
                                    //retry
                                    if(tuple.retryCnt < FRAME_RETRY_MAXCNT) {
                                        // When writeControlFrame returns false, the same tuple is
                                        // reposted after FRAME_RETRY_TIMEOUT ms. retryCnt starts
                                        // at 0, so a request gets 10 reposts, 11 writes in all,
                                        // before it is given up.
                                        tuple.retryCnt++;
                                        TLog.i(TAG, "MH: *** retrying REQ " + type);
                                        Message m = mHandler.obtainMessage(MSG_TX_REQ, tuple);
                                        mHandler.sendMessageDelayed(m,FRAME_RETRY_TIMEOUT);
                                    } else {
                                        TLog.w(TAG, "MH: Giving up on :"+type);
                                        // Giving up removes the tuple from mXmitQueue, so a late
                                        // status for it is logged as stale. The caller then gets
                                        // onError.
                                        mXmitQueue.remove(tuple);
                                        if (tuple.mStatusHandler != null) {
                                            tuple.mStatusHandler.onError(mContext);
                                        }
                                        mBusy.set(false);
                                        if (mPendingXmitQueue.size() > 0) {
                                            _sendNext(mPendingXmitQueue.remove(0));
                                        }
                                    }
                                }

                            } catch (Exception ex) {
                                TLog.e(TAG, "Write failed:" + tuple.mFrame.toString(), ex.fillInStackTrace());
                                mBusy.set(false);
                                // A write that throws goes straight to MSG_XMIT_REQ_TIMEOUT. That
                                // case removes the tuple from mXmitQueue and calls onError.
                                mHandler.sendMessage(mHandler.obtainMessage(MSG_XMIT_REQ_TIMEOUT, tuple));
                            }
                            mBusy.set(false);
                        } else {
                            TLog.i(TAG, "MH: *** " + type + " dropped!.");
                            TLog.d(TAG, "MH: after sending" + type + ", TX Q =" + mPendingXmitQueue.size());
                            if (mPendingXmitQueue.size() > 0) {
                                _sendNext(mPendingXmitQueue.remove(0));
                            }
                            // A request that was not written because the UART is disconnected is
                            // failed at once through the timeout case, so the caller still gets
                            // onError.
                            Message m2 = mHandler.obtainMessage(MSG_XMIT_REQ_TIMEOUT, tuple);
                            mHandler.sendMessage(m2);
                        }
                    }
                    break;
                    // Status frames are never placed in mXmitQueue and never get a timeout
                    // message. Their retry and give-up steps match the request path, and onError
                    // runs only when the tuple carries a handler.
                    case MSG_TX_STATUS: {
                        tuple = (ReqTuple) msg.obj;
                        type = tuple.mFrame.mType;
                        if (TrackerService.getInstance().mUart.isConnected()) {
                            mBusy.set(true);
                            try {
                                boolean done = TrackerService.getInstance().mUart.writeControlFrame(tuple.mFrame.toBytes());
                                if (done) {
                                    TLog.i(TAG, "MH: +++ " + type + " status xmitted.");
                                    TLog.d(TAG, "MH: after sending" + type + ", TX Q =" + mPendingXmitQueue.size());
                                    if (mPendingXmitQueue.size() > 0) {
                                        _sendNext(mPendingXmitQueue.remove(0));
                                    }
                                } else {
                                    //retry
                                    if(tuple.retryCnt < FRAME_RETRY_MAXCNT) {
                                        tuple.retryCnt++;
                                        TLog.i(TAG, "MH: *** retrying STATUS " + type);
                                        Message m = mHandler.obtainMessage(MSG_TX_STATUS, tuple);
                                        mHandler.sendMessageDelayed(m,FRAME_RETRY_TIMEOUT);
                                    } else {
                                        TLog.w(TAG, "MH: Giving up on status :"+type);
                                        if (tuple.mStatusHandler != null) {
                                            tuple.mStatusHandler.onError(mContext);
                                        }
                                        mBusy.set(false);
                                        if (mPendingXmitQueue.size() > 0) {
                                            _sendNext(mPendingXmitQueue.remove(0));
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                TLog.e(TAG, "Write failed:" + tuple.mFrame.toString(), ex.fillInStackTrace());
                                mBusy.set(false);
                                if (mPendingXmitQueue.size() > 0) {
                                    _sendNext(mPendingXmitQueue.remove(0));
                                }
                            }
                            mBusy.set(false);
                        } else {
                            TLog.i(TAG, "MH: *** " + type + " dropped!.");
                            TLog.d(TAG, "MH: after sending" + type + ", TX Q =" + mPendingXmitQueue.size());
                            if (mPendingXmitQueue.size() > 0) {
                                _sendNext(mPendingXmitQueue.remove(0));
                            }
                        }
                    }
                    break;
                    case MSG_XMIT_REQ_TIMEOUT:
                        // Reached from the delayed post after a successful write, from a write
                        // that threw, or from a request dropped while disconnected. A request
                        // whose status already arrived never gets here, because MSG_RX_STATUS
                        // removed its delayed message.
                        tuple = (ReqTuple) msg.obj;
                        TLog.w(TAG, "MH: ??? Timeout for :" + tuple.handle + "," + tuple.mFrame.mType + ", " + (System.currentTimeMillis() - tuple.mTxTS) + "ms");
                        mXmitQueue.remove(tuple);
                        if (null != tuple.mStatusHandler) {
                            tuple.mStatusHandler.onError(mContext);
                        }
                        break;
                    case MSG_READ_DIS:
                        // A disconnect stops the walk here without resetting dis_pos.
                        if (!TrackerService.getInstance().isConnected()) {
                            TLog.w(TAG, "MH: Ignore READ_DIS, Tracker is disconnected!");
                            break;
                        }
                        // Walks sDIS_CHARS one read at a time. Each result comes back through
                        // onRxChar, which posts MSG_RX_DIS; that case increments dis_pos and posts
                        // this message again. With three entries, positions 0, 1 and 2 are read;
                        // at 3 the index resets and notifications are enabled.
                        if (dis_pos < sDIS_CHARS.size()) {
                            TrackerService.getInstance().readCharacteristics(Uart.DIS_UUID, sDIS_CHARS.get(dis_pos));
                        } else {
                            dis_pos = 0;
                            sendEmptyMessage(MSG_ENABLE_NOTI);
                        }
                        break;
                    case MSG_RX_DIS:
                        dis_pos++;
                        sendEmptyMessage(MSG_READ_DIS);
                        break;
                    case MSG_ENABLE_NOTI:
                        if (TrackerService.getInstance().isConnected()) {
                            TrackerService.getInstance().mUart.setTXNotification(true);
                        }
                        break;
                    case MSG_DISABLE_NOTI:
                        if (TrackerService.getInstance().isConnected()) {
                            TrackerService.getInstance().mUart.setTXNotification(false);
                        }
                        break;
                    case MSG_TEST:
                        TLog.i(TAG, "MH: Test msg");
                        // Posted by sendTest. It writes a fixed three-byte payload through
                        // writeBinaryData.
                        TrackerService.getInstance().mUart.writeBinaryData(new byte[]{0x01, 0x02, 0x03});
                        break;
                }
            }
        };
    }

    /**
     * Routes a parked tuple by the first letter of its frame type: R goes through _sendRequest and
     * S through _sendStatus. Any other type is logged and dropped.
     */
    private void _sendNext(ReqTuple next) {
        String type = next.mFrame.mType;
        if (type.startsWith("R")) {
            //request
            _sendRequest(next);
        } else if (type.startsWith("S")) {
            //status
            _sendStatus(next);
        } else {
            TLog.w(TAG, "MH: Unexpected control frame: " + type);
        }
    }

    /**
     * Only the posted path adds the tuple to mXmitQueue. A parked request enters it when _sendNext
     * routes it here again while not busy.
     */
    private void _sendRequest(ReqTuple tuple) {
        if (mBusy.get()) {
            TLog.e(TAG, "MH: Busy " + tuple.mFrame.mType);
            mPendingXmitQueue.add(tuple);
        } else {
            mXmitQueue.add(tuple);
            TLog.d(TAG, "MH: sendRequest:RT w/handle " + tuple.handle + ",from:" + Thread.currentThread().getName());
            Message m = mHandler.obtainMessage(MSG_TX_REQ, tuple);
            mHandler.sendMessage(m);
        }
    }

    /**
     * Status tuples are posted without being added to mXmitQueue, so MSG_RX_STATUS never matches
     * against them.
     */
    private void _sendStatus(ReqTuple tuple) {
        if (mBusy.get()) {
            TLog.w(TAG, "MH: Busy " + tuple.mFrame.mType);
            mPendingXmitQueue.add(tuple);
        } else {
            Message m1 = mHandler.obtainMessage(MSG_TX_STATUS, tuple);
            mHandler.sendMessage(m1);
        }
    }

    /**
     * Drops every outstanding request and all pending MSG_XMIT_REQ_TIMEOUT messages without
     * calling onError. Tuples in mPendingXmitQueue and transmit messages already queued are kept.
     */
    protected synchronized void cancelAllRequests() {
        mXmitQueue.clear();
        mHandler.removeMessages(MSG_XMIT_REQ_TIMEOUT);

    }

    /**
     * Called for each device-information read result. It advances the walk on the looper thread.
     */
    protected void onRxChar() {
        mHandler.sendEmptyMessage(MSG_RX_DIS);
    }

    /**
     * Only posts the request; handler lookup and event logic run later on the looper thread.
     */
    protected void onRxRequest(BaseRequest request) {
        TLog.d(TAG, "MH: Rx Request: " + request.mType);
        Message msg = mHandler.obtainMessage(MSG_RX_REQ, request);
        mHandler.sendMessage(msg);
    }

    protected void onRxStatus(BaseStatus status) {
        TLog.d(TAG, "MH: Rx Status:  " + status.mType + ",S=" + status.getValue(BaseStatus.Key.STATUS) + "," + status.getKV().size());
        Message msg = mHandler.obtainMessage(MSG_RX_STATUS, status);
        mHandler.sendMessage(msg);
    }

    /**
     * The reset runs after any messages already queued ahead of it.
     */
    void reset() {
            mHandler.sendEmptyMessage(MSG_RESET);
    }

    /**
     * The request type must map to a non-empty expected status in REQ_STATUS_MAP; otherwise
     * IllegalArgumentException is thrown before anything is queued. MSG_RX_STATUS later matches
     * against that status type. xmitTimeout is in milliseconds as given to sendMessageDelayed, and
     * 0 schedules no timeout.
     */
    protected synchronized void sendRequest(BaseRequest req, StatusHandler statusHandler, int xmitTimeout) {
        TLog.d(TAG, "MH: Tx Request: " + req.mType);
        String correct_status = RequestStatusMap.REQ_STATUS_MAP.get(req.mType);
        if (TextUtils.isEmpty(correct_status)) {
            throw new IllegalArgumentException("Request has no matching status defined!");
        }
        _sendRequest(new ReqTuple(req, correct_status, statusHandler, xmitTimeout));
    }

    /**
     * The tuple's expected type is the status's own type, and it carries no handler.
     */
    protected synchronized void sendStatus(BaseStatus status) {
        TLog.d(TAG, "MH: Tx Status: " + status.mType);
        _sendStatus(new ReqTuple(status, status.mType, null, STATUS_TIME_OUT));
    }

    protected void sendTest(){
        mHandler.sendEmptyMessage(MSG_TEST);
    }

    /**
     * The switch is applied on the looper, and only if the tracker is connected when the message
     * runs.
     */
    protected void setNotification(boolean enable) {
        int msg = MSG_DISABLE_NOTI;
        if (enable) {
            msg = MSG_ENABLE_NOTI;
        }
        mHandler.sendEmptyMessage(msg);
    }

    /**
     * Replaces any handler registered earlier for the same type.
     */
    protected void setReqHandler(String type, RequestHandler reqHandler) {
        mInboundRequests.put(type, reqHandler);
    }


    protected void initDeviceModel() {


    }

    /**
     * One outbound frame together with the status type expected back, the caller's handler, its
     * timeout in ms, a handle taken from sHANDLES, its retry count and the time its write
     * succeeded.
     */
    class ReqTuple {
        public final String mStatus;
        public final ControlFrame mFrame;
        public final StatusHandler mStatusHandler;
        public final int mTimeout;
        public final Integer handle;
        public Integer retryCnt;
        public long mTxTS;

        ReqTuple(ControlFrame req, String statType, StatusHandler func, int timeout) {
            mStatus = statType;
            mFrame = req;
            mStatusHandler = func;
            mTimeout = timeout;
            handle = sHANDLES++;
            retryCnt = 0;
        }

        @Override
        public boolean equals(Object obj) {
            ReqTuple tuple = (ReqTuple) obj;
            return handle == tuple.handle;
        }
    }
}
