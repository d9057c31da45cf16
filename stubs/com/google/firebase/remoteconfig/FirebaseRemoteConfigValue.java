// Stand-in for a Firebase Remote Config value (not part of this project): the
// text of a value with its source, read as a type on request.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigValue {
    private final String _value;
    private final int _source;

    FirebaseRemoteConfigValue(String value, int source) {
        _value = value;
        _source = source;
    }

    public int getSource() {
        return _source;
    }

    public String asString() {
        return _value;
    }

    /** "true" or "false" in any case; a static value is false. */
    public boolean asBoolean() {
        if (_source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            return false;
        }
        String value = _value.trim();
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
            return Boolean.parseBoolean(value);
        }
        throw new IllegalArgumentException("[" + _value + "] is not a boolean");
    }

    /** A static value is 0; text that is not a long throws NumberFormatException (an IllegalArgumentException). */
    public long asLong() {
        return _source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC ? 0 : Long.parseLong(_value.trim());
    }

    public double asDouble() {
        return _source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC ? 0 : Double.parseDouble(_value.trim());
    }
}
