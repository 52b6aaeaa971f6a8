package io.bidmachine.utils;

import com.google.protobuf.ListValue;
import com.google.protobuf.Struct;
import com.google.protobuf.Value;

import java.util.Collection;
import java.util.Map;

/**
 * Stand-in for the BidMachine SDK's tracking helpers that TrackEventData2 calls: plain values and
 * maps into protobuf Struct values (null when a value has no Struct form).
 */
public final class TrackingUtils {

    private TrackingUtils() {
    }

    public static Value stringValue(String value) {
        return Value.newBuilder().setStringValue(value).build();
    }

    public static Struct.Builder toStruct(Map<String, ?> map) {
        Struct.Builder builder = Struct.newBuilder();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                Value value = toValue(entry.getValue());
                if (value != null) {
                    builder.putFields(entry.getKey(), value);
                }
            }
        }
        return builder;
    }

    public static Value toValue(Object object) {
        if (object instanceof String) {
            return stringValue((String) object);
        }
        if (object instanceof Boolean) {
            return Value.newBuilder().setBoolValue((Boolean) object).build();
        }
        if (object instanceof Number) {
            return Value.newBuilder().setNumberValue(((Number) object).doubleValue()).build();
        }
        if (object instanceof Map) {
            Map<String, Object> map = new java.util.HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                map.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            return Value.newBuilder().setStructValue(toStruct(map)).build();
        }
        if (object instanceof Collection) {
            ListValue.Builder list = ListValue.newBuilder();
            for (Object item : (Collection<?>) object) {
                Value value = toValue(item);
                if (value != null) {
                    list.addValues(value);
                }
            }
            return Value.newBuilder().setListValue(list).build();
        }
        return null;
    }
}
