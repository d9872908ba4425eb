package com.welmevan.ubsService.dataAccess.entity;

/**
 * Result of a failed service call: the server's (or the app's own, "2") status code and the
 * message to show. processId tells the listener which request failed.
 */
public class ErrorMessageInfo {

    private String status;
    private String message;
    private int processId;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getProcessId() {
        return processId;
    }

    public void setProcessId(int processId) {
        this.processId = processId;
    }
}
