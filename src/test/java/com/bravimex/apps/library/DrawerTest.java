/*
 * Base for the drawer tests. Before each test it builds the example activity through its lifecycle
 * and fetches the fragment by tag. The helpers read rows from the list adapter by title and drive
 * clicks and dialogs. Every interaction ends with idle so posted main-looper work runs before
 * assertions; await also allows real waiting for work done off the main thread.
 */
package com.bravimex.apps.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bravimex.apps.example.DemoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the example app with its drawer; the tests read the drawer as a user sees it. */
@RunWith(RobolectricTestRunner.class)
public abstract class DrawerTest {

    protected DemoActivity activity;
    protected NavbarFragment navbar;

    @Before
    public void startExample() {
        // setup() drives create, start, post-create and resume, so the drawer has already been
        // configured by DemoActivity.onPostCreate.
        activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
        navbar = (NavbarFragment) activity.getFragmentManager().findFragmentByTag("navbar");
    }

    protected View find(int id) {
        return navbar.getView().findViewById(id);
    }

    protected ListView list() {
        return (ListView) find(R.id.lv_items);
    }

    protected List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            titles.add(((NavbarItem) list().getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    protected View row(String title) {
        // Builds a fresh row view from the adapter instead of a ListView child, so rows scrolled
        // off screen work too. An unknown title passes -1 on to the adapter.
        return list().getAdapter().getView(titles().indexOf(title), null, list());
    }

    protected void click(String title) {
        int position = titles().indexOf(title);
        // The position is also passed as the row id.
        list().performItemClick(row(title), position, position);
        idle();
    }

    protected AlertDialog tapLoginRow() {
        find(R.id.llApeAppsLoginButtonHolder).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Signs in through the login row and the sign-in service's name dialog. */
    protected void signIn(String name) {
        AlertDialog ask = tapLoginRow();
        ((EditText) shadowOf(ask).getView()).setText(name);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // 200 passes of 50 ms make the ten-second limit. The final assert fails the test if done
        // never became true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
