/*
 * Holds the signed-in account that is passed to the game, as plain fields with no checks.
 * BaseFragment.createLoginResult fills every field from the stored session, uses an empty string
 * for any key that was never saved, and takes packageName from the host app's context.
 */
package com.selrifen.v5.model;

/**
 * The signed-in account that the game receives on "LoginSuccess".
 */
public class GMOUserLoginResult {
    private String userName;
    private String loginType;
    private String userId;
    private String email;
    /**
     * This is the same stored "accessToken" value that NetworkOperator puts into the SDK API's
     * token.
     */
    private String accessToken;
    private String packageName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
