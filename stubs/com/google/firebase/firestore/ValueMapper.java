// Part of the Firestore stand-in: converts values to their stored form (null, Boolean, Long, Double,
// String, List, Map; other objects become maps of their bean getters) and maps stored maps onto
// classes through setters or fields, honouring @Exclude.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ValueMapper {
    private ValueMapper() {
    }

    // A deep copy in stored form
    static Object copy(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        // Short, Byte and other Number types become Long here, with fractions cut off, while
        // Firestore rejects any number type other than Integer, Long, Float and Double.
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            // Non-string keys are turned into strings here, while Firestore rejects maps with
            // non-string keys.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) map.put(String.valueOf(e.getKey()), copy(e.getValue()));
            return map;
        }
        // Arrays are stored as lists here, while Firestore rejects arrays and asks for lists
        // instead.
        if (value instanceof Object[]) value = Arrays.asList((Object[]) value);
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) list.add(copy(item));
            return list;
        }
        if (value instanceof Enum) return ((Enum<?>) value).name();
        return copy(beanToMap(value));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copyMap(Object value) {
        return (Map<String, Object>) copy(value);
    }

    // Bean properties: public getX()/isX() -> "x", and public fields
    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            for (Method m : bean.getClass().getMethods()) {
                String name = m.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || m.getParameterCount() != 0
                        || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class
                        || m.getReturnType() == void.class || m.isAnnotationPresent(Exclude.class)) continue;
                m.setAccessible(true);
                map.put(Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), m.invoke(bean));
            }
            for (Field f : bean.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !f.isAnnotationPresent(Exclude.class)) map.put(f.getName(), f.get(bean));
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException("Could not serialize " + bean.getClass().getName(), e);
        }
        return map;
    }

    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Map.Entry<String, Object> e : data.entrySet()) {
                if (!e.getKey().isEmpty()) setProperty(bean, e.getKey(), e.getValue());
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize " + type.getName(), e);
        }
    }

    // Through the setter setX if there is one, else the field x; unknown properties are ignored
    private static void setProperty(Object bean, String name, Object value) throws ReflectiveOperationException {
        // A property with no setter or field is dropped without a word here, while Firestore logs
        // a warning unless the class is marked to ignore or throw on extra properties.
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : bean.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())) {
                if (!m.isAnnotationPresent(Exclude.class)) m.invoke(bean, convert(value, m.getGenericParameterTypes()[0]));
                return;
            }
        }
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                if (!Modifier.isStatic(f.getModifiers()) && !f.isAnnotationPresent(Exclude.class)) {
                    f.setAccessible(true);
                    f.set(bean, convert(value, f.getGenericType()));
                }
                return;
            } catch (NoSuchFieldException ignored) {
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Type type) {
        if (value == null) return null;
        if (type instanceof WildcardType) return convert(value, ((WildcardType) type).getUpperBounds()[0]);
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        Type raw = type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type;
        Class<?> c = raw instanceof Class ? (Class<?>) raw : Object.class;
        if (c == Object.class) return value;
        if (c == String.class) return (String) value;
        if (c == int.class || c == Integer.class) {
            long l = ((Number) value).longValue();
            if (l != (int) l) throw new RuntimeException("Value " + value + " does not fit an int");
            return (int) l;
        }
        if (c == long.class || c == Long.class) return ((Number) value).longValue();
        if (c == double.class || c == Double.class) return ((Number) value).doubleValue();
        if (c == float.class || c == Float.class) return ((Number) value).floatValue();
        if (c == boolean.class || c == Boolean.class) return (Boolean) value;
        if (c.isAssignableFrom(ArrayList.class) && value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(convert(item, args == null ? Object.class : args[0]));
            return list;
        }
        if (c.isAssignableFrom(HashMap.class) && value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, ?> e : ((Map<String, ?>) value).entrySet()) {
                map.put(e.getKey(), convert(e.getValue(), args == null ? Object.class : args[1]));
            }
            return map;
        }
        if (c.isEnum()) return Enum.valueOf((Class) c, (String) value);
        if (value instanceof Map) return toObject((Map<String, Object>) value, c);
        throw new RuntimeException("Could not convert " + value.getClass().getSimpleName() + " to " + c.getName());
    }
}
