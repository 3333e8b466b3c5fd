/*
 * Feeds JSON built from the single-quoted fragments below to the survey, profile, playlist,
 * response and offer parsers. Each test checks which keys a parser requires and what it returns
 * for missing, null or empty ones. The json helper turns every single quote into a double quote,
 * so the fragments need no escaping.
 */
package app.pelritix.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.pelritix.data.Badge;
import app.pelritix.data.Category;
import app.pelritix.data.Playlist;
import app.pelritix.data.Profile;
import app.pelritix.data.Question;
import app.pelritix.data.Question.QuestionType;

import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers' required keys (missing: JSONException) and optional keys (their defaults). */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * Each constant is the inside of one object, placed between braces with extra keys appended;
     * CATEGORY has every key a category requires.
     */
    private static final String CATEGORY = "'id':'1','parent_id':'0','category_name':'A','category_desc':'d','category_key':'k'";
    /**
     * SUB lacks point, which the second failing case below shows a subcategory needs.
     */
    private static final String SUB = "'id':'11','category_name':'S','category_desc':'d','category_key':'s','type_name':'Survey','type_value':'1'";
    /**
     * QUESTION lacks type and answers, which each case adds or leaves out.
     */
    private static final String QUESTION = "'qid':7,'cat_id':'11','point':1,'question':'Q?','ads_link':'','ad_network':'',"
            + "'ad_network_image':'','upload_path':'','phone_number':'','number':'1','date':''";

    @Test
    public void categoriesNeedTheirKeysAndSubcategoriesAreOptional() throws JSONException {
        List<Category> categories = SurveyParser.parseCategories(json("[{" + CATEGORY + "},{" + CATEGORY
                + ",'subcategories':null},{" + CATEGORY + ",'subcategories':[]},{" + CATEGORY
                + ",'subcategories':[{" + SUB + ",'point':'10'}]}]"));
        // Subcategories that are absent or null give null, and only an empty array gives an empty
        // list.
        assertNull(categories.get(0).getSubcategories());
        assertNull(categories.get(1).getSubcategories());
        assertTrue(categories.get(2).getSubcategories().isEmpty());
        assertEquals("10", categories.get(3).getSubcategories().get(0).getPoint());

        // A category without category_key is rejected.
        assertThrows(JSONException.class, () -> SurveyParser.parseCategories(
                json("[{'id':'1','parent_id':'0','category_name':'A','category_desc':'d'}]")));
        assertThrows(JSONException.class, () -> SurveyParser.parseCategories(
                json("[{" + CATEGORY + ",'subcategories':[{" + SUB + "}]}]")));
    }

    @Test
    public void questionTypesMatchIgnoringCaseAndAnswersAreRequired() throws JSONException {
        List<Question> questions = SurveyParser.parseQuestions(json("[{" + QUESTION + ",'type':'AD NETWORK','answers':[]},"
                + "{" + QUESTION + ",'type':'Img','answers':[{'aid':'5','answer':'a.png','ads_link':'l'}]},"
                + "{" + QUESTION + ",'type':'poll','answers':[]},{" + QUESTION + ",'type':'','answers':[]}]"));
        // Type names match ignoring case, so AD NETWORK and Img are recognised.
        assertEquals(QuestionType.QUESTION_AD_NETWORK, questions.get(0).getType());
        // An ad-network question's answers are null even though an empty array was given.
        assertNull(questions.get(0).getAnswers());
        assertEquals(QuestionType.QUESTION_IMAGE_TYPE, questions.get(1).getType());
        // The aid string is read as the int 5.
        assertEquals(5, questions.get(1).getAnswers().get(0).getId());
        assertEquals("l", questions.get(1).getAnswers().get(0).getAdsLink());
        // An unknown or empty type becomes QUESTION_NONE rather than failing.
        assertEquals(QuestionType.QUESTION_NONE, questions.get(2).getType());
        assertEquals(QuestionType.QUESTION_NONE, questions.get(3).getType());

        // A missing type, or missing answers even for a text question, throws JSONException.
        assertThrows(JSONException.class, () -> SurveyParser.parseQuestions(json("[{" + QUESTION + ",'answers':[]}]")));
        assertThrows(JSONException.class, () -> SurveyParser.parseQuestions(json("[{" + QUESTION + ",'type':'text'}]")));
        // A cat_id that is not a number fails with NumberFormatException rather than
        // JSONException.
        assertThrows(NumberFormatException.class, () -> SurveyParser.parseQuestions(
                json("[{" + QUESTION.replace("'cat_id':'11'", "'cat_id':'x'") + ",'type':'text','answers':[]}]")));
    }

    @Test
    public void profileKeysAreAllOptional() throws JSONException {
        // A null point reads as 0, and an absent token or paypal email reads as null.
        Profile profile = new ProfileParser().parseProfile(json("{'uid':'1','point':null,'name':'N'}"));
        assertEquals("1", profile.getUid());
        assertEquals("N", profile.getName());
        assertEquals(0, profile.getPoint());
        assertNull(profile.getToken());
        assertNull(profile.getPaypalEmail());
    }

    @Test
    public void playlistVideosAreOptionalButTheirKeysAreNot() throws JSONException {
        String playlist = "'playlist_id':'1','title':'T','thumbnail':'t.png'";
        List<Playlist> playlists = new PlaylistParser().parsePlaylists(json("[{" + playlist + "},{" + playlist
                + ",'videos':[]},{" + playlist + ",'videos':[{'video_id':'9','title':'V','url':'u'}]}]"));
        // Absent videos give null and an empty array gives an empty list, as with subcategories.
        assertNull(playlists.get(0).getVideos());
        assertTrue(playlists.get(1).getVideos().isEmpty());
        assertEquals("u", playlists.get(2).getVideos().get(0).getUrl());

        // A playlist without a thumbnail and a video without a url are rejected.
        assertThrows(JSONException.class, () -> new PlaylistParser().parsePlaylists(json("[{'playlist_id':'1','title':'T'}]")));
        assertThrows(JSONException.class, () -> new PlaylistParser().parsePlaylists(
                json("[{" + playlist + ",'videos':[{'video_id':'9','title':'V'}]}]")));
    }

    @Test
    public void responseUidDefaultsToEmptyAndSuccessIsRequired() throws JSONException {
        // A uid that is absent or null gives the empty string, and a number comes back as its
        // text.
        assertEquals("", ResponseParser.getUid(json("{'success':true}")));
        assertEquals("", ResponseParser.getUid(json("{'uid':null}")));
        assertEquals("1", ResponseParser.getUid(json("{'uid':1}")));
        assertFalse(ResponseParser.isSuccess(json("{'success':false}")));
        // success and message have no default, so asking for one that is missing throws.
        assertThrows(JSONException.class, () -> ResponseParser.isSuccess(json("{'message':'m'}")));
        assertThrows(JSONException.class, () -> ResponseParser.getMessage(json("{'success':true}")));
    }

    @Test
    public void offersComeWrappedOrBareAndNeedEveryKey() throws JSONException {
        String offers = "[{'id':1,'count':2,'label':'MoPub'},{'id':5,'count':-1,'label':'Paused'}]";
        List<Badge> bare = new TvOffersParser().parseOffers(json(offers));
        // The wrapped form starts with a space, so leading whitespace must not stop the parser
        // from seeing an object.
        List<Badge> wrapped = new TvOffersParser().parseOffers(json(" {'success':true,'data':" + offers + "}"));
        // Both forms must give the same two badges, and a count of -1 is kept as it is.
        for (List<Badge> list : List.of(bare, wrapped)) {
            assertEquals(2, list.size());
            assertEquals(2, list.get(0).getCount());
            assertEquals(-1, list.get(1).getCount());
            assertEquals("Paused", list.get(1).getLabel());
        }
        // An object without data, and an offer without count, are rejected.
        assertThrows(JSONException.class, () -> new TvOffersParser().parseOffers(json("{'success':true}")));
        assertThrows(JSONException.class, () -> new TvOffersParser().parseOffers(json("[{'id':1,'label':'L'}]")));
    }

    private static String json(String text) {
        // For example, {'a':1} becomes {"a":1}, so no fragment can hold a literal single quote.
        return text.replace('\'', '"');
    }
}
