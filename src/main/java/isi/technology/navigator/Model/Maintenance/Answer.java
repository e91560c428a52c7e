/*
 * Gson model for one checklist answer. It holds the question text, the answer given, its id and
 * the is_major, resolved, answer_type and scale_to values under matching JSON keys. Every field
 * goes through unchecked accessors, and CheckListRequest carries a list of these under its answers
 * key.
 */
package isi.technology.navigator.Model.Maintenance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Answer {
    @Expose
    @SerializedName("id")
    protected int id;
    @Expose
    @SerializedName("answer")
    protected String answer;
	@Expose
	@SerializedName("is_major")
    protected boolean is_major;
	@Expose
	@SerializedName("question")
    protected String question;
    @Expose
    @SerializedName("resolved")
    protected boolean resolved;
    /**
     * Kept as a raw int; nothing checks its range against scale_to.
     */
    @Expose
    @SerializedName("answer_type")
    protected int answer_type;
    /**
     * This field is primitive, so a response without scale_to leaves it at 0 rather than null.
     */
    @Expose
    @SerializedName("scale_to")
    protected int scale_to;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isIs_major() {
        return is_major;
    }

    public void setIs_major(boolean is_major) {
        this.is_major = is_major;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public boolean isResolved() {
        return resolved;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    public int getAnswer_type() {
        return answer_type;
    }

    public void setAnswer_type(int answer_type) {
        this.answer_type = answer_type;
    }

    public int getScale_to() {
        return scale_to;
    }

    public void setScale_to(int scale_to) {
        this.scale_to = scale_to;
    }
}
