/*
 * Turns a Throwable from a request into an ApiException that carries a numeric code and a
 * user-facing message. HTTP failures keep code 1006 and take their message from the status.
 * Server-declared failures carry their own code and text through ServerException. Common I/O, SSL
 * and JSON failures each get a fixed code, and every branch returns a new ApiException.
 */
package e.s.q.error

import android.net.ParseException
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.io.EOFException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import okhttp3.ResponseBody
import org.json.JSONException
import retrofit2.HttpException

object ErrorHandler {

    /** Codes of a member or tombstone list request that brought back no list. */
    const val SPACE_MEMBER_LIST_EMPTY = 1009
    const val TOMBSTONE_LIST_EMPTY = 1010

    /**
     * code starts at 1000 and message at an empty string; message overrides Throwable.message as a
     * settable non-null String, so toApiException can fill it after construction.
     */
    class ApiException : Exception {
        var code = 1000
        override var message: String = ""

        /**
         * The cause is kept for stack traces, but message stays empty until the caller sets it.
         */
        constructor(throwable: Throwable, code: Int) : super(throwable) {
            this.code = code
        }

        constructor( message: String,code: Int):super() {
            this.code = code
            this.message = message
        }
        constructor(code: Int) : super() {
            this.code = code
            this.message = ""
        }
    }

    /**
     * Carries a code and text decided by the server, which toApiException copies unchanged into
     * the ApiException.
     */
    class ServerException(var code: Int, override  var message: String) : RuntimeException()

    @JvmStatic
    var body : ResponseBody? = null

    @JvmStatic
    fun toApiException(throwable: Throwable):ApiException{
        // Order matters: SSLHandshakeException extends SSLException, so its branch has to come
        // first or handshake failures would get the generic SSL message; both use code 1003.
        when (throwable){
            is HttpException ->{
                val ex = ApiException(throwable, 1006)
                // Example: a 404 yields code 1006 with the fixed not-found message, while a 400 or
                // 401 yields code 1006 with an empty message.
                when(throwable.code()){
                    // these codes keep the default empty message
                    HttpURLConnection.HTTP_BAD_REQUEST, HttpURLConnection.HTTP_UNAUTHORIZED -> {}
                    HttpURLConnection.HTTP_FORBIDDEN ->ex.message = "服务器已经理解请求，但是拒绝执行它"
                    HttpURLConnection.HTTP_NOT_FOUND ->ex.message = "服务器异常，请稍后再试"
                    HttpURLConnection.HTTP_GATEWAY_TIMEOUT ->ex.message = "服务器遇到了一个未曾预料的状况，无法完成对请求的处理"
                    HttpURLConnection.HTTP_CLIENT_TIMEOUT -> ex.message = "请求超时"
                    HttpURLConnection.HTTP_INTERNAL_ERROR ->ex.message = "服务器遇到了一个未曾预料的状况，无法完成对请求的处理"
                    HttpURLConnection.HTTP_NOT_ACCEPTABLE, HttpURLConnection.HTTP_BAD_GATEWAY, HttpURLConnection.HTTP_UNAVAILABLE ->{
                        // the error body must parse, otherwise a generic network error is reported
                        val body = throwable.response()?.errorBody()
                        try {
                            // string() reads the whole error body and closes it, so it cannot be
                            // read again; a null errorBody fails at the !! and lands in the catch.
                            val des = body!!.string()
                            // Gson returns null for a blank body, which is turned into an
                            // exception so it takes the same fallback as malformed JSON; on
                            // success only the message is cleared.
                            val data = Gson().fromJson(des, Marker::class.java)?:throw NullPointerException()
                            ex.message = ""
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ex.message = "网络错误"
                        }
                    }
                    else ->ex.message = "网络错误"
                }
                return ex
            }

            is ServerException->{
                val ex = ApiException(throwable, throwable.code)
                ex.message = throwable.message
                return ex

            }

            is JsonParseException,is org.json.JSONException,is ParseException -> {
                val ex = ApiException(throwable, 1001)
                ex.message = "解析错误 - JSONException|JsonParseException|ParseException"
                return ex
            }
            is ConnectException ->{
                val ex = ApiException(throwable, 1002)
                ex.message = "网络连接失败 - ConnectException"
                return ex
            }

            is SSLHandshakeException ->{
                val ex = ApiException(throwable, 1003)
                ex.message = "证书验证失败 - SSLHandshakeException"
                return ex
            }

            is SocketTimeoutException ->{
                val ex = ApiException(throwable, 1004)
                ex.message = "连接超时 - SocketTimeoutException"
                return ex
            }

            is UnknownHostException ->{
                // Shares code 1002 with ConnectException, so only the message tells the two apart.
                val ex = ApiException(throwable, 1002)
                ex.message = "未知Host - UnknownHostException"
                return ex
            }

            is SSLException ->{
                val ex = ApiException(throwable, 1003)
                ex.message = "网络终端SSL错误 - SSLException"
                return ex
            }


            is EOFException ->{
                val ex = ApiException(throwable, 1007)
                ex.message = "EOF数据解析失败 - EOFException"
                return ex
            }

            is NullPointerException ->{
                val ex = ApiException(throwable, 1007)
                ex.message = "数据为空导致失败 - NullPointerException"
                return ex
            }


            else ->{
                // Anything unmatched gets code 1000 and is built without the throwable as its
                // cause.
                val ex = ApiException("", 1000)
                ex.message = "其他未知错误"
                return ex
            }
        }

    }
}
