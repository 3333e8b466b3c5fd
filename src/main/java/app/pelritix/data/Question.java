/*
 * Holds one survey question as SurveyParser.parseQuestions builds it: the text, the point, ad
 * fields, upload path, phone, number, date, the resolved type and the answer options. The parser
 * sets every field, and it picks the type by matching the JSON type string against the labels of
 * QuestionType. Answers stay null when the source array is empty.
 */
package app.pelritix.data;

import java.util.List;

/**
 * This class holds data related with Question.
 */
public class Question {

    private int qid;

    private int catId;

    private int point;

    private String question;

    private String adsLink;

    private String adNetwork;

    private String adNetworkImage;

    private String uploadPath;

    private String phoneNumber;

    private int number;

    /**
     * After parsing this is always one of the constants, because unknown or empty type strings map
     * to QUESTION_NONE.
     */
    private QuestionType type;

    private String date;

    /**
     * Null rather than an empty list when the JSON answers array has no entries.
     */
    private List<Answer> answers;

    public int getQid() {
        return qid;
    }

    public void setQid(int qid) {
        this.qid = qid;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAdsLink() {
        return adsLink;
    }

    public void setAdsLink(String adsLink) {
        this.adsLink = adsLink;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public void setAdNetwork(String adNetwork) {
        this.adNetwork = adNetwork;
    }

    public QuestionType getType() {
        return type;
    }

    public void setType(QuestionType type) {
        this.type = type;
    }

    public String getAdNetworkImage() {
        return adNetworkImage;
    }

    public void setAdNetworkImage(String adNetworkImage) {
        this.adNetworkImage = adNetworkImage;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Each constant pairs a number with the label the server sends; SurveyParser compares labels
     * ignoring case, so "Radio" selects QUESTION_RADIO_TYPE.
     */
    public enum QuestionType {
        /**
         * The parser assigns this constant directly for empty or unrecognized types, and never
         * reaches it by comparing against the empty label.
         */
        QUESTION_NONE(0, ""),
        QUESTION_TEXT_TYPE(1, "text"),
        QUESTION_RADIO_TYPE(2, "radio"),
        QUESTION_CHECKBOX_TYPE(3, "checkbox"),
        QUESTION_YESNO_TYPE(4, "yesno"),
        /**
         * The server string for image questions is img, so a type of "image" does not match here
         * and falls back to QUESTION_NONE.
         */
        QUESTION_IMAGE_TYPE(5, "img"),
        QUESTION_NUMBER_TYPE(6, "number"),
        QUESTION_DATE_TYPE(7, "date"),
        QUESTION_PHONE_TYPE(8, "phone"),
        /**
         * This is the only label with a space and capitals; matching ignores case, so "ad network"
         * also selects it, but "adnetwork" does not.
         */
        QUESTION_AD_NETWORK(9, "Ad network");

        private int value;
        private String label;

        QuestionType(int value, String label) {
            this.value = value;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}
