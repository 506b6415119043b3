/*
 * Accumulates a URL in one StringBuilder. Path text goes in unchanged, while each parameter is
 * URL-encoded; hasParam picks the separator, so all paths should be appended before the first
 * parameter.
 */
package com.prirorio.share.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds a request URL: a path, then URL-encoded parameters, "?" before the first and "&" between.
 */
public class RequestBuilder {
    private final StringBuilder url = new StringBuilder();
    private boolean hasParam;

    public void appendPath(String path) {
        url.append(path);
    }

    public void appendParam(String name, String value) {
        // For example, appendParam("a b", "x&y") as the first parameter adds ?a+b=x%26y.
        url.append(hasParam ? '&' : '?').append(encode(name)).append('=').append(encode(value));
        hasParam = true;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
