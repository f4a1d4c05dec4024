/*
 * Plain JUnit tests, run without Robolectric, of JSONUtil's conversions and field readers and of
 * ResultBean.getArrayData. They pin down the edge cases. Malformed input gives null. A missing
 * field or a JSON null reads as an empty string. Numbers in a map come back as Double.
 */
package com.solvivel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.reflect.TypeToken;
import com.solvivel.app.entity.DocumentBean;
import com.solvivel.app.net.ResultBean;
import com.solvivel.app.utils.JSONUtil;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

public class JSONUtilTest {
    /**
     * The title holds <, & and >, so any escaping during parsing or writing would show up in the
     * assertions.
     */
    private static final String DOC = "{\"title\":\"<a&b>\",\"url\":\"u\"}";

    @Test
    public void convertsObjectsAndArrays() {
        // The expected text keeps < & > literally, so HTML-escaped output would fail this check.
        assertEquals("{\"k\":\"<a&b>\"}", JSONUtil.toJSONString(Collections.singletonMap("k", "<a&b>")));
        assertEquals("<a&b>", JSONUtil.parseObject(DOC, DocumentBean.class).getTitle());
        // The middle argument names the member whose value is parsed, here "data".
        assertEquals("u", JSONUtil.<DocumentBean>parseObject("{\"code\":0,\"data\":" + DOC + "}", "data", DocumentBean.class).getUrl());
        List<DocumentBean> typed = JSONUtil.parseObject(("[" + DOC + "]").getBytes(StandardCharsets.UTF_8), new TypeToken<List<DocumentBean>>() { }.getType());
        assertEquals("u", typed.get(0).getUrl());
        assertNull(JSONUtil.parseObject("[oops".getBytes(StandardCharsets.UTF_8), DocumentBean.class));
        List<DocumentBean> array = JSONUtil.parseArray("[" + DOC + ",{\"title\":\"t2\"}]", DocumentBean.class);
        assertEquals(2, array.size());
        assertEquals("t2", array.get(1).getTitle());
        // A new ResultBean has no data, and getArrayData returns null for it.
        assertNull(new ResultBean<Object>().getArrayData(DocumentBean.class));
    }

    @Test
    public void readsFieldsAndMaps() {
        String json = "{\"a\":\"x\",\"n\":5,\"user\":{\"name\":\"z\"}}";
        assertEquals("x", JSONUtil.getDataStr(json, "a"));
        // A number is read back as its text, "5".
        assertEquals("5", JSONUtil.getDataStr(json, "n"));
        assertEquals("z", JSONUtil.getStringField(json, "user", "name"));
        assertEquals("x", JSONUtil.getStringField(json, "a"));
        assertEquals("", JSONUtil.getStringField(json, "missing"));
        assertEquals("", JSONUtil.getStringField("{\"a\":null}", "a"));
        // Map values parse as Doubles, so 5 comes back as 5.0.
        assertEquals(5.0, JSONUtil.jsonToMap(json).get("n"));
        assertNull(JSONUtil.jsonToMap("{oops"));
    }
}
