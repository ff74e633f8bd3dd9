// Stand-in for Firebase Cloud Messaging (its servers and Play services can't be had here): the
// token "<installation id>:<registration token>" is made here once and then kept.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private String token;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = randomId(16) + ":" + randomId(96);
        }
        return Tasks.forResult(token);
    }

    private static String randomId(int bytes) {
        byte[] id = new byte[bytes];
        new SecureRandom().nextBytes(id);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(id);
    }
}
