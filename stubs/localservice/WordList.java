package localservice;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in data for the translation stand-ins: stubs/words.txt, one word a line as English,
 * Japanese and its reading. A word the list lacks stays as it is.
 */
public class WordList {
    private static final int ENGLISH = 0, JAPANESE = 1, READING = 2;
    private static final List<String[]> ROWS = load();

    private static List<String[]> load() {
        List<String[]> rows = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/words.txt"), StandardCharsets.UTF_8)) {
                rows.add(line.split("\t"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rows;
    }

    /** Translates from Japanese when sourceLanguage is "ja", else from English to Japanese. */
    public static String translate(String text, String sourceLanguage, String targetLanguage) {
        if ("ja".equals(sourceLanguage)) {
            return fromJapanese(text, ENGLISH);
        }
        Matcher word = Pattern.compile("[A-Za-z]+").matcher(text);
        StringBuffer out = new StringBuffer();
        while (word.find()) {
            String japanese = word.group();
            for (String[] row : ROWS) {
                if (row[ENGLISH].equalsIgnoreCase(word.group())) {
                    japanese = row[JAPANESE];
                }
            }
            word.appendReplacement(out, Matcher.quoteReplacement(japanese));
        }
        word.appendTail(out);
        return out.toString();
    }

    /** The readings of the Japanese words in text. */
    public static String reading(String text) {
        return fromJapanese(text, READING);
    }

    /** Replaces the longest listed Japanese word at each place with its column, spaced apart. */
    private static String fromJapanese(String text, int column) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            String[] longest = null;
            for (String[] row : ROWS) {
                if (text.startsWith(row[JAPANESE], i) && (longest == null || row[JAPANESE].length() > longest[JAPANESE].length())) {
                    longest = row;
                }
            }
            if (longest == null) {
                out.append(text.charAt(i++));
                continue;
            }
            if (out.length() > 0 && !Character.isWhitespace(out.charAt(out.length() - 1))) {
                out.append(' ');
            }
            out.append(longest[column]);
            i += longest[JAPANESE].length();
        }
        return out.toString();
    }
}
