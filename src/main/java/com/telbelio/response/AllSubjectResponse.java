/*
 * Holds one page of subjects with the returned page number and total page count.
 */
package com.telbelio.response;

import com.telbelio.bean.SubjectBean;

import java.util.List;

public class AllSubjectResponse extends BaseResponse {
    public int pageCount;
    public int pageNow;
    public List<SubjectBean> records;
}
