package com.zenvetia.asteroom.retrofit.result;

public class UserDataResult extends BaseResult<UserDataResult.DataBean> {
    /**
     * The user profile of a login, with the used and package space in bytes.
     */
    public static class DataBean extends JwtResult.DataBean.UserProfileBean {
        private int usedSize;
        private long packageSize;

        public int getUsedSize() {
            return usedSize;
        }

        public long getPackageSize() {
            return packageSize;
        }
    }
}
