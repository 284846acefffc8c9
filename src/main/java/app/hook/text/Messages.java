package app.hook.text;

/**
 * User-facing texts. The callers pass the text itself (a hidden string already opened by
 * Entry), so it is shown as given.
 */
public class Messages {

    /**
     * Returns the text for the key; a null key gives an empty text.
     */
    public static String getMessage(String key) {
        return key == null ? "" : key;
    }
}
