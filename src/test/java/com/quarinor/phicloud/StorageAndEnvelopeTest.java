/*
 * Checks how JsonCallback turns raw reply text into ResponseCallback events. One test feeds it
 * three replies in turn, and the anonymous callback writes each onSuccess or onFailure call as a
 * line in a shared list. Each assertion removes the front entry, so both the content and the order
 * of events are checked. The final emptiness check proves that no extra event fired. A 200
 * envelope succeeds, a 402 envelope fails twice and broadcasts, and non-JSON text fails once.
 */
package com.quarinor.phicloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.bean.MetadataBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The reply envelope every job rests on. */
public class StorageAndEnvelopeTest extends AppTest {

    @Test
    public void jsonCallbackTurnsEnvelopesIntoCallbackEvents() {
        // Holds one line per callback event, in the order the events fired; the assertions below
        // take entries from the front.
        final List<String> events = new ArrayList<>();
        JsonCallback callback = new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String data, MetadataBean meta, String message) {
                events.add("success " + data + " " + message);
            }

            @Override
            public void onFailure(String data, MetadataBean meta, String message) {
                events.add("failure " + data + " " + message);
            }
        });

        callback.handleResponse("{\"responseCode\":200,\"responseMsg\":\"ok\",\"responseData\":{\"a\":1}}", 0);
        assertEquals("success {\"a\":1} ok", events.remove(0));

        String expired = "{\"responseCode\":402,\"responseError\":\"token expired\",\"responseData\":{}}";
        callback.handleResponse(expired, 0);
        // A 402 gives two failures in this order: first the code as data with responseError as the
        // message, then the whole reply with the generic data-error message.
        assertEquals("failure 402 token expired", events.remove(0));
        assertEquals("failure " + expired + " 返回数据错误", events.remove(0));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent must carry the token-failed action, so a 402 reaches the app
        // beyond the callback.
        assertEquals("com_quarinor_phibox_self_token_failed", sent.get(sent.size() - 1).getAction());

        callback.handleResponse("<html>bad gateway</html>", 0);
        assertEquals("failure <html>bad gateway</html> 返回数据错误", events.remove(0));
        // Being empty here proves the HTML reply raised exactly one failure.
        assertTrue(events.isEmpty());
    }
}
