/*
 * Contract for the JSON parsers: parse maps a response to one result, parseError reads an error
 * payload, and parseArray yields BaseVideo items.
 */
package com.dalsanex.boxtop.loaders.parsers;

import com.dalsanex.boxtop.model.BaseVideo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public interface IJsonParser {
    Object parse(JSONObject result) throws JSONException;

    Object parseError(JSONObject result) throws JSONException;

    ArrayList<BaseVideo> parseArray(JSONObject result) throws JSONException;
}
