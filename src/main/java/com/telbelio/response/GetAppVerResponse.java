/*
 * Response describing one app version: its version string, minimum version code, download URI,
 * force-update flag and two user ids.
 */
package com.telbelio.response;

public class GetAppVerResponse extends BaseResponse {

    public String appType;
    public int createUser;
    public String description;
    public String downloadURI;
    public int forceUpdate;
    public int id;
    public int minVersionCode;
    public int updateUser;
    public String versionNo;
}
