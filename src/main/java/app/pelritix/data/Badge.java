/*
 * Mutable holder for an id, a count and a label; the id has a setter but no getter, so only count
 * and label can be read back.
 */
package app.pelritix.data;

public class Badge {

    private int id;
    private int count;
    private String label;


    public void setId(int id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
