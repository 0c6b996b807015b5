/*
 * Robolectric tests of the category menu as opened from its drawer row. The first test checks the
 * row icon, the default dialog title and the page a picked category opens. The second checks how
 * setCategory changes the row and dialog title, and that one setup flag removes the row.
 */
package com.bravimex.apps.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CategoriesMenuTest extends DrawerTest {

    private String menuTitle(String row) {
        click(row);
        // Clicking the row opens the menu, so the latest alert dialog is the category menu and its
        // title is read from there.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void pickingACategoryOpensItsPage() {
        ImageView icon = (ImageView) row("Latest Updates").findViewById(R.id.navbar_icon);
        assertEquals(R.drawable.categories_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("Latest Updates", menuTitle("Latest Updates"));

        // Item 1 is the second catalogue_categories entry; the expected page shows it encoded as
        // Science%20Fiction with platform 1 and app demo.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.example.com/catalogue?category=Science%20Fiction&platform=1&app=demo", page.getDataString());
    }

    @Test
    public void categoryTitleNeedsMoreThanFourCharacters() {
        navbar.setCategory("Science Fiction", "Space Opera");
        assertEquals("Science Fiction", menuTitle("Science Fiction"));

        // Six characters with padding but only four once trimmed, this name falls back to the
        // default title, as the test name's rule of more than four characters requires.
        navbar.setCategory(" News ", "Daily Headlines");
        assertEquals("Latest Updates", menuTitle("Latest Updates"));

        // With the fourth setup argument set to true, the Latest Updates row is left out.
        navbar.setup(false, "demo", new AppInfo("Demo", "demo", "1.0", "1", "1"), true, false);
        assertFalse(titles().contains("Latest Updates"));
    }
}
