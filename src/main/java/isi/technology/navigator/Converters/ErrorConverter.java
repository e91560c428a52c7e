/*
 * Reduces an HTTP error to one display message. It parses the given body as JSON into
 * ErrorResponse and takes the first entry of the highest-priority non-empty error list; otherwise
 * it uses the HTTP reason phrase.
 */
package isi.technology.navigator.Converters;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import isi.technology.navigator.Model.Error.ErrorResponse;

import retrofit2.HttpException;

public class ErrorConverter
{
    public String getError(HttpException httpException, String response)
    {
        ErrorResponse errorResponse;
        String message = null;
        try
        {
            Gson gson = new GsonBuilder().create();
            // For a null body Gson returns null, so the first getter below throws a
            // NullPointerException, which is caught.
            errorResponse = gson.fromJson(response, ErrorResponse.class);

            // Each check that follows overwrites message, so order has the highest priority and the
            // non-field errors the lowest.
            if (errorResponse.getNonFieldsErrors() != null && !errorResponse.getNonFieldsErrors().isEmpty())
            {
                message = errorResponse.getNonFieldsErrors().get(0);
            }

            if (errorResponse.getDriver() != null && !errorResponse.getDriver().isEmpty())
            {
                message = errorResponse.getDriver().get(0);
            }

            if (errorResponse.getUsername() != null && !errorResponse.getUsername().isEmpty())
            {
                message = errorResponse.getUsername().get(0);
            }

            // A body holding both driver and order lists yields the first entry of the order list.
            if (errorResponse.getOrder() != null && !errorResponse.getOrder().isEmpty())
            {
                message = errorResponse.getOrder().get(0);
            }
        }
        catch (NullPointerException e)
        {
            // Each catch only prints the trace; message keeps whatever an earlier check had set,
            // often null.
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (JsonSyntaxException e)
        {
            e.printStackTrace();
        }

        // Also reached when every list was absent or empty.
        if (message == null)
        {
            message = httpException.response().message();
        }

        return message;
    }
}
