/*
 * Carries a UserTask and its values inside a handler message; the values are null after a
 * cancellation.
 */
package com.b.a.util;

/** 执行结果 */
final class AsyncResult {

    /**
     * 构造函数
     */
    AsyncResult(UserTask userTask, Object... values) {
        task = userTask;
        params = values;
    }

    final UserTask task;
    final Object params[];
}
