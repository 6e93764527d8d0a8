package encoding;

import java.text.Normalizer;

/**
 * Prepares text for URL encoding: accents are dropped, and a hand-made percent encoding serves
 * when the platform encoder fails.
 */
public final class UrlEncoding {
    private UrlEncoding() {
    }

    /** The text without accents and other combining marks. */
    public static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /** Percent-encodes every character but ASCII letters, digits and "-_.~". */
    public static String safeEncode(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append('%').append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }
}
