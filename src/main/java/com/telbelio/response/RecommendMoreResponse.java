/*
 * Response wrapping a list of SubjectBean records along with the inherited code and message.
 */
package com.telbelio.response;

import com.telbelio.bean.SubjectBean;

import java.util.List;

/**
 * 推荐专题(更多)返回的bean
 */
public class RecommendMoreResponse extends BaseResponse {

    public List<SubjectBean> records;
}
