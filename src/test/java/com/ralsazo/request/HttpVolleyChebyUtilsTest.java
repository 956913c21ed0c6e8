/*
 * Builds Volley requests with HttpVolleyChebyUtils and HttpVolleyForumUtils under Robolectric and
 * checks their method, URL and body, then passes raw responses through parse and deliver by hand.
 * A shared ICallBack writes each outcome into calls. Mall requests add user_id and access_token
 * from the default shared preferences, while forum requests add only the caller's parameters. A
 * JSON body decoded in the request's charset ends in success, and any other body ends in failure.
 */
package com.ralsazo.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.process.RequestParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpVolleyChebyUtilsTest {

    /**
     * Log of callback outcomes: success appends the JSON name field and failure a fixed word, so
     * one string shows both order and count.
     */
    private final StringBuilder calls = new StringBuilder();
    private final ICallBack callBack = new ICallBack() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            calls.append("success:").append(jsonObject.optString("name"));
        }

        @Override
        public void onFailure() {
            calls.append("failure");
        }
    };

    private RequestParams params() {
        RequestParams params = new RequestParams();
        // A space, Chinese text and an ampersand exercise form encoding: the space becomes +, &
        // becomes %26, and each Chinese character becomes three %XX bytes.
        params.addParameter("key word", "轮胎 a&b");
        return params;
    }

    @Test
    public void mallGetPutsParamsAndTokenInTheQueryAndPostInAFormBody() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The mall builder takes oauthId from user_id, and both access_token and oauth_token from
        // access_token, as the expected URL shows.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("user_id", "7").putString("access_token", "tok").commit();
        RequestParams params = params();
        HttpVolleyChebyUtils utils = new HttpVolleyChebyUtils();

        Request<JSONObject> get = utils.newRequest(app, HttpVolleyChebyUtils.REQUEST_MALL_SSL_GET,
                "https://h.example:8443/list?page=1", params, callBack);
        assertEquals(Request.Method.GET, get.getMethod());
        // Caller params follow the existing query after &, then the stored ids and client; only a
        // prefix is compared, so the userAgent value goes unchecked.
        assertTrue(get.getUrl(), get.getUrl().startsWith(
                "https://h.example:8443/list?page=1&key+word=%E8%BD%AE%E8%83%8E+a%26b&oauthId=7&access_token=tok&oauth_token=tok&client=androidApp&userAgent="));
        assertNull(get.getBody());
        // The caller's list stays as it was, for a resend after a token refresh.
        assertEquals(1, params.getParams().size());

        Request<JSONObject> post = utils.newRequest(app, HttpVolleyChebyUtils.REQUEST_POST,
                "http://h.example/save", params, callBack);
        assertEquals(Request.Method.POST, post.getMethod());
        assertEquals("http://h.example/save", post.getUrl());
        String body = new String(post.getBody(), "UTF-8");
        // A POST keeps the URL as given and moves the same encoded pairs into the form body.
        assertTrue(body, body.startsWith("key+word=%E8%BD%AE%E8%83%8E+a%26b&oauthId=7&access_token=tok"));
        assertTrue(post.getBodyContentType().startsWith("application/x-www-form-urlencoded"));
    }

    @Test
    public void forumRequestsCarryOnlyTheCallersParams() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("access_token", "tok").commit();
        HttpVolleyForumUtils forum = new HttpVolleyForumUtils();
        // Although a token is stored, the forum URL gains only the caller's pair, placed straight
        // after the trailing ? with no extra &.
        Request<JSONObject> get = forum.build(app, HttpVolleyForumUtils.REQUEST_GET, false,
                "http://f.example/topics?", params(), callBack);
        assertEquals("http://f.example/topics?key+word=%E8%BD%AE%E8%83%8E+a%26b", get.getUrl());
        // With null params the URL stays unchanged and the body is empty rather than null.
        Request<JSONObject> none = forum.build(app, HttpVolleyForumUtils.REQUEST_Forum_SSL_POST, true,
                "https://f.example:8443/topics", null, callBack);
        assertEquals("https://f.example:8443/topics", none.getUrl());
        assertEquals(0, none.getBody().length);
    }

    @Test
    public void answersGoToTheCallbackAsJsonAndOtherBodiesAsFailures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The charset argument is GBK and the body below is GBK-encoded, so the name comes back
        // intact only if parsing decodes with the request's charset.
        HttpVolleyChebyUtils.JsonFormRequest gbk = HttpVolleyChebyUtils.build(app, (byte) 0, false,
                "https://graph.example/user", null, HttpVolleyChebyUtils.copy(null), "GBK", callBack, 1);
        Response<JSONObject> answer = gbk.parseNetworkResponse(
                new NetworkResponse("{\"name\":\"小明\"}".getBytes("GBK")));
        // No RequestQueue runs here, so the parsed result is delivered by hand to reach onSuccess.
        gbk.deliverResponse(answer.result);
        assertEquals("success:小明", calls.toString());

        calls.setLength(0);
        HttpVolleyChebyUtils.JsonFormRequest mall = new HttpVolleyChebyUtils().newRequest(app,
                HttpVolleyChebyUtils.REQUEST_GET, "http://h.example/a", null, callBack);
        // A body that is not JSON yields an unsuccessful Response carrying an error, not a thrown
        // exception.
        Response<JSONObject> html = mall.parseNetworkResponse(new NetworkResponse("<html>".getBytes("UTF-8")));
        assertFalse(html.isSuccess());
        // Not a 401: no token refresh, the caller just hears of the failure.
        mall.deliverError(html.error);
        assertEquals("failure", calls.toString());
    }
}
