// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (plain sign-in stand-in).
// A login answers onCancel() unless an account is given, either by the system property
// "stub.facebook.account" = "id,name,email[,photoUrl]" or by a test's call to setTestAccount();
// then it answers onSuccess() with a token for that account (GraphRequest "me" reads it).
package com.facebook.login;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static String[] testAccount;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /** Test hook: the account the next logins sign in with; a null id clears it (logins cancel again). */
    public static void setTestAccount(String id, String name, String email, String photoUrl) {
        testAccount = id == null ? null : new String[] {id, name, email, photoUrl};
    }

    private static String[] account() {
        if (testAccount != null)
            return testAccount;
        String p = System.getProperty("stub.facebook.account");
        if (p == null || p.trim().isEmpty())
            return null;
        String[] a = p.split(",", 4);
        return new String[] {a[0].trim(), a.length > 1 ? a[1].trim() : "", a.length > 2 ? a[2].trim() : "",
                a.length > 3 ? a[3].trim() : ""};
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The CallbackManager is ignored, unlike the Facebook SDK, which routes the login's
        // activity result through it to this callback.
        this.callback = callback;
    }

    /** Answers the registered callback on the main thread, after the caller has returned. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final String[] a = account();
        final String appId = a == null ? null : applicationId(activity);
        // the e-mail is only handed out with the "email" permission
        final String email = a != null && permissions != null && permissions.contains("email") ? a[2] : "";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null)
                    return;
                if (a == null)
                    callback.onCancel();
                else
                    callback.onSuccess(new LoginResult(new AccessToken(appId, a[0], a[1], email, a[3])));
            }
        });
    }

    /** The stand-in keeps no signed-in session, so there is nothing to forget. */
    public void logOut() {
    }

    // the app id of the manifest's "com.facebook.sdk.ApplicationId" meta-data, else the package name
    private static String applicationId(Activity activity) {
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get("com.facebook.sdk.ApplicationId") != null)
                return String.valueOf(ai.metaData.get("com.facebook.sdk.ApplicationId"));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return activity.getPackageName();
    }
}
