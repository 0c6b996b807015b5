// Stand-in for androidx's AppCompatActivity (served only as an AAR from a registry this build can't
// reach): the platform Activity under androidx's name.
package androidx.appcompat.app;

/**
 * Has no getSupportActionBar or getSupportFragmentManager, unlike androidx's class.
 */
public class AppCompatActivity extends android.app.Activity {
}
