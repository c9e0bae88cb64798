/* Stand-in for the Facebook SDK (com.facebook): see README, "Stand-ins". */
package com.facebook.share.model;

public class GameRequestContent {
    private String message;
    private String title;

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {
        private final GameRequestContent content = new GameRequestContent();

        public Builder setMessage(String message) {
            content.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            content.title = title;
            return this;
        }

        public GameRequestContent build() {
            // Returns the same object on every call, unlike the SDK, which builds a new one.
            return content;
        }
    }
}
