package com.zenvetia.asteroom.retrofit.model;

/**
 * Register body; recaptcha is the reCAPTCHA token and platform a PlatformTypeEnum code.
 */
public class UserModel {
    private String account;
    private String password;
    private String nickname;
    private String recaptcha;
    private String platform;

    public UserModel(String account, String password, String nickname, String recaptcha, String platform) {
        this.account = account;
        this.password = password;
        this.nickname = nickname;
        this.recaptcha = recaptcha;
        this.platform = platform;
    }
}
