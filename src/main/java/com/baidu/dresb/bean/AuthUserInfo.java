/*
 * Holds a fixed username and password pair, and toString joins them with a colon, as in carol:x.
 */
package com.baidu.dresb.bean;

public class AuthUserInfo {
    private final String username;
    private final String password;

    public AuthUserInfo(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public String toString () {
        return username + ":" + password;
    }
}
