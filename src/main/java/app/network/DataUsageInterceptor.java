/*
 * When data usage logging is enabled in device preferences, records each request's URL, account,
 * start and end times, bytes sent, compressed bytes received and decoded bytes received, and
 * inserts that metric through the provider. Sizes that can't be determined are recorded as -1.
 * When logging is disabled, the request passes through without measurement.
 */
package app.network;

import android.util.Log;

import com.solnonia.vtlib.model.impl.RequestDataMetric;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.RequestDataMetricProvider;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.joda.time.DateTime;

public class DataUsageInterceptor implements Interceptor {

  public DataUsageInterceptor(RequestDataMetricProvider metricsStore,
                              VtDevicePreferences devicePrefs) {
    this.metricsStore = metricsStore;
    this.devicePrefs = devicePrefs;
  }

  /**
   * Uses the declared length when it is known. Otherwise peekBody copies the whole body into
   * memory to count it, leaving the original body unread for the caller.
   */
  private long responseBodySize(Response response) throws IOException {
    long len = -1;

    if (response.body() != null) {
      len = response.body().contentLength();

      if (len == -1) {
        byte[] body = response.peekBody(Long.MAX_VALUE).bytes();
        len = body.length;
      }
    }

    return len;
  }

  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    Request request = chain.request();

    if (!devicePrefs.isLogDataUsage()) {
      // Don't track data usage if disabled
      return chain.proceed(request);
    }

    long bytesUp = requestBodySize(request);
    // Timing starts after the request size is measured, so the interval covers only the exchange
    // itself.
    DateTime started = new DateTime(System.currentTimeMillis());
    Response response = chain.proceed(request);

    DateTime finished = new DateTime(System.currentTimeMillis());
    long bytesDownCompressed = gzipContentLength(response);
    long bytesDown = responseBodySize(response);
    String username = request.header("vt-account");
    RequestDataMetric metric = new RequestDataMetric(request.url().toString(), username, started, finished,
            -1, bytesUp, bytesDownCompressed, bytesDown);
    metricsStore.insert2(metric);

    return response;
  }

  /**
   * Returns -1 for requests without a body, such as GETs; a body of unknown length is serialised
   * into an in-memory buffer only to count its bytes.
   */
  private long requestBodySize(Request request) throws IOException {
    long bodySize = -1;

    if (request.body() != null) {
      bodySize = request.body().contentLength();
      if (bodySize == -1) {
        Buffer buffer = new Buffer();
        request.body().writeTo(buffer);
        bodySize = buffer.size();
      }
    }

    return bodySize;
  }

  /**
   * Reads the network response's headers because they describe the bytes as transferred. A
   * non-gzip response, a missing Content-Length or a non-numeric one gives -1, and the last case
   * is also logged. Example: Content-Encoding gzip with Content-Length 512 gives 512.
   */
  private long gzipContentLength(Response response) {
    long length = -1;

    if (response.networkResponse() != null
            && "gzip".equalsIgnoreCase(response.networkResponse().header("Content-Encoding"))
            && response.networkResponse().header("Content-Length") != null) {
      String lengthStr = response.networkResponse().header("Content-Length");
      try {
        length = Long.parseLong(lengthStr);
      } catch (NumberFormatException nfe) {
        Log.e(DataUsageInterceptor.class.getSimpleName(), "Error parsing content length: " + lengthStr);
      }
    }

    return length;
  }

  private final RequestDataMetricProvider metricsStore;
  private final VtDevicePreferences devicePrefs;
}
