/*
 * Callable base whose params field receives the arguments passed to UserTask.execute.
 */
package com.b.a.util;

import java.util.concurrent.Callable;

/** 携带任务参数的Callable */
abstract class BaseCallable implements Callable {

    BaseCallable() {
    }

    Object params[];
}
