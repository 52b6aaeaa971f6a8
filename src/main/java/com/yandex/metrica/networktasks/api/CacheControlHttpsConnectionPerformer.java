/*
 * Sends a request carrying the client's previous ETag to a URL through the requester and reports
 * exactly one outcome to the client. A 200 leads to onResponse with the new ETag and the body, a
 * 304 leads to onNotModified, and any other code or any thrown error leads to onError.
 */
package com.yandex.metrica.networktasks.api;

import com.yandex.metrica.network.Response;

import java.util.List;

import javax.net.ssl.SSLSocketFactory;

public class CacheControlHttpsConnectionPerformer {
    private final HttpRequester requester;
    private final SSLSocketFactory sslSocketFactory;

    /**
     * This package-private constructor lets the requester be supplied directly; the public
     * constructor creates a new HttpRequester.
     */
    CacheControlHttpsConnectionPerformer(HttpRequester requester, SSLSocketFactory sslSocketFactory) {
        this.requester = requester;
        this.sslSocketFactory = sslSocketFactory;
    }

    public CacheControlHttpsConnectionPerformer(SSLSocketFactory sslSocketFactory) {
        this(new HttpRequester(), sslSocketFactory);
    }

    public void performConditionalRequest(String url, Client client) {
        boolean result = false;
        try {
            Response response = this.requester.request(client.getOldETag(), url, this.sslSocketFactory);
            switch (response.getCode()) {
                case 200:
                    // Only the first ETag value is used. A missing header, an empty list or a null
                    // first value all give an empty string to onResponse.
                    List<String> eTagList = (List) response.getHeaders().get("ETag");
                    String string = "";
                    if (eTagList != null && eTagList.size() > 0) {
                        String tempString = (String) eTagList.get(0);
                        if (tempString != null) {
                            string = tempString;
                        }
                    }
                    client.onResponse(string, response.getResponseData());
                    result = true;
                    break;
                case 304:
                    client.onNotModified();
                    result = true;
                    break;
                default:
                    break;
            }
        } catch (Throwable th) {
            // любая ошибка запроса сообщается клиенту через onError ниже
        }
        // result stays false for any code other than 200 or 304, and also when the request or a
        // client callback throws before result is set, so onError runs in all of those cases.
        if (result) return;
        client.onError();
    }
}
