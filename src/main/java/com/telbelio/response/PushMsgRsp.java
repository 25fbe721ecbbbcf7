/*
 * Response wrapping a list of PushMsgBean records along with the inherited code and message.
 */
package com.telbelio.response;

import com.telbelio.bean.PushMsgBean;

import java.util.List;

public class PushMsgRsp extends BaseResponse {
    public List<PushMsgBean> records;
}
