/*
 * Pairs a display label with an integer code kept as decimal text; toString gives the label and
 * getCode gives the code.
 */
package bills;

public class NamedCode {

    private String label;
    private String code;

    public NamedCode(String label, int code) {
        this.label = label;
        this.code = String.valueOf(code);
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return label;
    }

}
