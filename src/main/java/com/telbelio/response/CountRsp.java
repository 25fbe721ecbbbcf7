/*
 * Response adding two integer counters, likeNum and focusNum, to the inherited code and message.
 */
package com.telbelio.response;

public class CountRsp extends BaseResponse {
    public int likeNum;
    public int focusNum;
}
