package com.soldalix.android.androidcommon.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Keeps one object of a class in preferences named after the class: each instance field of a
 * text, number, boolean or enum type under the field's name.
 */
public class ObjectStore {

    /**
     * The file is named after the fully qualified class name, so moving or renaming the class
     * loses what was stored.
     */
    private static SharedPreferences prefs(Context context, Class<?> type) {
        return context.getSharedPreferences(type.getName(), Context.MODE_PRIVATE);
    }

    /**
     * Static and transient fields are never saved or loaded.
     */
    private static boolean stored(Field field) {
        int modifiers = field.getModifiers();
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers);
    }

    public static void save(Context context, Object object) throws IllegalArgumentException, IllegalAccessException {
        // Clears the file first, so a field that is now null or of another type loses its old
        // value.
        SharedPreferences.Editor editor = prefs(context, object.getClass()).edit().clear();
        // Only fields declared by the class itself are stored; inherited fields are not.
        for (Field field : object.getClass().getDeclaredFields()) {
            if (!stored(field)) {
                continue;
            }
            // Allows reading private fields.
            field.setAccessible(true);
            Object value = field.get(object);
            String key = field.getName();
            // Null values and other types, such as double or nested objects, are left out.
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Enum) {
                // Enums are stored by constant name, so renaming a constant breaks loading older
                // data.
                editor.putString(key, ((Enum<?>) value).name());
            }
        }
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /** A new instance of the class, holding the stored values of the fields that were saved. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object load(Context context, Class<?> type) throws InstantiationException, IllegalAccessException {
        // The class needs an accessible no-argument constructor.
        Object object = type.newInstance();
        SharedPreferences prefs = prefs(context, type);
        for (Field field : type.getDeclaredFields()) {
            String key = field.getName();
            // Keys that are absent leave the constructor's value in place.
            if (!stored(field) || !prefs.contains(key)) {
                continue;
            }
            field.setAccessible(true);
            Class<?> fieldType = field.getType();
            if (fieldType == boolean.class || fieldType == Boolean.class) {
                field.set(object, prefs.getBoolean(key, false));
            } else if (fieldType == int.class || fieldType == Integer.class) {
                field.set(object, prefs.getInt(key, 0));
            } else if (fieldType == long.class || fieldType == Long.class) {
                field.set(object, prefs.getLong(key, 0));
            } else if (fieldType == float.class || fieldType == Float.class) {
                field.set(object, prefs.getFloat(key, 0));
            } else if (fieldType == String.class) {
                field.set(object, prefs.getString(key, null));
            } else if (fieldType.isEnum()) {
                // A stored name that is not among the constants makes Enum.valueOf throw
                // IllegalArgumentException.
                field.set(object, Enum.valueOf((Class<Enum>) fieldType, prefs.getString(key, null)));
            }
        }
        return object;
    }
}
