/*
 * Turns a list of NavbarItem entries into navigation rows, inflating a fresh navbar_item row for
 * each position and styling it from the item and from three flags fixed at construction. Each icon
 * comes from one of three places. A string starting with http is loaded remotely, and a name
 * ending in .png is loaded from the html5/app assets, both through the shared Universal Image
 * Loader singleton. Anything else uses the item's drawable resource, which is then the only kind
 * of icon that gets tinted. Text color, ad highlighting and the progress bar are set per row from
 * the same item.
 */
package com.bravimex.apps.library;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class NavbarAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NavbarItem> items;
    /**
     * These three flags only affect icon tint and text color in getView; nothing outside the
     * constructor assigns them.
     */
    private boolean lightMode = false;
    private boolean accent = false;
    private boolean invertIcons = false;

    /**
     * With a null context the constructor returns at once, leaving every field at its default. The
     * loader is initialised only when nothing else has done so, because displayImage needs an
     * initialised loader and the singleton is shared.
     */
    public NavbarAdapter(Context c, ArrayList<NavbarItem> a, boolean light, boolean accent, boolean invertIcons)
    {
        if(c == null)
        {
            return;
        }
        lightMode = light;
        context = c;
        items = a;
        this.accent = accent;
        this.invertIcons = invertIcons;

        if(!ImageLoader.getInstance().isInited())
        {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(c));
        }

    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The position doubles as the id, so ids are stable only while the list order is.
        return i;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewgroup)
    {
        NavbarItem item = items.get(pos);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; the recycled view passed in is not used.
        View rowView = li.inflate(R.layout.navbar_item, null);

        if(!item.hasDivider())
        {
            rowView.findViewById(R.id.navbar_divider).setVisibility(View.GONE);
        }

        ((TextView) rowView.findViewById(R.id.navbar_item_text)).setText(item.getTitle());

        ImageView imgView = rowView.findViewById(R.id.navbar_icon);

        // Stays true only for drawable-resource icons, so remote and asset images keep their own
        // colors and skip the tint below.
        boolean fontIcon = true;

        if(item.getIcon() != null && (item.getIcon().startsWith("http") || item.getIcon().endsWith(".png")))
        {
            if(item.getIcon().startsWith("http")) {
                ImageLoader.getInstance().displayImage(item.getIcon(), imgView);
                fontIcon = false;
            }else if(item.getIcon().endsWith(".png")) {
                ImageLoader.getInstance().displayImage("assets://html5/app/" + item.getIcon(), imgView);
                fontIcon = false;
            }
        }else {
            // A null icon string also lands here and uses the item's drawable resource.
            imgView.setImageResource(item.getIconResource());
        }

        // A color of exactly "keep" skips all tinting and leaves the icon as drawn.
        if(item.getColor() != null && item.getColor().contentEquals("keep")) {

        }else{

            if(fontIcon) {
                // An explicit color is applied only when it is seven characters starting with '#',
                // such as "#3F51B5". Lowercase "#ffffff" is accepted only in light mode and
                // otherwise falls through to the default tint. The comparison is case-sensitive,
                // so "#FFFFFF" is always applied, and longer forms like "#AARRGGBB" are ignored.
                if (item.getColor() != null && item.getColor().length() == 7 && item.getColor().startsWith("#") && (lightMode || !item.getColor().contentEquals("#ffffff"))) {
                    imgView.setImageAlpha(255);
                    imgView.setColorFilter(Color.parseColor(item.getColor()));
                } else {
                    // Default tint is white when icons are inverted or in light mode without
                    // accent, black otherwise; the same condition makes the text white below.
                    if (invertIcons || (lightMode && !accent)) {
                        imgView.setImageAlpha(182);
                        imgView.setColorFilter(Color.WHITE);

                    } else {
                        imgView.setImageAlpha(138);
                        imgView.setColorFilter(Color.BLACK);
                    }
                }
            }
        }

        if(invertIcons || (lightMode && !accent))
        {
            ((TextView) rowView.findViewById(R.id.navbar_item_text)).setTextColor(Color.WHITE);
        }

        if(item.isAd())
        {
            rowView.findViewById(R.id.navbar_ad_indicator).setVisibility(View.VISIBLE);

            // Ad rows get a tinted background; other rows are set transparent explicitly.
            rowView.findViewById(R.id.navbar_overall_holder).setBackgroundColor(Color.parseColor("#1143A047"));
        }else{
            rowView.findViewById(R.id.navbar_ad_indicator).setVisibility(View.GONE);

            rowView.findViewById(R.id.navbar_overall_holder).setBackgroundColor(Color.TRANSPARENT);
        }


        // The progress bar is shown and filled from getProgress() only for items that report
        // progress.
        if(item.showsProgress())
        {
            rowView.findViewById(R.id.navbar_progress_meter).setVisibility(View.VISIBLE);
            ((ProgressBar) rowView.findViewById(R.id.navbar_progress_meter)).setProgress(item.getProgress());
        } else{
            rowView.findViewById(R.id.navbar_progress_meter).setVisibility(View.GONE);
        }

        return rowView;
    }

}
