package unnamed;

/**
 * Wraps one public, mutable text string with a getter.
 */
public class TextHolder {
    public String text;

    public TextHolder ( String text ) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
