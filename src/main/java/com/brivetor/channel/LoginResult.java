/*
 * Holds the portal's sign-in reply (name, expiry and message), set once in the constructor and
 * only read through the getters afterwards.
 */
package com.brivetor.channel;

public final class LoginResult {

    private String name;
    private String expired;
    private String message;

    public LoginResult(String name, String expired, String message) {
        this.name = name;
        this.expired = expired;
        this.message = message;
    }

    public final String getName() {
        return name;
    }

    public final String getExpired() {
        return expired;
    }

    public final String getMessage() {
        return message;
    }
}
