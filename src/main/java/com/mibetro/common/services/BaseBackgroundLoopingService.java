/*
 * Runs a background job on its own Looper thread instead of on alarms. startImpl starts a
 * LoopingThread, which registers a UI-state broadcast receiver and then processes messages. Each
 * message calls sendSingleMessage and, while the service is alive and isEmpty is false, posts the
 * next message after getSleepInterval. wakeUp, called directly or by the UI broadcast, posts an
 * immediate message. stopImpl quits the looper, and the thread's exit path runs onAfterStop, which
 * unregisters the receiver and marks the service stopped.
 */
package com.mibetro.common.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mibetro.common.Log;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.persistence.CommonPersistenceHelper;

public abstract class BaseBackgroundLoopingService<ContextT extends BaseContext> extends BaseBackgroundService implements BackgroundLoopingService {

    public static class LoopingThread extends Thread {
        /**
         * Sequence number stored in arg1 of each message so that log lines can be matched up.
         */
        private int _msgCounter = 0;
        private final BaseBackgroundLoopingService _service;
        /**
         * Written by the looper thread once the handler exists and read by stopLooper and wakeUp
         * on other threads; null means the loop is not ready yet.
         */
        private volatile Handler _handler;
        private volatile boolean _stopRequested;
        private final String TAG;

        public LoopingThread(BaseBackgroundLoopingService service, String baseTag) {
            super(baseTag);
            _service = service;
            TAG = baseTag + ".LoopingThread";
        }

        private Message getNextMessage() {
            Message msg = _handler.obtainMessage();
            _msgCounter++;
            msg.arg1 = _msgCounter;
            return msg;
        }

        /**
         * The receiver is registered on this thread before the loop starts; the finally makes sure
         * onAfterStop runs whether the loop quits or a handler call throws.
         */
        @Override
        public void run() {
            Log.d(TAG, "Preparing queue");
            Looper.prepare();
            _service.registerUIStateReceiver();
            try {
                // A Handler built with no arguments binds to this thread's Looper, which was
                // prepared just above.
                _handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Log.i(TAG, "Processing message " + msg.arg1);
                        try {
                            _service.sendSingleMessage();
                        }
                        finally {
                            // This sits in finally so that a failing send still reschedules; an
                            // empty queue ends the chain until wakeUp posts again.
                            if (!_service.isEmpty()) {
                                if (_service.isAlive()) {
                                    long interval = _service.getSleepInterval();
                                    Message nextMessage = getNextMessage();
                                    sendMessageDelayed(nextMessage, interval);
                                    Log.i(TAG, "Reschedule message sending once again after " + ((double)interval)/1000 + ". msgID = " + nextMessage.arg1);
                                } else {
                                    Log.i(TAG, "Service queue is not empty but service is not alive.");
                                }
                            }
                        }
                    }
                };

                // Covers a stopLooper call made before _handler was set: that call saw a null
                // handler and could not quit, so the flag is checked here before looping.
                if (_stopRequested) {
                    Looper.myLooper().quit();
                }
                Log.d(TAG, "Queue is ready to loop " + this + " " + _service);
                Looper.loop();
                Log.d(TAG, "Stopped looping " + this + " " + _service);
            } finally {
                _service.onAfterStop();
            }
        }

        public void stopLooper() {
            // The flag is set first so that, if the handler is not published yet, run sees it and
            // quits by itself.
            _stopRequested = true;
            Handler handler = _handler;
            if (handler != null) {
                handler.getLooper().quit();
            }
        }

        /**
         * Does nothing before the handler exists; a posted message runs sendSingleMessage at once
         * and may start a new delayed chain next to any that is already pending.
         */
        public void wakeUp() {
            Log.d(TAG, "wakeUp " + (_handler != null));
            if (_handler != null) {
                Message newMessage = getNextMessage();
                _handler.sendMessage(newMessage);
            }
        }
    }

    private LoopingThread _queue;

    private final BroadcastReceiver _broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "waking up service " + BaseBackgroundLoopingService.this + " on ui activation.");
            wakeUp();
        }
    };
    private final IntentFilter _intentFilter = new IntentFilter("com.mibetro.com.mibetro.common.ui.active.broadcast");
    protected final String TAG = this.getClass().getSimpleName();
    private final Context _appContext;
    private final ContextT _context;

    public final Context getAppContext() {
        return _appContext;
    }

    public final ContextT getContext() {
        return _context;
    }

    public BaseBackgroundLoopingService(ContextT context, Context appContext) {
        super();
        _appContext = appContext;
        _context = context;
    }

    /**
     * fireImmediately is ignored; work first happens when wakeUp posts a message.
     */
    @Override
    public void startImpl(boolean fireImmediately) {
        Log.d(TAG, "Start looping service");
        _queue = new LoopingThread(this, TAG);
        _queue.start();
    }


    /**
     * Called from the thread's finally, so the receiver registered in run is removed as the thread
     * exits.
     */
    @Override
    public void onAfterStop() {
        unregisterUIStateReceiver();
        super.onAfterStop();
    }

    @Override
    public void stopImpl() {
        Log.d(TAG, "Stop looping service " + (_queue != null));
        if (_queue != null) {
            _queue.stopLooper();
        }
    }
    public final CommonPersistenceHelper getDBHelper() {
        return _context.getDBHelper();
    }

    /**
     * Only broadcasts from senders holding the given permission reach the receiver; from API 34
     * the export state must also be declared.
     */
    public void registerUIStateReceiver() {
        if (Build.VERSION.SDK_INT >= 34) {
            _appContext.registerReceiver(_broadcastReceiver, _intentFilter, "com.mibetro.customerportal.permission.UI_STATE", null, Context.RECEIVER_NOT_EXPORTED);
        } else {
            _appContext.registerReceiver(_broadcastReceiver, _intentFilter, "com.mibetro.customerportal.permission.UI_STATE", null);
        }
    }

    public void unregisterUIStateReceiver() {
        _appContext.unregisterReceiver(_broadcastReceiver);
    }

    /**
     * Posts only while alive, so calls after stop do nothing.
     */
    @Override
    public final void wakeUp() {
        Log.d(TAG, "wakeUp " + (_queue != null));
        if (isAlive()) {
            _queue.wakeUp();
        }
    }
}
