/*
 * Turns an incoming push broadcast into a status-bar notification. The JSON payload in the bundle
 * extra is read for its alert text, target and action. An action equal to
 * NotificationHelper.ACTION_WEB or ACTION_USER posts the matching notification with the target
 * attached, and any other or absent action falls back to a plain one.
 */
package com.zenralia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/*
 * 接收自定义推送消息并显示通知
 */
public class MJCustomReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // A broadcast without extras, an empty payload string or an empty JSON object posts
            // nothing.
            if (null != bundle) {
                String jsonStr = bundle.getString("com.avos.avoscloud.Data");
                if (!TextUtils.isEmpty(jsonStr)) {
                    JSONObject jsonObject = JSONObject.parseObject(jsonStr);
                    if (!jsonObject.isEmpty()) {
                        String alert = jsonObject.getString("alert");
                        String target = jsonObject.getString("target");
                        String action = jsonObject.getString("action");
                        if (TextUtils.equals(action, NotificationHelper.ACTION_WEB)) {
                            NotificationHelper.showWebNotification(context, alert, target);
                        } else if (TextUtils.equals(action, NotificationHelper.ACTION_USER)) {
                            NotificationHelper.showUserNotification(context, alert, target);
                        } else {
                            // A null action lands here too, since TextUtils.equals treats null as
                            // unequal to a non-null constant.
                            NotificationHelper.showNotification(context, alert);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // 无法解析的推送数据直接忽略
        }
    }
}
