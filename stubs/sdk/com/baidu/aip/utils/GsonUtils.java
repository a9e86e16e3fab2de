/*
 * Stand-in for the Baidu face demo's GsonUtils: an object as JSON (written with Jackson). Not the
 * vendor's code.
 */
package com.baidu.aip.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class GsonUtils {
    public static String toJson(Object value) {
        try {
            return new ObjectMapper().writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
