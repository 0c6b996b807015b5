/*
 * Example host app for the drawer library. onCreate makes a bare FrameLayout the whole content
 * view and attaches the drawer fragment to it at once. onPostCreate then configures the fragment,
 * adds one top row and one extra row, and registers this activity as the item listener.
 * onItemSelected turns the tapped row's action string into an activity launch.
 */
package com.bravimex.apps.example;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bravimex.apps.library.AppInfo;
import com.bravimex.apps.library.ImageScannerActivity;
import com.bravimex.apps.library.NavbarFragment;
import com.bravimex.apps.library.NavbarItem;

/**
 * What an app writes to use the library: it hosts the drawer, sets it up and listens for clicks.
 * The "demo.png" icon is one of this app's assets (example/assets/html5/app).
 */
public class DemoActivity extends AppCompatActivity implements NavbarFragment.ItemSelectListener {

    /**
     * Id given to the container at runtime. The fragment transaction here and the tests' replace
     * call both target this container, so they must use the same constant.
     */
    public static final int DRAWER_ID = 0x7f0f0001;

    private NavbarFragment navbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout drawer = new FrameLayout(this);
        drawer.setId(DRAWER_ID);
        setContentView(drawer);

        navbar = new NavbarFragment();
        // commitNow rather than commit, because onPostCreate calls setup on the fragment during
        // the same start-up pass and its view must already exist. The "navbar" tag is how the
        // tests find the fragment.
        getFragmentManager().beginTransaction().add(DRAWER_ID, navbar, "navbar").commitNow();
    }

    // The drawer's view exists once the activity is created, so setup runs here.
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        navbar.setup(false, getPackageName(), new AppInfo("Demo", "demo", "1.0", "1", "1"), false, false);
        navbar.addTopItem(new NavbarItem("Scan a Page", "demo.png", null, "scan"));
        navbar.addExtraItem(new NavbarItem("Website", "info", "#1E88E5", "website"));
        navbar.setItemListener(this);
    }

    @Override
    public void onItemSelected(NavbarItem item) {
        // Rows are told apart by their action string, not their title. An action that matches
        // neither branch is ignored.
        if(item.getAction().contentEquals("scan"))
        {
            startActivity(new Intent(this, ImageScannerActivity.class));
        }else if(item.getAction().contentEquals("website")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/")));
        }
    }
}
