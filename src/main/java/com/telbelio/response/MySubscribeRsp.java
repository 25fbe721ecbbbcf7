/*
 * Holds the user's subscribed subjects plus the paging fields returned with them.
 * SubscribeFragment reads only records from it.
 */
package com.telbelio.response;

import com.telbelio.bean.SubjectBean;

import java.util.List;

public class MySubscribeRsp extends BaseResponse {
    public int pageSize;
    public int pageNow;
    public int rowCount;
    public int pageCount;
    public int firstResult;
    public int pagecode;
    public int startPage;
    public int msgFlag;
    public List<SubjectBean> records;
}
