/*
 * Response wrapping MaterialBean records, with a toString that joins the code, the message and the
 * list.
 */
package com.telbelio.response;

import com.telbelio.bean.MaterialBean;

import java.util.List;

/**
 * 全局播放信息
 */
public class PlayInfoRsp extends BaseResponse {


    public List<MaterialBean> records;

    @Override
    public String toString() {
        // The parts are joined without separators, so code 0, message ok and a null list give
        // PlayInfoRsp{responseCode=0responseMsg=okrecords=null}.
        return "PlayInfoRsp{" +
                "responseCode=" + responseCode +
                "responseMsg="+responseMsg +
                "records="+records+
                '}';
    }
}
