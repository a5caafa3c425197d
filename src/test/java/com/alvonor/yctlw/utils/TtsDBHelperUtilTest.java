/*
 * Rebuilds the query of the play URL for a word with a space and accented letters, and checks that
 * q is the form-encoded word, langType is kept, and sign is the upper-case MD5 hex of appKey, the
 * raw word, salt and the constant secret.
 */
package com.alvonor.yctlw.utils;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** Word pronunciation: SyntheticAudio plays the URL that TtsDBHelperUtil signs for the TTS service. */
public class TtsDBHelperUtilTest {

    @Test
    public void playUrlCarriesEncodedWordAndSignOverRawWordAndSalt() throws Exception {
        String word = "naïve café";
        String url = TtsDBHelperUtil.initTtsDBHelper().getPlayUrl(word, "en");

        Map<String, String> q = new HashMap<>();
        for (String kv : url.substring(url.indexOf('?') + 1).split("&")) {
            String[] p = kv.split("=", 2);
            q.put(p[0], p[1]);
        }
        // Form encoding turns the space into + and each accented letter into its UTF-8 bytes as
        // upper-case %XX escapes.
        assertEquals("naïve+café".replace("ï", "%C3%AF").replace("é", "%C3%A9"), q.get("q"));
        assertEquals(word, URLDecoder.decode(q.get("q"), "UTF-8"));
        assertEquals("en", q.get("langType"));

        String signed = q.get("appKey") + word + q.get("salt") + "YOUR_YOUDAO_NEW_APP_SECRET";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
        // %032X keeps leading zeros, so the digest always has 32 digits.
        assertEquals(String.format("%032X", new BigInteger(1, md5)), q.get("sign"));
    }
}
