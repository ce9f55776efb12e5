// Stand-in for the identity side of Google/Facebook sign-in: remembers which account each issued
// token belongs to, so FirebaseAuth can turn a credential back into that account's user.
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class AccountRegistry {

    private static final Map<String, FirebaseUser> ACCOUNTS = new HashMap<>();

    private AccountRegistry() {
    }

    /** Issues a new token for the account handed in; provider is "google.com" or "facebook.com". */
    public static synchronized String issue(String provider, String name, String email, String photoUrl) {
        String token = UUID.randomUUID().toString();
        String uid = UUID.nameUUIDFromBytes(email.trim().toLowerCase(Locale.ROOT)
                .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        ACCOUNTS.put(provider + "|" + token, new FirebaseUser(uid, name, email, photoUrl));
        return token;
    }

    static synchronized FirebaseUser find(AuthCredential credential) {
        return ACCOUNTS.get(credential.provider + "|" + credential.token);
    }
}
