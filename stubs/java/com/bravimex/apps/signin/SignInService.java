// Stand-in for the sign-in service behind LoginManager.signIn, which can't be had here: it asks for
// an account name in a dialog and signs that account in. An empty name signs nothing in.
package com.bravimex.apps.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public class SignInService {

    public interface Callback
    {
        void onSignedIn(String accountName);
    }

    public static void signIn(Activity activity, final Callback callback)
    {
        final EditText name = new EditText(activity);
        name.setHint("Account name");

        new AlertDialog.Builder(activity)
                .setTitle("Sign in")
                .setView(name)
                .setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String account = name.getText().toString().trim();
                        if(account.length() > 0)
                        {
                            callback.onSignedIn(account);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
