/*
 * Carries a list of material records. toString renders the list through the list's own toString.
 */
package com.telbelio.response;

import com.telbelio.bean.MaterialBean;

import java.util.List;

public class MaterialsRsp extends BaseResponse {
    public List<MaterialBean> records;

    @Override
    public String toString() {
        return "MaterialsRsp{" +
                "records=" + records +
                '}';
    }
}
