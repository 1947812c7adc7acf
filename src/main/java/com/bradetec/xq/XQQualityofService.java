package com.bradetec.xq;

/**
 * The delivery guarantee of a message.
 */
public enum XQQualityofService
{
    BEST_EFFORT,
    AT_LEAST_ONCE,
    EXACTLY_ONCE;

    /**
     * @return the quality of the ordinal: 0 best effort, 1 at least once, 2 exactly once
     */
    public static XQQualityofService valueOf(int ordinal)
    {
        return values()[ordinal];
    }
}
