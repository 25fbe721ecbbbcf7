/*
 * Receives callbacks from the cloud push SDK. Most callbacks only log what arrived. onMessage
 * raises a "new push" flag in the default shared preferences. onNotificationOpened parses the
 * notification's JSON extras and routes the user either to video playback or to the subscription
 * list. The same three extra keys are read in two places: from a map when a notification arrives,
 * and from a JSON string when it is opened.
 */
package com.telbelio.receiver;

import android.content.Context;
import android.preference.PreferenceManager;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.telbelio.bean.PushMsgBean;
import com.telbelio.features.material.VideoPlayActivity;
import com.telbelio.features.user.mysubscribe.MySubscribeActivity;
import com.telbelio.utils.LogUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

public class MyPushReceiver extends MessageReceiver {
    public static final String REC_TAG = "MyPushReceiver";

    /**
     * Extra keys are looked up both in the map given to onNotification and in the JSON string
     * given to onNotificationOpened.
     */
    public static final String PUSH_TYPE = "pushType";
    public static final String MATERIAL_ID = "materialId";
    public static final String SUBJECT_ID = "subjectId";

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        if (extraMap != null) {
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                LogUtils.i(REC_TAG, "@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());
            }
            // These values are only logged here. Navigation happens later, in
            // onNotificationOpened, from the JSON copy of the extras.
            String pushType = extraMap.get(PUSH_TYPE);
            String materialId = extraMap.get(MATERIAL_ID);
            String subjectId = extraMap.get(SUBJECT_ID);

            LogUtils.e("MPS:MessageReceiver", "pushType >> " + pushType);
            LogUtils.e("MPS:MessageReceiver", MATERIAL_ID + " >> " + materialId);
            LogUtils.e("MPS:MessageReceiver", SUBJECT_ID + " >> " + subjectId);
        } else {
            LogUtils.i(REC_TAG, "@收到通知 && 自定义消息为空");
        }
        LogUtils.i(REC_TAG, "收到一条推送通知 ： " + title);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        LogUtils.i(REC_TAG, "onNotificationReceivedInApp ： " + " : " + title + " : " + summary + "  " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl);

    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        LogUtils.e("MPS:MessageReceiver", "收到一条推送消息");
        // apply() writes the flag asynchronously, and nothing in this class clears it again.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("NEW_PUSH_IN", true).apply();

    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {

        PushServiceFactory.getCloudPushService();
        LogUtils.i(REC_TAG, "onNotificationOpened ： " + " : " + title + " : " + summary + " : " + extraMap);
        String pushType = null;
        String materialId = null;
        String subjectId = null;
        try {
            JsonParser parser = new JsonParser();  //创建JSON解析器
            // A notification without extras reads as an empty payload.
            JsonObject object = extraMap == null ? new JsonObject() : (JsonObject) parser.parse(extraMap);  //创建JsonObject对象
            // A field the push leaves out stays null.
            pushType = object.has(PUSH_TYPE) ? object.get(PUSH_TYPE).getAsString() : null;
            materialId = object.has(MATERIAL_ID) ? object.get(MATERIAL_ID).getAsString() : null;
            subjectId = object.has(SUBJECT_ID) ? object.get(SUBJECT_ID).getAsString() : null;
        } catch (JsonSyntaxException e) {
            // After a syntax error, the ids that were not yet read stay null. With pushType null,
            // no screen is opened.
            e.printStackTrace();
        }

        // pushType "1" opens playback and "2" opens the subscription list sorted by update; any
        // other value does nothing. For example, the extras {"pushType":"1","materialId":"m7"}
        // open VideoPlayActivity with materialId "m7" and subjectId null.
        if (pushType != null) {
            if (pushType.equals("1")) {
                PushMsgBean msg = new PushMsgBean();
                msg.materialId = materialId;
                msg.subjectId = subjectId;
                VideoPlayActivity.start(context, msg);
            } else if (pushType.equals("2")) {
                MySubscribeActivity.start(context, MySubscribeActivity.SORT_TYPE_UPDATE);
            }
        }
    }

    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        LogUtils.i(REC_TAG, "onNotificationRemoved ： " + messageId);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        LogUtils.i(REC_TAG, "onNotificationClickedWithNoAction ： " + " : " + title + " : " + summary + " : " + extraMap);
    }
}
