/*
 * Turns an error HTTP response into a SolnoNiaException that is returned, not thrown, so the
 * caller decides what to do with it. parseResponse chooses JSON or XML by the body's content
 * subtype. The JSON path reads code, message and description, and the description itself holds XML
 * from which the Details element is taken; the XML path reads an Error element directly. Both
 * paths build the same cause chain, an UnknownServerError wrapped in a
 * VtRequestExecutionException, and pass it to SolnoNiaException.create. Parse failures are logged
 * and thrown as VtRequestExecutionException instead of being returned.
 */
package app.api.adapter

import android.text.TextUtils
import android.util.Log
import com.solnonia.vtlib.exceptions.ErrorCode
import com.solnonia.vtlib.exceptions.UnknownServerError
import com.solnonia.vtlib.exceptions.SolnoNiaException
import com.solnonia.vtlib.exceptions.VtRequestExecutionException
import com.solnonia.vtlib.util.FileUtils
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.xml.sax.SAXException
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException

class ServerExceptionParser {
    private val tag = ServerExceptionParser::class.java.simpleName

    /**
     * With peekBody true the body is read from a copy, leaving the response's own body unread for
     * later callers. With false the body itself is consumed.
     */
    @Throws(IOException::class)
    fun parseResponse(response: Response, peekBody: Boolean): SolnoNiaException {
        val tempBody: ResponseBody?
        if (peekBody) {
            tempBody = response.peekBody(Long.MAX_VALUE)
        } else {
            tempBody = response.body()
        }

        val contentType = tempBody?.contentType()
        // A missing body or content type gives an IOException instead of a parsed error.
        if (tempBody == null || contentType == null) throw IOException("$tag parseException")

        // Only a subtype of exactly "json" takes the JSON path. Any other type, text/html for
        // instance, goes to the XML parser.
        return if ("json" == contentType.subtype()) {
            parseJsonError(tempBody.string(), response)
        } else {
            parseXmlStream(tempBody.byteStream(), response)
        }
    }

    private fun parseJsonError(s: String, n: Response): SolnoNiaException {
        val json: JSONObject
        try {
            json = JSONObject(s)
        } catch (e: JSONException) {
            throw VtRequestExecutionException(n, "Error creating JSONObject from errorMessage", e)
        }

        // Missing keys do not throw: optInt yields 0 and optString an empty string, so an absent
        // description skips the details parse.
        val errorCode: ErrorCode = ErrorCode.fromCode(json.optInt("code"))
        val messageStr = json.optString("message")
        val descriptionStr = json.optString("description")

        val details = parseDetailsElement(descriptionStr, n)
        val unknownServerError = UnknownServerError(errorCode, messageStr)
        val cause = VtRequestExecutionException(n, "Unknown error completing request.", unknownServerError)
        return (SolnoNiaException.Companion).create(errorCode, messageStr, details, cause)
    }

    /**
     * Parses descriptionStr as an XML document and returns its first Details element. It returns
     * null when the string is empty or no Details element exists, and malformed XML throws
     * VtRequestExecutionException.
     */
    private fun parseDetailsElement(descriptionStr: String, n: Response): Element? {
        var detailsElement: Element? = null
        if (TextUtils.isEmpty(descriptionStr)) {
            return detailsElement
        }
        val inputStream = ByteArrayInputStream(descriptionStr.toByteArray())
        try {
            val document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(inputStream)
            detailsElement = document.getElementsByTagName("Details").item(0) as Element?
        } catch (e: ParserConfigurationException) {
            Log.e(tag, "Error parsing exception details: ", e)
            throw VtRequestExecutionException(n, "Error parsing exception details", e)
        } catch (e: IOException) {
            Log.e(tag, "Error parsing exception details: ", e)
            throw VtRequestExecutionException(n, "Error parsing exception details", e)
        } catch (e: SAXException) {
            Log.e(tag, "Error parsing exception details: ", e)
            throw VtRequestExecutionException(n, "Error parsing exception details", e)
        } finally {
            FileUtils.INSTANCE.closeQuietly(inputStream)
        }

        return detailsElement
    }

    /**
     * The stream is closed in finally whether parsing succeeds or fails, so the body cannot be
     * read again after this call.
     */
    private fun parseXmlStream(stream: InputStream, n: Response): SolnoNiaException {
        try {
            val document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(stream)
            return parseXmlDocument(document, n)
        } catch (e: ParserConfigurationException) {
            Log.e(tag, "Error parsing exception details: ", e)
            throw VtRequestExecutionException(n, "Error parsing exception details", e)
        } catch (e: IOException) {
            Log.e(tag, "Error parsing exception details: ", e)
            throw VtRequestExecutionException(n, "Error parsing exception details", e)
        } catch (e: SAXException) {
            Log.e(tag, "Error parsing exception details: ", e)
            throw VtRequestExecutionException(n, "Error parsing exception details", e)
        } finally {
            FileUtils.INSTANCE.closeQuietly(stream)
        }
    }

    private fun parseXmlDocument(document: Document, n: Response): SolnoNiaException {
        // Only the first Error element is used. For
        // <Error><ErrorCode>7</ErrorCode><Message>Bad</Message></Error> the code is
        // ErrorCode.fromCode(7) and the message is "Bad", and a Details child is optional.
        val errorElements = document.getElementsByTagName("Error")
        if (errorElements.length > 0) {
            val errorElement = errorElements.item(0) as Element
            val errorCodeElement = errorElement.getElementsByTagName("ErrorCode").item(0)
            val errorCode = ErrorCode.fromCode(Integer.parseInt(errorCodeElement.textContent))
            val messageElement = errorElement.getElementsByTagName("Message").item(0)
            val messageStr = messageElement.textContent
            val detailsElement = errorElement.getElementsByTagName("Details").item(0) as Element?
            val unknownServerError = UnknownServerError(errorCode, messageStr)
            val cause = VtRequestExecutionException(n, "Unknown error completing request.", unknownServerError)
            return (SolnoNiaException.Companion).create(errorCode, messageStr, detailsElement, cause)
        }
        // A well-formed document with no Error element still yields an exception, marked as an
        // internal server error.
        val unknownServerError = UnknownServerError(ErrorCode.InternalError, "Internal Error from Server")
        return VtRequestExecutionException(n, "Unknown error completing request.", unknownServerError)
    }
}
