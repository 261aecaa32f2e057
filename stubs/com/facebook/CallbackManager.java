// Stand-in for the Facebook SDK's com.facebook.CallbackManager (sign-in stand-in; no Facebook service is contacted).
package com.facebook;

import android.content.Intent;

/**
 * Routes activity results to the login callbacks. The stand-in login starts no Facebook activity
 * (LoginManager answers its callback directly), so there is never a result to route here.
 */
public class CallbackManager {

    private CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
