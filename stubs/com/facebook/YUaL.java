package com.facebook;

import android.content.Intent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Facebook SDK's callback manager, under the names the code calls it by
 * ({@code YUaL.WswF.WswF()} makes one): it hands an activity result to what was registered for
 * its request code.
 */
public interface YUaL {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class WswF {
        private WswF() {
        }

        public static YUaL WswF() {
            return new Impl();
        }
    }

    final class Impl implements YUaL {
        private final Map<Integer, YUaL> handlers = new ConcurrentHashMap<>();

        public void register(int requestCode, YUaL handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            YUaL handler = handlers.get(requestCode);
            return handler != null && handler.onActivityResult(requestCode, resultCode, data);
        }
    }
}
