/*
 * Plain holder for one answer option, with an id, its text and an ads link; SurveyParser fills one
 * from each entry of a question's answers array.
 */
package app.pelritix.data;

public class Answer {

    private int id;
    private String answer;
    private String adsLink;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAdsLink() {
        return adsLink;
    }

    public void setAdsLink(String adsLink) {
        this.adsLink = adsLink;
    }
}
