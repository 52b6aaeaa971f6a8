package com.common.common.utils;

import static com.android.volley.VolleySingletonTest.await;
import static com.android.volley.VolleySingletonTest.request;
import static org.junit.Assert.assertEquals;

import com.android.volley.RequestQueue;
import com.android.volley.VolleySingleton;
import com.common.common.UserApp;
import com.common.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCipherTest {

    @Test
    public void clientAndServerAgreeOnAesWithBlankAndGivenKey() throws Exception {
        GameServer server = GameServer.start();
        try {
            // the server reads what LogUtils encodes (blank SDK key) and answers it encrypted under the asked key
            server.route("/echo", call -> {
                String text = GameServer.decrypt(call.param("ENCODE_DATA"), "", "0000000000000000");
                server.store.put("last", text);
                return LogUtils.sign(text).equals(call.param("sign"))
                        ? GameServer.encrypt(text, call.param("key"), "0000000000000000") : "bad sign";
            });
            RequestQueue queue = VolleySingleton.getInstance(UserApp.curApp()).getRequestQueue();
            // Two keys run through the same request, an empty one and a 20-character one; each
            // pass overwrites the server's "last" entry, so the first assertion below sees only
            // the current pass.
            for (String key : new String[]{"", "0123456789abcdef0123"}) {
                // The key is part of the JSON and the text holds non-ASCII characters, so a mix-up
                // in character encoding on either side fails the comparison.
                String json = "{\"user\":\"名前 " + key + "\"}";
                // One-element array that the request helper fills with the response body; await
                // polls until it is non-null.
                String[] answer = new String[1];
                queue.add(request("https://config.example:8608/echo?ENCODE_DATA=" + LogUtils.encode(json)
                        + "&sign=" + LogUtils.sign(json) + "&key=" + key, "remotecfg", answer));
                await(() -> answer[0] != null);
                assertEquals(json, server.store.get("last"));
                assertEquals(json, AesCipher.decrypt(answer[0], key, "0000000000000000"));
            }
        } finally {
            server.stop();
        }
    }
}
