/*
 * Holds one screen entry from ScreenParser: an id (set only, with no getter), a screen number and
 * the text read from screen_description.
 */
package app.pelritix.data;

public class Screen {

    private int id;

    private int screenNumber;

    private String description;

    public void setId(int id) {
        this.id = id;
    }

    public int getScreenNumber() {
        return screenNumber;
    }

    public void setScreenNumber(int screenNumber) {
        this.screenNumber = screenNumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
