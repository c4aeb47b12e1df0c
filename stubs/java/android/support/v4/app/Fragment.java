// Stand-in for android.support.v4.app.Fragment from support-v4 (an AAR that no registry here
// serves). Glide 3.7 names it in its with(...) overloads; the SDK uses the platform's
// android.app.Fragment, so nothing here is ever instantiated.
package android.support.v4.app;

public class Fragment {
}
