// Stand-in for a Firebase Dynamic Link (its servers can't be had here), with its builder and
// parameter sets. The long link is built locally in Firebase's documented long-link form;
// buildShortDynamicLink replaces the shortener with a short path under the same prefix that stands
// for the long link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /** Long-link query parameters of one kind, in the order they are set. */
    static class Parameters {
        final Map<String, String> values = new LinkedHashMap<>();

        void put(String name, Object value) {
            if (value != null) values.put(name, value.toString());
        }
    }

    /** Android parameters. */
    public static class AndroidParameters extends Parameters {
        public static class Builder {
            private final AndroidParameters parameters = new AndroidParameters();

            public Builder(String packageName) {
                parameters.put("apn", packageName);
            }

            public Builder setFallbackUrl(Uri fallbackUrl) {
                parameters.put("afl", fallbackUrl);
                return this;
            }

            public AndroidParameters build() {
                return parameters;
            }
        }
    }

    /** iOS parameters. */
    public static class IosParameters extends Parameters {
        public static class Builder {
            private final IosParameters parameters = new IosParameters();

            public Builder(String bundleId) {
                parameters.put("ibi", bundleId);
            }

            public Builder setFallbackUrl(Uri fallbackUrl) {
                parameters.put("ifl", fallbackUrl);
                return this;
            }

            public IosParameters build() {
                return parameters;
            }
        }
    }

    /** Analytics parameters. */
    public static class GoogleAnalyticsParameters extends Parameters {
        public static class Builder {
            private final GoogleAnalyticsParameters parameters = new GoogleAnalyticsParameters();

            public Builder setSource(String source) {
                parameters.put("utm_source", source);
                return this;
            }

            public GoogleAnalyticsParameters build() {
                return parameters;
            }
        }
    }

    /** Social meta tag parameters. */
    public static class SocialMetaTagParameters extends Parameters {
        public static class Builder {
            private final SocialMetaTagParameters parameters = new SocialMetaTagParameters();

            public Builder setTitle(String title) {
                parameters.put("st", title);
                return this;
            }

            public Builder setDescription(String description) {
                parameters.put("sd", description);
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                parameters.put("si", imageUrl);
                return this;
            }

            public SocialMetaTagParameters build() {
                return parameters;
            }
        }
    }

    /** The link builder. */
    public static class Builder {
        private Uri link;
        private String domainUriPrefix;
        private final Map<String, String> parameters = new LinkedHashMap<>();

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            parameters.putAll(androidParameters.values);
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            parameters.putAll(iosParameters.values);
            return this;
        }

        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters analyticsParameters) {
            parameters.putAll(analyticsParameters.values);
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialParameters) {
            parameters.putAll(socialParameters.values);
            return this;
        }

        /** The long link: the prefix, then "/?link=" with the deep link and the parameters. */
        public DynamicLink buildDynamicLink() {
            if (domainUriPrefix == null) {
                throw new IllegalArgumentException("The domain URI prefix is missing");
            }
            StringBuilder longLink = new StringBuilder(domainUriPrefix)
                    .append("/?link=").append(Uri.encode(String.valueOf(link)));
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                longLink.append('&').append(parameter.getKey()).append('=')
                        .append(Uri.encode(parameter.getValue()));
            }
            return new DynamicLink(Uri.parse(longLink.toString()));
        }

        /** A short link: a SHORT suffix gives a 4-character path, any other an unguessable one. */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            try {
                if (domainUriPrefix == null || !domainUriPrefix.startsWith("https://")) {
                    throw new IllegalArgumentException("The domain URI prefix must be an https URL");
                }
                byte[] digest = MessageDigest.getInstance("SHA-256")
                        .digest(buildDynamicLink().getUri().toString().getBytes("UTF-8"));
                String path = new BigInteger(1, digest).toString(36)
                        .substring(0, suffix == ShortDynamicLink.Suffix.SHORT ? 4 : 17);
                // The warnings list is always empty here, whereas the service can return warnings
                // with a short link.
                return Tasks.forResult(new ShortDynamicLink(
                        Uri.parse(domainUriPrefix + "/" + path), new ArrayList<>()));
            } catch (Exception ex) {
                return Tasks.forException(ex);
            }
        }
    }
}
