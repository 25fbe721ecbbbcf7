/*
 * Response wrapping a list of SplashBean records along with the inherited code and message.
 */
package com.telbelio.response;

import com.telbelio.bean.SplashBean;

import java.util.List;

public class SplashRsp extends BaseResponse {
    public List<SplashBean> records;
}
