// Stand-in for the Facebook SDK's com.facebook.AccessToken (sign-in stand-in): it carries the
// account the stand-in login signed in with, which GraphRequest answers "me" from.
package com.facebook;

public class AccessToken {
    final String applicationId;
    final String userId;
    final String name;
    final String email;
    final String photoUrl;

    public AccessToken(String applicationId, String userId, String name, String email, String photoUrl) {
        this.applicationId = applicationId;
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.photoUrl = photoUrl;
    }
}
