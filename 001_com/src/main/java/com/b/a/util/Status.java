package com.b.a.util;

/** 状态 */
public enum Status {
    /** 等待 */
    PENDING,
    /** 运行 */
    RUNNING,
    /** 完成 */
    FINISHED;
}
