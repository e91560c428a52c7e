/*
 * Gson reads one check list question from JSON, and the setters let the app fill in or change each
 * field as the driver answers.
 */
package isi.technology.navigator.Model.Maintenance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One check list question. question_type: 0 pass/fail, 1 yes/no, 2 scale up to scale_to, 3 number,
 * 4 text. The driver's answer is kept in answer; status 1 marks a major issue.
 */
public class Maintenance {

    @SerializedName("id")
    @Expose
    protected int id;

    @SerializedName("name")
    @Expose
    protected String name;

    /**
     * Kept as text for every question type, so a number or scale answer is stored as, for example,
     * "7"; it is null until set or parsed.
     */
    @SerializedName("answer")
    @Expose
    protected String answer;

    /**
     * A missing key reads as 0, which is the pass/fail type.
     */
    @SerializedName("question_type")
    @Expose
    protected int question_type;

    @SerializedName("scale_to")
    @Expose
    protected int scale_to;

    /**
     * status and resolved default to 0 and false when missing, so an unparsed question is neither
     * a major issue nor resolved.
     */
    @SerializedName("status")
    @Expose
    protected int status;

    @SerializedName("resolved")
    @Expose
    protected boolean resolved;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(int question_type) {
        this.question_type = question_type;
    }

    public int getScale_to() {
        return scale_to;
    }

    public void setScale_to(int scale_to) {
        this.scale_to = scale_to;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isResolved() {
        return resolved;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }
}
