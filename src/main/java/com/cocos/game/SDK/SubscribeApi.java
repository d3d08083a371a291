/*
 * Defines a subscription-reminder API whose implementation is picked at runtime by reflection.
 * Factory.create asks createInstance to build the named class through its no-argument constructor.
 * If that yields null, it falls back to SubscribeApiEmpty, which answers every request at once
 * with -1 for each template.
 */
package com.cocos.game.SDK;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public interface SubscribeApi {
    class SubscribeResult {
        public String templateId;
        public String templateGroupId;
        public int code;
    
        public SubscribeResult(String templateId, String templateGroupId, int code) {
            this.templateId = templateId;
            this.templateGroupId = templateGroupId;
            this.code = code;
        }
    }

    interface Callback {
        void onCallback(Map<String, Integer> result);
    }
    
    void requestSubscribeRemind(Activity activity, Map<String, String> mapTemplateIds, Callback callback);

    void onUserAgreed(Context context);

    /**
     * Returns null rather than throwing when the class lookup or the no-argument constructor call
     * raises any exception, so callers must null-check the result.
     */
    static <T> T createInstance(String className ) {
        T instance = null;
        try {
            Class<T> clazz = (Class<T>) Class.forName(className);
            instance = clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // Class missing or not instantiable: caller falls back to a default implementation
        }

        return instance;
    }

    class SubscribeApiEmpty implements SubscribeApi {
        @Override
        public void requestSubscribeRemind(Activity activity, Map<String, String> mapTemplateIds, Callback callback) {
            Map<String, String> mapTemplateGroupIds = new HashMap<>();
            Map<String, Integer> result = new HashMap<>();
            // Every key of mapTemplateIds appears in the result with code -1, so the callback gets
            // one entry per requested template id; an empty input map yields an empty result.
            for (Map.Entry<String, String> entry : mapTemplateIds.entrySet()) {
                if (!mapTemplateGroupIds.containsKey(entry.getValue())) {
                    mapTemplateGroupIds.put(entry.getValue(), entry.getKey());
                }
                result.put(entry.getKey(), -1);
            }
            // A null callback is tolerated, and the request then has no visible effect.
            if (callback != null) {
                callback.onCallback(result);
            }
        }

        @Override
        public void onUserAgreed(Context context) {
        }
    }

    class Factory {
        public static SubscribeApi create() {
            SubscribeApi subscribeApi =  SubscribeApi.createInstance("com.cocos.game.SDK.SubscribeApiImpl");
            if (subscribeApi != null) {
                return subscribeApi;
            }
            
            return new SubscribeApiEmpty();
        }
    }
}
