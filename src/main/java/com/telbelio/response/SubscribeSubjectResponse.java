/*
 * Response that adds only an integer needPush value to the inherited code and message.
 */
package com.telbelio.response;

public class SubscribeSubjectResponse extends BaseResponse {

        public int needPush;

}
