/*
 * Base of the reply types, such as Order, which adds nothing to it; the fields are protected, so
 * subclasses and this package set and read them directly.
 */
package com.welmevan.ubsService.dataAccess.entity;

/**
 * Common fields of a service reply, all kept as the text the server sent.
 */
public class WSResponse {

    protected String date;
    protected String message;
    protected String processId;
    protected String status;
    protected String seq;

    /**
     * Leaves every field null until its setter runs.
     */
    public WSResponse() {
    }

    /**
     * Sets four of the five fields; seq stays null.
     */
    public WSResponse(String date, String message, String processId, String status) {
        this.date = date;
        this.message = message;
        this.processId = processId;
        this.status = status;
    }

    /**
     * date, processId and seq have setters but no getters here.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }
}
