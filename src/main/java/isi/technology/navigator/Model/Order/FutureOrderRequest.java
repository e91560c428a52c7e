/*
 * Holds the will_calls flag for a future-order request, which can be set directly or through
 * Builder.
 */
package isi.technology.navigator.Model.Order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FutureOrderRequest {
  @SerializedName("will_calls")
  @Expose
  protected boolean will_calls;

  public boolean isWill_calls() {
    return will_calls;
  }

  public void setWill_calls(boolean will_calls) {
    this.will_calls = will_calls;
  }

  public static Builder newBuilder() {
    // Builder is an inner class tied to a fresh request, so its setter writes that request's field
    // and build returns that same object.
    return new FutureOrderRequest().new Builder();
  }

  public class Builder {

    private Builder() {
    }

    public Builder setIs_will_call(boolean willCall) {
      will_calls = willCall;
      return this;
    }

    public FutureOrderRequest build() {
      return FutureOrderRequest.this;
    }

  }


}
