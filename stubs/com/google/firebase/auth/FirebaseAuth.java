// Stand-in for Firebase Auth: exchanges credentials issued by the sign-in stand-ins for users and
// keeps the current user in memory for this process, telling auth-state listeners of changes.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    /**
     * Memory only here; real Firebase Auth persists the signed-in user across restarts.
     */
    private static FirebaseUser currentUser;
    private final List<AuthStateListener> listeners = new ArrayList<>();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = AccountRegistry.find(credential);
        if (user == null) {
            return new Task<>(null, new IllegalArgumentException("Unknown " + credential.provider + " token"));
        }
        currentUser = user;
        notifyListeners();
        return new Task<>(new AuthResult(user), null);
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        // Runs at once on the caller's thread here; real Firebase posts it to the main thread.
        listener.onAuthStateChanged(this);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private synchronized void notifyListeners() {
        for (final AuthStateListener listener : new ArrayList<>(listeners)) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
        }
    }
}
