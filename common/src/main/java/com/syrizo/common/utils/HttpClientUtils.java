/*
 * Sends form POST or query-string GET requests through one shared Apache HTTP client and returns
 * the response body as text. doPost and doGet differ only in where the toPairs result goes, the
 * body or the URI; both then hand the request to execute, which adds headers, sends it and reads
 * the body.
 */
package com.syrizo.common.utils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 请求工具，返回响应体文本。headers 可为 null。
 */
public class HttpClientUtils {

    /**
     * One client serves every call and thread, and its pooled connections are reused across
     * requests.
     */
    private static final CloseableHttpClient CLIENT = HttpClients.createDefault();

    /**
     * POST 请求，参数以 URL 编码表单提交
     */
    public static String doPost(String url, Map<String, String> params, Map<String, String> headers, String charset)
            throws IOException {
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(toPairs(params), charset));
        return execute(post, headers, charset);
    }

    /**
     * GET 请求，参数拼接在查询串中
     */
    public static String doGet(String url, Map<String, String> params, Map<String, String> headers, String charset)
            throws IOException, URISyntaxException {
        URIBuilder builder = new URIBuilder(url).setCharset(Charset.forName(charset)).addParameters(toPairs(params));
        return execute(new HttpGet(builder.build()), headers, charset);
    }

    /**
     * params must not be null, since forEach on it would throw NullPointerException; an empty map
     * gives an empty form body or no query string.
     */
    private static List<NameValuePair> toPairs(Map<String, String> params) {
        List<NameValuePair> pairs = new ArrayList<>();
        params.forEach((name, value) -> pairs.add(new BasicNameValuePair(name, value)));
        return pairs;
    }

    private static String execute(HttpRequestBase request, Map<String, String> headers, String charset) throws IOException {
        if (headers != null) {
            headers.forEach(request::addHeader);
        }
        // The status code is not checked, so an error response's body comes back like any other.
        // charset is used only when the response names none, and closing the response releases its
        // connection.
        try (CloseableHttpResponse response = CLIENT.execute(request)) {
            return EntityUtils.toString(response.getEntity(), charset);
        }
    }
}
