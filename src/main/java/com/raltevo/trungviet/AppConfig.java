/*
 * Holds mutable static settings read across the app. These are the language pair the speak buttons
 * choose between, encoded strings such as the speech URL prefix that SpeakTask decodes, and the
 * text a translation result is compared with to detect a connection error. Also here are the
 * clipboard switch preference key and a one-shot flag.
 */
package com.raltevo.trungviet;

public class AppConfig {

    public static String sourceLang = "en";
    public static String targetLang = "ja";

    public static String encryptedC = "20fsmZ7TvyTuh2lm3C3DXCVHcTKgU6Hxb8JIbmUge1ITRuvBTTzjrL0nkJAQ5kaR3QgMCldk4Zhd8N7QK/Qohw==";
    public static String encryptedD = "fv5mazHdfWF/zrz2coPCt7urE+tlA1ieHQF/Ie2fzS8chph19BX1sl7gQl+E45sPIGAvSdS9WS0zuJo6y33oH4aC1zahSiMk7xGtMSeDVag=";
    public static String encryptedE = "yYGsASwdWPHLqiT8Pr5tnit44ikgb6hM9jbKg4OxDU++7cvhYnAFKRphrQbTIisG";
    public static String encryptedF = "20fsmZ7TvyTuh2lm3C3DXKA/uqqXxtnLbUoziTxkCp6Nzfl645a3FA1Un8uMVkq5bMts9kwrF9rwj3v0kmEd8U3LTTzOSlGmPGF1EhsIvmtCbbVvkGNZYZDhRfTGgGtu";
    public static String encryptedG = "Zt2FxQxIMHyZX/eLZtXrgeEsxhTmpUQF8xDmIUrXPpsKF86ddMrZ7f+UkERIyXdkXZwvCIhZXQadZ0mxbELLIgvLnGANzTsTBVyumUfi2/iogbxwt5egMfkg0lrsR5UR";

    // Connection Error
    public static String connectionError = "Cannot connect to server!";

    // preferences
    public static String clipboardPrefKey = "IS_CLIPBOARD_ON";

    /**
     * Set true just before the popup's copy button writes the clipboard; the clipboard listener
     * clears it and ignores that one change.
     */
    public static boolean skipNextClipChange = false;

}
