// Stand-in for the Facebook SDK's AccessToken: holds the token that a login result brings.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    // Times in milliseconds since the epoch; 0 means the token or its data access never expires.
    private final long expires;
    private final long dataAccessExpires;

    public AccessToken(String token, String userId, Collection<String> permissions, long expires, long dataAccessExpires) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
        this.expires = expires;
        this.dataAccessExpires = dataAccessExpires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        // The token is kept only in memory, whereas the Facebook SDK also caches the current token
        // across restarts and broadcasts the change.
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return expires != 0 && System.currentTimeMillis() >= expires;
    }

    public boolean isDataAccessExpired() {
        return dataAccessExpires != 0 && System.currentTimeMillis() >= dataAccessExpires;
    }
}
