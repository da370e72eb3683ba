/*
 * Pair of user fields, a nickname and a product code, kept behind plain accessors.
 */
package com.zenvetia.asteroom.retrofit.model;

public class SetUserDataModel {
    private String nickname;
    private String productCode;

    /**
     * Takes the product code first and the nickname second, the reverse of the field order; both
     * are Strings, so swapped arguments still compile.
     */
    public SetUserDataModel(String productCode, String nickname) {
        this.nickname = nickname;
        this.productCode = productCode;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }
}
