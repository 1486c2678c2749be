// Stand-in for Firebase Authentication's user (com.google.firebase.auth.FirebaseUser), written for this
// project; it is not the library's code. A user is made from a sign-in credential: when the Google id token
// is a JWT, its claims give the uid ("sub"), email, name and picture; otherwise the uid is derived from a
// SHA-256 hash of the token and the profile fields stay null.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FirebaseUser {

    private final String uid;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;
    private final String providerId;

    FirebaseUser(String uid, String email, String displayName, Uri photoUrl, String providerId) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.providerId = providerId;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getProviderId() {
        return providerId;
    }

    /** Null when the credential carries no token at all. */
    static FirebaseUser fromCredential(AuthCredential credential) {
        String token = null;
        if (credential instanceof GoogleAuthCredential) {
            GoogleAuthCredential google = (GoogleAuthCredential) credential;
            token = notEmpty(google.getIdToken()) ? google.getIdToken() : google.getAccessToken();
        }
        if (!notEmpty(token)) {
            return null;
        }
        JSONObject claims = jwtClaims(token);
        String uid = claims != null ? claims.optString("sub", null) : null;
        if (!notEmpty(uid)) {
            uid = sha256Hex(token).substring(0, 28);
        }
        String email = claims != null ? claims.optString("email", null) : null;
        String name = claims != null ? claims.optString("name", null) : null;
        String picture = claims != null ? claims.optString("picture", null) : null;
        return new FirebaseUser(uid, email, name, notEmpty(picture) ? Uri.parse(picture) : null,
                credential.getProvider());
    }

    private static JSONObject jwtClaims(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            return new JSONObject(new String(payload, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
