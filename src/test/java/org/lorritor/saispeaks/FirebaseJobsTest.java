/*
 * Robolectric tests of the remote-config, token and short-link calls, each sent through
 * DartSide.send to a freshly set-up MainActivity. The remote-config test writes a JSON file and
 * points the remoteconfig.file system property at it. shortLink runs against the DynamicLink stub,
 * which builds long links locally and derives short ones from a hash of the long link.
 */
package org.lorritor.saispeaks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.lorritor.saispeaks.DartSide.send;

import android.net.Uri;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebaseJobsTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void refreshRemoteConfigRepliesTheKeysUnderTheDomain() throws Exception {
        File server = new File(activity.getCacheDir(), "remote.json");
        Files.write(server.toPath(), "{\"sai_speaks_url\": \"https://a\", \"other_key\": \"b\"}".getBytes());
        System.setProperty("remoteconfig.file", server.getPath());
        try {
            // With domain '' only sai_speaks_url comes back, yet getRemoteConfig can still read
            // other_key, so the domain filters the reply and not the stored values.
            assertEquals(Map.of("sai_speaks_url", "https://a"),
                    send(activity, "refreshRemoteConfig", "{domain: '', expiration: 0}").value);
            assertEquals("b", send(activity, "getRemoteConfig", "{name: 'other_key'}").value);
            assertEquals(Map.of("other_key", "b"),
                    send(activity, "refreshRemoteConfig", "{domain: 'other', expiration: 0}").value);

            // A failed fetch still replies, with what was activated before.
            System.setProperty("remoteconfig.file", new File(activity.getCacheDir(), "offline.json").getPath());
            // With no domain given, the reply matches the empty-domain one from the first fetch.
            assertEquals(Map.of("sai_speaks_url", "https://a"),
                    send(activity, "refreshRemoteConfig", "{expiration: 0}").value);
        } finally {
            // Cleared in finally so that no later test reads this test's file, even when an
            // assertion fails.
            System.clearProperty("remoteconfig.file");
        }
    }

    @Test
    public void firebaseTokenIsSplitIntoTwoParts() throws Exception {
        List<?> token = (List<?>) send(activity, "getFirebaseToken", null).value;
        assertEquals(2, token.size());
        assertFalse(((String) token.get(0)).isEmpty());
        assertFalse(((String) token.get(1)).isEmpty());
    }

    /**
     * Builds the shortLink arguments; "short" chooses between the long link and a shortened one.
     */
    private static JSONObject link(String uriPrefix, boolean shorten) throws Exception {
        return new JSONObject().put("link", "https://example.org/talk?id=7").put("uriPrefix", uriPrefix)
                .put("androidBundle", "org.lorritor.saispeaks").put("iosBundle", "org.lorritor.ios")
                .put("title", "Talk 7").put("description", "A talk").put("imageUrl", "https://example.org/7.png")
                .put("short", shorten);
    }

    @Test
    public void longLinkCarriesTheGivenParameters() throws Exception {
        // The stub maps each argument to a query parameter. The deep link shows up twice, as
        // "link" and as the iOS fallback "ifl", and "st" and "si" come from the title and the
        // image URL.
        Uri longLink = Uri.parse((String) send(activity, "shortLink", link("https://talks.page.link", false).toString()).value);
        assertEquals("talks.page.link", longLink.getHost());
        assertEquals("https://example.org/talk?id=7", longLink.getQueryParameter("link"));
        assertEquals("org.lorritor.saispeaks", longLink.getQueryParameter("apn"));
        assertEquals("https://example.org/talk?id=7", longLink.getQueryParameter("ifl"));
        assertEquals("org.lorritor.ios", longLink.getQueryParameter("ibi"));
        assertEquals("app", longLink.getQueryParameter("utm_source"));
        assertEquals("Talk 7", longLink.getQueryParameter("st"));
        assertEquals("https://example.org/7.png", longLink.getQueryParameter("si"));
    }

    @Test
    public void shortLinkOrTheGivenLinkWhenShorteningFails() throws Exception {
        String shortLink = (String) send(activity, "shortLink", link("https://talks.page.link", true).toString()).value;
        assertTrue(shortLink.startsWith("https://talks.page.link/"));
        // The stub's short path is a hash of the long link, so identical arguments give an
        // identical short link, and the long form differs from it.
        assertEquals(shortLink, send(activity, "shortLink", link("https://talks.page.link", true).toString()).value);
        assertNotEquals(shortLink, send(activity, "shortLink", link("https://talks.page.link", false).toString()).value);

        // An http prefix makes the stub's shortening fail; the reply is then the deep link itself
        // rather than an error.
        assertEquals("https://example.org/talk?id=7",
                send(activity, "shortLink", link("http://talks.page.link", true).toString()).value);
    }
}
