/*
 * End-to-end tests of the drawer's login row. Signing in updates the row's text and round picture
 * and notifies the login listener once, while a blank name changes nothing. The account dialog
 * routes premium to the item listener and signs out. The About row shows version and footer. heard
 * records each notification in order: true for sign-in, false for sign-out.
 */
package com.bravimex.apps.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

// Native graphics, so that the round picture is really drawn.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginManagerTest extends DrawerTest {

    private final List<Boolean> heard = new ArrayList<>();

    private String loginText() {
        return ((TextView) find(R.id.tvApeAppsLoginText)).getText().toString();
    }

    @Test
    public void signInShowsTheNameAndTheAccountPicture() {
        navbar.setLoginListener(heard::add);
        signIn("Ada");

        assertEquals("Ada", loginText());
        Bitmap picture = ((BitmapDrawable) ((ImageView) find(R.id.ivApeAppsLoginIcon)).getDrawable()).getBitmap();
        // The picture is 96 px wide. A transparent corner and the given colour at the centre show
        // the circle mask was really drawn.
        assertEquals(96, picture.getWidth());
        assertEquals(0, picture.getPixel(0, 0));
        assertEquals(0xff1e88e5, picture.getPixel(48, 48));
        assertEquals(List.of(true), heard);
    }

    @Test
    public void emptyNameLeavesItSignedOut() {
        navbar.setLoginListener(heard::add);
        signIn("  ");

        // A blank name leaves the row text unchanged and the listener never hears a change.
        assertEquals("Sign in", loginText());
        assertFalse(navbar.getLoginManager().isSignedIn());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void accountDialogOffersPremiumAndSignsOut() {
        List<NavbarItem> selected = new ArrayList<>();
        navbar.setLoginListener(heard::add);
        signIn("Ada");
        navbar.setItemListener(selected::add);
        navbar.setRemoveAdsText("Go Ad Free");

        AlertDialog account = tapLoginRow();
        assertEquals("Ada", shadowOf(account).getTitle().toString());
        shadowOf(account).clickOnItem(0);
        // Premium reaches the app as an item selection with action "premium", titled with the
        // current remove-ads text.
        assertEquals("premium", selected.get(0).getAction());
        assertEquals("Go Ad Free", selected.get(0).getTitle());

        // Row 1 signs out, after which the row returns to its sign-in text and default icon and
        // heard gets false.
        shadowOf(tapLoginRow()).clickOnItem(1);
        assertEquals("Sign in", loginText());
        assertEquals(R.drawable.ape_apps_128, shadowOf(((ImageView) find(R.id.ivApeAppsLoginIcon)).getDrawable()).getCreatedFromResId());
        assertEquals(List.of(true, false), heard);
    }

    @Test
    public void aboutShowsVersionAndFooter() {
        click("About Demo");
        ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("About Demo", about.getTitle().toString());
        // Without setFooterText, the footer is built from the app name and version.
        assertEquals("Version 1.0\n\nDemo v1.0 for Android.", about.getMessage().toString());

        navbar.setFooterText("Made in Lisbon.");
        click("About Demo");
        // setFooterText replaces only the footer; the version line is unchanged.
        assertEquals("Version 1.0\n\nMade in Lisbon.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
