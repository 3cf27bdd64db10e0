package com.lorretec.common;

/** An out-parameter: the callee puts its extra result in value. */
public class ObjectHolder<T> {
    public T value;

    public ObjectHolder() {
    }
}
