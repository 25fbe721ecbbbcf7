/*
 * Response wrapping a list of SubjectBean records along with the inherited code and message.
 */
package com.telbelio.response;

import com.telbelio.bean.SubjectBean;

import java.util.List;

public class RecommendNewSubjectRsp extends BaseResponse {
    public List<SubjectBean> records;
}
