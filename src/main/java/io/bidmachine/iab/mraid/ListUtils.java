package io.bidmachine.iab.mraid;

import java.util.List;

public final class ListUtils {

    /** Creates a list of the two given objects. */
    public static List listOf(Object first, Object second) {
        return kotlin.collections.CollectionsKt.listOf(new Object[]{first, second});
    }

}
