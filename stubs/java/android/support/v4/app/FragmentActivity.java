// Stand-in for android.support.v4.app.FragmentActivity from support-v4 (an AAR that no registry
// here serves). Glide 3.7 names it in its with(...) overloads and checks "instanceof
// FragmentActivity" at run time; no SDK screen is one, so a plain Activity subclass does the work.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
