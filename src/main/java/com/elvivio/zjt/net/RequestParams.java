package com.elvivio.zjt.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of one request, in the order they were put.
 */
public class RequestParams {
    final Map<String, String> urlParams = new LinkedHashMap<>();

    public void put(String key, String value) {
        urlParams.put(key, value == null ? "" : value);
    }
}
