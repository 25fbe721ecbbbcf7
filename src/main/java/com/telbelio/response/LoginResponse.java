/*
 * Login result that declares its own response code and message instead of extending BaseResponse.
 * It also carries the user's profile, status, online details and a first-login flag. toString
 * renders every field.
 */
package com.telbelio.response;

public class LoginResponse {

    /**
     * These two fields are declared here because the class does not extend BaseResponse; their
     * names and types match it.
     */
    public int responseCode;
    public String responseMsg;
    public String id;
    public String platform;
    public String username;
    public String sex;
    public String nickName;
    public String trueName;
    public String picLink;
    public int locked;
    public String mobile;
    public String userStatus;
    public String description;
    public String tags;
    public String location;
    public String onlineStatus;
    public String onlineTime;
    public boolean firstLogin;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numeric or boolean fields are not, so a
        // null nickName prints as nickName='null' and locked 0 prints as locked=0.
        return "LoginResponse{" +
                "responseCode=" + responseCode +
                ", responseMsg='" + responseMsg + '\'' +
                ", id='" + id + '\'' +
                ", platform='" + platform + '\'' +
                ", username='" + username + '\'' +
                ", sex='" + sex + '\'' +
                ", nickName='" + nickName + '\'' +
                ", trueName='" + trueName + '\'' +
                ", picLink='" + picLink + '\'' +
                ", locked=" + locked +
                ", mobile='" + mobile + '\'' +
                ", userStatus='" + userStatus + '\'' +
                ", description='" + description + '\'' +
                ", tags='" + tags + '\'' +
                ", location='" + location + '\'' +
                ", onlineStatus='" + onlineStatus + '\'' +
                ", onlineTime='" + onlineTime + '\'' +
                ", firstLogin=" + firstLogin +
                '}';
    }
}
