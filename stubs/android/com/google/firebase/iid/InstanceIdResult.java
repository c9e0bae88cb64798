/* Stand-in for Firebase Instance ID (com.google.firebase.iid): see README, "Stand-ins". */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
