/*
 * One feedback message, tagged as user or system by TYPE_USER or TYPE_SYSTEM.
 */
package com.telbelio.bean;

public class FeedbackBean {

    public static final int TYPE_USER = 1;
    public static final int TYPE_SYSTEM = 2;

    public int type;
    public String message;

    public FeedbackBean(int type) {
        this.type = type;
    }
}
