/*
 * Tests of the drawer fragment through the example activity. They cover the order of app rows and
 * built-in rows, and how theme, platform and login mode hide parts of the drawer. They also cover
 * adding and clearing rows with their dividers, and how rows render text, icon, tint, alpha, ad
 * marker and progress. Further tests check click routing, the remove-ads and sponsor rows, the
 * feature image against screen height, and the social links. Helpers read a row's divider and icon
 * from a freshly built row view.
 */
package com.bravimex.apps.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravimex.apps.example.DemoActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class NavbarFragmentTest extends DrawerTest {

    private boolean divider(String title) {
        return row(title).findViewById(R.id.navbar_divider).getVisibility() == View.VISIBLE;
    }

    private ImageView icon(View row) {
        return (ImageView) row.findViewById(R.id.navbar_icon);
    }

    @Test
    public void setupListsTopExtraThenBuiltInItems() {
        // Top items come first, then extra items, then the built-in rows in a fixed order.
        assertEquals(Arrays.asList("Scan a Page", "Website", "Share App", "Sponsor", "Send Feedback", "About Demo",
                "Latest Updates", "Remove Advertising"), titles());
        // The divider marks the first row after the top items, here the first extra item.
        assertTrue(divider("Website"));
        assertFalse(divider("Share App"));
        assertEquals(View.VISIBLE, find(R.id.navbar_social_area).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.llApeAppsLoginButtonHolder).getVisibility());
        assertEquals(View.GONE, find(R.id.tvFindUsNavbar).getVisibility());
    }

    @Test
    public void darkThemeLoginModeZeroAndPlatformTwo() {
        navbar = new NavbarFragment();
        // A new fragment replaces the one DemoActivity configured, so only the setup below
        // applies.
        activity.getFragmentManager().beginTransaction().replace(DemoActivity.DRAWER_ID, navbar).commitNow();
        // Dark theme, platform "2" and login mode "0" together: the share row and social area are
        // gone, the login row is hidden and the find-us text is shown.
        navbar.setup(true, "demo", new AppInfo("Demo", "demo", "1.0", "2", "0"), false, false);

        assertFalse(titles().contains("Share App"));
        assertEquals(View.GONE, find(R.id.navbar_social_area).getVisibility());
        assertEquals(View.GONE, find(R.id.llApeAppsLoginButtonHolder).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.tvFindUsNavbar).getVisibility());
    }

    @Test
    public void addingAndClearingItemsKeepsOrderAndDividers() {
        navbar.addExtraItem(new NavbarItem("Help", "info", null, "help"));
        assertEquals(Arrays.asList("Scan a Page", "Website", "Help", "Share App"), titles().subList(0, 4));
        assertTrue(divider("Website"));
        assertFalse(divider("Help"));

        navbar.clearTopItems();
        assertEquals(Arrays.asList("Website", "Help", "Share App"), titles().subList(0, 3));
        // With no top items left, no divider is drawn before the extra items.
        assertFalse(divider("Website"));

        navbar.clearExtraItems();
        assertEquals("Website", titles().get(0));
        navbar.addTopItem(new NavbarItem("Top", "info", null, "top"));
        assertEquals(Arrays.asList("Top", "Share App"), titles().subList(0, 2));
        // With no extra items, the divider moves to the first built-in row.
        assertTrue(divider("Share App"));
    }

    @Test
    public void rowsShowTitleIconColourAdAndProgress() throws Exception {
        // Reads the example app's icon so the local server can return real PNG bytes for the URL
        // icon.
        byte[] png = Files.readAllBytes(Path.of("example/assets/html5/app/demo.png"));
        // Port 0 lets the system pick a free port, which is read back when building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        try {
            // A URL icon is fetched over the network, so this row's drawable arrives later.
            NavbarItem ad = new NavbarItem("Sponsored", "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png", null, "ad");
            ad.setAd(true);
            // "keep" is not a hex colour, and the row then gets no colour filter.
            NavbarItem download = new NavbarItem("Download", "info", "keep", "download");
            download.setProgress(40);
            navbar.addTopItem(ad);
            navbar.addTopItem(download);

            View tinted = row("Website");
            assertEquals("Website", ((TextView) tinted.findViewById(R.id.navbar_item_text)).getText().toString());
            assertEquals(R.drawable.info, shadowOf(icon(tinted).getDrawable()).getCreatedFromResId());
            // A hex colour tints the icon with SRC_ATOP.
            assertEquals(new PorterDuffColorFilter(Color.parseColor("#1E88E5"), PorterDuff.Mode.SRC_ATOP), icon(tinted).getColorFilter());
            assertEquals(138, icon(row("Share App")).getImageAlpha());
            assertNull(icon(row("Download")).getColorFilter());
            // Progress 40 shows on the meter, while a row without progress has the meter gone.
            assertEquals(40, ((ProgressBar) row("Download").findViewById(R.id.navbar_progress_meter)).getProgress());
            assertEquals(View.GONE, row("Website").findViewById(R.id.navbar_progress_meter).getVisibility());

            View adRow = row("Sponsored");
            assertEquals(View.VISIBLE, adRow.findViewById(R.id.navbar_ad_indicator).getVisibility());
            assertEquals(View.GONE, row("Website").findViewById(R.id.navbar_ad_indicator).getVisibility());
            View assetRow = row("Scan a Page");
            // Both the URL icon and the .png asset icon load asynchronously, so the test polls for
            // up to ten seconds instead of checking once.
            await(() -> icon(adRow).getDrawable() != null && icon(assetRow).getDrawable() != null);
        } finally {
            server.stop(0);
        }

        // With the last setup argument set, the built-in rows' text turns white.
        navbar.setup(false, "demo", new AppInfo("Demo", "demo", "1.0", "1", "1"), false, true);
        assertEquals(Color.WHITE, ((TextView) row("Sponsor").findViewById(R.id.navbar_item_text)).getCurrentTextColor());
    }

    @Test
    public void clickReachesTheAppsListenerOnly() {
        click("Scan a Page");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageScannerActivity.class.getName(), started.getComponent().getClassName());
        // The scanner activity is started for real to check that its content root is a
        // FrameLayout.
        ImageScannerActivity scanner = Robolectric.buildActivity(ImageScannerActivity.class, started).setup().get();
        assertTrue(((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0) instanceof FrameLayout);

        // With no listener, a click on an app row starts nothing, so launches come only from the
        // app's listener.
        navbar.setItemListener(null);
        click("Website");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void removeAdsSponsorAndTheirLabels() {
        // Hiding remove-ads leaves the donation row last and also hides the social area.
        navbar.setShowRemoveAds(false);
        assertEquals("Make a Donation", titles().get(titles().size() - 1));
        assertEquals(View.GONE, find(R.id.navbar_social_area).getVisibility());
        // Platform "2", or dark theme with platform "1", drops the donation row.
        navbar.setup(false, "demo", new AppInfo("Demo", "demo", "1.0", "2", "1"), false, false);
        assertFalse(titles().contains("Make a Donation"));
        navbar.setup(true, "demo", new AppInfo("Demo", "demo", "1.0", "1", "1"), false, false);
        assertFalse(titles().contains("Make a Donation"));

        navbar.setShowRemoveAds(true);
        navbar.setShowSponsor(false);
        assertFalse(titles().contains("Sponsor"));
        navbar.setRemoveAdsText("Go Ad Free");
        assertEquals("Go Ad Free", titles().get(titles().size() - 1));
        // An empty label falls back to the default remove-ads title.
        navbar.setRemoveAdsText("");
        assertEquals("Remove Advertising", titles().get(titles().size() - 1));
    }

    @Test
    public void featureImageShowsOnTallScreens() {
        // The default test screen is tall enough, so the image shows.
        navbar.showFeatureImage(R.drawable.share);
        assertEquals(View.VISIBLE, find(R.id.iv_nav_feature).getVisibility());
        navbar.hideFeatureImage();
        assertEquals(View.GONE, find(R.id.iv_nav_feature).getVisibility());
    }

    @Test
    @Config(qualifiers = "w320dp-h400dp")
    public void featureImageStaysHiddenOnShortScreens() {
        navbar.showFeatureImage(R.drawable.share);
        assertEquals(View.GONE, find(R.id.iv_nav_feature).getVisibility());
    }

    @Test
    public void socialIconsOpenTheirPages() {
        int[] icons = {R.id.navbar_social_area_facebook, R.id.navbar_social_area_twitter, R.id.navbar_social_area_youtube, R.id.navbar_social_area_hangar};
        String[] pages = {"https://www.facebook.com/exampledev", "https://twitter.com/exampledev",
                "https://www.youtube.com/user/exampledev", "https://www.youtube.com/channel/UCexampleChannel0000000000"};
        for (int i = 0; i < icons.length; i++) {
            // Each icon opens its own fixed page with a view intent, in the order of the pages
            // array.
            find(icons[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(pages[i], started.getDataString());
        }
        navbar.hideSocialArea();
        assertEquals(View.GONE, find(R.id.navbar_social_area).getVisibility());
    }
}
