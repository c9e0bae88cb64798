/* Stand-in for the Facebook SDK (com.facebook): see README, "Stand-ins". */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
