package com.telbelio.bean;

import java.io.Serializable;

/**
 * Every field is a String or int, which keeps default Java serialization working.
 */
public class MaterialBean implements Serializable {
    /**
     * materialname
     * : 物料名称
     * imgurl : 图片url
     id : 物料id
     dislikenum : 踩的数目
     materialdescription : 物料描述
     videourl : 视频
     subjectname : 主题名
     likenum : 喜欢数
     shareurl : 物料分享url
     */

    public String id;
    public String materialname;
    public String imgurl;

    public String subjectname;
    public int dislikenum;
    public String materialdescription;

    public String ordertime;
    public int likenum;
    public String shareurl;
    public int showText;
    public String videourl;
    public int showSharenum;
    public int showLikenum;
    public String subjectId;
    public int duration;//视频时长
    public int likeOrNot;  //2 喜欢 1踩  0为空


    /**
     * This is a separate field from subjectname; the two names differ only in case.
     */
    public String subjectName;
}
