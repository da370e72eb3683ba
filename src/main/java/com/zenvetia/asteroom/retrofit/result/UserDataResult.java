package com.zenvetia.asteroom.retrofit.result;

public class UserDataResult extends BaseResult<UserDataResult.DataBean> {
    /**
     * Sizes are in bytes.
     */
    public static class DataBean {
        private String acctStatus;
        private String nickname;
        private String roleType;
        private String expiredTime;
        private String userAccount;
        private boolean isPeriodActive;
        private int usedSize;
        private long packageSize;

        public String getAcctStatus() {
            return acctStatus;
        }

        public String getNickname() {
            return nickname;
        }

        public String getRoleType() {
            return roleType;
        }

        public String getExpiredTime() {
            return expiredTime;
        }

        public String getUserAccount() {
            return userAccount;
        }

        public boolean isIsPeriodActive() {
            return isPeriodActive;
        }

        public int getUsedSize() {
            return usedSize;
        }

        public long getPackageSize() {
            return packageSize;
        }
    }
}
