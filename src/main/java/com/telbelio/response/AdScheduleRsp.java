/*
 * Response carrying a list of AdScheduleBean records along with the inherited code and message.
 */
package com.telbelio.response;

import com.telbelio.bean.AdScheduleBean;

import java.util.List;

public class AdScheduleRsp extends BaseResponse {
    public List<AdScheduleBean> records;
}
