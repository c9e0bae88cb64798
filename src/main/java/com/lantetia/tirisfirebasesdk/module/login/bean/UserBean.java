/*
 * Public fields for a user's data id, session, name, email and profile.
 */
package com.lantetia.tirisfirebasesdk.module.login.bean;

public class UserBean {

    public String user_data_id;
    public String session;
    public String UseerName;
    public String Email;
    public String UserProfile;
}
