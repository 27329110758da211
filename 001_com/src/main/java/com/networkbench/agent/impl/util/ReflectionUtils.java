/*
 * Reads non-public fields through Java reflection, finding them by name up the superclass chain or
 * as the single declared field whose type fits a given type. The strict methods wrap failures in
 * AgentException. The quiet ones return null when a field is missing or unreadable, though
 * ambiguity still throws. Fields are made accessible before they are read or returned.
 */
package com.networkbench.agent.impl.util;

import com.networkbench.agent.impl.reflection.exceptions.AmbiguousFieldException;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;

public final class ReflectionUtils {
    /**
     * The raw value is cast to F unchecked, so a wrong F fails with ClassCastException where the
     * caller assigns the result, not here.
     */
    public static <C, F> F getFieldValue(Field field, C owner) throws AgentException {
        F fieldValue = null;
        if (field == null) {
            AccessibleObjectHelper.validate(field);
        } else if (field != null) {
            field.setAccessible(true);
            try {
                fieldValue = (F) field.get(owner);
            } catch (ThreadDeath e) {
                throw e;
            } catch (Throwable t) {
                throw new AgentException("Unable to get value of field", t);
            }
        }
        return fieldValue;
    }

    /**
     * Only fields declared on cls itself are searched, not inherited ones. A field matches when
     * its type is fieldType or a subtype, so fieldType List matches an ArrayList field.
     */
    public static Field findFieldByType(Class<?> cls, Class<?> fieldType) throws AgentException {
        Field[] fields = cls.getDeclaredFields();

        Field found = null;
        for (int i = 0; i < fields.length; i++) {
            if (fieldType.isAssignableFrom(fields[i].getType())) {
                // A second match fails the lookup instead of choosing one by declaration order.
                if (found != null) {
                    throw new AgentException("Field is ambiguous: " + found.getName() + ", " + fields[i].getName());
                }

                found = fields[i];
            }
        }

        if (found == null) {
            AccessibleObjectHelper.validate(found);

            throw new AgentException("Could not find field matching type: " + fieldType.getName());
        }

        found.setAccessible(true);
        return found;
    }


    /**
     * Runs the same search as findFieldByType, but returns null when nothing matches.
     */
    public static Field findFieldByTypeQuietly(Class cls, Class fieldType) throws AmbiguousFieldException {
        Field[] fields = cls.getDeclaredFields();

        Field found = null;
        for (int i = 0; i < fields.length; i++) {
            if (fieldType.isAssignableFrom(fields[i].getType())) {
                if (found != null) {
                    throw new AmbiguousFieldException("Field is ambiguous: " + found.getName() + ", " + fields[i].getName());
                }

                found = fields[i];
            }
        }

        if (found != null)
            found.setAccessible(true);
        return found;
    }

    /**
     * Returns null both for a null field and for a failed read, so callers cannot tell a null
     * value from a failure.
     */
    public static Object getFieldValueQuietly(Field field, Object instance) {
        Object result = null;
        if (field != null) {
            if (field != null) {
                field.setAccessible(true);
                try {
                    result = field.get(instance);
                } catch (ThreadDeath e) {
                    throw e;
                } catch (Throwable t) {
                }
            }
        }
        return result;
    }

    /**
     * Null entries inside the array are skipped rather than failing.
     */
    public static void makeAccessible(AccessibleObject[] objs) {
        AccessibleObjectHelper.validate(objs);
        for (int i = 0; i < objs.length; i++) {
            AccessibleObject obj = objs[i];
            AccessibleObjectHelper.validate(obj);
            if (obj != null) {
                obj.setAccessible(true);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getFieldValueByName(Object o, String name) throws Exception {
        Field field = findDeclaredField(o.getClass(), name);
        if (field == null)
            return null;
        field.setAccessible(true);
        Object value = field.get(o);
        return (T) value;
    }

    // searches the class and then its superclasses for a declared field
    private static Field findDeclaredField(Class<?> sourceClass, String name)
            throws Exception {
        // For class A extending B, where the field is declared in B, the lookup on A throws,
        // recursion tries B and returns B's field. The nearest declaration wins when a name is
        // shadowed. Past Object the superclass is null, so the last exception is rethrown.
        try {
            return sourceClass.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            Class superClass = sourceClass.getSuperclass();
            if (superClass != null) {
                return findDeclaredField(superClass, name);
            }
            throw e;
        }
    }
}
