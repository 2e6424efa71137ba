/*
 * Turns an object into Base64 text and back through Java serialisation, returning null instead of
 * throwing so callers only check for null.
 */
package com.normenix.alabmed.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores Serializable objects in preferences as Base64 text of their Java serialisation.
 */
public class Base64Util {

	/** null for a null object or one that cannot be serialised */
	public static String objectToString(Object obj) {
		if (obj == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(obj);
			// Closing flushes the object stream; reading the bytes before it would miss buffered
			// data.
			out.close();
			// DEFAULT adds line breaks, which the matching decode accepts.
			return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** null for null or "" (nothing stored) and for text that does not decode */
	public static Object stringToObject(String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(str, Base64.DEFAULT)));
			try {
				// Fails into null for a class that no longer matches, such as one whose
				// serialVersionUID changed.
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
