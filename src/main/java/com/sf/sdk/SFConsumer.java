package com.sf.sdk;

/**
 * Accepts a value.
 */
public interface SFConsumer<T> {
    void accept(T t);
}
