/*
 * Carries one page of the subscription feed. SubscribeFragment appends its records to the adapter
 * or replaces the adapter's items with them.
 */
package com.telbelio.response;

import com.telbelio.bean.MaterialBean;

import java.util.List;

public class SubscribeResponse extends BaseResponse {
    public List<MaterialBean> records;
}
