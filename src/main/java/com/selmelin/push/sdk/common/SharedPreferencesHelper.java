/*
 * Wraps one private SharedPreferences file and a single long-lived Editor. It reads and writes
 * typed values and commits every change synchronously. get and put choose the typed accessor from
 * the runtime type of the default or value, so a key must be read with the same Java type it was
 * written with. reBuildSpf points both fields at the "APush" file and stores the Application in
 * APushClient.
 */
package com.selmelin.push.sdk.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SharedPreferencesHelper {

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	@SuppressWarnings("static-access")
	public SharedPreferencesHelper(Context context, String spfName) {
		sharedPreferences = context.getSharedPreferences(spfName, context.MODE_PRIVATE);
		// One Editor is reused for all writes; each method that changes data commits it at once.
		editor = sharedPreferences.edit();
	}
	
	public void reBuildSpf(Application context) {
		try {
			sharedPreferences = context.getSharedPreferences("APush", context.MODE_PRIVATE);
			editor = sharedPreferences.edit();
			APushClient.application = context;
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public void clear() {
		if(editor != null) {
			editor.clear();
			editor.commit();
		}
	}

	@SuppressWarnings("unchecked")
	public Object get(String name, Object defaultValue) {
		if(sharedPreferences != null) {
			if (defaultValue instanceof String) {
				return sharedPreferences.getString(name, (String) defaultValue);
			} else if (defaultValue instanceof Integer) {
				return sharedPreferences.getInt(name, (Integer) defaultValue);
			} else if (defaultValue instanceof Boolean) {
				return sharedPreferences.getBoolean(name, (Boolean) defaultValue);
			} else if (defaultValue instanceof Float) {
				return sharedPreferences.getFloat(name, (Float) defaultValue);
			} else if (defaultValue instanceof Long) {
				return sharedPreferences.getLong(name, (Long) defaultValue);
			} else {
				// Any other default type, including null, reads a String with a null default.
				return sharedPreferences.getString(name, null);
			}
		}
		return null;

	}

	public boolean getBoolean(String name, Boolean defaultValue) {
		if(sharedPreferences != null) {
			return sharedPreferences.getBoolean(name, defaultValue);
		}
		// Without preferences the result is false, whatever defaultValue is.
		return false;
	}
	
	public long getLong(String name) {
		if(sharedPreferences != null) {
			// -1 is returned for a missing key.
			return this.sharedPreferences.getLong(name, -1L);
		}
		return -1;
	}

	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}

	public String getString(String name) {
		if(sharedPreferences != null) {
			return this.sharedPreferences.getString(name, "");
		}
		return "";
	}

	public Set<String> getStringSet(String name) {
		if(sharedPreferences != null) {
			// A missing key yields a new empty set.
			return this.sharedPreferences.getStringSet(name, new HashSet<String>());
		}
		return new HashSet<String>();
	}

	@SuppressWarnings("unchecked")
	public void put(String name, Object object) {
		if(editor != null) {
			if (object instanceof String) {
				editor.putString(name, (String) object);
			} else if (object instanceof Integer) {
				editor.putInt(name, (Integer) object);
			} else if (object instanceof Boolean) {
				editor.putBoolean(name, (Boolean) object);
			} else if (object instanceof Float) {
				editor.putFloat(name, (Float) object);
			} else if (object instanceof Long) {
				editor.putLong(name, (Long) object);
			} else {
				// Other types are stored as their toString text, so they can only be read back as
				// a String.
				editor.putString(name, object.toString());
			}
			// commit writes synchronously before returning.
			editor.commit();
		}
	}

	public void putStringSet(String name, Set<String> value) {
		if(editor != null) {
			if (value == null) {
				// A null set is stored as an empty set.
				value = new HashSet<String>();
			}

			editor.putStringSet(name, value);
			editor.commit();
		}
	}

	public void remove(String name) {
		if(editor != null) {
			editor.remove(name);
			editor.commit();
		}
	}

}
