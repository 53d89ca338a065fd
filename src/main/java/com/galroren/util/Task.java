package com.galroren.util;

/**
 * An interface for things with a run-method.
 */
public interface Task<ReturnType, ParamType> {
    /**
     * Single-method callback; implementers choose the parameter and result types.
     */
    public ReturnType run(ParamType d);
}
