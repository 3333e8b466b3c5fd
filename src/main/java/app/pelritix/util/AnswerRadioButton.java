/*
 * A radio button that carries an Answer object, so code handling a checked button can read back
 * the answer it stands for.
 */
package app.pelritix.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import app.pelritix.data.Answer;

public class AnswerRadioButton extends RadioButton {

    /**
     * Null until setAnswerData is called; the view never fills it itself.
     */
    private Answer answerData;

    public void setAnswerData(Answer answerData) {this.answerData = answerData;}

    public Answer getAnswerData() {return answerData;}

    public AnswerRadioButton(Context context) {
        super(context);
    }

    public AnswerRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnswerRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
