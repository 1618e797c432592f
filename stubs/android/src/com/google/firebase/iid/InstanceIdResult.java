// Stand-in for com.google.firebase.iid.InstanceIdResult (firebase-iid), which no package
// registry serves here: it only carries the token that FirebaseInstanceId made.
package com.google.firebase.iid;

/**
 * A class here; Firebase's InstanceIdResult is an interface.
 */
public final class InstanceIdResult {

    private final String token;

    public InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
