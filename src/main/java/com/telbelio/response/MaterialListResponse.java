/*
 * Response wrapping a list of MaterialBean records along with the inherited code and message.
 */
package com.telbelio.response;

import com.telbelio.bean.MaterialBean;

import java.util.List;

/**
 * 最新素材返回的bean
 */
public class MaterialListResponse extends BaseResponse {

    public List<MaterialBean> records;

}
