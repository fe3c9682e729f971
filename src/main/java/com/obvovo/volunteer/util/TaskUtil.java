/*
 * Client calls for volunteer tasks, each returning the raw response text from HttpClientUtil. The
 * GET methods start from the signature query string of HttpClientUtil.generateSignStr and append
 * their own '&' parameters, while check-in and check-out post a form carrying volunteerId, a
 * timestamp and an MD5 sign of id, timestamp and token. Both check calls build the same form and
 * differ only in their endpoint, so a change to one usually belongs in the other.
 */
package com.obvovo.volunteer.util;

import com.obvovo.volunteer.application.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TaskUtil {
    private static final String TASK_LIST_URL = Constants.HOST + "/api/mission/listByType";
    private static final String LIST_BY_STATUS_URL = Constants.HOST + "/api/my/task/getTasks";
    private static final String TASK_DETAIL_URL = Constants.HOST + "/api/mission/taskDetail";
    private static final String SIGN_IN_URL = Constants.HOST + "/api/my/task/checkIn";
    private static final String SIGN_OUT_URL = Constants.HOST + "/api/my/task/checkOut";
    private static final String RANK_TOP_TEN_URL = Constants.HOST + "/api/my/hours/topTen";
    private static final String HOUR_DETAIL_URL = Constants.HOST + "/api/my/hours/taskHourDetails";
    private static final String TASK_TEAM_LIST_URL = Constants.HOST + "/api/mission/taskTeamList";

    /**
     * Type, page and size are passed through as strings, so paging values are neither checked nor
     * defaulted here.
     */
    public static String getList(String volunteerId, String token, String missionType, String page, String size) {
        String url = TASK_LIST_URL + HttpClientUtil.generateSignStr(volunteerId, token);
        url += "&type=" + missionType;
        url += "&page=" + page;
        url += "&size=" + size;

        return HttpClientUtil.get(url);
    }


    /**
     * The caller's taskState goes out as the status query parameter.
     */
    public static String listByStatus(String volunteerId, String token, String taskState, String page, String size) {
        String url = LIST_BY_STATUS_URL + HttpClientUtil.generateSignStr(volunteerId, token);
        url += "&status=" + taskState;
        url += "&page=" + page;
        url += "&size=" + size;
        return HttpClientUtil.get(url);
    }

    public static String detail(String volunteerId, String token, String taskId) {
        String url = TASK_DETAIL_URL + HttpClientUtil.generateSignStr(volunteerId, token);
        url += "&taskId=" + taskId;
        return HttpClientUtil.get(url);
    }

    public static String signIn(String volunteerId, String token, String taskId, String longitude, String latitude) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Read once so the timestamp sent and the one signed are equal; two separate reads could
        // differ by a millisecond and no longer match.
        long time = System.currentTimeMillis();
        params.add(new BasicNameValuePair("volunteerId", volunteerId));
        params.add(new BasicNameValuePair("timestamp", time + ""));
        // With id 42, time 1000 and token abc this hashes "42_1000_abc"; the token itself is not
        // sent.
        String signStr = volunteerId + "_" + time + "_" + token;
        String sign = EncryptUtil.getMD5Str(signStr);
        params.add(new BasicNameValuePair("sign", sign));
        params.add(new BasicNameValuePair("taskId", taskId));
        // Coordinates are sent as the caller's strings, unparsed and unchecked.
        params.add(new BasicNameValuePair("longitude", longitude));
        params.add(new BasicNameValuePair("latitude", latitude));
        return HttpClientUtil.post(SIGN_IN_URL, params);
    }

    /**
     * Same form as signIn with the endpoint swapped; keep the two signing blocks in step.
     */
    public static String signOut(String volunteerId, String token, String taskId, String longitude, String latitude) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        long time = System.currentTimeMillis();
        params.add(new BasicNameValuePair("volunteerId", volunteerId));
        params.add(new BasicNameValuePair("timestamp", time + ""));
        String signStr = volunteerId + "_" + time + "_" + token;
        String sign = EncryptUtil.getMD5Str(signStr);
        params.add(new BasicNameValuePair("sign", sign));
        params.add(new BasicNameValuePair("taskId", taskId));
        params.add(new BasicNameValuePair("longitude", longitude));
        params.add(new BasicNameValuePair("latitude", latitude));
        return HttpClientUtil.post(SIGN_OUT_URL, params);
    }

    /**
     * Sends only the signature string; no paging or filter parameters are added.
     */
    public static String rankTopTen(String volunteerId, String token) {
        String url = RANK_TOP_TEN_URL + HttpClientUtil.generateSignStr(volunteerId, token);
        return HttpClientUtil.get(url);
    }

    public static String hourDetail(String volunteerId, String token) {
        String url = HOUR_DETAIL_URL + HttpClientUtil.generateSignStr(volunteerId, token);
        return HttpClientUtil.get(url);
    }

    /**
     * Lists entries for one task, using the same page and size paging as the other list calls.
     */
    public static String taskTeamList(String volunteerId, String token, String taskId, String page, String size) {
        String url = TASK_TEAM_LIST_URL + HttpClientUtil.generateSignStr(volunteerId, token);
        url += "&taskId=" + taskId;
        url += "&page=" + page;
        url += "&size=" + size;
        return HttpClientUtil.get(url);
    }
}
