// Stand-in for the MSA OAID SDK (com.bun.miitmdid.core.MdidSdk), an AAR that no registry serves.
// A device stand-in: a phone's OAID comes from its maker's id service, which this host does not have,
// so InitSdk answers the SDK's "device not supported" code and calls no listener, as the SDK does on
// such a device.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdk {

    /** The SDK's code for "this device offers no OAID service". */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public int InitSdk(Context context, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
