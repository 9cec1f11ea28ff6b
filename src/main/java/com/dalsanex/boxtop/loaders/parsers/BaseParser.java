/*
 * Helpers for reading fields out of org.json objects that tolerate missing and null values. Each
 * getter checks that the key exists and is not JSON null before reading it, and otherwise returns
 * a default of null, 0 or false. The list helpers walk a named array and pass every element to an
 * ItemParser callback, so a subclass only writes the mapping for one item.
 */
package com.dalsanex.boxtop.loaders.parsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseParser {

    // //////////////////////
    // //// Interfaces /////
    // //////////////////////

    public interface ItemParser<T> {
        /**
         * Receives a raw array element, which may be a JSONObject, a string, a number or another
         * JSON value, and maps it to one list item.
         */
        T parse(Object obj) throws JSONException;
    }

    protected String getString(JSONObject json, String name) throws JSONException {
        return json.has(name) && !json.isNull(name) ? json.getString(name) : null;

    }

    protected int getInt(JSONObject json, String name) throws JSONException {
        int res = 0;
        if (json.has(name) && !json.isNull(name)) {
            res = json.getInt(name);
        }

        return res;
    }

    protected boolean getBoolean(JSONObject json, String name) throws JSONException {
        boolean res = false;
        if (json.has(name) && !json.isNull(name)) {
            // Booleans are read directly and any other value goes through getInt, so 1 gives true,
            // 0 gives false, and a non-numeric value throws JSONException.
            final Class<? extends Object> cl = json.get(name).getClass();
            if (cl == Boolean.class) {
                res = json.getBoolean(name);
            } else {
                res = json.getInt(name) != 0;
            }
        }

        return res;
    }

    protected double getDouble(JSONObject json, String name) throws JSONException {
        double res = 0;
        if (json.has(name) && !json.isNull(name)) {
            res = json.getDouble(name);
        }

        return res;
    }

    protected long getLong(JSONObject json, String name) throws JSONException {
        long res = 0;
        // Only values already stored as a Number are read, so a quoted "123" yields 0 rather than
        // 123.
        if (json.has(name) && !json.isNull(name) && json.get(name) instanceof Number) {
            res = json.getLong(name);
        }

        return res;
    }

    protected JSONArray getArray(JSONObject json, String name) throws JSONException {
        return json.has(name) && !json.isNull(name) ? json.getJSONArray(name) : null;
    }

    protected JSONObject getObject(JSONObject json, String name) throws JSONException {
        return json.has(name) && !json.isNull(name) ? json.getJSONObject(name) : null;
    }

    protected <T> List<T> parseArray(JSONObject obj, String arrayName, ItemParser<T> iparser) throws JSONException {
        final List<T> result = new ArrayList<T>(10);

        // A missing or null array yields an empty list, never null.
        final JSONArray array = getArray(obj, arrayName);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                result.add(iparser.parse(array.get(i)));
            }
        }

        return result;
    }

    protected <T> List<T> parseNewSearchArray(JSONObject obj, String arrayName, ItemParser<T> iparser) throws JSONException {
        final List<T> result = new ArrayList<T>(10);

        final JSONArray array = getArray(obj, arrayName);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                T item = iparser.parse(array.get(i));
                // Unlike parseArray, this drops items that the callback maps to null, so the
                // result can be shorter than the source array.
                if (item != null)
                    result.add(item);
            }
        }

        return result;
    }

    /**
     * The type parameter named String shadows java.lang.String inside this class, which is why the
     * fully qualified name is written out; a null element becomes an empty string.
     */
    public class StringItemParser<String> implements ItemParser<java.lang.String> {
        @Override
        public java.lang.String parse(Object obj) {
            return obj != null ? obj.toString() : "";
        }
    }
}
