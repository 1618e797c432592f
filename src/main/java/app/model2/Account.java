/*
 * Holds five public string fields that a positional constructor sets once; callers then read and
 * write them directly, with no checks.
 */
package app.model2;

public class Account {
    public String key;
    public String label;
    public String value;
    public String extra;
    public String note;

    public Account(String key, String label, String value, String extra, String note) {
        this.key = key;
        this.label = label;
        this.value = value;
        this.extra = extra;
        this.note = note;
    }
}
