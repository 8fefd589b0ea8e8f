/*
 * Checks how ErrorHandler.toApiException maps failures to codes and messages. HTTP errors are
 * built with Retrofit's Response.error and a JSON-typed body; the other cases are a
 * ServerException, connection and host-lookup failures, and an arbitrary runtime exception.
 */
package e.s.q.error;

import static org.junit.Assert.assertEquals;

import java.net.ConnectException;
import java.net.UnknownHostException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.Test;
import retrofit2.HttpException;
import retrofit2.Response;

public class ErrorHandlerTest {

    /**
     * Wraps an error response with the given status and body in the HttpException that Retrofit
     * throws.
     */
    private static HttpException http(int code, String body) {
        return new HttpException(Response.error(code, ResponseBody.create(MediaType.parse("application/json"), body)));
    }

    @Test
    public void httpErrorsShareOneCodeAndTellStatusesApartByMessage() {
        ErrorHandler.ApiException notFound = ErrorHandler.toApiException(http(404, ""));
        // A 404 with an empty body maps to code 1006.
        assertEquals(1006, notFound.getCode());
        assertEquals("服务器异常，请稍后再试", notFound.getMessage());
        // A 401 keeps an empty message, unlike the 404 above.
        assertEquals("", ErrorHandler.toApiException(http(401, "")).getMessage());
        // A gateway error whose body parses keeps an empty message; one that does not parse is a network error.
        assertEquals("", ErrorHandler.toApiException(http(503, "{}")).getMessage());
        assertEquals("网络错误", ErrorHandler.toApiException(http(503, "not json")).getMessage());
    }

    @Test
    public void otherFailuresMapToTheirCodes() {
        // A ServerException keeps its own code and message, here 11022 and "gone".
        ErrorHandler.ApiException server = ErrorHandler.toApiException(new ErrorHandler.ServerException(11022, "gone"));
        assertEquals(11022, server.getCode());
        assertEquals("gone", server.getMessage());
        // Connection and unknown-host failures share code 1002, while any other exception falls to
        // 1000.
        assertEquals(1002, ErrorHandler.toApiException(new ConnectException()).getCode());
        assertEquals(1002, ErrorHandler.toApiException(new UnknownHostException()).getCode());
        assertEquals(1000, ErrorHandler.toApiException(new IllegalStateException()).getCode());
    }
}
