// Stand-in for Yandex Metrica's UserProfile: the custom attributes of a user profile, by name.
package com.yandex.metrica.profile;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike Yandex Metrica, whose user profile is opaque, this stub exposes its attributes as a
 * public map.
 */
public class UserProfile {
    public final Map<String, String> attributes;

    private UserProfile(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<String, String> attributes = new LinkedHashMap<>();

        public Builder apply(UserProfileUpdate update) {
            attributes.put(update.key, update.value);
            return this;
        }

        public UserProfile build() {
            return new UserProfile(attributes);
        }
    }
}
