/*
 * Maps each key and value pair to its value alone, ignoring the key.
 */
package com.quarilin.ads.embedded.guava.collect;

final class ValueAccessor extends e<Object, Object>.v<Object> {
    ValueAccessor(e outer) { outer.super(); }

    @Override
    final Object MD(Object key, Object value) {
        return value;
    }
}
