/*
 * Stand-in for the Answers content view event, written for this project (not the vendor's code).
 * It only holds the values for the log line.
 */
package com.crashlytics.android.answers;

public class ContentViewEvent {

    private String contentName;
    private String contentType;
    private String contentId;

    public ContentViewEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }

    public ContentViewEvent putContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public ContentViewEvent putContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    @Override
    public String toString() {
        return "name=" + contentName + ", type=" + contentType + ", id=" + contentId;
    }
}
