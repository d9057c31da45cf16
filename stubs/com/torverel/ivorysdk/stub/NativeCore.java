// Stand-in for the SDK's native core (C++ in the shipped game, not part of this project). The
// JNI functions of stubs/native/ivorysdk.c forward every native call here; this class does the
// core's part plainly, from what it is given, and keeps each call for the caller to read.
package com.torverel.ivorysdk.stub;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeCore {
    private static final String TAG = "IvoryNativeCore";

    /** A call that reached the core: "Class.method", the receiver (the class for statics), arguments. */
    public static final class Received {
        public final String name;
        public final Object self;
        public final Object[] args;

        Received(String name, Object self, Object[] args) {
            this.name = name;
            this.self = self;
            this.args = args;
        }

        @Override
        public String toString() {
            return name + Arrays.toString(args);
        }
    }

    public static final List<Received> calls = new ArrayList<>();

    private NativeCore() {
    }

    /** Every native method lands here; the result is unboxed by the C side. */
    public static Object Call(String name, Object self, Object[] args) {
        Received received = new Received(name, self, args == null ? new Object[0] : args);
        Log.i(TAG, received.toString());
        calls.add(received);
        switch (name) {
            default:
                return null;
        }
    }
}
