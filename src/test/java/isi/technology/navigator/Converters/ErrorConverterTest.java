package isi.technology.navigator.Converters;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

public class ErrorConverterTest {

    private static String error(String body) {
        // Response.error gives the response the status message "Response.error()", which the
        // fallback cases below expect. The body is passed both inside the exception and on its
        // own.
        HttpException e = new HttpException(Response.error(400, ResponseBody.create(MediaType.parse("application/json"), body)));
        return new ErrorConverter().getError(e, body);
    }

    /** The server's error JSON: the order field wins over username, driver and non-field errors. */
    @Test
    public void readsTheServersErrorJsonByPrecedence() {
        assertEquals("Wrong password.", error("{\"non_fields_errors\":[\"Wrong password.\"]}"));
        // The driver field wins over the non-field error "x" given alongside it.
        assertEquals("Driver is busy.", error("{\"non_fields_errors\":[\"x\"],\"driver\":[\"Driver is busy.\"]}"));
        assertEquals("This order has been taken.",
                error("{\"username\":[\"u\"],\"driver\":[\"d\"],\"order\":[\"This order has been taken.\"]}"));
        // No usable field, or no JSON: the HTTP status message.
        assertEquals("Response.error()", error("{\"order\":[]}"));
        assertEquals("Response.error()", error("<html>Bad gateway</html>"));
    }
}
