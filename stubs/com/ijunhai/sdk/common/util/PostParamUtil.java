/*
 * Stand-in for the host framework that loads channel plug-ins (not rebuilt): only what DiyiboChannelAPI uses.
 */
package com.ijunhai.sdk.common.util;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class PostParamUtil {
    /** The map as a JSON object, URL-encoded. */
    public static String mapJsonURLEncodeString(Map<String, Object> map) {
        try {
            return URLEncoder.encode(new JSONObject(map).toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
