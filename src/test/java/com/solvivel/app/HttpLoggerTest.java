/*
 * Tests HttpLogger in two ways. First, lines are fed to it directly: it gathers one exchange's
 * lines and writes them as a single ApiLog entry when the END HTTP line arrives. Second, a real
 * getUserInfo call is made through ApiNetManager, and the vk header it carries must show up masked
 * in the log.
 */
package com.solvivel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvivel.app.net.ApiNetManager;
import com.solvivel.app.net.HttpLogger;
import com.solvivel.app.net.ResponseCallBack;
import com.solvivel.app.net.ResultBean;
import com.solvivel.app.utils.ConfigSharedPreferenceUitls;

import io.reactivex.disposables.Disposable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class HttpLoggerTest extends BackendTestBase {

    @Test
    public void oneBlockPerExchangeWithJsonDecodedAndIndented() {
        HttpLogger logger = new HttpLogger();
        // When a second request line arrives before an END line, the first is dropped; the
        // expected block starts at the second request.
        logger.log("--> GET http://old.example/");
        logger.log("--> GET http://host.example/app/index_ad");
        logger.log("<-- 200 OK http://host.example/app/index_ad (5ms)");
        logger.log("{\"code\":0,\"msg\":\"\\u4f60\\u597d\",\"data\":[1,2]}");
        // Nothing is logged before the END line, because lines are held until the exchange is
        // complete.
        assertTrue(ShadowLog.getLogsForTag("ApiLog").isEmpty());
        logger.log("<-- END HTTP (40-byte body)");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ApiLog");
        assertEquals(1, logs.size());
        assertEquals("--> GET http://host.example/app/index_ad\n<-- 200 OK http://host.example/app/index_ad (5ms)\n"
                + "{\n    \"code\": 0,\n    \"msg\": \"你好\",\n    \"data\": [\n        1,\n        2\n    ]\n}\n"
                + "<-- END HTTP (40-byte body)\n", logs.get(0).msg);
    }

    @Test
    public void realExchangeIsLoggedWithVkRedacted() throws Exception {
        // The saved vk is sent as a request header, and the block must show it masked rather than
        // as its value.
        ConfigSharedPreferenceUitls.INSTANCE.saveLoginVk(RuntimeEnvironment.getApplication(), "secret-vk");
        AtomicBoolean answered = new AtomicBoolean();
        ApiNetManager.INSTANCE.getUserInfo(new ResponseCallBack<ResultBean<Object>>() {
            @Override public void onDisposable(Disposable d) { }
            @Override public void onFailure(String errorMsg) { answered.set(true); }
            @Override public void onSuccess(ResultBean<Object> response) { answered.set(true); }
        });
        // Either callback ends the wait, because the test only needs the exchange to have
        // finished.
        waitUntil(answered::get);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ApiLog");
        assertEquals(1, logs.size());
        String block = logs.get(0).msg;
        assertTrue(block, block.startsWith("--> GET ") && block.contains("/setting/brief_info") && block.contains("<-- END HTTP"));
        assertTrue(block, block.contains("vk: ██"));
        assertFalse(block.contains("secret-vk"));
    }
}
