/*
 * Acts as a base class for JSON-backed entities and as a set of static helpers around Gson and
 * org.json. Parsing runs from fromJSONObject or fromJsonStr to fromJson and then fromJsonBase.
 * That step builds a default Gson, reads the text as the given subclass, stores the raw text on
 * the result and then calls the overridable parseCustomError hook. When exceptions are caught, a
 * failed parse becomes an empty instance that holds the text and the error. The opt helpers parse
 * the string into a JSONObject on every call, read one field, and log and return a fallback on bad
 * text. Instance state is three transient fields, which Gson leaves out of both reading and
 * writing.
 */
package com.talmeto.ues.common;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.hook.log.LogUtil;

/**
 * 封装Gson解析
 */
public class UesGsonParser {

    //-------------------------------------------------------------------------------------------
    /**
     * 默认不考虑@Expose注解
     */
    public static final boolean DEFAULT_EXPOSE_ANNOTATION_MODE = false;

    /**
     * 默认不捕获JSON转换异常
     */
    public static final boolean CATCH_EXCEPTION = false;

    //-------------------------------------------------------------------------------------------
    private static final String TAG = Entry.decryptString("22051c344828153c5f19200b4c");

    //-------------------------------------------------------------------------------------------
    /**
     * 是否开启@Expose注解
     */
    protected transient boolean exposeAnnotationMode = false;

    /**
     * 原始的JSON字符串
     */
    protected transient String rawJson;

    /**
     * 标记Gson解析过程中的异常情况
     */
    protected transient Throwable parsingError;

    //-------------------------------------------------------------------------------------------

    /**
     * @return 只处理带@Expose注解字段的Gson实例
     */
    public static Gson createExposedGson(Type type, Object typeAdapter) {
        // The result reads and writes only fields marked @Expose. A null adapter registers
        // nothing, because registerTypeAdapter returns false before it checks the type.
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        registerTypeAdapter(builder, type, typeAdapter);
        return builder.create();
    }

    //-------------------------------------------------------------------------------------------

    /**
     * @param exposeAnnotationMode 是否展开@Expose注解标识
     */
    public static Gson createGson(boolean exposeAnnotationMode) {
        // With the flag off, a plain Gson reads and writes every non-transient field.
        if (exposeAnnotationMode) {
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            return builder.create();
        } else {
            return new Gson();
        }
    }

    //-------------------------------------------------------------------------------------------

    /**
     * 构造携带解析异常的实例
     */
    public static UesGsonParser createParsingError(String rawJson, Class clazz, Throwable error) {
        // An empty instance of clazz is built by serialising a bare parser and parsing that text
        // as clazz, so clazz must be a UesGsonParser subclass. The raw text and the error are set
        // on it afterwards, as transient fields do not pass through that text.
        UesGsonParser parser = fromJsonBase(new UesGsonParser().toJson(), clazz);
        parser.setRawJson(rawJson);
        parser.setParsingError(error);
        return parser;
    }

    /**
     * @return 使用自定义类型适配器序列化实例
     */
    public static Gson createUesTypeAdapterGson(Type type) {
        // The type is checked here, so the registration inside createGson cannot reach its own
        // null-type exception. Each call builds a fresh adapter and a fresh Gson.
        if (type == null) {
            throw new IllegalArgumentException(Entry.decryptString("03191b161b76624c60201314"));
        }
        Object typeAdapter = new UesTypeAdapter();
        return createGson(type, typeAdapter);
    }

    //-------------------------------------------------------------------------------------------

    public static boolean equals(Object a, Object b) {
        return UesCoreUtils.equals(a, b);
    }

    /**
     * org.json's opt gives JSONObject.NULL, not null, for a field written as null. So {"a":null}
     * counts as having "a" while {} does not, and unparsable text gives false.
     */
    public static boolean exists(String json, String field) {
        Object value = opt(json, field);
        return value != null;
    }

    /**
     * The object is serialised back to text, so the raw JSON kept on the result is that text
     * rather than any string the caller started from.
     */
    public static UesGsonParser fromJSONObject(JSONObject json, Class clazz) {
        if (json == null) {
            Log.e(TAG, Entry.decryptString("1114081e812434328109190b5d425721641e1f1f29642e4f32235742271d2a216566273f3b3036322c"));
            return null;
        }
        String rawJson = json.toString();
        return fromJson(rawJson, clazz);
    }

    public static UesGsonParser fromJson(String rawJson, Class clazz) {
        // With CATCH_EXCEPTION false, any Gson failure reaches the caller instead of becoming a
        // parsing-error instance.
        return fromJson(rawJson, clazz, CATCH_EXCEPTION);
    }

    public static Object[] fromJsonArray(String rawJson, Class clazz) {
        return fromJsonArrayBase(rawJson, clazz);
    }

    public static Object[] fromJsonArrayBase(String rawJson, Class clazz) {
        // The cast holds only when clazz is an array class such as Foo[].class. No raw text is
        // stored and no hook is run on the elements.
        Gson gson = createGson();
        return (Object[]) gson.fromJson(rawJson, clazz);
    }

    public static ArrayList fromJsonArrayOpt(String rawJson, Class clazz) {
        try {
            // Text that is not a JSON array is logged and gives null rather than an empty list.
            JSONArray jsonArray = new JSONArray(rawJson);
            return fromJsonArrayOpt(jsonArray, clazz);
        } catch (JSONException error) {
            Log.e(TAG, Entry.decryptString("1114081e814414127f19210f571b270f251312133125727f61") + error + Entry.decryptString("5b420c1d5a441831583f6250") + clazz + Entry.decryptString("5b4205085c27261e4c0c264152406263") + rawJson);
            return null;
        }
    }

    public static ArrayList fromJsonArrayOpt(JSONArray jsonArray, Class clazz) {
        if (jsonArray == null) {
            Log.e(TAG, Entry.decryptString("1114081e814414127f19210f571b270f251312133125727f61283a2223483932703d6e29686a31392c7e"));
            return null;
        }
        ArrayList<UesGsonParser> items = new ArrayList<>();
        int length = jsonArray.length();
        // Elements that are not objects give null from optJSONObject, which fromJSONObject logs
        // and returns as null, so they are dropped. For [{"x":1}, 5, {"x":2}] the list holds two
        // items, in array order.
        for (int i = 0; i < length; i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            UesGsonParser item = fromJSONObject(json, clazz);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * 实现JSON字符串转换成指定的实体类
     */
    public static UesGsonParser fromJsonBase(String rawJson, Class clazz) {
        // Null or empty text is logged and gives null without calling Gson.
        if (TextUtils.isEmpty(rawJson)) {
            Log.e(TAG, Entry.decryptString("1114081e814414127c0c200b146e2e226b1c251f296a68381e248d1c36672a2b613237663b2b2f2d4373643f8e8876") + clazz);
            return null;
        }
        Gson gson = createGson();
        // The cast needs clazz to be UesGsonParser or a subclass. Gson returns null for text such
        // as "null", which takes the else branch.
        UesGsonParser item = (UesGsonParser) gson.fromJson(rawJson, clazz);
        if (item != null) {
            // The raw text is stored before the hook runs, so an override of parseCustomError can
            // also read it through getRawJson.
            item.setRawJson(rawJson);
            item.parseCustomError(rawJson);//调用可以覆写的解析方法
        } else {
            Log.e(TAG, Entry.decryptString("1114081e814414127c0c200b146e272457281620652c734a1f5e543665213a2c7d662c407c2d6b34437f457342") + rawJson + Entry.decryptString("5b420c1d5a441831583f6950") + clazz);
        }
        return item;
    }

    /**
     * 实现JSON字符串转换成指定的实体类
     */
    public static Object fromJsonCommon(String rawJson, Class clazz) {
        if (TextUtils.isEmpty(rawJson)) {
            Log.e(TAG, Entry.decryptString("1114081e814414127d161213693c61638c142119172572891b2f56216520386074293e3e726e6b2b2c81302ca5346a8b75") + clazz);
            return null;
        }
        Gson gson = createGson();
        // This works like fromJsonBase but for any class: there is no cast, no raw text is stored
        // and no hook is run.
        Object item = gson.fromJson(rawJson, clazz);
        if (item == null) {
            Log.e(TAG, Entry.decryptString("1114081e814414127d161213693c61635516252d28262e47241d57631c36672e642a2272753c3031707c3048848876") + rawJson + Entry.decryptString("5b420c1d5a441831583f6950") + clazz);
        }
        return item;
    }

    public static UesGsonParser fromJsonStr(String rawJson, Class clazz) {
        return fromJson(rawJson, clazz);
    }

    public static int hash(Object... objs) {
        return UesCoreUtils.hash(objs);
    }

    public static Object opt(String json, String field) {
        try {
            // A missing field gives null, and so does text that does not parse.
            JSONObject jo = new JSONObject(json);
            return jo.opt(field);
        } catch (Exception error) {
            Log.e(TAG, Entry.decryptString("18121f5955320e105b0f6950") + error + Entry.decryptString("5b4205085c27624c") + json);
            return null;
        }
    }

    public static boolean optBoolean(String json, String field) {
        try {
            JSONObject jo = new JSONObject(json);
            // A missing field and unparsable text both give false, so false alone does not tell
            // them apart.
            return jo.optBoolean(field, false);
        } catch (Exception error) {
            Log.e(TAG, Entry.decryptString("18121f375c2813075f154f0e5f351320616f53") + error + Entry.decryptString("5b4205085c27624c") + json);
            return false;
        }
    }

    public static String optInt(String json, String field) {
        try {
            JSONObject jo = new JSONObject(json);
            // The field is read as a string with "" as the fallback, so a number 5 gives "5" and a
            // missing field gives "".
            return jo.optString(field, "");
        } catch (Exception error) {
            Log.e(TAG, Entry.decryptString("18121f425d3d470a5f14130b628857") + error + Entry.decryptString("5b4205085c27624c") + json);
            return "";
        }
    }

    public static JSONArray optJSONArray(String json, String field) {
        try {
            JSONObject jo = new JSONObject(json);
            // Null comes back when the field is missing or is not an array, as well as on bad
            // text.
            return jo.optJSONArray(field);
        } catch (Exception error) {
            Log.e(TAG, Entry.decryptString("18121f3f6808352b4c190e271e34162c6912176665") + error + Entry.decryptString("5b4205085c27624c") + json);
            return null;
        }
    }

    public static JSONObject optJSONObject(String json, String field) {
        try {
            JSONObject jo = new JSONObject(json);
            return jo.optJSONObject(field);
        } catch (Exception error) {
            Log.e(TAG, Entry.decryptString("18121f3f680835315c110a11526e1d246c1916205f6a") + error + Entry.decryptString("5b4205085c27624c") + json);
            return null;
        }
    }

    public static String optString(String json, String field) {
        try {
            JSONObject jo = new JSONObject(json);
            // org.json renders a non-string value as its text; a missing field gives "".
            return jo.optString(field, "");
        } catch (Exception error) {
            Log.e(TAG, Entry.decryptString("18121f2847430e12594b0d0f673a1a1f1f55") + error + Entry.decryptString("5b4205085c27624c") + json);
            return "";
        }
    }

    public static boolean registerTypeAdapter(GsonBuilder builder, Type type, Object typeAdapter) {
        // A null builder or adapter is a no-op reported by false. Only past that check is a null
        // type an error, so a null type is allowed when there is nothing to register.
        if ((builder == null) || (typeAdapter == null)) {
            return false;
        }
        if (type == null) {
            throw new IllegalArgumentException(Entry.decryptString("05051022483d0a1e5b0f4f1c573e1a636c28531e182e6a95612e592824362a6072382b3167256b3544"));
        }
        builder.registerTypeAdapter(type, typeAdapter);
        return true;
    }

    public static String toJson(Object obj) {
        return toJson(obj, false);
    }

    public static String toJson(Object obj, boolean exposeAnnotationMode) {
        try {
            Gson gson = createGson(exposeAnnotationMode);
            // Failures are logged with the object and then rethrown, unlike the opt helpers, which
            // swallow them.
            return gson.toJson(obj);
        } catch (Exception error) {
            Log.e(TAG, Entry.decryptString("030f25085c27470a5f14130b628857") + error + Entry.decryptString("5b421c07587647") + obj);
            throw error;
        }
    }

    public Throwable getParsingError() {
        return parsingError;
    }

    public String getRawJson() {
        return rawJson;
    }

    public boolean isExposeAnnotationMode() {
        return exposeAnnotationMode;
    }

    protected Gson onGson() {
        // Gives a Gson that matches this instance's expose mode, so a subclass can read and write
        // with the same filter that toJson uses.
        return createGson(isExposeAnnotationMode());
    }

    /**
     * fromJsonBase calls this after each successful parse, passing the same text; the base version
     * does nothing.
     */
    protected void parseCustomError(String rawJson) {
        //只作为可以覆写的方法
    }

    public void setExposeAnnotationMode(boolean exposeAnnotationMode) {
        this.exposeAnnotationMode = exposeAnnotationMode;
    }

    public void setParsingError(Throwable parsingError) {
        this.parsingError = parsingError;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    //-------------------------------------------------------------------------------------------

    public String toJson() {
        // The transient fields are not written, so the raw text, the error and the expose flag
        // never appear in the output.
        return toJson(this, isExposeAnnotationMode());
    }

    public JSONObject toJsonObject() {
        // Text that org.json cannot take as an object is logged and gives null.
        String json = toJson();
        try {
            return new JSONObject(json);
        } catch (JSONException error) {
            Log.e(TAG, Entry.decryptString("030f25085c27340e6410101c146e") + error + Entry.decryptString("5b4205085c27624c") + json);
            return null;
        }
    }

    //-------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // Prefix parts are appended through LogUtil, then the parsing error (printed as null when
        // there is none) and a closing brace.
        StringBuilder builder = new StringBuilder();
        LogUtil.appendDecodedBoth("22051c344828153c5f19200b4c47", builder, "0501203f4828155f");
        LogUtil.appendDecoded(builder, rawJson, "5b421b1a49440e1259302122694062");
        builder.append(parsingError);
        builder.append('}');
        return builder.toString();
    }

    public static UesGsonParser fromJson(String rawJson, Class clazz, boolean isCatchException) {
        // Catching Throwable means a failure in the cast or in the hook also becomes a
        // parsing-error instance. That instance has its data fields only at their defaults, with
        // getParsingError set.
        if (isCatchException) {
            try {
                return fromJsonBase(rawJson, clazz);
            } catch (Throwable error) {
                Log.e(TAG, Entry.decryptString("54434c595543140f841a14161e34162c6912175c2629624819788d") + error + Entry.decryptString("5b420c1d5a441831583f6250") + clazz + Entry.decryptString("5b4205085c27624c") + rawJson, error);
                UesGsonParser item = createParsingError(rawJson, clazz, error);
                Log.w(TAG, Entry.decryptString("1114081e81441412144b210b524129292525122e16316c4c61193b3522357160") + item);
                return item;
            }
        } else {
            return fromJsonBase(rawJson, clazz);
        }
    }

    public static Gson createExposedGson() {
        // Nothing is registered because the adapter is null, so the result applies only the
        // @Expose filter.
        return createExposedGson(null, null);
    }

    public static Gson createGson() {
        // The default is no @Expose filter.
        return createGson(DEFAULT_EXPOSE_ANNOTATION_MODE);
    }

    public static Gson createGson(Type type, Object typeAdapter) {
        GsonBuilder builder = new GsonBuilder();
        // Without an adapter, this gives the same behaviour as a plain Gson.
        registerTypeAdapter(builder, type, typeAdapter);
        return builder.create();
    }

    public static Gson createGson(boolean exposeAnnotationMode, Type type, Object typeAdapter) {
        // The @Expose builder is used when the flag is set. Otherwise the adapter is registered
        // only if one is given, and a plain Gson is returned when it is not.
        return exposeAnnotationMode ? createExposedGson(type, typeAdapter)
                : (typeAdapter != null ? createGson(type, typeAdapter) : new Gson());
    }

}
