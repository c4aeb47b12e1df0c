// Stand-in for the virtual-space detection SDK com.zx.symbol.BoxSymbolClient (no registry serves it).
// The real client binds to the "box" host app's service to learn whether the game runs inside a
// virtual space. A device stand-in: this host has no such service, so connect() reports a connection
// error on the main thread and isBoxSymbol() stays false.
package com.zx.symbol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BoxSymbolClient {

    private static volatile boolean sBoxSymbol;

    public interface BoxSymbolCallback {
        void onConnected(long version);

        void onDisconnected();

        void onConnectError();
    }

    public static void connect(Context context, final BoxSymbolCallback callback) {
        sBoxSymbol = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onConnectError();
            }
        });
    }

    public static boolean isBoxSymbol() {
        return sBoxSymbol;
    }
}
