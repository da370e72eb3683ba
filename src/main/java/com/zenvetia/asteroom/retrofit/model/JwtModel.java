package com.zenvetia.asteroom.retrofit.model;

/**
 * Jwt body. grant_type "password" reads account and password; "refresh_token" reads
 * refresh_token, the bare token of the live session. Null values are left out of the JSON.
 */
public class JwtModel {
    private String grant_type;
    private String refresh_token;
    private String account;
    private String password;
    private String productCode;
    private boolean isMobile;

    public JwtModel(String grant_type, String refresh_token, String account, String password, String productCode, boolean isMobile) {
        this.grant_type = grant_type;
        this.refresh_token = refresh_token;
        this.account = account;
        this.password = password;
        this.productCode = productCode;
        this.isMobile = isMobile;
    }
}
