/*
 * Gson parses a saved check list. answers starts empty, so a missing key gives an empty list,
 * while an explicit JSON null sets it to null.
 */
package isi.technology.navigator.Model.Maintenance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved check list with its answers.
 */
public class CheckListResponse {

    @SerializedName("id")
    @Expose
    protected int id;

    @SerializedName("answers")
    @Expose
    protected List<Answer> answers = new ArrayList<>();

    public int getId() {
        return id;
    }

    public List<Answer> getAnswers() {
        return answers;
    }
}
