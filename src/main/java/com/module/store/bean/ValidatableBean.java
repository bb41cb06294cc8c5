/*
 * Common base that lets a category's item list hold any bean type able to report its own validity.
 */
package com.module.store.bean;

public abstract class ValidatableBean {
    public abstract boolean isValid();
}
