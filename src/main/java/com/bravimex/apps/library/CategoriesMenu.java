/*
 * Shows an alert dialog straight from the constructor, listing the catalogue_categories string
 * array, so building the object is its whole use. The title is the given category, or a fixed
 * fallback when that is null. Tapping a row fills the catalogue_page template with that category,
 * URL-encoded, plus the platform and app id, and opens the result with a view intent.
 */
package com.bravimex.apps.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Shows the catalogue's categories as soon as it is built; picking one opens that category's page.
 */
public class CategoriesMenu {

    public CategoriesMenu(final Activity activity, String category, final String platform, final String appId, boolean cancelable, boolean lightMode)
    {
        final String[] categories = activity.getResources().getStringArray(R.array.catalogue_categories);

        new AlertDialog.Builder(activity, LoginManager.dialogTheme(lightMode))
                .setTitle(category == null ? "Latest Updates" : category)
                .setCancelable(cancelable)
                .setItems(categories, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uri.encode turns a space into %20, so picking "Science Fiction" gives
                        // category=Science%20Fiction in the page. The listener indexes the same
                        // final array the dialog lists, so which always matches the tapped entry.
                        String page = activity.getString(R.string.catalogue_page, Uri.encode(categories[which]), platform, appId);
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
                    }
                })
                .show();
    }
}
