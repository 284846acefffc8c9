package com.talmeto.ues.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The portal's JSON parsing: entity classes through UesGsonParser, free-form values through UesTypeAdapter.
 */
@RunWith(RobolectricTestRunner.class)
public class UesGsonParserTest {
    public static class Item extends UesGsonParser {
        int count;
    }

    @Test
    public void failedParseWithCatchingOnKeepsTheTextAndTheError() {
        String text = "{\"count\":\"many\"}";
        UesGsonParser item = UesGsonParser.fromJson(text, Item.class, true);
        assertTrue(item instanceof Item);
        assertEquals(text, item.getRawJson());
        assertTrue(item.getParsingError() instanceof JsonSyntaxException);
    }

    @Test
    public void wholeNumberAboveTwoToTheFiftyThirdIsReadExactly() {
        Type type = new TypeToken<Map<String, Object>>() { }.getType();
        Map<String, Object> map = UesGsonParser.createUesTypeAdapterGson(type).fromJson("{\"id\":9007199254740993}", type);
        assertEquals(9007199254740993L, map.get("id"));
    }
}
