/*
 * A question and answer pair that does not change, shown as an FAQ row and its detail screen.
 */
package com.cytario.elpasosunmetro.model;

public class FAQs {

    private final String question;
    private final String answer;

    public FAQs(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
