/*
 * Signs and sends requests to a remote HTTP API, then parses the JSON reply with Gson into a
 * RestfulResult of the caller's type. query temporarily adds partner_key to the params and joins
 * the sorted pairs as key=value with "&". It MD5-hexes that string, then swaps partner_key for the
 * sign and sends the params by GET or POST. queryWithDefPara first adds partner_id and a
 * millisecond timestamp, and postWithDefPara fixes the method to POST. The caller's map is changed
 * in place, and partner id and key are read from properties once, when the class loads.
 */
package com.syrizo.common.baijiacloud.utils;

import com.google.common.collect.Maps;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.syrizo.common.utils.HttpClientUtils;
import com.syrizo.common.utils.PropertiesReader;
import com.syrizo.common.utils.RestfulResult;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaijiacloudServiceUtil {
    private static final Logger log = LoggerFactory.getLogger(BaijiacloudServiceUtil.class);

    private static final String SIGN_SPLIT = "&";
    private static final String DEF_CHARSET = "UTF-8";

    /**
     * HTTP请求方式
     *
     */
    public enum RestMethod {
        GET, POST
    };

    private final static Gson gson = new Gson();

    public static String partnerId = PropertiesReader.getValue("baijiacloud", "live.partner_id");
    public static String partnerKey = PropertiesReader.getValue("baijiacloud", "live.partner_key");

    public static <T> RestfulResult<T> query(RestMethod restMethod, String url, Map<String, String> params,
                                         Map<String, String> headers, TypeToken<RestfulResult<T>> dataType) throws Exception {
        // The key takes part in the signed string but is removed before sending, so it never goes
        // out as a parameter; params must be a mutable, non-null map.
        params.put("partner_key", partnerKey);
        String signData = createSignData(params);
        String sign = getSignature(signData);
        params.remove("partner_key");
        params.put("sign", sign);

        String resultJson = null;
        // A null restMethod makes this switch throw NullPointerException.
        switch(restMethod) {
            case POST:
                resultJson = HttpClientUtils.doPost(url, params, headers, DEF_CHARSET);
                break;
            case GET:
                resultJson = HttpClientUtils.doGet(url, params, headers, DEF_CHARSET);
                break;
            default:
                break;
        }
        log.debug("resultJson＝{}", resultJson);
        // The TypeToken keeps the generic T at runtime so Gson can build the nested data type.
        return gson.fromJson( resultJson, dataType.getType());
    }

    public static <T> RestfulResult<T> queryWithDefPara(RestMethod restMethod, String url, Map<String, String> params,
                                                Map<String, String> headers, TypeToken<RestfulResult<T>> dataType) throws Exception {
        // A null map is replaced by a new one sized for partner_id, timestamp and the later sign.
        if (params == null) {
            params = Maps.newHashMapWithExpectedSize(3);
        }
        // These overwrite any caller-supplied partner_id or timestamp and are then covered by the
        // sign.
        params.put("partner_id", partnerId);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));

        return query(restMethod, url, params, headers, dataType);
    }

    public static <T> RestfulResult<T> postWithDefPara(String url, Map<String, String> params,
                                               Map<String, String> headers, TypeToken<RestfulResult<T>> dataType) throws Exception {
        return queryWithDefPara(RestMethod.POST, url, params, headers, dataType);
    }

    private static String createSignData(Map<String, String> params) {
        StringBuilder signData = new StringBuilder();
        if (params == null || params.isEmpty()) {
            return signData.toString();
        }
        int size = params.size();
        // The array is sized to the map, so toArray fills and returns this same array and the sort
        // reorders paraNames.
        String[] paraNames = new String[size];
        // sort keys alphabetically, partner_key always last
        Arrays.sort(params.keySet().toArray(paraNames), (o1, o2) -> {
            int result = o1.compareTo(o2);
            if (result == 0) {
                return 0;
            }
            if (o1.equals("partner_key")) {
                result = 1;
            }
            if (o2.equals("partner_key")) {
                result = -1;
            }
            return result;
        });

        String paraName = null;
        String value = null;
        // Example: {video_id=9, partner_id=1, partner_key=k} becomes
        // "partner_id=1&video_id=9&partner_key=k".
        for (int i = 0; i < size; i++) {
            paraName = paraNames[i];
            value = params.get(paraName);
            if (i != 0) {
                signData.append(SIGN_SPLIT);
            }
            signData.append(paraName).append("=").append(value);
        }
        return signData.toString();
    }

    /**
     * Returns 32 lowercase hex characters of the MD5 digest of the UTF-8 bytes.
     */
    private static String getSignature(String signData) {
        return DigestUtils.md5Hex(signData);
    }

    /**
     * Prints a signature for sample params without partner_key, using a seconds timestamp.
     */
    public static void main(String[] args) {
        Map<String, String> params = Maps.newHashMap();
        params.put("partner_id", "37167761");
        params.put("video_id", "10165572");

        params.put("timestamp", System.currentTimeMillis()/1000 + "");

        String signData = createSignData(params);
        String sign = getSignature(signData);

        System.out.println(sign);
    }

}
