/*
 * Tag list response that declares its own fields; unlike BaseResponse, responseCode here is a
 * String.
 */
package com.telbelio.response;

import java.util.List;

public class MainTagRsp  {
    public String responseMsg;
    public String responseCode;
    public List<Tag> records;

    /**
     * One tag entry, with an integer mainTag value and a mainTagColor string next to its name, id
     * and creation time.
     */
    public static  class Tag{
        public String createtime;
        public String id;
        public int mainTag;
        public String mainTagColor;
        public String tagname;
    }
}
