package com.elletro.android.linkup.json;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reads a JSON object into a plain class: each field is filled from the JSON member of the same
 * name. Members the JSON lacks leave their field untouched.
 */
public class JSONInputStream
{
	private final String json;

	/**
	 * @param json the JSON text; trailing zero characters of a read buffer are ignored
	 */
	public JSONInputStream(final String json)
	{
		int end = json.length();
		// Strips only trailing '\0' characters: "{}\0\0" becomes "{}".
		while (end > 0 && json.charAt(end - 1) == '\0')
		{
			end--;
		}
		this.json = json.substring(0, end);
	}

	/**
	 * @param type a class with a no-argument constructor
	 * @return a new object of that class filled from the JSON
	 * @throws Exception if the text is not a JSON object or the class cannot be made
	 */
	public <T> T readObject(final Class<T> type) throws Exception
	{
		JSONObject obj = new JSONObject(json);
		T result = type.getDeclaredConstructor().newInstance();
		for (Field field : type.getDeclaredFields())
		{
			// isNull is true for a missing member and for JSON null, so both leave the field at
			// its constructor value.
			if (Modifier.isStatic(field.getModifiers()) || obj.isNull(field.getName()))
			{
				continue;
			}
			field.setAccessible(true);
			Object value = obj.get(field.getName());
			// String fields take the text of any value (5 becomes "5"); other types need a
			// matching parsed type, or Field.set throws IllegalArgumentException.
			field.set(result, field.getType() == String.class ? value.toString() : value);
		}
		return result;
	}
}
