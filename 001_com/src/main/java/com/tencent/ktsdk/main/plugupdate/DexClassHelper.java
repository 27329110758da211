/*
 * Extends the running process with extra code: it puts classes from dex files into the class
 * loader that loaded this class, and loads native libraries. It does this by reflection on the
 * platform loader internals, namely the loader's pathList object and that object's dexElements
 * array. injectDexLoader lets a separate DexClassLoader build the new elements and puts them in
 * front of the existing ones. injectDexToClassLoader instead calls the pathList's own
 * makeDexElements, picking V19 or V14 by API level because that method's signature differs, and
 * appends the result after the existing elements. Optimized output goes to the app-private
 * "plugindex" directory, and copyDex stages an asset file into the private "dex" directory.
 */
package com.tencent.ktsdk.main.plugupdate;

import shared.util.text.helper.LogHelper;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DexClassHelper {
    /**
     * Chunk size for each read and write in copyDex.
     */
    private static final int BUF_SIZE = 8192;
    public static final String DEX_OPT_PATH = "plugindex";
    private static final String TAG = "DexClassHelper";

    /**
     * Path for API levels below 19, where makeDexElements takes only the file list and the
     * optimized directory.
     */
    private static final class V14 {
        private V14() {
        }

        private static void install(ClassLoader classLoader, List<File> dexFiles, File optimizedDirectory) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InvocationTargetException, NoSuchMethodException {
            Field pathListField = DexClassHelper.findField(classLoader, "pathList");
            Object pathList = pathListField.get(classLoader);
            // The file list is copied into a new ArrayList because the reflected makeDexElements
            // is declared with ArrayList, not List.
            DexClassHelper.expandFieldArray(pathList, "dexElements", makeDexElements(pathList, new ArrayList(dexFiles), optimizedDirectory));
        }

        private static Object[] makeDexElements(Object pathList, ArrayList<File> files, File optimizedDirectory) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
            return (Object[]) DexClassHelper.findMethod(pathList, "makeDexElements", ArrayList.class, File.class).invoke(pathList, files, optimizedDirectory);
        }
    }

    /**
     * Joins two element containers (lists or arrays): the elements of {@code first} come before those of {@code second}.
     */
    private static Object combineArray(Object first, Object second) {
        if (first instanceof ArrayList) {
            ArrayList arrayList = new ArrayList();
            arrayList.addAll((List) first);
            arrayList.addAll((List) second);
            return arrayList;
        }
        // The array branch takes the element type from first, so second must hold elements of that
        // type. For example, lengths 2 and 3 give 5 slots: slots 0-1 come from first and slots 2-4
        // from second[0..2].
        Class<?> componentType = first.getClass().getComponentType();
        int length = Array.getLength(first);
        int totalLength = length + Array.getLength(second);
        Object combined = Array.newInstance(componentType, totalLength);
        for (int i = 0; i < totalLength; i++) {
            if (i < length) {
                Array.set(combined, i, Array.get(first, i));
            } else {
                Array.set(combined, i, Array.get(second, i - length));
            }
        }
        return combined;
    }

    public static void copyDex(Context context, String name) {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        // The target has the same name as the asset, inside the private "dex" directory, and
        // FileOutputStream replaces any file already there.
        File file = new File(context.getDir("dex", 0), name);
        try {
            bufferedInputStream = new BufferedInputStream(context.getAssets().open(name));
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buffer = new byte[BUF_SIZE];
            while (true) {
                // read returns -1 at end of stream, which ends the loop.
                int read = bufferedInputStream.read(buffer, 0, BUF_SIZE);
                if (read > 0) {
                    bufferedOutputStream.write(buffer, 0, read);
                } else {
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new array of the field's own element type, copies the old entries first and then
     * the extras, and sets the field to it. Because the extras go last, the existing entries are
     * still searched first. For example, 3 old entries plus 1 extra gives length 4, with the extra
     * at index 3.
     */
    private static void expandFieldArray(Object instance, String fieldName, Object[] extraElements) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Field field = findField(instance, fieldName);
        Object[] original = (Object[]) field.get(instance);
        Object[] expanded = (Object[]) Array.newInstance(original.getClass().getComponentType(), original.length + extraElements.length);
        System.arraycopy(original, 0, expanded, 0, original.length);
        System.arraycopy(extraElements, 0, expanded, original.length, extraElements.length);
        field.set(instance, expanded);
    }

    /**
     * Walks from the runtime class up through its superclasses, because a field such as pathList
     * is declared on a parent loader class rather than the concrete one. It throws only after
     * reaching past the top of the class chain.
     */
    private static Field findField(Object instance, String name) throws NoSuchFieldException {
        Class<?> cls = instance.getClass();
        while (cls != null) {
            try {
                Field declaredField = cls.getDeclaredField(name);
                if (!declaredField.isAccessible()) {
                    declaredField.setAccessible(true);
                }
                return declaredField;
            } catch (NoSuchFieldException e) {
                cls = cls.getSuperclass();
            }
        }
        throw new NoSuchFieldException(LogHelper.join("Field ", name, " not found in ").append(instance.getClass()).toString());
    }

    /**
     * Same superclass walk as findField, but the parameter types must match the declared method
     * exactly, or that class is skipped.
     */
    private static Method findMethod(Object instance, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        Class<?> cls = instance.getClass();
        while (cls != null) {
            try {
                Method declaredMethod = cls.getDeclaredMethod(name, parameterTypes);
                if (!declaredMethod.isAccessible()) {
                    declaredMethod.setAccessible(true);
                }
                return declaredMethod;
            } catch (NoSuchMethodException e) {
                cls = cls.getSuperclass();
            }
        }
        throw new NoSuchMethodException(LogHelper.join("Method ", name, " with parameters ").append(Arrays.asList(parameterTypes)).append(" not found in ").append(instance.getClass()).toString());
    }

    private static Object getDexElements(Object pathList) throws IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
        // getField does not search superclasses, so this works only when dexElements is declared
        // on pathList's runtime class itself.
        return getField(pathList, pathList.getClass(), "dexElements");
    }

    /**
     * Looks only in cls, not its parents, so the caller must pass the declaring class; getPathList
     * does this by naming BaseDexClassLoader.
     */
    private static Object getField(Object instance, Class<?> cls, String name) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Field declaredField = cls.getDeclaredField(name);
        declaredField.setAccessible(true);
        return declaredField.get(instance);
    }

    /**
     * The same directory that both injection methods pass to the platform as the optimized dex
     * location.
     */
    public static String getOptimizedDexPath(Context context) {
        return context.getDir(DEX_OPT_PATH, 0).getAbsolutePath();
    }

    private static Object getPathList(Object classLoader) throws IllegalArgumentException, NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        return getField(classLoader, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
    }

    /**
     * Injects into the loader that loaded DexClassHelper. The temporary DexClassLoader has no
     * native library path and uses the context's loader as its parent. Any reflection failure is
     * wrapped in a checked Exception, so a normal return always yields true.
     */
    public static Boolean injectDexLoader(String dexPath, String libPath, Context context) throws Exception {
        ClassLoader classLoader = DexClassHelper.class.getClassLoader();
        File file = new File(dexPath);
        File dir = context.getDir(DEX_OPT_PATH, 0);
        Log.i(TAG, "injectDexLoader, dexPath: " + file.getAbsolutePath() + ", optimizedPath: " + dir.getAbsolutePath());
        DexClassLoader dexClassLoader = new DexClassLoader(file.getAbsolutePath(), dir.getAbsolutePath(), null, context.getClassLoader());
        // Holding the class lock means two injections cannot both read the old array and then
        // write over each other, which would lose one set of elements.
        synchronized (DexClassHelper.class) {
            try {
                // The new dex elements are placed in front of the existing ones.
                Object combined = combineArray(getDexElements(getPathList(dexClassLoader)), getDexElements(getPathList(classLoader)));
                Object pathList = getPathList(classLoader);
                setField(pathList, pathList.getClass(), "dexElements", combined);
            } catch (Throwable th) {
                throw new Exception(th);
            }
        }
        return true;
    }

    /**
     * The listed reflection exceptions are caught and printed, so this returns true even when
     * nothing was injected, and the caller cannot tell from the result.
     */
    public static Boolean injectDexToClassLoader(String dexPath, Context context) {
        ClassLoader classLoader = DexClassHelper.class.getClassLoader();
        File file = new File(dexPath);
        ArrayList files = new ArrayList();
        files.add(file);
        File dir = context.getDir(DEX_OPT_PATH, 0);
        try {
            // From API 19, makeDexElements also takes a list that collects the IOExceptions for
            // files it could not open.
            if (Build.VERSION.SDK_INT >= 19) {
                V19.install(classLoader, files, dir);
            } else {
                V14.install(classLoader, files, dir);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * A null or empty path is ignored. Any Exception is printed, but UnsatisfiedLinkError is an
     * Error rather than an Exception, so a library that fails to link still propagates to the
     * caller.
     */
    public static void load(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            System.load(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like getField, it looks only in cls itself, so the caller must pass the class that declares
     * the field.
     */
    private static void setField(Object instance, Class<?> cls, String name, Object value) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Field declaredField = cls.getDeclaredField(name);
        declaredField.setAccessible(true);
        declaredField.set(instance, value);
    }

    /**
     * Path for API 19 and above, where makeDexElements reports per-file IOExceptions through a
     * list instead of failing outright.
     */
    private static final class V19 {
        private V19() {
        }

        private static void install(ClassLoader classLoader, List<File> dexFiles, File optimizedDirectory) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InvocationTargetException, NoSuchMethodException {
            Field pathListField = DexClassHelper.findField(classLoader, "pathList");
            Object pathList = pathListField.get(classLoader);
            ArrayList<IOException> suppressedExceptions = new ArrayList<>();
            DexClassHelper.expandFieldArray(pathList, "dexElements", makeDexElements(pathList, new ArrayList(dexFiles), optimizedDirectory, suppressedExceptions));
            // Each collected IOException is logged, then the new ones are placed in front of any
            // the loader already holds. For example, 2 new and 1 existing give an array of 3, with
            // the new ones at indexes 0-1 and the old one at index 2.
            if (suppressedExceptions.size() > 0) {
                for (IOException exception : suppressedExceptions) {
                    Log.i(DexClassHelper.TAG, "Exception in makeDexElement: " + exception.toString());
                }
                Field suppressedField = DexClassHelper.findField(classLoader, "dexElementsSuppressedExceptions");
                IOException[] suppressed = (IOException[]) suppressedField.get(classLoader);
                // The loader has no earlier exceptions, so the new ones alone become the stored
                // array.
                if (suppressed == null) {
                    suppressed = suppressedExceptions.toArray(new IOException[suppressedExceptions.size()]);
                } else {
                    IOException[] combined = new IOException[suppressedExceptions.size() + suppressed.length];
                    suppressedExceptions.toArray(combined);
                    System.arraycopy(suppressed, 0, combined, suppressedExceptions.size(), suppressed.length);
                    suppressed = combined;
                }
                suppressedField.set(classLoader, suppressed);
            }
        }

        private static Object[] makeDexElements(Object pathList, ArrayList<File> files, File optimizedDirectory, ArrayList<IOException> suppressedExceptions) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
            return (Object[]) DexClassHelper.findMethod(pathList, "makeDexElements", ArrayList.class, File.class, ArrayList.class).invoke(pathList, files, optimizedDirectory, suppressedExceptions);
        }
    }
}
