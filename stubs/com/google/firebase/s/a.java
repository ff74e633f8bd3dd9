// Stand-in for a Firebase Dynamic Link (its servers can't be had here), with its builder c_2 and
// parameter sets. The long link is built locally in Firebase's documented long-link form; b(int)
// replaces the shortener with a short path under the same prefix that stands for the long link.
package com.google.firebase.s;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class a {
    private final Uri uri;

    a(Uri uri) {
        this.uri = uri;
    }

    public Uri a() {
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
    public static class b_2 extends Parameters {
        public static class a_2 {
            private final b_2 parameters = new b_2();

            public a_2(String packageName) {
                parameters.put("apn", packageName);
            }

            public a_2 b(Uri fallbackUrl) {
                parameters.put("afl", fallbackUrl);
                return this;
            }

            public b_2 a() {
                return parameters;
            }
        }
    }

    /** iOS parameters. */
    public static class e_2 extends Parameters {
        public static class a_2 {
            private final e_2 parameters = new e_2();

            public a_2(String bundleId) {
                parameters.put("ibi", bundleId);
            }

            public a_2 b(Uri fallbackUrl) {
                parameters.put("ifl", fallbackUrl);
                return this;
            }

            public e_2 a() {
                return parameters;
            }
        }
    }

    /** Analytics parameters. */
    public static class d_2 extends Parameters {
        public static class a_2 {
            private final d_2 parameters = new d_2();

            public a_2 b(String source) {
                parameters.put("utm_source", source);
                return this;
            }

            public d_2 a() {
                return parameters;
            }
        }
    }

    /** Social meta tag parameters. */
    public static class f_2 extends Parameters {
        public static class a_2 {
            private final f_2 parameters = new f_2();

            public a_2 d(String title) {
                parameters.put("st", title);
                return this;
            }

            public a_2 b(String description) {
                parameters.put("sd", description);
                return this;
            }

            public a_2 c(Uri imageUrl) {
                parameters.put("si", imageUrl);
                return this;
            }

            public f_2 a() {
                return parameters;
            }
        }
    }

    /** The link builder. */
    public static class c_2 {
        private Uri link;
        private String domainUriPrefix;
        private final Map<String, String> parameters = new LinkedHashMap<>();

        public c_2 g(Uri link) {
            this.link = link;
            return this;
        }

        public c_2 d(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public c_2 c(b_2 androidParameters) {
            parameters.putAll(androidParameters.values);
            return this;
        }

        public c_2 f(e_2 iosParameters) {
            parameters.putAll(iosParameters.values);
            return this;
        }

        public c_2 e(d_2 analyticsParameters) {
            parameters.putAll(analyticsParameters.values);
            return this;
        }

        public c_2 h(f_2 socialParameters) {
            parameters.putAll(socialParameters.values);
            return this;
        }

        /** The long link: the prefix, then "/?link=" with the deep link and the parameters. */
        public a a() {
            if (domainUriPrefix == null) {
                throw new IllegalArgumentException("The domain URI prefix is missing");
            }
            StringBuilder longLink = new StringBuilder(domainUriPrefix)
                    .append("/?link=").append(Uri.encode(String.valueOf(link)));
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                longLink.append('&').append(parameter.getKey()).append('=')
                        .append(Uri.encode(parameter.getValue()));
            }
            return new a(Uri.parse(longLink.toString()));
        }

        /** A short link: suffix 2 gives a 4-character path, any other an unguessable one. */
        public Task<com.google.firebase.s.c_2> b(int suffix) {
            try {
                if (domainUriPrefix == null || !domainUriPrefix.startsWith("https://")) {
                    throw new IllegalArgumentException("The domain URI prefix must be an https URL");
                }
                byte[] digest = MessageDigest.getInstance("SHA-256")
                        .digest(a().a().toString().getBytes("UTF-8"));
                String path = new BigInteger(1, digest).toString(36).substring(0, suffix == 2 ? 4 : 17);
                return Tasks.forResult(new com.google.firebase.s.c_2(
                        Uri.parse(domainUriPrefix + "/" + path), new ArrayList<>()));
            } catch (Exception ex) {
                return Tasks.forException(ex);
            }
        }
    }
}
