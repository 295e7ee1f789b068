/*
 * Holds one translation result: the source text, the translated text and the target language code,
 * each returned as last set and null until then.
 */
package com.sf.sdk.data;

/**
 * Result of a translation.
 */
public class SFTranslateText {
    private String originalText;
    private String resultText;
    /**
     * A plain string; nothing here checks that it is a valid language code.
     */
    private String targetLanguageCode;

    public String getOriginalText() {
        return originalText;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public String getResultText() {
        return resultText;
    }

    public void setResultText(String resultText) {
        this.resultText = resultText;
    }

    public String getTargetLanguageCode() {
        return targetLanguageCode;
    }

    public void setTargetLanguageCode(String targetLanguageCode) {
        this.targetLanguageCode = targetLanguageCode;
    }
}
