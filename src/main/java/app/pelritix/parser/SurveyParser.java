/*
 * Parses survey responses: a JSON array of categories with one level of subcategories, and a JSON
 * array of questions with their answer options. Both methods build new objects in array order.
 * They throw on malformed input or on any missing required key, so the caller gets either the full
 * list or an exception. parseQuestions hands type resolution to setQuestionType, which maps the
 * type string onto Question.QuestionType by comparing it with each constant's label and falls back
 * to QUESTION_NONE.
 */
package app.pelritix.parser;

import android.text.TextUtils;

import app.pelritix.data.Answer;
import app.pelritix.data.Category;
import app.pelritix.data.Question;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyParser extends ResponseParser {

    /**
     * Top-level entries take id, parent_id, name, description and key but no type or point.
     * Subcategory entries take type_name, type_value and point but no parent_id, and nested
     * subcategories below them are not read.
     */
    public static List<Category> parseCategories(String response) throws JSONException {
        List<Category> categories = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(response);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Category category = new Category();
            category.setId(jsonObject.getString("id"));
            category.setParentId(jsonObject.getString("parent_id"));
            category.setCategoryName(jsonObject.getString("category_name"));
            category.setCategoryDesc(jsonObject.getString("category_desc"));
            category.setCategoryKey(jsonObject.getString("category_key"));
            // A missing or null subcategories value leaves the list null, while an empty array
            // produces an empty list.
            if (!jsonObject.isNull("subcategories")) {
                List<Category> subCategories = new ArrayList<>();
                JSONArray subArray = jsonObject.getJSONArray("subcategories");
                for (int j = 0; j < subArray.length(); j++) {
                    JSONObject subJson = subArray.getJSONObject(j);
                    Category subCategory = new Category();
                    subCategory.setId(subJson.getString("id"));
                    subCategory.setCategoryName(subJson.getString("category_name"));
                    subCategory.setCategoryDesc(subJson.getString("category_desc"));
                    subCategory.setCategoryKey(subJson.getString("category_key"));
                    subCategory.setTypeName(subJson.getString("type_name"));
                    subCategory.setTypeValue(subJson.getString("type_value"));
                    subCategory.setPoint(subJson.getString("point"));
                    subCategories.add(subCategory);
                }
                category.setSubcategories(subCategories);
            }
            categories.add(category);
        }
        return categories;
    }

    /**
     * Every scalar key on a question is required; a single missing key throws and discards all
     * questions built so far.
     */
    public static List<Question> parseQuestions(String response) throws JSONException {
        List<Question> questions = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(response);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Question question = new Question();
            question.setQid(jsonObject.getInt("qid"));
            // cat_id is converted from its string form with Integer.valueOf, so "12" becomes 12,
            // while a non-numeric or empty value throws NumberFormatException, not JSONException.
            question.setCatId(Integer.valueOf(jsonObject.getString("cat_id")));
            question.setPoint(jsonObject.getInt("point"));
            question.setQuestion(jsonObject.getString("question"));
            question.setAdsLink(jsonObject.getString("ads_link"));
            question.setAdNetwork(jsonObject.getString("ad_network"));
            question.setAdNetworkImage(jsonObject.getString("ad_network_image"));
            question.setUploadPath(jsonObject.getString("upload_path"));
            question.setPhoneNumber(jsonObject.getString("phone_number"));
            // number is converted the same way, so an empty string here throws
            // NumberFormatException and stops the parse.
            question.setNumber(Integer.valueOf(jsonObject.getString("number")));
            question.setDate(jsonObject.getString("date"));

            // Runs before the answers are read and throws JSONException if the type key is
            // missing.
            setQuestionType(question, jsonObject);
            // getJSONArray throws JSONException if answers is missing or not an array; an empty
            // array skips the block below and leaves the question's answers null.
            JSONArray answersArray = jsonObject.getJSONArray("answers");
            if (answersArray != null && answersArray.length() > 0) {
                List<Answer> answers = new ArrayList<>();
                for (int j = 0; j < answersArray.length(); j++) {
                    JSONObject answerJson = answersArray.getJSONObject(j);
                    Answer answer = new Answer();
                    // aid is converted from its string form, so "7" gives id 7, while a
                    // non-numeric aid throws NumberFormatException.
                    answer.setId(Integer.valueOf(answerJson.getString("aid")));
                    answer.setAnswer(answerJson.getString("answer"));
                    answer.setAdsLink(answerJson.getString("ads_link"));
                    answers.add(answer);
                }
                question.setAnswers(answers);
            }
            questions.add(question);
        }
        return questions;
    }

    /**
     * Compares the raw type string with each label using equalsIgnoreCase and takes the first
     * match. For example, "CHECKBOX" equals the label checkbox and sets QUESTION_CHECKBOX_TYPE.
     * The order of the checks does not change the result because all the labels differ.
     */
    private static void setQuestionType(Question question, JSONObject questionJson) throws JSONException {
        String questionType = questionJson.getString("type");
        // TextUtils.isEmpty is true for null or an empty string, and such types go straight to
        // QUESTION_NONE without any label comparison.
        if (!TextUtils.isEmpty(questionType)) {
            if (questionType.equalsIgnoreCase(Question.QuestionType.QUESTION_TEXT_TYPE.getLabel())) {
                question.setType(Question.QuestionType.QUESTION_TEXT_TYPE);
            } else if (questionType.equalsIgnoreCase(Question.QuestionType.QUESTION_CHECKBOX_TYPE.getLabel())) {
                question.setType(Question.QuestionType.QUESTION_CHECKBOX_TYPE);
            } else if (questionType.equalsIgnoreCase(Question.QuestionType.QUESTION_IMAGE_TYPE.getLabel())) {
                question.setType(Question.QuestionType.QUESTION_IMAGE_TYPE);
            } else if (questionType.equalsIgnoreCase(Question.QuestionType.QUESTION_RADIO_TYPE.getLabel())) {
                question.setType(Question.QuestionType.QUESTION_RADIO_TYPE);
            } else if (questionType.equalsIgnoreCase(Question.QuestionType.QUESTION_YESNO_TYPE.getLabel())) {
                question.setType(Question.QuestionType.QUESTION_YESNO_TYPE);
            } else if (questionType.equalsIgnoreCase(Question.QuestionType.QUESTION_NUMBER_TYPE.getLabel())) {
                question.setType(Question.QuestionType.QUESTION_NUMBER_TYPE);
            } else if (questionType.equalsIgnoreCase(Question.QuestionType.QUESTION_DATE_TYPE.getLabel())) {
                question.setType(Question.QuestionType.QUESTION_DATE_TYPE);
            } else if (questionType.equalsIgnoreCase(Question.QuestionType.QUESTION_PHONE_TYPE.getLabel())) {
                question.setType(Question.QuestionType.QUESTION_PHONE_TYPE);
            } else if (questionType.equalsIgnoreCase(Question.QuestionType.QUESTION_AD_NETWORK.getLabel())) {
                // Matches only the full label with its space, such as "AD NETWORK"; "adnetwork"
                // falls through to QUESTION_NONE.
                question.setType(Question.QuestionType.QUESTION_AD_NETWORK);
            } else {
                // An unrecognized string such as "slider" becomes QUESTION_NONE instead of failing
                // the parse.
                question.setType(Question.QuestionType.QUESTION_NONE);
            }
        } else {
            question.setType(Question.QuestionType.QUESTION_NONE);
        }
    }
}
