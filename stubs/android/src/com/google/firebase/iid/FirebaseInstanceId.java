// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid), which no package
// registry serves here. There is no Firebase back end: the token is made locally, once per
// process (a random UUID), and handed back as an already completed Task from the served
// play-services-tasks library.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token;

    private FirebaseInstanceId(String token) {
        this.token = token;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            // Works without an initialized FirebaseApp, unlike Firebase, which throws.
            instance = new FirebaseInstanceId(UUID.randomUUID().toString().replace("-", ""));
        }
        return instance;
    }

    /** A completed Task holding this process's token. */
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
