/*
 * Builds GET URLs for the content list and detail endpoints from the signature query string that
 * HttpClientUtil.generateSignStr makes from user id and token, then returns the raw response text
 * of HttpClientUtil.get.
 */
package com.obvovo.volunteer.util;

import com.obvovo.volunteer.application.Constants;

public class ContentUtil {
    private static final String CONTENT_LIST_URL = Constants.HOST + "/api/content/list";
    private static final String CONTENT_DETAIL_URL = Constants.HOST + "/api/content/detail";

    public static String getList(String userId, String token, String contentType, String isTop, String page,
                                 String size) {
        String url = CONTENT_LIST_URL + HttpClientUtil.generateSignStr(userId, token);
        // Extra parameters are joined with '&', so they rely on the signature string already
        // opening the query.
        url += "&contentType=" + contentType;
        url += "&isTop=" + isTop;
        url += "&page=" + page;
        url += "&size=" + size;
        return HttpClientUtil.get(url);
    }

    public static String getDetail(String volunteerId, String token, String contentId) {
        String url = CONTENT_DETAIL_URL + HttpClientUtil.generateSignStr(volunteerId, token);
        url += "&id=" + contentId;

        return HttpClientUtil.get(url);
    }
}
