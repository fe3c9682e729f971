/*
 * Posts user feedback as a form whose sign field vouches for the volunteer without sending the
 * token.
 */
package com.obvovo.volunteer.util;

import com.obvovo.volunteer.application.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedBackUtil {
    private static final String ADD_FEEDBACK_URL = Constants.HOST + "/api/feedback/add";

    public static String addFeedback(String volunteerId, String token, String content) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        long time = System.currentTimeMillis();
        params.add(new BasicNameValuePair("volunteerId", volunteerId));
        params.add(new BasicNameValuePair("timestamp", time + ""));
        // The token is only hashed, not sent; e.g. id 42, time 1000 and token abc give the MD5 of
        // "42_1000_abc", and the same time value goes out as timestamp so the two can be matched.
        String signStr = volunteerId + "_" + time + "_" + token;
        String sign = EncryptUtil.getMD5Str(signStr);
        params.add(new BasicNameValuePair("sign", sign));
        params.add(new BasicNameValuePair("content", content));
        return HttpClientUtil.post(ADD_FEEDBACK_URL, params);
    }

}
