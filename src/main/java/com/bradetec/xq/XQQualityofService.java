package com.bradetec.xq;

/**
 * The delivery guarantee of a message.
 */
public enum XQQualityofService
{
    BEST_EFFORT,
    AT_LEAST_ONCE,
    EXACTLY_ONCE
}
