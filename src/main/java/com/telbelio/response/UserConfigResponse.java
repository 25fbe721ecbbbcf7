/*
 * Device configuration result with integer playback, network-reminder and push settings; it does
 * not extend BaseResponse, so it has no response code.
 */
package com.telbelio.response;

/**
 * 获取设备配置信息返回
 */
public class UserConfigResponse {

    public int autoplay;
    public int userId;
    public int muteplay;
    public int networkRemind;
    public int id;
    public int needPush;

    @Override
    public String toString() {
        // Prints only the four setting fields; id and userId are left out.
        return "UserConfigResponse{" +
                "needPush=" + needPush +
                ", muteplay=" + muteplay +
                ", autoplay=" + autoplay +
                ", networkRemind=" + networkRemind +
                '}';
    }
}
