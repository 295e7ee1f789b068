/*
 * Parses a JSON-format DNS response into fields, including the header flags, the question list and
 * the answer list. Each Answer stores the TTL from the response together with the elapsedRealtime
 * at parse time. isExpired and getAddress compare the two to decide freshness. Answers whose data
 * string is empty are dropped while parsing. The full JSON text is kept so callers can report it.
 */
package com.sf.sdk.dns;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DnsResponse {
    private List<Answer> answers;
    private boolean authenticData;
    private String clientSubnet;
    private String comment;
    private boolean checkingDisabled;
    private String domain;
    private List<Question> questions;
    private String rawJson;
    private boolean recursionAvailable;
    private boolean recursionDesired;
    private int status;
    private boolean truncated;

    /**
     * Throws JSONException when "Status" is missing or not an integer, or when an array element is
     * not an object. Other missing keys fall back to false, 0 or an empty string.
     */
    public DnsResponse(String domain, JSONObject json) throws JSONException {
        this.domain = domain;
        this.rawJson = json.toString();
        
        this.status = json.getInt("Status");
        this.authenticData = json.optBoolean("AD");
        this.checkingDisabled = json.optBoolean("CD");
        this.recursionAvailable = json.optBoolean("RA");
        this.recursionDesired = json.optBoolean("RD");
        this.truncated = json.optBoolean("TC");
        
        JSONArray questionsJson = json.optJSONArray("Question");
        // questions stays null when the array is absent or empty, and answers does the same below;
        // hasNoAnswers accepts both null and empty.
        if (questionsJson != null && questionsJson.length() > 0) {
            int count = questionsJson.length();
            this.questions = new ArrayList<>(count);
            for (int i = 0; i < count; ++i) {
                JSONObject questionJson = questionsJson.getJSONObject(i);
                Question q = new Question();
                Question.setType(q, questionJson.optInt("type"));
                Question.setName(q, questionJson.optString("name"));
                this.questions.add(q);
            }
        }
        
        JSONArray answersJson = json.optJSONArray("Answer");
        if (answersJson != null && answersJson.length() > 0) {
            int count = answersJson.length();
            // One timestamp is taken for the whole response, so every answer from it expires on
            // the same clock base.
            long now = SystemClock.elapsedRealtime();
            this.answers = new ArrayList<>(count);
            for (int i = 0; i < count; ++i) {
                JSONObject answerJson = answersJson.getJSONObject(i);
                Answer ans = new Answer();
                Answer.setType(ans, answerJson.optInt("type"));
                // The TTL is kept in seconds; isExpired converts it to milliseconds.
                Answer.setTtl(ans, answerJson.optLong("TTL"));
                Answer.setData(ans, answerJson.optString("data"));
                Answer.setOwnerName(ans, answerJson.optString("name"));
                Answer.setReceivedAt(ans, now);
                
                // Filtering can leave answers as an empty but non-null list when every entry
                // lacked data.
                if (Answer.getDataValue(ans) != null && Answer.getDataValue(ans).length() > 0) {
                    this.answers.add(ans);
                }
            }
        }
        
        this.comment = json.optString("Comment");
        this.clientSubnet = json.optString("edns_client_subnet");
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public String getRawJson() {
        return rawJson;
    }

    public boolean hasNoAnswers() {
        return answers == null || answers.isEmpty();
    }

    /**
     * Status 0 is the DNS NOERROR response code; any other code counts as a failure.
     */
    public boolean isSuccess() {
        return status == 0;
    }

    public static class Answer {
        private String data;
        private String ownerName;
        private long receivedAt;
        private int type;
        private long ttl;

        /**
         * Strips the trailing root dot of a fully qualified name, so "cdn.example.com." becomes
         * "cdn.example.com". Returns null once the answer is expired.
         */
        public String getAddress() {
            if (data == null || isExpired()) {
                return null;
            }
            if (data.endsWith(".")) {
                return data.substring(0, data.length() - 1);
            }
            return data;
        }

        public String getData() {
            return data;
        }

        public static String getDataValue(Answer answer) {
            return answer.data;
        }

        // Treated as expired 10 seconds before the TTL runs out
        public boolean isExpired() {
            long now = SystemClock.elapsedRealtime();
            // The 10-second margin works like this. With receivedAt 50,000 and ttl 60, expiry is
            // 50,000 + 50 × 1000 = 100,000, so the answer is expired from 100,001 on. A TTL of 10
            // or less makes it expired almost at once.
            long expiryTime = this.receivedAt + (this.ttl - 10) * 1000;
            return now - expiryTime > 0;
        }

        public static void setType(Answer answer, int type) {
            answer.type = type;
        }

        public static void setTtl(Answer answer, long ttl) {
            answer.ttl = ttl;
        }

        public static void setData(Answer answer, String data) {
            answer.data = data;
        }

        public static void setOwnerName(Answer answer, String name) {
            answer.ownerName = name;
        }

        public static void setReceivedAt(Answer answer, long timestamp) {
            answer.receivedAt = timestamp;
        }
    }

    public static class Question {
        private String name;
        private int type;

        public static void setType(Question question, int type) {
            question.type = type;
        }

        public static void setName(Question question, String name) {
            question.name = name;
        }
    }
}
