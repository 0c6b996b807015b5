// Stand-in for androidx's Fragment (served only as an AAR from a registry this build can't reach):
// the platform Fragment under androidx's name. Hosts add it with the activity's getFragmentManager().
package androidx.fragment.app;

/**
 * Unlike androidx's Fragment, this is not a LifecycleOwner.
 */
public class Fragment extends android.app.Fragment {
}
