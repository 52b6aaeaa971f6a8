/*
 * Immutable result of one config fetch: a status string, the parsed data on success and a message
 * on error. ConfigProvider treats only status "success" with non-null data as usable.
 */
package app.ads.config;

import java.util.Objects;

public class ConfigResponse {
    private final String status;
    private final ConfigData data;
    private final String message;

    public ConfigResponse(String status, ConfigData data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public ConfigData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ConfigResponse(status=" + status + ", data=" + data + ", message=" + message + ")";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ConfigResponse)) return false;
        ConfigResponse other = (ConfigResponse) obj;
        // Equality compares all three fields, and data is compared through ConfigData's own
        // equals, which ignores zones.
        return Objects.equals(status, other.status) && Objects.equals(data, other.data) && Objects.equals(message, other.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(status, data, message);
    }
}
