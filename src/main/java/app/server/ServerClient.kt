/*
 * Posts a JSON payload to a server address taken from a string resource and reports whether the
 * reply was HTTP 200. sendPayload opens the connection, writes the body, reads the status, then
 * drains the response or error body. It disconnects on every path. Malformed URLs and I/O failures
 * are rethrown as ServerException with codes -1 and -2.
 */
package app.server

import android.content.Context
import com.qualevik.trustsdk.activities.DaonStartActivity
import core.ErrorInfo
import errors.ServerException
import ie.dsp.mygovid.R
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import app.logging.Logger
import org.json.JSONObject

class ServerClient(context: DaonStartActivity) {

  val context: Context = context

  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun readResponse(responseStream: InputStream): String {
      // Lines are joined with no separator, so the line breaks in the body are lost. Closing the
      // reader also closes the stream.
      val sb = StringBuilder()
      val br = BufferedReader(InputStreamReader(responseStream, "utf-8"))
      var responseLine = br.readLine()
      while (responseLine != null) {
        sb.append(responseLine)
        responseLine = br.readLine()
      }
      br.close()
      return sb.toString()
    }
  }

  @Throws(IOException::class)
  fun openConnection(): HttpURLConnection {
    val uri = serverUrl
    Logger.log("createConnection URL: $uri method POST", null)
    val url = URL(uri)
    val conn = url.openConnection() as HttpURLConnection
    conn.doOutput = true
    conn.requestMethod = "POST"
    conn.useCaches = false
    conn.connectTimeout = 20000  // 20 seconds timeout
    conn.readTimeout = 20000
    conn.setRequestProperty("Content-Type", "application/json")
    // The connection is opened before sendPayload writes the body through getOutputStream.
    conn.connect()
    return conn
  }

  fun sendPayload(payload: JSONObject): Boolean {
    var conn: HttpURLConnection? = null
    var success = false
    try {
      conn = openConnection()
      val outWrt = OutputStreamWriter(conn.outputStream)
      outWrt.write(payload.toString())
      outWrt.close()
      val httpResult = conn.responseCode
      Logger.log("post httpResult: $httpResult", null)
      if (httpResult == HttpURLConnection.HTTP_OK
        || httpResult == HttpURLConnection.HTTP_CREATED) {
        // Only HTTP 200 counts as success; a 201 body is read but reported as false
        success = httpResult == HttpURLConnection.HTTP_OK
        readResponse(conn.inputStream)
      } else if (httpResult == HttpURLConnection.HTTP_UNAVAILABLE) {
        // Thrown as an IOException so that the catch below turns it into a ServerException with
        // code -2.
        throw IOException("The server connection is unavailable.")
      } else {
        // The error body is read and discarded, and success stays false. A null error stream is
        // skipped.
        conn.errorStream?.let { readResponse(it) }
      }
    } catch (exception: MalformedURLException) {
      // MalformedURLException is a subclass of IOException, so it must be caught first to keep its
      // own code of -1.
      throw ServerException(ErrorInfo(-1, "Unable to connect to the server - likely a programming error"))
    } catch (exception: IOException) {
      throw ServerException(ErrorInfo(-2, "Unable to connect to the server.\nCheck the internet connection and server URL."))
    } finally {
      conn?.disconnect()
    }
    return success
  }

  @get:Throws(MalformedURLException::class)
  val serverUrl: String
    get() {
      val website = URL("https://" + context.getString(R.string.pref_default_server_address))
      return "https://" + website.host + website.path + "/"
    }
}
