package cn.gundam.sdk.shell.param;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the channel SDK's parameter map (not the real SDK).
 */
public class SDKParams {
    private final Map<String, Object> values = new HashMap<>();

    public SDKParams put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Object get(String key) {
        return values.get(key);
    }
}
