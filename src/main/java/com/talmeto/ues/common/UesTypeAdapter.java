/*
 * Reads any JSON value into plain Java values for Gson. Arrays become ArrayList, objects become
 * LinkedTreeMap keyed by name, and strings and booleans pass through. Numbers are narrowed to the
 * smallest fitting type among Integer, Long and Double, so whole numbers do not come back as
 * doubles. Writing is handed to Gson's own Object adapter.
 */
package com.talmeto.ues.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

/**
 * 把JSON解析为List、Map、String、数字或Boolean的类型适配器，整数优先返回int
 */
public class UesTypeAdapter extends TypeAdapter<Object> {
    /**
     * Gson's adapter for Object writes each value according to its runtime type.
     */
    private final TypeAdapter<Object> delegate = new Gson().getAdapter(Object.class);

    @SuppressWarnings("unchecked")
    @Override
    public Object read(JsonReader in) throws IOException {
        // Each container case calls read for every element, so recursion depth follows the JSON
        // nesting. A reader positioned at a name, or at the end of a container or document, falls
        // to the default branch.
        switch (in.peek()) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<Object>();
                in.beginArray();
                while (in.hasNext()) {
                    list.add(read(in));
                }
                in.endArray();
                return list;

            case BEGIN_OBJECT:
                Map<String, Object> map = new LinkedTreeMap<String, Object>();
                in.beginObject();
                while (in.hasNext()) {
                    // A repeated name replaces the earlier value, so the last one wins.
                    map.put(in.nextName(), read(in));
                }
                in.endObject();
                return map;

            case STRING:
                return in.nextString();

            case NUMBER:
                // The text is kept so that a whole number is read exactly; a double holds only 53
                // bits.
                String numText = in.nextString();
                // The double picks the branch. "1e19" is above the long range and stays a double;
                // for "1.5" the cast gives 1, the compare fails, and 1.5 is returned.
                double dbNum = Double.parseDouble(numText);
                // 数字超过long的最大值，返回浮点类型
                if (dbNum > 9223372036854775807.0) {
                    return dbNum;
                }
                // 判断数字是否为整数值
                long lngNum = (long) dbNum;
                if (dbNum == lngNum) {
                    try {
                        // "3.0" and "1e2" fail parseLong and keep the double's value, giving int 3
                        // and int 100. "9007199254740993" parses exactly and gives that long, not
                        // the rounded double 9007199254740992.
                        lngNum = Long.parseLong(numText);
                    } catch (NumberFormatException e) {
                        // Not written as a whole number, or past the long range: the double's value.
                    }
                    // 在int范围内返回int，否则返回long
                    if (lngNum >= Integer.MIN_VALUE && lngNum <= Integer.MAX_VALUE) {
                        // For example, "42" gives Integer 42 and "3000000000" gives Long.
                        return (int) lngNum;
                    }
                    return lngNum;
                } else {
                    return dbNum;
                }

            case BOOLEAN:
                return in.nextBoolean();

            case NULL:
                // The null token must be consumed to move the reader on; the method then returns
                // null.
                in.nextNull();
                break;

            default:
                throw new IllegalStateException();
        }
        return null;
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        delegate.write(out, value);
    }

}
