/*
 * Holds the user profile that ProfileParser builds from one JSON object. Each field is set only
 * when its key is present and non-null, so absent string fields stay null and an absent point or
 * survey stays 0. Email, avatar and survey have setters but no getters here.
 */
package app.pelritix.data;

public class Profile {

    private String uid;
    private String name;
    private String email;
    private String phone;
    private String token;
    private String avatar;

    /**
     * Filled from the paypal_email key, and null when that key is missing or JSON null.
     */
    private String paypalEmail;


    /**
     * Stays 0 when the response omits point or sends it as null, so 0 cannot tell a missing value
     * from a real zero.
     */
    private int point;
    private int survey;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setSurvey(int survey) {
        this.survey = survey;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPaypalEmail() {
        return paypalEmail;
    }

    public void setPaypalEmail(String paypalEmail) {
        this.paypalEmail = paypalEmail;
    }
}
