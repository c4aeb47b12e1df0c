// Stand-in for the MSA OAID SDK's loader (com.bun.miitmdid.core.JLibrary), an AAR that no registry
// serves. The real one loads the SDK's native library into the process; this device stand-in has no
// native library, so there is nothing to load.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
