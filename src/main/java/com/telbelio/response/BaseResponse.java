/*
 * Common base holding a numeric response code and a message; the response classes that extend it
 * add their own payload fields.
 */
package com.telbelio.response;

public class BaseResponse {

    public int responseCode;
    public String responseMsg;
}
