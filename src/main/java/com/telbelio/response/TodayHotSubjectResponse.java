/*
 * Holds a single subject as record, a list of material records and the paging fields returned
 * beside them.
 */
package com.telbelio.response;

import com.telbelio.bean.MaterialBean;

import java.util.List;

public class TodayHotSubjectResponse extends BaseResponse {
    public TodayHotestSubject record;
    public int pageSize;
    public int pageNow;
    public int rowCount;
    public int pageCount;
    public int firstResult;
    public int pagecode;
    public int startPage;
    public int msgFlag;

    public List<MaterialBean> records;

    /**
     * Subject record whose fields map by name to the response. Counts such as likes, comments and
     * subscriptions are ints, while the times are kept as strings.
     */
    public static class TodayHotestSubject {
        public String id;
        public String subjectname;
        public String subjectdescription;
        public String subjectImgurl;
        public String subjectSimgurl;
        public String createtime;
        public int status;
        public String updatetime;
        public String ordertime;
        public int commentsnum;
        public int subscribenum;
        public int todaysubscribenum;
        public int clicknum;
        public int likenum;
        public int dislikenum;
        public String remark;
    }
}
