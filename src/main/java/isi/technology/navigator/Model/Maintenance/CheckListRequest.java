package isi.technology.navigator.Model.Maintenance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Checklist Request class, this data structure indicates the required params for the endpoint to work
 * It might be easier to have multiple classes instead of one, but this centralizes a lot of data in one place
 * in a little bit modular way.
 * TODO Refactor this bag of fruit into nice classes.
 */
public class CheckListRequest {

    /**
     * Body for the checklist endpoint; vehicle and route are plain ints, so an unset one goes out
     * as 0 rather than being left out.
     */
    @Expose
    @SerializedName("check_type")
    protected int check_type;

    public int getCheck_type() {
        return check_type;
    }

    public void setCheck_type(int check_type) {
        this.check_type = check_type;
    }

    public int getVehicle() {
        return vehicle;
    }

    public void setVehicle(int vehicle) {
        this.vehicle = vehicle;
    }

    public int getRoute() {
        return route;
    }

    public void setRoute(int route) {
        this.route = route;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    @Expose
    @SerializedName("vehicle")
    protected int vehicle;
    @Expose
    @SerializedName("route")
    protected int route;
    /**
     * Starts empty so a request with no answers sends an empty array; setAnswers can still replace
     * it with null.
     */
    @Expose
    @SerializedName("answers")
    protected List<Answer> answers = new ArrayList<>();

}
