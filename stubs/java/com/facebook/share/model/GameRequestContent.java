// Stand-in for the Facebook SDK's GameRequestContent: what a game request asks of its recipients.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestContent {
    public enum ActionType {
        SEND,
        ASKFOR,
        TURN
    }

    private final String title;
    private final String message;
    private final List<String> recipients;
    private final ActionType actionType;
    private final String objectId;
    private final String data;

    private GameRequestContent(Builder builder) {
        this.title = builder.title;
        this.message = builder.message;
        this.recipients = builder.recipients;
        this.actionType = builder.actionType;
        this.objectId = builder.objectId;
        this.data = builder.data;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getData() {
        return data;
    }

    public static final class Builder {
        private String title;
        private String message;
        private List<String> recipients;
        private ActionType actionType;
        private String objectId;
        private String data;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients != null ? new ArrayList<String>(recipients) : null;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
