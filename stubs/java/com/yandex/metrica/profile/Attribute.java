// Stand-in for Yandex Metrica's Attribute: makes the user profile's attributes.
package com.yandex.metrica.profile;

public final class Attribute {
    private Attribute() {
    }

    public static StringAttribute customString(String key) {
        return new StringAttribute(key);
    }
}
