// Stand-in for the company's dex loader com.eltator.dynamicloader.loader.DexLoader (no registry
// serves it). It would load extra dex files so that ProxyApplication can find the game's Application
// class; no dex can be loaded on the JVM, where every class is already on the class path, so it loads
// nothing and answers how many it loaded: 0.
package com.eltator.dynamicloader.loader;

import android.content.Context;

public class DexLoader {

    public static int loadDexs(Context context) {
        return 0;
    }
}
