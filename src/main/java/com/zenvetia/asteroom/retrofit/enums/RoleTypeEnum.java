/*
 * Role codes held as strings; Admin jumps to "9", so checks cannot assume contiguous values.
 */
package com.zenvetia.asteroom.retrofit.enums;

public class RoleTypeEnum {
    /* 0-BasicMember, 1-PaidMember, 2-EnterpriseMember, 9-Admin */
    public static final String BasicMember="0";
    public static final String PaidMember="1";
    public static final String EnterpriseMember="2";
    public static final String Admin="9";
}
