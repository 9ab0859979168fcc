/*
 * Runs one process-wide countdown on a daemon Timer thread. start() cancels any countdown already
 * running, and each tick calls whichever listener is set at that moment. The calls come off the
 * main thread, so a listener has to post UI work itself.
 */
package com.wellaza.pcall.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时：每秒在后台线程回调剩余秒数，结束时回调 onFinish
 */
public class CountDownHelper {
    private static CountDownHelper instance;
    private CountDownListener listener;
    private Timer timer;

    public interface CountDownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    public static synchronized CountDownHelper getInstance() {
        if (instance == null) {
            instance = new CountDownHelper();
        }
        return instance;
    }

    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }

    public synchronized void start(final long seconds) {
        if (timer != null) {
            timer.cancel();
        }
        final Timer current = new Timer(true);
        timer = current;
        current.scheduleAtFixedRate(new TimerTask() {
            private long left = seconds;

            @Override
            public void run() {
                CountDownListener l = listener;
                // The first tick runs at once and then one runs each second, passing whole seconds
                // left despite the parameter name. start(30) calls onTick with 30 down to 1 and
                // calls onFinish a second later; start(0) finishes at once.
                if (left > 0) {
                    if (l != null) l.onTick(left);
                    left--;
                } else {
                    // Cancelling the captured timer rather than the field means an old task can
                    // only stop its own timer.
                    current.cancel();
                    if (l != null) l.onFinish();
                }
            }
        }, 0, 1000);
    }
}
