package event;

/**
 * The kinds of APM events: the business type each event carries ("business_type", and the
 * exception_type of app_exception for exceptions) and the name its log file takes.
 */
public final class EventType2 {
    public static final EventType2 ACTIVE = new EventType2(0, "active");
    public static final EventType2 JAVA_CRASH = new EventType2(1, "javacrash");
    public static final EventType2 NATIVE_CRASH = new EventType2(2, "nativecrash");
    public static final EventType2 GAME_EXCEPTION = new EventType2(3, "u3dexception");
    public static final EventType2 ANR = new EventType2(4, "anr");
    public static final EventType2 BIG_IMAGE = new EventType2(5, "bigimage");

    public final int businessType;
    public final String typeName;

    private EventType2(int businessType, String typeName) {
        this.businessType = businessType;
        this.typeName = typeName;
    }
}
