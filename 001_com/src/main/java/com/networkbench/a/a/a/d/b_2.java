/*
 * Names the token kinds of a JSON-style stream, ending with END_DOCUMENT.
 */
package com.networkbench.a.a.a.d;

public enum b_2 {

	BEGIN_ARRAY,

	END_ARRAY,

	BEGIN_OBJECT,

	END_OBJECT,

	NAME,

	STRING,

	NUMBER,

	BOOLEAN,

	NULL,

	END_DOCUMENT
}
