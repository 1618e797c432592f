/*
 * Plain holder for a label and two ints, index and size, each read and written through a getter
 * and setter pair.
 */
package app.model2;

public class Category {
    /**
     * Both ints read as 0 until their setters run.
     */
    int size, index;
    String label;

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public int getSize() {
        return size;
    }

    public void setIndex(int mIndex) {
        this.index = mIndex;
    }

    public void setLabel(String mLabel) {
        this.label = mLabel;
    }

    public void setSize(int mSize) {
        this.size = mSize;
    }
}
