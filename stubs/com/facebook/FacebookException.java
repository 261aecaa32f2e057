// Stand-in for the Facebook SDK's com.facebook.FacebookException (sign-in stand-in).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
