package com.avos.avoscloud;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * Stand-in for the LeanCloud SDK push, delivered in-process: when this device's installation
 * matches the query (its "user"), the payload goes as a broadcast to the app's receiver, with the
 * payload's "action" as the intent action and the whole payload as JSON under the extra
 * "com.avos.avoscloud.Data". Other devices cannot be reached.
 */
public class AVPush {
    private AVQuery<AVInstallation> query;
    private Map<String, Object> data;

    public void setQuery(AVQuery<AVInstallation> query) {
        this.query = query;
    }

    /**
     * This flag and the iOS one are ignored here; the SDK uses them to pick which platforms get
     * the push.
     */
    public void setPushToAndroid(boolean pushToAndroid) {
    }

    public void setPushToIOS(boolean pushToIOS) {
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public void sendInBackground() {
        AVInstallation me = AVInstallation.getCurrentInstallation();
        Context context = Store.context();
        if (query == null || data == null || me.getObjectId() == null || context == null
                || !(data.get("action") instanceof String)) {
            return;
        }
        try {
            for (AVInstallation installation : query.find()) {
                if (me.getObjectId().equals(installation.getObjectId())) {
                    Intent intent = new Intent((String) data.get("action"));
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("com.avos.avoscloud.Data", JSON.toJSONString(data));
                    context.sendBroadcast(intent);
                }
            }
        } catch (AVException e) {
            // 查询失败时不推送
        }
    }
}
