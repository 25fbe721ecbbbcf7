/*
 * Declares the backend's HTTP API as a Retrofit service interface, so Retrofit generates the
 * implementation and each method maps its arguments onto one request to a fixed absolute URL. GET
 * methods put their arguments into the query string, while @FormUrlEncoded POST methods send them
 * as a form body. Each call returns an RxJava 1 Observable, which needs an RxJava call adapter on
 * the Retrofit instance. The request runs when the Observable is subscribed, and the decoded
 * response is emitted once. The methods share no state and have no required call order, though the
 * same userId string is passed to most of them.
 */
package com.telbelio.http;

import com.telbelio.bean.MaterialBean;
import com.telbelio.bean.SubjectBean;
import com.telbelio.response.AdScheduleRsp;
import com.telbelio.response.BaseResponse;
import com.telbelio.response.CountRsp;
import com.telbelio.response.CreateUserResponse;
import com.telbelio.response.GetAppVerResponse;
import com.telbelio.response.LoginResponse;
import com.telbelio.response.MainTagRsp;
import com.telbelio.response.MaterialListResponse;
import com.telbelio.response.MediaResponse;
import com.telbelio.response.PlayInfoRsp;
import com.telbelio.response.PushMsgRsp;
import com.telbelio.response.RecommendChoiceResponse;
import com.telbelio.response.RecommendMoreResponse;
import com.telbelio.response.RecommendNewSubjectRsp;
import com.telbelio.response.RelatedMaterialsResponse;
import com.telbelio.response.SubjectListResponse;
import com.telbelio.response.SubjectMaterialResponse;
import com.telbelio.response.SubscribeSubjectResponse;
import com.telbelio.response.UserConfigResponse;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Interface constants are implicitly public static final. The three like states are zero for
 * neutral, positive for liked and negative for disliked.
 */
public interface RetrofitHttpClient {
    // 素材推荐状态：未操作
    int MATERIAL_STATUS_NORMAL = 0;
    // 素材推荐状态：喜欢
    int MATERIAL_STATUS_LIKE = 1;
    // 素材推荐状态：不喜欢
    int MATERIAL_STATUS_DISLIKE = -1;

    /**
     * Posts to the same login endpoint as otherLogin but sends a username and password, while
     * otherLogin sends profile fields instead; both return LoginResponse. A null argument is left
     * out of the form body rather than sent as an empty value.
     */
    @FormUrlEncoded
    @POST("https://api.backend.example/user/customerLoginByUId.shtml")
    Observable<LoginResponse> doPhoneLogin(@Field("username") String username,
                                          @Field("password") String password,
                                          @Field("platform") String platform,
                                          @Field("deviceID") String deviceID,
                                          @Field("OS_type") String OS_type,
                                          @Field("OS_version") String OS_version);

    /**
     * Uses the same endpoint and response type as doPhoneLogin, but replaces the password with
     * nickName, picLink and userID. Only the annotation keys reach the server, so a field key that
     * is spelled differently from what the server expects is silently ignored there.
     */
    @FormUrlEncoded
    @POST("https://api.backend.example/user/customerLoginByUId.shtml")
    Observable<LoginResponse> otherLogin(@Field("username") String username,
                                         @Field("nickName") String nickName,
                                         @Field("picLink") String picLink,
                                         @Field("userID") String userID,
                                         @Field("platform") String platform,
                                         @Field("deviceID") String deviceID,
                                         @Field("OS_type") String OS_type,
                                         @Field("OS_version") String OS_version);

    /**
     * 创建临时用户
     */
    @GET("http://api.backend.example/user/creatUserAndDeviec.shtml")
    Observable<CreateUserResponse> createTempUser(@Query("deviceID") String deviceID);

    /**
     * With a null userId, Retrofit drops the query parameter entirely instead of sending an empty
     * "userId=".
     */
    @GET("http://api.backend.example/subject/getWeMediaSubject.shtml")
    Observable<MediaResponse> getWeMediaSubject(@Query("userId") String userId);

    /**
     * Because num is a primitive int, it is always present in the query, so a caller passing 0
     * sends "num=0" instead of leaving the count out.
     */
    @GET("http://api.backend.example/subject/getSelectedSubjects.shtml")
    Observable<SubjectListResponse> getSelectedSubject(@Query("userId") String userId,
                                                       @Query("num") int num);

    /**
     * 根据标签获取素材的新鲜事
     */
    @GET("http://api.backend.example/material/getByTag.shtml")
    Observable<RecommendNewSubjectRsp> getByTags(@Query("userId") String userId,
                                                 @Query("id") String id,
                                                 @Query("tagname") String tagName,
                                                 @Query("pageNow") int pageNow);

    /**
     * Pages through results with two primitive ints that are always sent. For example, userId
     * "u1", pageSize 10 and pageNow 2 produce a query of userId=u1&pageSize=10&pageNow=2.
     */
    @GET("http://api.backend.example/subject/getChoicenessSubjects.shtml")
    Observable<RecommendChoiceResponse> getChoicenessSubject(@Query("userId") String userId,
                                                             @Query("pageSize") int pageSize,
                                                             @Query("pageNow") int pageNow);

    /**
     * 修改订阅号的关注状态
     */
    @GET("http://api.backend.example/subject/changeFocusOfSubject.shtml")
    Observable<SubscribeSubjectResponse> focusSubject(@Query("userId") String userId,
                                                      @Query("id") String id,
                                                      @Query("isfocus") int isfocus);

    /**
     * 获取推荐更多
     */
    @GET("http://api.backend.example/subject/getMoreSubjects.shtml")
    Observable<RecommendMoreResponse> getRecommendList(@Query("userId") String userId,
                                                       @Query("pageNow") int pageNow,
                                                       @Query("num") int num);

    /**
     * 获取未订阅列表
     */
    @GET("http://api.backend.example/subject/getNotfocusSubjectsRandom.shtml")
    Observable<SubjectListResponse> getUnSubscribedList(@Query("userId") String userId,
                                                        @Query("num") int num);
    /**
     * 设置关注的订阅号
     */
    @GET("http://api.backend.example/subject/setFocusSubjects.shtml")
    Observable<BaseResponse> focusSubjects(@Query("userId") String userId,
                                           @Query("ids") String ids);

    /**
     * 获得已关注的订阅号列表
     */
    @GET("http://api.backend.example/subject/getByUserId.shtml")
    Observable<SubjectListResponse> getMySubscribe(@Query("userId") String userId,
                                                   @Query("type") Integer type,
                                                   @Query("pageNow") int pageNow);

    /**
     * 获取订阅列表
     */
    @GET("http://api.backend.example/material/getSubscriptionMaterials.shtml")
    Observable<MaterialListResponse> getSubscribeList(@Query("userId") String userId,
                                                      @Query("pageNow") int pageNow);

    /**
     * 获取相关订阅号
     */
    @GET("http://api.backend.example/subject/getRelativeSubject.shtml")
    Observable<SubjectListResponse> getRelativeSubject(@Query("subjectId") String subjectId,
                                                       @Query("materialId") String materialId);
    /**
     * 获取订阅号素材列表
     * @param id 当前素材的id
     */
    @FormUrlEncoded
    @POST("http://api.backend.example/material/getSubjectMaterials.shtml")
    Observable<SubjectMaterialResponse> getSubjectMaterials(@Field("subjectId") String subjectId,
                                                            @Field("userId") String userId,
                                                            @Field("id") String id,
                                                            @Field("pageNow") int pageNow);

    /**
     * 根据id修改素材的喜欢状态
     */
    @GET("http://api.backend.example/material/setLikeType.shtml")
    Observable<BaseResponse> likeMaterial(@Query("userId") String userId,
                                          @Query("id") String id,
                                          @Query("subjectId") String subjectId,
                                          @Query("likeOrNot") int staus);
    /**
     * APP退出登录
     */
    @FormUrlEncoded

    @POST("http://api.backend.example/user/custermerLogout.shtml")
    Observable<BaseResponse> logout(@Field("userId") String userId);

    /**
     * 用户反馈
     */
    @GET("http://api.backend.example/suggestion/addSuggestionByUid.shtml")
    Observable<BaseResponse> feedback(@Query("content") String content, @Query("userId") String userId);

    /**
     * 获取推送消息列表
     */
    @GET("http://api.backend.example/pushMessage/getPushMessage.shtml")
    Observable<PushMsgRsp> getPushMessage(@Query("pageSize") int pageSize,
                                          @Query("pageNow") int pageNow);

    /**
     * 切换推送
     */
    @GET("http://api.backend.example/subject/modifyPushType.shtml")
    Observable<BaseResponse> modifyPushType(@Query("id") String id,
                                            @Query("userId") String userId,
                                            @Query("needPush") int needPush);

    /**
     * 获取闪屏广告
     */
    @GET("http://api.backend.example/adSchedule/getAdScheduleForShow.shtml")
    Observable<AdScheduleRsp> getAdSchedule();

    /**
     * 获取版本信息，是否强制升级
     */
    @GET("http://api.backend.example/app/getAppVersion.shtml")
    Observable<GetAppVerResponse> getAppVersion();

    /**
     * 修改用户配置信息
     */
    @GET("http://api.backend.example/user/updateUserConfig.shtml")
    Observable<BaseResponse> updateUserConfig(@Query("userId") String userId,
                                              @Query("needPush") Integer needPush,
                                              @Query("autoplay") Integer autoplay,
                                              @Query("muteplay") Integer muteplay,
                                              @Query("networkRemind") Integer networkRemind);

    /**
     * 获取用户配置信息
     */
    @GET("http://api.backend.example/user/getUserConfig.shtml")
    Observable<UserConfigResponse> getUserConfig(@Query("userId") String userId);

    /**
     * num is a boxed Integer, unlike the int counts in the other methods, so passing null omits it
     * from the query altogether.
     */
    @GET("http://api.backend.example/material/getRelatedMaterials.shtml")
    Observable<RelatedMaterialsResponse> getRelatedMaterials(@Query("userId") String userId,
                                                             @Query("materialId") String materialId,
                                                             @Query("subjectId") String subjectId,
                                                             @Query("num") Integer num);

    /**
     * 获得我喜欢的素材列表
     */
    @GET("http://api.backend.example/material/findByUserLikes.shtml")
    Observable<MaterialListResponse> getLikeMaterialList(@Query("userId") String userId,
                                                         @Query("pageNow") int pageNow);

    /**
     * Returns the raw ResponseBody with no converter, so the caller reads the image bytes itself
     * and must close the body to release the connection. The OS value is sent under the key
     * "Os_type".
     */
    @GET("http://api.backend.example/ad/getPic.shtml")
    Observable<ResponseBody> getSplashImage(@Query("picSize") String size, @Query("Os_type") String OS_type);

    /**
     * Sends registration data as a form body. password and verifypassword are both forwarded
     * exactly as given, and nothing in this method compares them. authCode uses the same field
     * name as in findPwd.
     */
    @FormUrlEncoded
    @POST("https://api.backend.example/user/registerByMobileByUId.shtml")
    Observable<BaseResponse> register(@Field("mobile") String mobile,
                                      @Field("authCode") String authCode,
                                      @Field("password") String password,
                                      @Field("verifypassword") String verifypassword,
                                      @Field("deviceID") String deviceID,
                                      @Field("userID") String userID);

    /**
     * Retrofit ignores the Java parameter name, so authtype is sent under the form key "authType".
     */
    @FormUrlEncoded
    @POST("https://api.backend.example/auth/sendAuthCode.shtml")
    Observable<BaseResponse> getVerifyCode(@Field("mobile") String mobile,
                                           @Field("authType") String authtype);

    /**
     * Takes the same mobile, authCode, password and verifypassword fields as register, without the
     * device and user ids.
     */
    @FormUrlEncoded
    @POST("https://api.backend.example/user/findPasswordByMobile.shtml")
    Observable<BaseResponse> findPwd(@Field("mobile") String mobile,
                                     @Field("authCode") String authCode,
                                     @Field("password") String password,
                                     @Field("verifypassword") String verifypassword);

    /**
     * 获取用户基本信息
     */
    @GET("http://api.backend.example/user/getBaseInfo.shtml")
    Observable<LoginResponse> getUserInfo(@Query("id") String userId);

    /**
     * The avatar is sent as a plain string form field rather than a multipart file, so callers
     * pass whatever text form of the picture the server accepts. The user id goes under the key
     * "uId".
     */
    @FormUrlEncoded
    @POST("http://api.backend.example/user/uploadPicByUId.shtml")
    Observable<BaseResponse> editUserAvatar(@Field("uId") String userId,
                                            @Field("pic") String avatar);


    /**
     * The user id goes under "id" here, not "userId". Form fields are encoded in parameter order,
     * so nickName comes first in the body.
     */
    @FormUrlEncoded
    @POST("http://api.backend.example/user/updateUserBaseInfo.shtml")
    Observable<BaseResponse> editUserNickname(@Field("nickName") String nickname,
                                              @Field("id") String userId);

    /**
     * 获取素材的播放地址
     */
    @GET("http://api.backend.example/material/getMaterialPlayInfo.shtml")
    Observable<PlayInfoRsp> getMaterialPlayInfo(@Query("userId") String userId,
                                                @Query("materialid") String materialid,
                                                @Query("subjectId") String subjectId);
    /**
     * 更新分享次数
     */
    @GET("http://api.backend.example/material/updateSharenum.shtml")
    Observable<BaseResponse> updateSharenum(@Query("userId") String userId,
                                            @Query("id") String id);

    /**
     * 获得主标签集合
     */
    @GET("http://api.backend.example/tags/getMainTags.shtml")
    Observable<MainTagRsp> getMainTags(@Query("userId") String userId);

    /**
     * 获得订阅/喜欢的数量
     */
    @GET("http://api.backend.example/subject/getCountOfLikeAndFocus.shtml")
    Observable<CountRsp> getCountOfLikeAndSub(@Query("userId") String userId);

    /**
     *  获得素材列表
     */
    @GET("http://api.backend.example/material/searchMaterial.shtml")
    Observable<List<MaterialBean>> searchMaterial(@Query("userId") String userId,
                                                  @Query("materialName") String materialName,
                                                  @Query("pageSize") int pageSize,
                                                  @Query("pageNow") int pageNow);


    /**
     *  获得订阅号列表
     */
    @GET("http://api.backend.example/subject/searchSubject.shtml")
    Observable<List<SubjectBean>> searchSubject(@Query("userId") String userId,
                                                @Query("subjectName") String subjectName,
                                                @Query("pageSize") int pageSize,
                                                @Query("pageNow") int pageNow);


    /**
     * 随机获取素材列表
     */
    @GET("http://api.backend.example/material/getMaterialsRandom.shtml")
    Observable<MaterialListResponse> getRandomMaterials(@Query("userId") String userId);
}
