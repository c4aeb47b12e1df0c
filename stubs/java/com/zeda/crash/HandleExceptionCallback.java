// Stand-in for the zeda crash SDK's callback (com.zeda.crash.HandleExceptionCallback), an outside SDK
// that no registry serves: told about each uncaught exception that ZDCrash catches.
package com.zeda.crash;

public interface HandleExceptionCallback {
    void onHandleException(Throwable throwable);
}
