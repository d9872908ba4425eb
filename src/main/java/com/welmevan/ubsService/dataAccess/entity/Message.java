package com.welmevan.ubsService.dataAccess.entity;

/**
 * A server message: the reply of a resend-last-transaction call or one chat message. date is in
 * epoch milliseconds; messageType is true for type "1".
 */
public class Message {

    private int messageId;
    private String message;
    private String status;
    private String processId;
    private long date;
    private boolean messageType;

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setMessageType(boolean messageType) {
        this.messageType = messageType;
    }
}
