// Stand-in for the VK Android SDK's com.vk.api.sdk.VK (plain sign-in stand-in; no VK service is contacted).
// A login answers VKAuthenticationResult.Failed (cancelled) unless an account is given, either by the
// system property "stub.vk.account" = "id,firstName,lastName,email,photoUrl" or by a test's call to
// setTestAccount(); then it answers Success with a token for that account, and users.get run through
// execute() returns that account's names and photo.
package com.vk.api.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthenticationResult;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.internal.ApiCommand;
import com.vk.dto.common.id.UserId;

import java.util.Collection;

public class VK {
    private static String[] testAccount;
    static VKAccessToken token;

    /** Test hook: the account the next logins sign in with; a null first name clears it (logins cancel again). */
    public static void setTestAccount(long id, String firstName, String lastName, String email, String photoUrl) {
        testAccount = firstName == null ? null
                : new String[] {String.valueOf(id), firstName, lastName, email, photoUrl};
    }

    // {id, firstName, lastName, email, photoUrl} or null
    static String[] account() {
        if (testAccount != null)
            return testAccount;
        String p = System.getProperty("stub.vk.account");
        if (p == null || p.trim().isEmpty())
            return null;
        String[] a = p.split(",", 5);
        String[] r = new String[5];
        for (int i = 0; i < 5; i++)
            r[i] = i < a.length ? a[i].trim() : "";
        return r;
    }

    /**
     * Registers the login with the activity's result registry. The stand-in needs no VK activity: its
     * contract answers synchronously, and the registry hands the result to the callback on the main
     * thread once the activity is started, as for a real activity result.
     */
    public static ActivityResultLauncher<Collection<VKScope>> login(ComponentActivity activity,
            ActivityResultCallback<VKAuthenticationResult> callback) {
        return activity.registerForActivityResult(new AuthContract(), callback);
    }

    /** Runs the command on the main thread after the caller has returned and hands its result to the callback. */
    public static <T> void execute(final ApiCommand<T> command, final VKApiCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    result = command.execute(new VKApiManager());
                } catch (Exception e) {
                    if (callback != null)
                        callback.fail(e);
                    return;
                }
                if (callback != null)
                    callback.success(result);
            }
        });
    }

    private static class AuthContract extends ActivityResultContract<Collection<VKScope>, VKAuthenticationResult> {
        @Override
        public Intent createIntent(Context context, Collection<VKScope> scopes) {
            return new Intent(Intent.ACTION_VIEW);
        }

        @Override
        public VKAuthenticationResult parseResult(int resultCode, Intent intent) {
            // Always Failed here, while the VK SDK builds the result from the VK activity's
            // returned intent.
            return new VKAuthenticationResult.Failed();
        }

        @Override
        public SynchronousResult<VKAuthenticationResult> getSynchronousResult(Context context,
                Collection<VKScope> scopes) {
            String[] a = account();
            if (a == null) {
                token = null;
                return new SynchronousResult<VKAuthenticationResult>(new VKAuthenticationResult.Failed());
            }
            // the e-mail is only handed out with the EMAIL scope, and not at all when the account has none
            boolean withEmail = scopes != null && scopes.contains(VKScope.EMAIL) && !a[3].isEmpty();
            token = new VKAccessToken(new UserId(Long.parseLong(a[0])), withEmail ? a[3] : null);
            return new SynchronousResult<VKAuthenticationResult>(new VKAuthenticationResult.Success(token));
        }
    }
}
