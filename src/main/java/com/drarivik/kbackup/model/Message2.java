/*
 * Holds one message's subject, body, sender, reply-to value and timestamp as a mutable bean.
 */
package com.drarivik.kbackup.model;

public final class Message2 {
    private String body;
    private String replyTo;
    private String sender;
    private String subject;
    /**
     * timestamp is a plain long; this class fixes no unit for it, and it defaults to 0.
     */
    private long timestamp;

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(long time) {
        this.timestamp = time;
    }

    public final String getSubject() {
        return this.subject;
    }

    public final void setSubject(String str) {
        this.subject = str;
    }

    public final String getBody() {
        return this.body;
    }

    public final void setBody(String str) {
        this.body = str;
    }

    public final String getReplyTo() {
        return this.replyTo;
    }

    public final void setReplyTo(String str) {
        this.replyTo = str;
    }

    public final String getSender() {
        return this.sender;
    }

    public final void setSender(String str) {
        this.sender = str;
    }

    @Override
    public final String toString() {
        // The format has four slots, filled with the class name plus hash code, subject, sender
        // and body in that order; subject appears under the :desc label.
        return String.format("(%s :desc '%s' :from '%s' %s)", new Object[]{getClass().getSimpleName() + "@" + hashCode(), this.subject, this.sender, this.body, this.replyTo});
    }
}
