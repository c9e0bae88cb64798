/* Stand-in for the Facebook SDK (com.facebook): see README, "Stand-ins". */
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }
    }
}
