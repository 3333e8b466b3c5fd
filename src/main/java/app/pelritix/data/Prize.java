/*
 * Holds a prize parsed by PrizeParser; id, name, point and value are all set, but only point has a
 * getter in this class.
 */
package app.pelritix.data;

public class Prize {

    private int id;

    private String name;

    private int point;

    private int value;

    public void setId(int id) {
        this.id = id;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }
}
