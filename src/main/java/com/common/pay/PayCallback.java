package com.common.pay;

/**
 * The outcome of an order's verification at the pay server.
 */
public interface PayCallback<T> extends ResultCallback<T> {
}
