/*
 * Response returning a single id string along with the inherited code and message.
 */
package com.telbelio.response;

/**
 * 创建设备
 */
public class CreateUserResponse extends BaseResponse {
    public String id;
}
