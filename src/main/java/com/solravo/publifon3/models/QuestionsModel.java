/*
 * Holds one question's title and hint, fixed at construction, and an answer that setAnswer can
 * replace.
 */
package com.solravo.publifon3.models;

/**
 * One registration question: its title, the field hint and the user's answer.
 */
public class QuestionsModel {

    private String questionTitle;
    private String questionHint;
    /**
     * Starts as whatever the constructor received and is overwritten by setAnswer.
     */
    private String answer;

    public QuestionsModel(String questionTitle, String questionHint, String answer) {
        this.questionTitle = questionTitle;
        this.questionHint = questionHint;
        this.answer = answer;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public String getQuestionHint() {
        return questionHint;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
