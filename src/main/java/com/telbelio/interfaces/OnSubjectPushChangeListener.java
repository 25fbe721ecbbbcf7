package com.telbelio.interfaces;

/**
 * on subject push setting change listener
 */
public interface OnSubjectPushChangeListener {
    /**
     * when subject push setting change,call this method.
     *
     * @param id       subject id
     * @param userId   user id
     * @param pushType subject push type
     */
    void changeSubjectPushType(String id, String userId, int pushType);
}
