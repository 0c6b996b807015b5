/*
 * Feedback dialog whose setup data lives only in its arguments bundle, so the data survives
 * recreation. newInstance packs app id, platform, user name and the theme flag, and onCreate picks
 * the alert theme from that flag. onCreateView wires the message, text field and send button, then
 * onViewCreated fires the ready listener so the caller can set the prompt. send trims the text,
 * appends the user name when there is one, and hands subject and body to a mailto intent before
 * dismissing.
 */
package com.bravimex.apps.library;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Asks for feedback and hands it to the user's mail app. The prompt is set through setMessage once
 * the ready listener hears that the views exist.
 */
public class FeedbackDialog extends DialogFragment {

    public interface ReadyListener
    {
        void onReady();
    }

    /**
     * Kept only in this field, not in the arguments, so a recreated fragment has no listener and
     * onViewCreated calls no one.
     */
    private ReadyListener readyListener;
    private TextView message;
    private EditText feedback;

    public static FeedbackDialog newInstance(String appId, String platform, String userName, boolean lightMode)
    {
        Bundle args = new Bundle();
        args.putString("appId", appId);
        args.putString("platform", platform);
        args.putString("userName", userName);
        args.putBoolean("lightMode", lightMode);

        FeedbackDialog d = new FeedbackDialog();
        d.setArguments(args);
        return d;
    }

    public void setReadyListener(ReadyListener l)
    {
        readyListener = l;
    }

    /**
     * message stays null until onCreateView has run, so call this from onReady or later.
     */
    public void setMessage(String m)
    {
        message.setText(m);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before the dialog is built, so that the chosen style applies to it.
        setStyle(STYLE_NORMAL, LoginManager.dialogTheme(getArguments().getBoolean("lightMode")));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.feedback_dialog, container, false);
        message = v.findViewById(R.id.feedback_message);
        feedback = v.findViewById(R.id.feedback_text);
        v.findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The null check lets the dialog open without a listener; the prompt then stays as the
        // layout sets it.
        if(readyListener != null)
        {
            readyListener.onReady();
        }
    }

    /**
     * An empty field sends nothing and keeps the dialog open.
     */
    private void send()
    {
        String text = feedback.getText().toString().trim();
        if(text.length() == 0)
        {
            return;
        }

        String userName = getArguments().getString("userName");
        // A null name means the user is not signed in, and the bare text is sent. With a name,
        // "More scanners please" becomes that text, a blank line, then "From: " and the name.
        if(userName != null)
        {
            text += "\n\nFrom: " + userName;
        }

        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_address)));
        // The subject joins app id and platform; app "demo" on platform "1" gives "Feedback: demo
        // (platform 1)".
        i.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + getArguments().getString("appId") + " (platform " + getArguments().getString("platform") + ")");
        i.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(i);
        dismiss();
    }
}
