/*
 * Holds one page of material records with the current page number and total page count.
 */
package com.telbelio.response;

import com.telbelio.bean.MaterialBean;

import java.util.List;

public class MyLikeResponse extends BaseResponse {
    public int pageNow;
    public int pageCount;
    public List<MaterialBean> records;
}
