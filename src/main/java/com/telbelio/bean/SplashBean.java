package com.telbelio.bean;

public class SplashBean {

    /**
     * ad_desc :
     * beginDate :
     * clickNum : 0
     * deleteStatus : false
     * expireDate :
     * id : 26
     * name : 打开网页ad带分享点赞
     * OS_type : IOS
     * pic_url : http://203.0.113.4/upload_image/example.jpg
     * picSize : 1080.0*1920.0
     * priority : 0
     * showTime : 3
     * updateTime :
     */

    public String ad_desc;
    public String beginDate;
    public int clickNum;
    /**
     * Stored as received; this class does not act on it.
     */
    public boolean deleteStatus;
    public String expireDate;
    public int id;
    public String name;
    public String OS_type;
    public String pic_url;
    /**
     * Kept as text such as "1080.0*1920.0". Nothing here splits it into numbers.
     */
    public String picSize;
    public int priority;
    public int showTime;
    public String updateTime;

}
