/*
 * Serializable push message that links its content to material and subject ids.
 */
package com.telbelio.bean;

import java.io.Serializable;

public class PushMsgBean implements Serializable {
    public String id;
    public String pushContent;
    public String materialId;
    public String pushTime;
    public String subjectId;
}
