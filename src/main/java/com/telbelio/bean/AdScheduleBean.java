/*
 * Plain mutable holder for one scheduled ad's fields, with no logic; times and several ids are
 * kept as strings.
 */
package com.telbelio.bean;

public class AdScheduleBean {
    public int id;
    public String adImg;
    public String adName;
    public String beginTime;
    public String materialname;
    public String createTime;
    public String shareUrl;
    public String updateTime;
    public int status;
    public int showType;
    public int adType;
    public String endTime;
    public String adContentId;
    public int showIndex;
    public String subjectId;
    public String mAdImgUrl;
    public String sAdImgUrl;
}
