/*
 * A small HTTP layer over HttpURLConnection. GET and form-encoded POST both go through read, which
 * returns the body only on status 200 and an empty string otherwise, and an IOException is caught
 * and also turned into "". Callers therefore see "" for every kind of failure, and JSON parsing of
 * it throws. generateSignStr builds the signed query prefix that GET urls start with.
 */
package com.obvovo.volunteer.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpClientUtil {
    /**
     * Connect and read timeouts in milliseconds, 10 seconds each.
     */
    private static final int TIMEOUT = 10000;

    /**
     * The signed query start "?volunteerId=…&timestamp=…&sign=…", signed as the POST requests are:
     * MD5 of volunteerId_timestamp_token. Callers append "&name=value" pairs.
     */
    public static String generateSignStr(String volunteerId, String token) {
        // The same millisecond timestamp goes into the query and the signed text. For example,
        // volunteerId "7", time 1000 and token "t" sign the text "7_1000_t".
        long time = System.currentTimeMillis();
        String sign = EncryptUtil.getMD5Str(volunteerId + "_" + time + "_" + token);
        return "?volunteerId=" + volunteerId + "&timestamp=" + time + "&sign=" + sign;
    }

    /**
     * GET request. Returns the response body, or "" when the request fails.
     */
    public static String get(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // read disconnects the connection whether it succeeds or throws.
            return read(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Form-encoded (UTF-8) POST request. Returns the response body, or "" when the request fails.
     */
    public static String post(String url, List<NameValuePair> params) {
        try {
            StringBuilder body = new StringBuilder();
            for (NameValuePair param : params) {
                // '&' goes only between pairs. For example, a=1 and b="x y" give "a=1&b=x+y",
                // since URLEncoder writes a space as '+'. A null value is sent as "b=".
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // Writing and closing the body sends the request, and read then waits for the
            // response.
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            return read(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String read(HttpURLConnection conn) throws IOException {
        try {
            // Any status other than 200 gives "", including other success codes such as 201.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The body is decoded as UTF-8 regardless of any charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // The finally block also runs when reading throws, and the IOException then reaches
            // get or post, which return "".
            conn.disconnect();
        }
    }
}
