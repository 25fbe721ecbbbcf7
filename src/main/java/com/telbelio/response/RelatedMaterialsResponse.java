/*
 * Response carrying both a MaterialBean list and one Record that describes a single subject: its
 * id, name, images, description, subscriber count, and focus and push flags.
 */
package com.telbelio.response;

import com.telbelio.bean.MaterialBean;

import java.util.List;

/**
 * 主题相关素材返回的bean
 */
public class RelatedMaterialsResponse extends BaseResponse {

    public List<MaterialBean> records;


    public Record record;

    /**
     * Has the same fields as SubjectMaterialResponse.SubjectMaterial except materialNums.
     */
    public static class Record {

        public int needPush;
        public int isfocus;
        public String subjectId;
        public String maintainBeginDate;
        public String subjectName;
        public String subjectImgurl;
        public int subscribenum;
        public String subjectSimgurl;
        public String subjectdescription;
    }

}
