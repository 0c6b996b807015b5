/*
 * Plain data for one drawer row. Title, icon, colour and action come from a constructor, while the
 * divider, ad and progress flags are set later by whoever builds the list. getIconResource
 * resolves a library drawable by reflecting on R.drawable, so an icon string that is not a
 * drawable field name yields 0.
 */
package com.bravimex.apps.library;

/**
 * One drawer row. The icon is a URL, a .png asset name, or the name of a library drawable; an
 * icon resource given directly wins over the name.
 */
public class NavbarItem {

    private String title;
    private String icon;
    /**
     * 0 means no resource was given.
     */
    private int iconResource = 0;
    private String color;
    private String action;

    private boolean divider = false;
    private boolean ad = false;
    /**
     * -1 is the hidden default; showsProgress treats any negative value as hidden.
     */
    private int progress = -1;

    public NavbarItem(String title, String icon, String color, String action)
    {
        this.title = title;
        this.icon = icon;
        this.color = color;
        this.action = action;
    }

    public NavbarItem(String title, int iconResource, String color, String action)
    {
        // The cast selects the String constructor; a bare null would match both constructors.
        this(title, (String) null, color, action);
        this.iconResource = iconResource;
    }

    public String getTitle()
    {
        return title;
    }

    public String getIcon()
    {
        return icon;
    }

    /**
     * The given resource, else the library drawable named by the icon, else 0.
     */
    public int getIconResource()
    {
        // A given resource is returned directly. A null icon with no resource returns 0 without
        // any reflection.
        if(iconResource != 0 || icon == null)
        {
            return iconResource;
        }
        try {
            // Looks up the public static field named by icon, so "info" gives R.drawable.info. Any
            // failure gives 0, such as a URL or "demo.png", which are not valid field names.
            return R.drawable.class.getField(icon).getInt(null);
        } catch(Exception e) {
            return 0;
        }
    }

    public String getColor()
    {
        return color;
    }

    public String getAction()
    {
        return action;
    }

    public boolean hasDivider()
    {
        return divider;
    }

    public void setDivider(boolean d)
    {
        divider = d;
    }

    public boolean isAd()
    {
        return ad;
    }

    public void setAd(boolean a)
    {
        ad = a;
    }

    /**
     * A progress of 0 to 100 shows the row's meter; a negative one hides it.
     */
    public boolean showsProgress()
    {
        return progress >= 0;
    }

    public int getProgress()
    {
        return progress;
    }

    public void setProgress(int p)
    {
        progress = p;
    }
}
