// Stand-in for the LeanCloud IM SDK (com.avos.avoscloud.im.v2), replaced in-process: a query over
// the conversations kept by AVIMConversation. Conditions: "objectId" in a set, exact members, and
// an attribute equal to a value ("attr.<name>", numbers compared by value).
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMConversationQuery {
    private final AVIMClient client;
    private Collection<?> ids;
    private List<String> members;
    private final Map<String, Object> attributes = new HashMap<>();
    private int limit = 10;

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    public AVIMConversationQuery whereContainsIn(String key, Collection<?> values) {
        // Only the objectId key is kept here and any other key is dropped without effect, whereas
        // the real query sends the condition to the server.
        if ("objectId".equals(key)) {
            ids = values;
        }
        return this;
    }

    public AVIMConversationQuery withMembers(List<String> members) {
        this.members = members;
        return this;
    }

    public AVIMConversationQuery whereEqualTo(String key, Object value) {
        // Keys without the attr. prefix are ignored here, unlike the real query, which filters on
        // them too.
        if (key.startsWith("attr.")) {
            attributes.put(key.substring(5), value);
        }
        return this;
    }

    public AVIMConversationQuery setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public void findInBackground(final AVIMConversationQueryCallback callback) {
        final List<AVIMConversation> result = new ArrayList<>();
        for (AVIMConversation.Record r : AVIMConversation.allRecords()) {
            if (result.size() < limit && matches(r)) {
                result.add(client.getConversation(r.id));
            }
        }
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(result, null);
                }
            }
        });
    }

    private boolean matches(AVIMConversation.Record r) {
        if (ids != null && !ids.contains(r.id)) {
            return false;
        }
        if (members != null && !AVIMConversation.hasMembers(r, members)) {
            return false;
        }
        for (Map.Entry<String, Object> e : attributes.entrySet()) {
            Object v = r.attributes.get(e.getKey());
            boolean same = v instanceof Number && e.getValue() instanceof Number
                    ? ((Number) v).doubleValue() == ((Number) e.getValue()).doubleValue()
                    : v != null && v.equals(e.getValue());
            if (!same) {
                return false;
            }
        }
        return true;
    }
}
