package com.alvilin.base.util;

/** The name some files use for {@link LogUtil}; all the logging lives there. */
public class Logger extends LogUtil {
}
