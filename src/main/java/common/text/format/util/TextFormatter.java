package common.text.format.util;

/**
 * Prepares a reference text for the speech-scoring engine: markup tags out, typographic and full-width
 * punctuation turned into plain ASCII, runs of white space made one space, ends trimmed.
 */
public class TextFormatter {
    private static final String FROM = "‘’“”，。？！：；（）　";
    private static final String TO = "''\"\",.?!:;() ";

    public static String format(String refText) {
        if (refText == null) {
            return "";
        }
        String text = refText.replaceAll("<[^>]*>", "");
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int k = FROM.indexOf(c);
            sb.append(k >= 0 ? TO.charAt(k) : c);
        }
        return sb.toString().replaceAll("\\s+", " ").trim();
    }
}
