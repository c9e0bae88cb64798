/*
 * Carries one friend's user name, profile, email and token in a FriendDetail, which an outer bean
 * holds through a single detail field with plain getters and setters.
 */
package com.lantetia.tirisfirebasesdk.module.login.bean;

public class FriBaseBean {
    /**
     * Stays null until setDetail is called.
     */
    FriendDetail detail;

    /**
     * This is a non-static inner class, so building one with new needs an enclosing FriBaseBean
     * instance.
     */
    public class FriendDetail {
        String userName;
        String userProfile;
        String email;
        String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserProfile() {
            return userProfile;
        }

        public void setUserProfile(String userProfile) {
            this.userProfile = userProfile;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

    }

    public FriendDetail getDetail() {
        return detail;
    }

    public void setDetail(FriendDetail detail) {
        this.detail = detail;
    }
}
