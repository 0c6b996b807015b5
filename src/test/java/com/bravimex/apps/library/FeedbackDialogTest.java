/*
 * Tests of the feedback dialog as opened from its drawer row. They check the prompt text and the
 * mail intent's action, address, subject and body, both before and after sign-in. They also check
 * that whitespace-only text starts nothing and leaves the dialog open.
 */
package com.bravimex.apps.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

public class FeedbackDialogTest extends DrawerTest {

    private FeedbackDialog openFeedback() {
        click("Send Feedback");
        // The dialog is found under the "feedbackdialog" tag, so this lookup breaks if the drawer
        // shows it under another tag.
        return (FeedbackDialog) activity.getFragmentManager().findFragmentByTag("feedbackdialog");
    }

    private Intent send(FeedbackDialog dialog, String text) {
        ((EditText) dialog.getView().findViewById(R.id.feedback_text)).setText(text);
        dialog.getView().findViewById(R.id.feedback_send).performClick();
        idle();
        // Returns null when no activity was started, which the empty-text test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void feedbackGoesToTheMailAppWithTheUserNameWhenSignedIn() {
        FeedbackDialog dialog = openFeedback();
        assertTrue(((TextView) dialog.getView().findViewById(R.id.feedback_message)).getText().toString()
                .startsWith("I am always looking for ways to expand and improve Demo. "));

        Intent mail = send(dialog, "More scanners please");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("Feedback: demo (platform 1)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("More scanners please", mail.getStringExtra(Intent.EXTRA_TEXT));

        signIn("Ada");
        // A new dialog is opened because the first one was dismissed after sending; its arguments
        // now carry the signed-in name.
        assertEquals("More scanners please\n\nFrom: Ada", send(openFeedback(), "More scanners please").getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyFeedbackSendsNothing() {
        FeedbackDialog dialog = openFeedback();
        // Three spaces trim to empty, so send returns before starting anything or dismissing.
        assertNull(send(dialog, "   "));
        assertFalse(dialog.isRemoving());
        assertTrue(dialog.getDialog().isShowing());
    }
}
