/*
 * Wraps a list of subject records returned by a request.
 */
package com.telbelio.response;

import com.telbelio.bean.SubjectBean;

import java.util.List;

public class UnSubscribeSubjectResponse extends BaseResponse {
    public List<SubjectBean> records;
}
