/*
 * Converts a Serializable to a single-line Base64 string through Java serialization, and back. The
 * two methods are inverses. Either one logs the exception and returns null when any step throws,
 * so callers must check for null and cast the result.
 */
package com.dalsanex.boxtop.helpers;

import android.util.Base64;

import com.dalsanex.boxtop.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable into a string for the preferences and back: Java serialization, in Base64.
 * A failure is logged and gives null.
 */
public class ObjectSerializer {

	private static final String TAG = "ObjectSerializer";

	public static String objectToString(Serializable object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			// Closing flushes the object stream's buffer; reading the bytes before this could miss
			// the tail of the data.
			out.close();
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			Logger.e(TAG, e.toString());
			return null;
		}
	}

	public static Object stringToObject(String string) {
		try {
			// NO_WRAP on both sides: encoding writes no line breaks, and decoding uses the same
			// flag. A string that fails to decode or deserialize ends in the catch and gives null.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(string, Base64.NO_WRAP)));
			Object object = in.readObject();
			in.close();
			return object;
		} catch (Exception e) {
			Logger.e(TAG, e.toString());
			return null;
		}
	}
}
