/*
 * Gson maps the reply's words_result array onto wordsResult, each WordsResult keeping one line's
 * text; with no such key the list stays null.
 */
package com.obnevio.ocr.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The recognizer's JSON: one entry per recognized line.
 */
public class OcrIdentifyResultBean {
    @SerializedName("words_result")
    private List<WordsResult> wordsResult;

    public List<WordsResult> getWordsResult() {
        return wordsResult;
    }

    public static class WordsResult {
        private String words;

        public String getWords() {
            return words;
        }
    }
}
