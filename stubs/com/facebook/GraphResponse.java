// Stand-in for the Facebook SDK's com.facebook.GraphResponse (sign-in stand-in).
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
