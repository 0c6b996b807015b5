/*
 * Runs the navigation drawer: a list of NavbarItem rows plus a login button, a feature image and a
 * row of social links. setup must be called once the fragment's view exists, because it stores the
 * app info, creates the LoginManager, resets both item lists and looks up and wires the views.
 * Most content setters then call rebuildItems, which recomputes the whole list from topItems,
 * extraItems and the flag fields and installs a new NavbarAdapter. Clicks pass through
 * itemClickListener, which handles the about, feedback and categories actions itself and hands
 * every other item to the ItemSelectListener. No click has any effect until that listener is set.
 */
package com.bravimex.apps.library;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class NavbarFragment extends androidx.fragment.app.Fragment {

    private boolean showRemoveAds = true;
    private boolean showSponsor = true;
    /**
     * Shown by the about screen; setup overwrites it with the app name, version and "for
     * Android.".
     */
    private String footerText = null;
    private boolean darkTheme = false;
    private boolean accent = false;
    private boolean invertIcons = false;
    /**
     * Null means the default "Remove Advertising" label, used both by the list entry and by
     * premiumCallback.
     */
    private String removeAdsText = null;
    /**
     * setCategory leaves these null unless the trimmed text is longer than four characters.
     */
    private String categoryTitle = null;
    private String categorySubtitle = null;

    private boolean hideCategories = false;
    /**
     * setup forces this to true whenever darkTheme is on; it drives white text and the default
     * icon tint.
     */
    private boolean lightMode = false;

    /**
     * Only showFeatureImage sets this, and nothing in this class clears it.
     */
    private boolean featureShown = false;


    private LoginManager loginManager;

    private AppInfo appInfo;

    /**
     * The feature image needs both a prior showFeatureImage and a screen more than 420 dp tall.
     * For example, 1280 px at density 2.0 is 640 dp and shows it, while 800 px at density 2.0 is
     * 400 dp and hides it.
     */
    private void updateFeatureImage(float dpHeight)
    {
        Log.d("NavbarFragment","HEIGHT IS "+dpHeight);
        if(featureShown && dpHeight > 420) {
            getView().findViewById(R.id.iv_nav_feature).setVisibility(View.VISIBLE);
        }else{
            getView().findViewById(R.id.iv_nav_feature).setVisibility(View.GONE);
        }
    }

    /**
     * Assigned in setup; methods that touch it need setup to have run first.
     */
    private LinearLayout socialArea;

    public interface LoginStateListener
    {
        void onLoginStateChanged(boolean loggedIn);
    }

    private LoginStateListener loginListener = null;

    public interface ItemSelectListener
    {
        void onItemSelected(NavbarItem item);
    }

    /**
     * topItems and extraItems are the caller-supplied sections; items is the flattened list last
     * given to the adapter, and click positions index into it.
     */
    private ArrayList<NavbarItem> topItems;
    private ArrayList<NavbarItem> extraItems;


    private ArrayList<NavbarItem> items;
    private ItemSelectListener itemListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all wiring waits for setup.
        View v = inflater.inflate(R.layout.navbar, container, false);
        return v;
    }



    public void hideSocialArea()
    {
        socialArea.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setLoginListener(LoginStateListener l) {
        loginListener = l;
    }

    public void setItemListener(ItemSelectListener l) {
        itemListener = l;
    }

    /**
     * Creates the list on first use, and every added item triggers a full rebuild and a new
     * adapter.
     */
    public void addExtraItem(NavbarItem i) {
        if(extraItems == null)
        {
            clearExtraItems();
        }
        extraItems.add(i);
        rebuildItems();
    }


    /**
     * The title is trimmed and kept only when longer than four characters, and a subtitle is kept
     * only alongside a valid title. For example, "  News " trims to "News" (length 4), so both
     * fields are cleared.
     */
    public void setCategory(String title, String subtitle)
    {
        if(title == null || title.trim().length() <= 4) {
            this.categoryTitle = null;
            this.categorySubtitle = null;
        }else{
            this.categoryTitle = title.trim();
            if(subtitle == null || subtitle.trim().length() <= 4) {
                this.categorySubtitle = null;
            }else{
                this.categorySubtitle = subtitle.trim();
            }
        }


        rebuildItems();
    }

    /**
     * Without an item listener every click is ignored, including the actions handled locally.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (itemListener == null) {
                return;
            }

            // The position indexes items, the same list the current adapter was built from.
            NavbarItem item = items.get(position);

            // About is handled only when a login manager exists, matching rebuildItems, which adds
            // the About entry only in that case.
            if(loginManager != null && item.getAction().contentEquals("aboutapp"))
            {
                loginManager.showAbout(lightMode,darkTheme,appInfo.getVersion(),footerText,appInfo.getPlatform());
            }else if(item.getAction().contentEquals("feedback")) {

                String uname = null;


                // The user name is passed to the feedback dialog only when signed in; otherwise it
                // is null.
                if(loginManager != null && loginManager.isSignedIn())
                {
                    uname = loginManager.getUserName();
                }

                final FeedbackDialog feedbackDialog = FeedbackDialog.newInstance(appInfo.getId(),appInfo.getPlatform(),uname,lightMode);

                feedbackDialog.setReadyListener(new FeedbackDialog.ReadyListener() {
                    @Override
                    public void onReady() {

                        // The message is set only after the dialog reports it is ready.
                        feedbackDialog.setMessage("I am always looking for ways to expand and improve " + appInfo.getName() + ".  Updates are made based on user suggestions, so please let me know what updates you want to see!");
                    }
                });

                feedbackDialog.show(getFragmentManager(),"feedbackdialog");

            }else if(item.getAction().contentEquals("categoriesmenu")) {

                // setCategory already stores only titles longer than four characters or null, so
                // the title is passed whenever one is set.
                if(categoryTitle == null || categoryTitle.trim().length() < 4) {
                    new CategoriesMenu(getActivity(), null, appInfo.getPlatform(), appInfo.getId(), true, lightMode);
                }else{
                    new CategoriesMenu(getActivity(), categoryTitle, appInfo.getPlatform(), appInfo.getId(), true, lightMode);
                }

            }else{
                itemListener.onItemSelected(item);
            }

        }
    };

    /**
     * Signing in shows the login holder and loads the profile image and user name. Signing out
     * resets the label and icon but leaves the holder's visibility alone. Either way, the change
     * is forwarded to loginListener afterwards.
     */
    private LoginManager.LoginCallback loginCallback = new LoginManager.LoginCallback() {
        @Override
        public void onLoginChanged(boolean loggedIn) {
            if (loggedIn) {
                loginButtonHolder.setVisibility(View.VISIBLE);
                loginManager.loadProfileImage(loginIcon,true);
                loginText.setText(loginManager.getUserName());
            } else {
                loginText.setText("Sign in");
                loginIcon.setImageResource(R.drawable.ape_apps_128);
            }

            if (loginListener != null) {
                loginListener.onLoginStateChanged(loggedIn);
            }
        }
    };

    /**
     * The list is rebuilt in a fixed order: top items, extra items, Share (not in dark theme),
     * Sponsor, Send Feedback, About (needs a login manager), the category entry, then Remove
     * Advertising or Make a Donation. The adapter is replaced only while getView() is non-null.
     */
    private void rebuildItems()
    {
        // A new list is built on every call, so the adapter is never handed a list that is later
        // modified here.
        items = new ArrayList<NavbarItem>();

        // The lists are created lazily so a rebuild that runs before setup still works.
        if(topItems == null)
        {
            topItems = new ArrayList<NavbarItem>();
        }

        if(extraItems == null)
        {
            extraItems = new ArrayList<NavbarItem>();
        }

        for(NavbarItem i : topItems) {
            items.add(i);
        }

        // Only the first extra item gets a divider, and only when top items precede it. Every
        // other extra has its divider cleared, since the same item objects are reused across
        // rebuilds.
        boolean first = true;

        for(NavbarItem i : extraItems)
        {
            if(first && topItems.size() > 0)
            {
                i.setDivider(true);
            }else{
                i.setDivider(false);
            }
            first = false;
            items.add(i);
        }

        if (!darkTheme) {
            NavbarItem share = new NavbarItem("Share App", "share", null, "shareapp");
            // Share carries the divider only when there are top items but no extras, so the top
            // section is still set off.
            if(topItems.size() > 0 && extraItems.size() == 0)
            {
                share.setDivider(true);
            }
            items.add(share);
        }
        if (showSponsor) {
            items.add(new NavbarItem("Sponsor", "sponsor", null, "sponsor"));
        }

        items.add(new NavbarItem("Send Feedback", "feedback", null, "feedback"));

        if(loginManager != null)
        {
            items.add(new NavbarItem("About "+appInfo.getName(),"info",null,"aboutapp"));
        }

        //category section

        if(hideCategories == false) {
            // Categories entry: no valid title shows "Latest Updates", a title alone shows the
            // title, and a title with a valid subtitle uses both. For example, "Sports News" with
            // subtitle "Live" (length 4) shows just the title.
            if(categoryTitle == null || categoryTitle.trim().length() < 4) {
                items.add(new NavbarItem("Latest Updates", R.drawable.categories_icon, null, "categoriesmenu"));
            }else if(categorySubtitle == null || categorySubtitle.trim().length() < 4){
                items.add(new NavbarItem(categoryTitle,R.drawable.categories_icon,null,"categoriesmenu"));
            } else
            {
                items.add(new NavbarItem(categoryTitle,categorySubtitle,null,"categoriesmenu"));
            }
        }

        //Remove ads section
        if (showRemoveAds) {
            String removeText = removeAdsText;
            if(removeText == null)
            {
                removeText = "Remove Advertising";
            }
            items.add(new NavbarItem(removeText, "premium", null, "premium"));
        } else {
            // With remove-ads off, a donation entry appears only outside dark theme and when the
            // platform is not "2".
            if (!darkTheme && !appInfo.getPlatform().contentEquals("2")) {

                items.add(new NavbarItem("Make a Donation", "shop", null, "donation"));
            }
            // This reaches socialArea, which setup assigns.
            socialArea.setVisibility(View.GONE);

        }

        // The adapter is replaced only while the view exists; otherwise the list waits for a later
        // rebuild.
        if (getView() != null) {

            ((ListView) getView().findViewById(R.id.lv_items)).setAdapter(new NavbarAdapter(getContext(), items,lightMode,accent,invertIcons));
            ((ListView) getView().findViewById(R.id.lv_items)).setOnItemClickListener(itemClickListener);

            ((ListView) getView().findViewById(R.id.lv_items)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The focus highlight is only used in dark theme; in other themes focus
                    // changes leave the selector alone.
                    if (darkTheme) {
                        if (hasFocus) {
                            ColorDrawable focusSelector = new ColorDrawable();
                            focusSelector.setColor(Color.parseColor("#99666666"));
                            ((ListView) v).setSelector(focusSelector);
                        } else {
                            ((ListView) v).setSelector(android.R.color.transparent);
                        }
                    }

                }
            });

        }

    }

    public void setShowRemoveAds(boolean val) {
        showRemoveAds = val;
        rebuildItems();
    }

    private LinearLayout loginButtonHolder;
    private ImageView loginIcon;
    private TextView loginText;

    /**
     * Resets top and extra items, so items added before setup are dropped. Views are looked up
     * through getView(), so it must exist.
     */
    public void setup(boolean darkTheme, String packageName, AppInfo appInfo, boolean hideCategories, boolean lightMode) {
        this.darkTheme = darkTheme;
        this.hideCategories = hideCategories;

        this.lightMode = lightMode;

        // Dark theme forces lightMode on, and that forced value is what LoginManager and the later
        // styling receive.
        if(darkTheme)
        {

            this.lightMode = true;

        }

        this.appInfo = appInfo;

        loginManager = new LoginManager(getActivity(), this.appInfo.getName(), this.appInfo.getId(), this.appInfo.getLoginMode(), this.darkTheme, this.lightMode);

        loginManager.setLoginCallback(loginCallback);
        loginManager.setPremiumCallback(premiumCallback);

        footerText = this.appInfo.getName()+" v"+ this.appInfo.getVersion()+" for Android.";
        clearExtraItems();
        topItems = new ArrayList<NavbarItem>();

        // Runs after appInfo and loginManager are set, so the About entry is included.
        rebuildItems();

        socialArea = getView().findViewById(R.id.navbar_social_area);

        loginButtonHolder = getView().findViewById(R.id.llApeAppsLoginButtonHolder);
        loginText = getView().findViewById(R.id.tvApeAppsLoginText);
        loginIcon = getView().findViewById(R.id.ivApeAppsLoginIcon);

        TextView findUs = getView().findViewById(R.id.tvFindUsNavbar);
        // The find-us label is shown only on platform "2".
        if(!this.appInfo.getPlatform().contentEquals("2"))
        {
            findUs.setVisibility(View.GONE);
        }

        // darkTheme alone is enough for white text, even when the lightMode argument is false.
        if(darkTheme || lightMode)
        {
            findUs.setTextColor(Color.WHITE);
        } else{
            findUs.setTextColor(Color.BLACK);
        }

        // Each social button opens its web page with an ACTION_VIEW intent.
        getView().findViewById(R.id.navbar_social_area_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampledev"));
                startActivity(i);
            }
        });

        getView().findViewById(R.id.navbar_social_area_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampledev"));
                startActivity(i);
            }
        });

        getView().findViewById(R.id.navbar_social_area_youtube).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/exampledev"));
                startActivity(i);
            }
        });

        getView().findViewById(R.id.navbar_social_area_hangar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UCexampleChannel0000000000"));
                startActivity(i);
            }
        });

        if (darkTheme) {
            socialArea.setVisibility(View.GONE);
        }

        // The field is tested here, so dark theme also gets white login text; the focus highlight
        // is added only in dark theme.
        if(this.lightMode) {
            loginText.setTextColor(Color.WHITE);

            if (this.darkTheme) {
                loginButtonHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        loginButtonHolder.setBackgroundColor(
                                hasFocus ?
                                        Color.argb(40, 255, 255, 255) :
                                        Color.TRANSPARENT
                        );
                    }
                });
            }
        }

        // Login mode "0" hides the login button. In other modes a tap opens the account screen
        // when signed in, or starts sign-in otherwise.
        if(appInfo.getLoginMode().contentEquals("0"))
        {
            loginButtonHolder.setVisibility(View.GONE);
        } else {
            loginButtonHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loginManager.isSignedIn()) {
                        loginManager.showAccount(NavbarFragment.this.lightMode,NavbarFragment.this.darkTheme);
                    } else {
                        loginManager.signIn();
                    }
                }
            });
        }

        // Recomputes the feature image's visibility for the current screen height.
        updateFeatureForScreen();
    }

    /**
     * Converts the display height to dp by dividing pixels by density, so each call uses the
     * present screen metrics.
     */
    public void updateFeatureForScreen()
    {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;

        updateFeatureImage(dpHeight);
    }

    /**
     * Builds a fresh premium item with the same label as the list entry and sends it to the item
     * listener; it does nothing without one.
     */
    private LoginManager.PremiumCallback premiumCallback = new LoginManager.PremiumCallback() {
        @Override
        public void onPremiumClicked() {

            if (itemListener == null) {
                return;
            }
            String removeText = removeAdsText;
            if(removeText == null)
            {
                removeText = "Remove Advertising";
            }

            NavbarItem premiumItem = new NavbarItem(removeText, "premium", null, "premium");

            itemListener.onItemSelected(premiumItem);
        }
    };


    public void clearTopItems()
    {
        topItems = new ArrayList<NavbarItem>();
        rebuildItems();
    }

    /**
     * topItems must already exist, which setup, clearTopItems or any earlier rebuild guarantees.
     */
    public void addTopItem(NavbarItem i)
    {
        topItems.add(i);
        rebuildItems();
    }

    /**
     * No rebuild happens here; the text is used at the next About click, and a later setup
     * overwrites it.
     */
    public void setFooterText(String text)
    {
        footerText = text;
    }

    public void setShowSponsor(boolean s)
    {
        showSponsor = s;
        rebuildItems();
    }

    public void setRemoveAdsText(String t)
    {
        // An empty string restores the default "Remove Advertising" label.
        if(t.length() == 0)
        {
            removeAdsText = null;
        }else {
            removeAdsText = t;
        }
        rebuildItems();
    }

    public LoginManager getLoginManager()
    {
        return loginManager;
    }


    /**
     * The image is made visible immediately, but updateFeatureForScreen hides it again on screens
     * of 420 dp or less.
     */
    public void showFeatureImage(int resid)
    {
        getView().findViewById(R.id.iv_nav_feature).setVisibility(View.VISIBLE);
        ((ImageView) getView().findViewById(R.id.iv_nav_feature)).setImageResource(resid);
        featureShown = true;
        updateFeatureForScreen();
    }

    /**
     * No rebuild happens here, so removed extras stay on screen until the next rebuildItems.
     */
    public void clearExtraItems()
    {
        extraItems = new ArrayList<NavbarItem>();
    }

    public void hideFeatureImage()
    {
        getView().findViewById(R.id.iv_nav_feature).setVisibility(View.GONE);
    }
}
