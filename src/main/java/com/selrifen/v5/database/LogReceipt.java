package com.selrifen.v5.database;

/**
 * A Play receipt whose confirmation could not reach the server, kept to be sent again: the
 * purchase data, state, buyer target, signature and the time it was stored.
 */
public class LogReceipt {
    private final String response;
    private final String state;
    private final String target;
    private final String signature;
    private final String time;

    /**
     * None of the five fields is checked or converted. getLogReceipt uses "" for all of them when
     * no row matches, so an empty signature means "not found".
     */
    public LogReceipt(String response, String state, String target, String signature, String time) {
        this.response = response;
        this.state = state;
        this.target = target;
        this.signature = signature;
        this.time = time;
    }

    public String getResponse() {
        return response;
    }

    public String getState() {
        return state;
    }

    public String getTarget() {
        return target;
    }

    public String getSignature() {
        return signature;
    }

    public String getTime() {
        return time;
    }
}
