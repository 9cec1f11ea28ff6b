/*
 * Abstract base that joins BaseParser's field helpers to the IJsonParser contract and adds nothing
 * of its own.
 */
package com.dalsanex.boxtop.loaders.parsers;

public abstract class ApiBaseJSONParser extends BaseParser implements IJsonParser {

}
