/*
 * Captures a generic type, either from the type argument of an anonymous subclass or from a passed
 * Type, and keeps its canonical form, raw class and a cached hash; equality and the string form
 * both go through Gson's type utilities on the canonical type.
 */
package com.networkbench.a.a.a.c;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class a_2<T> {

	final Class<? super T> b;
	final Type c;
	final int d;

	protected a_2() {
		// A direct subclass written without a type argument yields a plain Class here, so there is
		// nothing to capture.
		Type superClass = getClass().getGenericSuperclass();
		if (superClass instanceof Class)
			throw new RuntimeException("Missing type parameter.");
		c = $Gson$Types.canonicalize(((ParameterizedType) superClass).getActualTypeArguments()[0]);
		b = (Class<? super T>) $Gson$Types.getRawType(this.c);
		d = this.c.hashCode();
	}

	private a_2(Type type) {
		c = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
		this.b = (Class<? super T>) $Gson$Types.getRawType(this.c);
		d = this.c.hashCode();
	}

	public final Class<? super T> a() {
		return b;
	}

	public final Type b() {
		return c;
	}

	@Override
	public final int hashCode() {

		return d;
	}

	@Override
	public final boolean equals(Object o) {
		return o instanceof a_2 && $Gson$Types.equals(this.c, ((a_2) o).c);
	}

	@Override
	public final String toString() {

		return $Gson$Types.typeToString(this.c);
	}

	public static a_2<?> a(Type type) {
		return new a_2<Object>(type);
	}

	public static <T> a_2<T> a(Class<T> type) {
		return new a_2<T>(type);
	}
}
