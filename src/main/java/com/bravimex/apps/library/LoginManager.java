/*
 * Keeps the sign-in state as one nullable user name. signIn asks the sign-in service and, on its
 * callback, stores the account name and notifies the login callback. The sign-out row in the
 * account dialog clears the name and notifies again. dialogTheme is shared across the package so
 * every dialog picks the same alert theme. loadProfileImage and showAbout only render, reading
 * nothing but the activity and the app name.
 */
package com.bravimex.apps.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bravimex.apps.signin.SignInService;

/**
 * Holds the signed-in account and shows the account and About dialogs. Sign-in itself goes
 * through the sign-in service.
 */
public class LoginManager {

    public interface LoginCallback
    {
        void onLoginChanged(boolean loggedIn);
    }

    public interface PremiumCallback
    {
        void onPremiumClicked();
    }

    /**
     * Serves both as the Context for resources and dialogs and as the activity handed to the
     * sign-in service.
     */
    private Activity activity;
    private String appName;

    /**
     * A null value means signed out; isSignedIn and the account dialog's title both read it.
     */
    private String userName = null;

    private LoginCallback loginCallback;
    private PremiumCallback premiumCallback;

    public LoginManager(Activity activity, String appName, String appId, String loginMode, boolean darkTheme, boolean lightMode)
    {
        this.activity = activity;
        this.appName = appName;
    }

    /**
     * Light mode puts light content on a dark dialog, as the drawer's white text; otherwise the
     * dialog is light.
     */
    static int dialogTheme(boolean lightMode)
    {
        return lightMode ? android.R.style.Theme_DeviceDefault_Dialog_Alert : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
    }

    public void setLoginCallback(LoginCallback c)
    {
        loginCallback = c;
    }

    public void setPremiumCallback(PremiumCallback c)
    {
        premiumCallback = c;
    }

    public boolean isSignedIn()
    {
        return userName != null;
    }

    public String getUserName()
    {
        return userName;
    }

    public void signIn()
    {
        // Only the success callback is handled. userName changes, and the login callback fires,
        // only when onSignedIn is reached.
        SignInService.signIn(activity, new SignInService.Callback() {
            @Override
            public void onSignedIn(String accountName) {
                userName = accountName;
                changed(true);
            }
        });
    }

    private void changed(boolean loggedIn)
    {
        // With no callback registered, changes are silent. The name is already updated before this
        // runs, so a listener that reads isSignedIn sees the new state.
        if(loginCallback != null)
        {
            loginCallback.onLoginChanged(loggedIn);
        }
    }

    /**
     * Shows the account's picture, cut to a circle when round is set.
     */
    public void loadProfileImage(ImageView view, boolean round)
    {
        Bitmap picture = BitmapFactory.decodeResource(activity.getResources(), R.drawable.account);

        if(round)
        {
            // ARGB_8888 gives the new bitmap an alpha channel, so pixels outside the oval stay
            // fully transparent.
            Bitmap circle = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The canvas and the picture have the same size, so the shader maps the source one to
            // one.
            paint.setShader(new BitmapShader(picture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // The oval spans the full bounds, so a 96 by 96 picture gives a circle of diameter 96.
            // Corner pixel (0,0) stays 0, while centre pixel (48,48) keeps the source colour.
            new Canvas(circle).drawOval(0, 0, picture.getWidth(), picture.getHeight(), paint);
            picture = circle;
        }

        view.setImageBitmap(picture);
    }

    /**
     * The account dialog: the user's name as title, then the premium entry and sign out.
     */
    public void showAccount(boolean lightMode, boolean darkTheme)
    {
        String[] entries = {activity.getString(R.string.account_premium), activity.getString(R.string.account_sign_out)};

        new AlertDialog.Builder(activity, dialogTheme(lightMode))
                .setTitle(userName)
                .setItems(entries, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Row 0 is premium and row 1 is sign out, in the same order as entries.
                        if(which == 0)
                        {
                            if(premiumCallback != null)
                            {
                                premiumCallback.onPremiumClicked();
                            }
                        }else{
                            // The name is cleared before notifying, so the callback sees the
                            // signed-out state.
                            userName = null;
                            changed(false);
                        }
                    }
                })
                .show();
    }

    public void showAbout(boolean lightMode, boolean darkTheme, String version, String footer, String platform)
    {
        // The title is built from the app name and the message from version and footer; version
        // "1.0" with footer F shows "Version 1.0", a blank line, then F.
        new AlertDialog.Builder(activity, dialogTheme(lightMode))
                .setTitle("About " + appName)
                .setMessage("Version " + version + "\n\n" + footer)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
