/*
 * Holds one string given at construction, with no accessor to read it back.
 */
package ocr.save;

public class TextHolder {
    private String text ;

    public TextHolder(String text) {
        this.text  = text ;
    }
}
