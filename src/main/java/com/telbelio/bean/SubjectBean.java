/*
 * Mutable holder for one subject: descriptive strings, counters, int flags and its list of
 * MaterialBean entries, plus a toString that prints every field. The key list below shows the
 * payload shape, with materialEntitys holding the nested material objects.
 */
package com.telbelio.bean;

import java.util.List;

public class SubjectBean {
    /**
     * maintainLastDate :
     * needPush : 0
     * updatetime :
     * status : 1
     * choiceness : 1
     * ordertime :
     * todaysubscribenum : 47
     * commentsnum : 0
     * clicknum : 0
     * materialNums : 543
     * createtime :
     * id :
     * likenum : 0
     * subscribenum : 1911
     * subjectname :
     * subjectdescription :
     * imgurl :
     * simgurl :
     * isfocus : 0
     * dislikenum : 0
     * materialEntitys : [MaterialBean]
     */
    public String maintainLastDate;
    public int needPush;
    public String updatetime;
    public int status;
    public int choiceness;
    public String ordertime;
    public int todaysubscribenum;
    public int commentsnum;
    public int clicknum;
    public int materialNums;
    public String createtime;
    public String id;
    public int likenum;
    public int subscribenum;
    public String subjectname;
    public String subjectdescription;
    public String imgurl;
    public String simgurl;
    public int isfocus;
    public int dislikenum;
    /**
     * May be null if the payload omits the list; toString then prints materialEntitys=null rather
     * than failing.
     */
    public List<MaterialBean> materialEntitys;
    /**
     * Not in the key list above; defaults to false until code sets it.
     */
    public boolean isSelect;

    @Override
    public String toString() {
        // String fields print inside single quotes and numbers print bare; for a subject with id
        // "7" and a null imgurl the output contains id='7' and imgurl='null'. The list prints
        // through List.toString, and because MaterialBean defines no toString, each entry appears
        // as its class name plus hash code.
        return "SubjectBean{" +
                "maintainLastDate='" + maintainLastDate + '\'' +
                ", needPush=" + needPush +
                ", updatetime='" + updatetime + '\'' +
                ", status=" + status +
                ", choiceness=" + choiceness +
                ", ordertime='" + ordertime + '\'' +
                ", todaysubscribenum=" + todaysubscribenum +
                ", commentsnum=" + commentsnum +
                ", clicknum=" + clicknum +
                ", materialNums=" + materialNums +
                ", createtime='" + createtime + '\'' +
                ", id='" + id + '\'' +
                ", likenum=" + likenum +
                ", subscribenum=" + subscribenum +
                ", subjectname='" + subjectname + '\'' +
                ", subjectdescription='" + subjectdescription + '\'' +
                ", imgurl='" + imgurl + '\'' +
                ", simgurl='" + simgurl + '\'' +
                ", isfocus=" + isfocus +
                ", dislikenum=" + dislikenum +
                ", materialEntitys=" + materialEntitys +
                ", isSelect=" + isSelect +
                '}';
    }
}
