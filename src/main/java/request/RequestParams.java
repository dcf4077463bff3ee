/*
 * Wraps one JSON object held in a mutable map, parsed from text or taken from a given map, and
 * offers typed reads with defaults. Reads through getObject look in the "data" object first and
 * then at the top level; code, msg, page, pageSize and the data list reads use the top level only.
 * Every write goes to the top level through put, and toJson serializes the whole map with
 * JsonUtils.
 */
package request;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求与响应报文：一个 JSON 对象。
 * <p>
 * 请求时用 {@link #put} 写入字段，{@link #toJson()} 得到报文；响应时由报文构造，
 * 读取 code、msg 与 data。字段读取先查 data（为对象时），再查报文本身，
 * 所以同样的读法也适用于请求报文和列表中的单项。
 * <p>
 * Written in Java so that one getter serves both {@code getCode()} and {@code .code} from Kotlin.
 */
public class RequestParams {

    /**
     * Never null: the constructor falls back to an empty LinkedHashMap.
     */
    private final Map<String, Object> map;

    public RequestParams() {
        this(null);
    }

    /**
     * @param json 报文：JSON 字符串（null 或空串得到空报文）或 Map
     */
    @SuppressWarnings("unchecked")
    public RequestParams(Object json) {
        // A Map argument is used directly, not copied, so put also changes the caller's map;
        // dataList wraps list items this way, so changes to an item show in the response.
        if (json instanceof Map) {
            map = (Map<String, Object>) json;
        } else {
            // Any other argument is read through toString; null, or text that is not a JSON
            // object, gives an empty map, so "[1,2]" gives {}.
            Map<String, Object> parsed = json == null ? null : JsonUtils.INSTANCE.parseMap(json.toString());
            map = parsed == null ? new LinkedHashMap<String, Object>() : parsed;
        }
    }

    /** 写入一个字段 */
    public RequestParams put(String key, Object value) {
        map.put(key, value);
        return this;
    }

    /** Kotlin 的下标写法 params[key] = value，同 put */
    public void set(String key, Object value) {
        put(key, value);
    }

    /** 字段 "token"（登录凭证）；没有时为空字符串 */
    public String getToken() {
        return outPojoWithDef("token", "");
    }

    public void setToken(String token) {
        put("token", token);
    }

    /** 写入列表字段 "list" */
    public RequestParams putList(List<?> list) {
        return put("list", list);
    }

    /** 页码 */
    public int getPage() {
        // Reads the top level only, never data: "3", 3 or 3.0 give 3, and an absent or unparsable
        // value gives 1.
        return toInt(map.get("page"), 1);
    }

    public void setPage(int page) {
        put("page", page);
    }

    /** 每页条数 */
    public int getPageSize() {
        // Parsed the same way as getPage; an absent or unparsable value gives 20.
        return toInt(map.get("pageSize"), 20);
    }

    public void setPageSize(int pageSize) {
        put("pageSize", pageSize);
    }

    /** 响应码，"0000" 为成功 */
    public String getCode() {
        // Any type is turned into text, so a numeric code 0 reads as "0", not "0000"; an absent
        // code gives an empty string.
        Object code = map.get("code");
        return code == null ? "" : code.toString();
    }

    /** 响应提示 */
    public String getMessage() {
        Object msg = map.get("msg");
        return msg == null ? "" : msg.toString();
    }

    /** 响应数据为对象时返回它，否则返回报文本身 */
    @SuppressWarnings("unchecked")
    public Map<String, Object> outPojoWhole() {
        // For {"data":{"a":1}}, reads go to {"a":1}; when data is a list, text or absent, the
        // whole object is used.
        Object data = map.get("data");
        return data instanceof Map ? (Map<String, Object>) data : map;
    }

    /** 字段值，没有时为 null */
    public Object getObject(String key) {
        Map<String, Object> data = outPojoWhole();
        // Because containsKey is used, a key in data whose value is null hides a top-level key of
        // the same name.
        return data.containsKey(key) ? data.get(key) : map.get(key);
    }

    /**
     * 字段值，转换为默认值的类型；没有或无法转换时返回默认值
     */
    @SuppressWarnings("unchecked")
    public <T> T outPojoWithDef(String key, T def) {
        Object value = getObject(key);
        // An absent value returns def; when def is null there is no type to convert to, so the raw
        // value comes back unconverted.
        if (value == null || def == null) {
            return value == null ? def : (T) value;
        }
        try {
            if (def instanceof String) {
                return (T) value.toString();
            } else if (def instanceof Integer) {
                // Numbers go through double and are truncated toward zero: "12.7" gives 12 and
                // "-3.9" gives -3.
                return (T) Integer.valueOf((int) Double.parseDouble(value.toString()));
            } else if (def instanceof Long) {
                return (T) Long.valueOf((long) Double.parseDouble(value.toString()));
            } else if (def instanceof Float) {
                return (T) Float.valueOf(value.toString());
            } else if (def instanceof Double) {
                return (T) Double.valueOf(value.toString());
            } else if (def instanceof Boolean) {
                // Boolean.valueOf returns true only for "true", ignoring case; "1" or "yes" give
                // false, not def.
                return (T) Boolean.valueOf(value.toString());
            } else if (def.getClass().isInstance(value)) {
                return (T) value;
            }
        } catch (RuntimeException e) {
            return def;
        }
        return def;
    }

    /** 字段的整数值，同 {@link #getInt} */
    public int getIntValue(String key, int def) {
        return getInt(key, def);
    }

    /** 整个报文的 JSON 字符串，同 {@link #toJson()} */
    public String getBody() {
        return toJson();
    }

    /** 字段值，同 {@link #getObject} */
    public Object getValue(String key) {
        return getObject(key);
    }

    /** 字段值，同 {@link #outPojoWithDef} */
    public <T> T get(String key, T def) {
        return outPojoWithDef(key, def);
    }

    /** 字段的整数值，没有或无法转换时为默认值 */
    public int getInt(String key, int def) {
        return outPojoWithDef(key, def);
    }

    /** 字段 key 的值为列表时返回它的各项（Map），否则为空列表；类型同 {@link #getMapList()} */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getMapListByKey(String key) {
        Object value = getObject(key);
        // Reads through getObject, so a key inside data wins; a value that is not a list gives a
        // new empty list.
        return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<Map<String, Object>>();
    }

    /** 响应数据为列表时返回它，否则为 null */
    public List<?> toMapList() {
        Object data = map.get("data");
        // Only the top-level data field counts; a list under any other key is not seen.
        return data instanceof List ? (List<?>) data : null;
    }

    /**
     * 响应列表中的各项（解析出的 JSON 对象）；没有列表时为空列表。
     * 返回 Java 的 List，Kotlin 的调用方可按各自声明的 Map 类型（可变或只读）使用它。
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getMapList() {
        List<?> list = toMapList();
        return list == null ? new ArrayList<>() : (List<Map<String, Object>>) list;
    }

    /** 字段 key 的值，类型同 def（文字或数字）；没有该字段时为 def */
    public <T> T getString(String key, T def) {
        return outPojoWithDef(key, def);
    }

    /** 响应列表中的每一项各为一个报文；没有列表时为 null */
    @SuppressWarnings("unchecked")
    public List<RequestParams> dataList() {
        // An item that is not a map becomes an empty RequestParams; a map item is used directly,
        // so a put on that item changes the response's list.
        List<?> list = toMapList();
        if (list == null) {
            return null;
        }
        List<RequestParams> result = new ArrayList<>();
        for (Object item : list) {
            result.add(new RequestParams(item instanceof Map ? item : null));
        }
        return result;
    }

    /** 记录总数（字段 "total"） */
    public int getTotal() {
        // Reads through getObject, so a "total" inside a data object is found first; an absent or
        // unparsable value gives 0.
        return toInt(getObject("total"), 0);
    }

    /** 没有响应数据，或数据为空列表、空对象 */
    public boolean isEmpty() {
        // Only the top-level data counts: {"data":[]}, {"data":{}} and a missing data are empty,
        // while {"data":0} or {"data":"x"} are not.
        Object data = map.get("data");
        if (data instanceof Collection) {
            return ((Collection<?>) data).isEmpty();
        } else if (data instanceof Map) {
            return ((Map<?, ?>) data).isEmpty();
        }
        return data == null;
    }

    /** 报文的 JSON 字符串 */
    public String toJson() {
        // Uses the Gson in JsonUtils, which also writes fields whose value is null.
        return JsonUtils.INSTANCE.toJson(map);
    }

    @Override
    public String toString() {
        return toJson();
    }

    /**
     * Accepts any value whose text parses as a double and truncates it, so "2.9" gives 2; null or
     * unparsable text gives def.
     */
    private static int toInt(Object value, int def) {
        try {
            return value == null ? def : (int) Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
