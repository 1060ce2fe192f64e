/*
 * Converts between org.json values and plain objects by reflection. read walks the target Type:
 * null stays null, lists and arrays take their element type from the generic signature, and a few
 * scalar types are coerced through number. Any other type is built with its no-argument
 * constructor and filled from keys that match its public fields. write goes the other way and
 * drops null fields. Both recurse, so nested objects, lists and arrays work at any depth.
 */
package com.vellanex.Ucare.protocal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Maps JSON to and from the request and response classes (WsObject and protocal/api): each public
 * non-static field under its Java name. A Date is a JSON number of epoch milliseconds. An object
 * where a list is wanted reads as a one-element list; an array where an object is wanted reads as
 * its first element.
 */
public class JsonUtil {

    public static <T> T fromJson(String json, Class<T> cls) throws JSONException {
        // nextValue accepts any top-level JSON value, so a bare array or number also reaches read.
        return cls.cast(read(new JSONTokener(json).nextValue(), cls));
    }

    public static String toJson(Object obj) {
        try {
            // A top-level null comes back as the text "null". A JSONException is rethrown
            // unchecked, so callers need no throws clause.
            return String.valueOf(write(obj));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object read(Object v, Type type) throws JSONException {
        if (v == null || v == JSONObject.NULL) return null;
        // For List<Foo> the raw List picks the branch below, and the full ParameterizedType is
        // kept for the element type.
        Class<?> cls = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        // A field declared Object receives the value as parsed: a JSONObject, JSONArray, String,
        // Number or Boolean.
        if (cls == Object.class) return v;
        if (List.class.isAssignableFrom(cls) || cls.isArray()) {
            JSONArray a = v instanceof JSONArray ? (JSONArray) v : new JSONArray().put(v);
            // The element type is an array's component type or a List's type argument; a raw List
            // gets Object, so its elements stay org.json values.
            Type el = cls.isArray() ? cls.getComponentType() : type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            if (cls.isArray()) {
                Object arr = Array.newInstance((Class<?>) el, a.length());
                for (int i = 0; i < a.length(); i++) {
                    Object e = read(a.opt(i), el);
                    // A JSON null element is left at the array's default (null, or zero in a
                    // primitive array), since Array.set with null on a primitive array would
                    // throw.
                    if (e != null) Array.set(arr, i, e);
                }
                return arr;
            }
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < a.length(); i++) list.add(read(a.opt(i), el));
            return list;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            // An empty array where an object is wanted reads as null.
            return a.length() == 0 ? null : read(a.opt(0), type);
        }
        // Any JSON value is accepted as a String: the number 5 becomes "5", and an object becomes
        // its JSON text.
        if (cls == String.class) return v.toString();
        if (cls == boolean.class || cls == Boolean.class) {
            // A number is true when its int value is non-zero; any other value is true only if its
            // trimmed text is "true", ignoring case.
            return v instanceof Number ? ((Number) v).intValue() != 0 : Boolean.valueOf(v.toString().trim());
        }
        if (cls == Date.class) return new Date(number(v).longValue());
        // These narrow without rounding: 3.9 read into an int gives 3, and the text "12" gives 12
        // through number.
        if (cls == int.class || cls == Integer.class) return number(v).intValue();
        if (cls == long.class || cls == Long.class) return number(v).longValue();
        if (cls == double.class || cls == Double.class) return number(v).doubleValue();
        if (cls == float.class || cls == Float.class) return number(v).floatValue();
        if (cls == short.class || cls == Short.class) return number(v).shortValue();
        if (!(v instanceof JSONObject)) throw new JSONException("Expected an object for " + cls.getName() + ": " + v);
        JSONObject o = (JSONObject) v;
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object obj = constructor.newInstance();
            for (Field f : cls.getFields()) {
                // Keys missing from the JSON leave the value the constructor set, and keys with no
                // matching public field are ignored.
                if (Modifier.isStatic(f.getModifiers()) || !o.has(f.getName())) continue;
                f.setAccessible(true);
                Object value = read(o.get(f.getName()), f.getGenericType());
                // A JSON null leaves a primitive field at its default instead of failing on a null
                // assignment.
                if (value != null || !f.getType().isPrimitive()) f.set(obj, value);
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new JSONException("Cannot fill " + cls.getName() + ": " + e);
        }
    }

    private static Number number(Object v) throws JSONException {
        if (v instanceof Number) return (Number) v;
        try {
            String s = v.toString().trim();
            // Whole-number text goes through Long and anything else through Double: "42" gives
            // 42L, while "1.5" and "1e3" give doubles. Digits beyond the long range fail
            // Long.valueOf and are reported as not a number.
            return s.matches("-?\\d+") ? (Number) Long.valueOf(s) : (Number) Double.valueOf(s);
        } catch (NumberFormatException e) {
            throw new JSONException("Not a number: " + v);
        }
    }

    private static Object write(Object obj) throws JSONException {
        if (obj == null) return JSONObject.NULL;
        if (obj instanceof String || obj instanceof Number || obj instanceof Boolean) return obj;
        if (obj instanceof Date) return ((Date) obj).getTime();
        if (obj instanceof Collection || obj.getClass().isArray()) {
            JSONArray a = new JSONArray();
            if (obj instanceof Collection) {
                for (Object e : (Collection<?>) obj) a.put(write(e));
            } else {
                for (int i = 0; i < Array.getLength(obj); i++) a.put(write(Array.get(obj, i)));
            }
            return a;
        }
        JSONObject o = new JSONObject();
        try {
            for (Field f : obj.getClass().getFields()) {
                f.setAccessible(true);
                Object value = Modifier.isStatic(f.getModifiers()) ? null : f.get(obj);
                // Null fields are left out rather than written as JSON null, and static fields are
                // skipped because they are read as null.
                if (value != null) o.put(f.getName(), write(value));
            }
        } catch (IllegalAccessException e) {
            throw new JSONException(e.toString());
        }
        return o;
    }
}
