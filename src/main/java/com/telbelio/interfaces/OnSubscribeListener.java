package com.telbelio.interfaces;

/**
 * Callback for a subject's subscribe status change, given the subject id and new status.
 */
public interface OnSubscribeListener {
    /**
     * when subject subscribe status change,call this method.
     *
     * @param subjectId subject's id
     * @param status    subject's subscribe status
     */
    void onSubscribe(String subjectId, int status);
}
