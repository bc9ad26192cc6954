/*
 * Supplies one shared event bus, created once when the class loads, whose post delivers events on
 * the Android main thread, so subscribers run there whatever thread posted.
 */
package com.fennolor.logic.sbxapplogic.multicast;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Provides the shared event bus, which always posts events on the main thread.
 */
public class BusProvider {
    private static final Bus bus = new MainThreadBus();

    private BusProvider() {
    }

    public static Bus getBus() {
        return bus;
    }

    public static class MainThreadBus extends Bus {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void post(final Object event) {
            // On the main thread the event is delivered at once; from any other thread it is
            // queued to the main looper, so post returns before subscribers run.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
