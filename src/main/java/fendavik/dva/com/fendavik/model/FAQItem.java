package fendavik.dva.com.fendavik.model;

/**
 * One question and its HTML answer, as Gson reads them from json/faq.json and json/staysafe.json.
 */
public class FAQItem {

    private String questionText;
    private String answerText;

    public String getQuestionText() {
        return questionText;
    }

    public String getAnswerText() {
        return answerText;
    }
}
