/*
 * Response carrying a MaterialBean list plus one SubjectMaterial record with the subject's
 * metadata, including a materialNums count that RelatedMaterialsResponse.Record lacks.
 */
package com.telbelio.response;

import com.telbelio.bean.MaterialBean;

import java.util.List;

/**
 * 主题壁纸返回的bean
 */
public class SubjectMaterialResponse extends BaseResponse {

    public List<MaterialBean> records;


    public SubjectMaterial record;

    public static class SubjectMaterial{

        public int needPush;
        public int isfocus;
        public String subjectId;
        public int materialNums;
        public String maintainBeginDate;
        public String subjectName;
        public String subjectImgurl;
        public int subscribenum;
        public String subjectSimgurl;
        public String subjectdescription;
    }

}
