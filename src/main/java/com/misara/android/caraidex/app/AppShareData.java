/*
 * Keeps one private SharedPreferences file, opened from the Application, behind typed getters and
 * one setter. Every getter falls back to a default when no Application was given, so callers never
 * touch a null preferences object. The one-argument getters use the type's zero value, false or ""
 * as that default.
 */
package com.misara.android.caraidex.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class AppShareData {
	
	/**
	 * Stays null when the constructor received a null Application, and every method checks it
	 * before use.
	 */
	private SharedPreferences mSharedPreferences;

	public AppShareData(Application aApplication) {
		if (aApplication != null) {
			// MODE_PRIVATE restricts the file to this app; the fixed file name means every
			// AppShareData instance reads and writes the same values.
			this.mSharedPreferences = aApplication.getSharedPreferences("caruser_data", Context.MODE_PRIVATE);
		}
	}

	public String getString(String key, String defaultValue) {
		if (this.mSharedPreferences != null) {
			return this.mSharedPreferences.getString(key, defaultValue);
		} else {
			return defaultValue;			
		}
	}
	
	public String getString(String key) {
		if (this.mSharedPreferences != null) {
			// A missing key and a stored empty value look the same here, just as getInt on an
			// unset key returns 0, the same as a stored 0.
			return this.mSharedPreferences.getString(key, "");
		} else {
			return "";			
		}		
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		if (this.mSharedPreferences == null) {
			return defaultValue;
		} else {
			return this.mSharedPreferences.getBoolean(key, defaultValue);			
		}
	}
		
	public boolean getBoolean(String key) {	
		if (this.mSharedPreferences != null) {
			return this.mSharedPreferences.getBoolean(key, false);
		} else {
			return false;
		}
	}
	
	public float getFloat(String key, float defaultValue) {
		if (this.mSharedPreferences == null) {
			return defaultValue;
		} else {
			return this.mSharedPreferences.getFloat(key, defaultValue);			
		}
	}
			
	public float getFloat(String key) {
		if (this.mSharedPreferences != null) {
			return this.mSharedPreferences.getFloat(key, 0.0f);
		} else {
			return 0.0f;
		}	
	}
	
	public int getInt(String key, int defaultValue) {
		if (this.mSharedPreferences == null) {
			return defaultValue;
		} else {
			return this.mSharedPreferences.getInt(key, defaultValue);			
		}
	}
			
	public int getInt(String key) {
		if (this.mSharedPreferences != null) {
			return this.mSharedPreferences.getInt(key, 0);
		} else {
			return 0;
		}	
	}
	
	public long getLong(String key, long defaultValue) {
		if (this.mSharedPreferences == null) {
			return defaultValue;
		} else {
			return this.mSharedPreferences.getLong(key, defaultValue);			
		}
	}
			
	public long getLong(String key) {
		if (this.mSharedPreferences != null) {
			return this.mSharedPreferences.getLong(key, 0l);
		} else {
			return 0l;
		}	
	}	
	
	/**
	 * A null value, or preferences never opened, writes nothing. A type other than the five handled
	 * still commits an empty edit. Read the key back with the getter of the same type, or
	 * SharedPreferences throws ClassCastException.
	 */
	public synchronized void setData(String key, Object value) {
		if (value != null && this.mSharedPreferences != null) {
			Editor editor = this.mSharedPreferences.edit();
			if (value instanceof String) {
				editor.putString(key, value.toString());
			} else if (value instanceof Integer) {
				editor.putInt(key, (Integer)value);
			} else if (value instanceof Float) {
				editor.putFloat(key, (Float)value);
			} else if (value instanceof Long) {
				editor.putLong(key, (Long)value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean)value);
			}
			// commit() writes synchronously before returning, so a getter called right after
			// setData sees the new value.
			editor.commit();
		}
	}

}
