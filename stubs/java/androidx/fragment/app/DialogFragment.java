// Stand-in for androidx's DialogFragment (served only as an AAR from a registry this build can't
// reach): the platform DialogFragment under androidx's name.
package androidx.fragment.app;

/**
 * show() takes the platform FragmentManager here, whereas androidx's takes androidx's
 * FragmentManager.
 */
public class DialogFragment extends android.app.DialogFragment {
}
