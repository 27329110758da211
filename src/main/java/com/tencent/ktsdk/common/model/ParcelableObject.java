/*
 * Gives subclasses Parcelable support by reflection instead of hand-written read and write code.
 * writeToParcel walks the declared fields of the runtime class, writes each field of a supported
 * type, and records that field in the list of the creator held in the static CREATOR field.
 * CreatorImpl.createFromParcel then replays that list in the same order to fill a new instance.
 * Reading therefore depends on a write through the same creator object having happened first in
 * this process, and the list describes only the most recent write.
 */
package com.tencent.ktsdk.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.ktsdk.common.log.TVCommonLog;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class ParcelableObject implements Parcelable {

    protected static class CreatorImpl<T> implements Parcelable.Creator<T> {

        private final Class<T> clazz;
        /**
         * Field records in write order, cleared and rebuilt by every writeToParcel call.
         * createFromParcel reads exactly one value for each record.
         */
        private List<Data> list = new ArrayList<Data>();

        public CreatorImpl(Class<T> clazz) {
            this.clazz = clazz;
        }

        @Override
        public T createFromParcel(Parcel source) {
            T t = null;
            try {
                // Needs an accessible no-argument constructor. Any exception in this block, such
                // as a failing constructor or field set, is logged and makes the method return
                // null.
                t = clazz.newInstance();
                for (Data data : list) {
                    Class clazz = data.clazz;
                    if (clazz == int.class) {
                        data.field.set(t, source.readInt());
                    } else if (clazz == long.class) {
                        data.field.set(t, source.readLong());
                    } else if (clazz == String.class) {
                        data.field.set(t, source.readString());
                    } else if (clazz == byte[].class) {
                        // The array carries its own length in the parcel.
                        byte[] b = source.createByteArray();
                        data.field.set(t, b);
                    } else if (clazz == short.class) {
                        // A short travels as an int, so the value written with writeInt is
                        // narrowed back here.
                        data.field.set(t, (short) (source.readInt()));//把int转成short
                    } else if (clazz == byte.class) {
                        data.field.set(t, source.readByte());
                    } else if (clazz == float.class) {
                        data.field.set(t, source.readFloat());
                    } else if (clazz == double.class) {
                        data.field.set(t, source.readDouble());
                    } else if (clazz == List.class) {
                        List list = new ArrayList();
                        // List elements are restored with this class's class loader.
                        source.readList(list, ParcelableObject.class.getClassLoader());
                        data.field.set(t, list);
                    }
                }
            } catch (Exception e) {
                TVCommonLog.e("exception", "Exception ", e);
                t = null;
            }
            return t;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T[] newArray(int size) {
            T[] array = (T[]) Array.newInstance(clazz, size);
            // Every slot is filled with a fresh instance instead of being left null. A slot whose
            // construction throws is logged and stays null.
            for (int i = 0; i < size; i++) {
                try {
                    array[i] = clazz.newInstance();
                } catch (Exception e) {
                    TVCommonLog.e("exception", "Exception ", e);
                }
            }
            return array;
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    private class Data {
        public Field field;
        public Class clazz;
        public int length;//仅byte[]有效
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Assumes CREATOR has been set to a CreatorImpl, as Channel's static block does.
        CreatorImpl creator = (CreatorImpl) CREATOR;
        creator.list.clear();
        // getDeclaredFields covers only the runtime class, not its superclasses, so inherited
        // fields are not parceled. Fields of types outside the list below, boolean included, are
        // neither written nor recorded.
        Field[] f = getClass().getDeclaredFields();
        for (Field field : f) {
            // Private fields must be made accessible before get here and before set on the reading
            // side.
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            String name = field.getName();
            Class clazz = field.getType();
            Data data = new Data();
            data.field = field;
            data.clazz = clazz;
            // A field is recorded only after its write succeeds, so a field whose get or write
            // throws is left out of both sides and the read order stays aligned with the write
            // order.
            try {
                if (clazz == int.class) {
                    dest.writeInt((Integer) field.get(this));
                    creator.list.add(data);
                } else if (clazz == long.class) {
                    dest.writeLong((Long) field.get(this));
                    creator.list.add(data);
                } else if (clazz == String.class) {
                    dest.writeString((String) field.get(this));
                    creator.list.add(data);
                } else if (clazz == byte[].class) {
                    byte[] b = (byte[]) field.get(this);
                    // The length is saved with the field record. A null array throws
                    // here and that field is skipped.
                    data.length = b.length;
                    dest.writeByteArray(b);
                    creator.list.add(data);
                } else if (clazz == short.class) {
                    dest.writeInt((Short) field.get(this));
                    creator.list.add(data);
                } else if (clazz == byte.class) {
                    dest.writeByte((Byte) field.get(this));
                    creator.list.add(data);
                } else if (clazz == float.class) {
                    dest.writeFloat((Float) field.get(this));
                    creator.list.add(data);
                } else if (clazz == double.class) {
                    dest.writeDouble((Double) field.get(this));
                    creator.list.add(data);
                } else if (clazz == List.class) {
                    dest.writeList((List) field.get(this));
                    creator.list.add(data);
                }
            } catch (Exception e) {
                TVCommonLog.e("exception", "Exception ", e);
            }
        }
    }

    public static Parcelable.Creator CREATOR;
}
