/*
 * Token reply: data holds the access token with its expires_in count, the user's id and a nested
 * user profile. UserDataResult's data extends that same profile shape and adds the storage sizes,
 * so a change to UserProfileBean changes both replies.
 */
package com.zenvetia.asteroom.retrofit.result;

public class JwtResult extends BaseResult<JwtResult.DataBean> {
    public static class DataBean {
        private String access_token;
        private int expires_in;
        private String userId;
        private UserProfileBean userProfile;

        public String getAccess_token() {
            return access_token;
        }

        public int getExpires_in() {
            return expires_in;
        }

        public String getUserId() {
            return userId;
        }

        public UserProfileBean getUserProfile() {
            return userProfile;
        }

        public static class UserProfileBean {
            private String acctStatus;
            private String nickname;
            /**
             * In the server's UTC form; AccountTest seeds "2030-01-02T03:04:05" and expects the
             * account screen to show that instant in the device's zone as yyyy-MM-dd HH:mm.
             */
            private String expiredTime;
            private String userAccount;
            /**
             * Together with roleType, this decides the drawer's subscribe box in AccountTest: role
             * "1" with no active period shows it, while role "1" with an active period and role
             * "2" hide it.
             */
            private boolean isPeriodActive;
            private String roleType;

            public String getAcctStatus() {
                return acctStatus;
            }

            public String getNickname() {
                return nickname;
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

            public String getRoleType() {
                return roleType;
            }
        }
    }
}
