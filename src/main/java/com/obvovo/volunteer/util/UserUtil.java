/*
 * Account calls plus one parser. Login and password retrieval post unsigned forms, sendCheckCode
 * puts the phone number into the URL path, and detail and updatePassword carry the volunteerId,
 * timestamp and MD5 sign used elsewhere. Every request returns the raw response text, which
 * generateVolunteerInfo can turn into a VolunteerInfo.
 */
package com.obvovo.volunteer.util;

import com.obvovo.volunteer.application.Constants;
import com.obvovo.volunteer.model.VolunteerInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserUtil {
    private static final String LOGIN_URL = Constants.HOST + "/api/user/login";
    private static final String DETAIL_URL = Constants.HOST + "/api/user/detail";
    private static final String GET_CHECK_CODE_URL = Constants.HOST + "/api/captcha/lostpwd";
    private static final String RETRIEVE_PASSWORD_URL = Constants.HOST + "/api/user/retrievePassword";
    private static final String UPDATE_PASSWORD_URL = Constants.HOST + "/api/user/resetPassword";

    public static String login(String username, String pswd) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The username is sent under the tel field name, and the password goes as given, with no
        // hashing here.
        params.add(new BasicNameValuePair("tel", username));
        params.add(new BasicNameValuePair("password", pswd));
        return HttpClientUtil.post(LOGIN_URL, params);
    }

    public static String detail(String volunteerId, String token) {
        String url = DETAIL_URL + HttpClientUtil.generateSignStr(volunteerId, token);
        return HttpClientUtil.get(url);
    }

    public static String sendCheckCode(String tel) {
        // The number becomes a path segment rather than a query parameter, and no signature is
        // attached.
        String url = GET_CHECK_CODE_URL + "/" + tel;
        return HttpClientUtil.get(url);
    }

    public static String updatePassword(String volunteerId, String token, String oldPassword, String newPassword) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // One timestamp read feeds both the timestamp field and the signed string so they match.
        long time = System.currentTimeMillis();
        params.add(new BasicNameValuePair("volunteerId", volunteerId));
        params.add(new BasicNameValuePair("timestamp", time + ""));
        String signStr = volunteerId + "_" + time + "_" + token;
        String sign = EncryptUtil.getMD5Str(signStr);
        params.add(new BasicNameValuePair("sign", sign));
        params.add(new BasicNameValuePair("oldPassword", oldPassword));
        params.add(new BasicNameValuePair("newPassword", newPassword));
        return HttpClientUtil.post(UPDATE_PASSWORD_URL, params);
    }

    public static String retrievePassword(String tel, String checkCode, String password) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Field names differ from login: the number goes as phone and the check code as captcha.
        params.add(new BasicNameValuePair("phone", tel));
        params.add(new BasicNameValuePair("newPassword", password));
        params.add(new BasicNameValuePair("captcha", checkCode));
        return HttpClientUtil.post(RETRIEVE_PASSWORD_URL, params);
    }

    public static VolunteerInfo generateVolunteerInfo(String jsonStr) {
        // Returned when parsing fails, so a failure yields a VolunteerInfo from the no-argument
        // constructor rather than null.
        VolunteerInfo volunteer = new VolunteerInfo();

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            // The object is built only after every key reads; one missing key or a count that
            // cannot be read as an int throws before the assignment, leaving the default above.
            // Arguments are positional and must follow the VolunteerInfo constructor's order.
            volunteer = new VolunteerInfo(
                    jsonObject.getString("name"),
                    jsonObject.getString("tel"),
                    jsonObject.getString("idcard"),
                    jsonObject.getString("genderValue"),
                    jsonObject.getString("nationValue"),
                    jsonObject.getString("age"),
                    jsonObject.getString("height"),
                    jsonObject.getString("weight"),
                    jsonObject.getString("waistline"),
                    jsonObject.getString("chest"),
                    jsonObject.getString("sizeValue"),
                    jsonObject.getString("collegeName"),
                    jsonObject.getString("major"),
                    jsonObject.getString("gradeValue"),
                    jsonObject.getString("idPhotoWithFullPath"),
                    // head portrait is left empty
                    "",
                    jsonObject.getString("skill"),
                    jsonObject.getString("emergencyContactName"),
                    jsonObject.getString("emergencyContactTel"),
                    jsonObject.getString("experience"),
                    jsonObject.getInt("unSignedTaskNum"),
                    jsonObject.getInt("checkedInTaskNum"),
                    jsonObject.getInt("checkedOutTaskNum"),
                    jsonObject.getInt("placing"),
                    jsonObject.getString("taskTime"));

        } catch (JSONException e) {
            // The error is only printed; callers cannot tell failure from success except by the
            // default object's contents.
            e.printStackTrace();
        }
        return volunteer;
    }

}
