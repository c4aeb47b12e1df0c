// Stand-in for the zeda crash SDK's settings (com.zeda.crash.CrashConfig), an outside SDK that no
// registry serves: whether to log the crash, the callback, how long to wait before calling it, and the
// platform / SDK version that the log line names.
package com.zeda.crash;

public class CrashConfig {

    final boolean showLog;
    final HandleExceptionCallback exceptionCallback;
    final int sleepSecond;
    final int platform;
    final String sdkVersion;

    private CrashConfig(Builder builder) {
        showLog = builder.showLog;
        exceptionCallback = builder.exceptionCallback;
        sleepSecond = builder.sleepSecond;
        platform = builder.platform;
        sdkVersion = builder.sdkVersion;
    }

    public static class Builder {
        private boolean showLog;
        private HandleExceptionCallback exceptionCallback;
        private int sleepSecond;
        private int platform;
        private String sdkVersion = "";

        public Builder showLog(boolean showLog) {
            this.showLog = showLog;
            return this;
        }

        public Builder setExceptionCallback(HandleExceptionCallback exceptionCallback) {
            this.exceptionCallback = exceptionCallback;
            return this;
        }

        public Builder setSleepSecond(int sleepSecond) {
            this.sleepSecond = sleepSecond;
            return this;
        }

        public Builder setPlatform(int platform) {
            this.platform = platform;
            return this;
        }

        public Builder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public CrashConfig build() {
            return new CrashConfig(this);
        }
    }
}
