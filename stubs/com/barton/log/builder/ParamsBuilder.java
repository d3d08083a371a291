// Stand-in for the analytics library's ParamsBuilder: the key-value parameters of one event.
package com.barton.log.builder;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamsBuilder {
    private final Map<String, String> mParams = new LinkedHashMap<>();

    public ParamsBuilder append(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    public ParamsBuilder append(Map<String, String> params) {
        mParams.putAll(params);
        return this;
    }

    @Override
    public String toString() {
        return mParams.toString();
    }
}
