/*
 * Carries a list of subject records. toString renders the list through the list's own toString.
 */
package com.telbelio.response;

import com.telbelio.bean.SubjectBean;

import java.util.List;

public class NewSubjectRsp extends BaseResponse {
    public List<SubjectBean> records;

    @Override
    public String toString() {
        return "NewSubjectRsp{" +
                "records=" + records +
                '}';
    }
}
