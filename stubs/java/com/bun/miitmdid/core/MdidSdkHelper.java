// Stand-in for the MSA OAID SDK's entry (com.bun.miitmdid.core.MdidSdkHelper), an AAR that no registry
// serves: the same answer as MdidSdk.InitSdk (device stand-in, no OAID service on this host).
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        return new MdidSdk().InitSdk(context, listener);
    }
}
