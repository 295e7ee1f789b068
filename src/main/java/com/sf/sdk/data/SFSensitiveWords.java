/*
 * Holds one sensitive-word check result: the text sent, the text returned and a status code, each
 * returned as last set.
 */
package com.sf.sdk.data;

/**
 * Result of a sensitive-word check: status 1 when words were masked.
 */
public class SFSensitiveWords {
    /**
     * Primitive int, so a status never set reads 0.
     */
    private int status;
    private String originalText;
    private String resultText;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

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
}
