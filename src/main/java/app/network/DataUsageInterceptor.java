package app.network;

import android.util.Log;

import com.solnonia.vtlib.model.impl.RequestDataMetric;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.RequestDataMetricProvider;

import h.B;
import h.J;
import h.N;

import i.f_2;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.joda.time.DateTime;

/**
 * Records one RequestDataMetric per request when data-usage logging is on; -1 in a size field
 * means the size is unknown.
 */
public class DataUsageInterceptor implements B {

  public DataUsageInterceptor(RequestDataMetricProvider metricsStore,
                              VtDevicePreferences devicePrefs) {
    this.metricsStore = metricsStore;
    this.devicePrefs = devicePrefs;
  }

  private long responseBodySize(N response) throws IOException {
    long len = -1;

    if (response.a() != null) {
      len = response.a().d();

      // -1 means no length was declared, so the body bytes are read to measure it.
      if (len == -1) {
        byte[] body = response.i(Long.MAX_VALUE).b();
        len = body.length;
      }
    }

    return len;
  }

  @Override
  public N a(B.a_2 chain) throws IOException {
    J request = chain.d();

    if (!devicePrefs.isLogDataUsage()) {
      // Don't track data usage if disabled
      return chain.a(request);
    }

    long bytesUp = requestBodySize(request);
    // The two timestamps bracket the downstream call, so the metric covers the whole round trip.
    DateTime started = new DateTime(System.currentTimeMillis());
    N response = chain.a(request);

    DateTime finished = new DateTime(System.currentTimeMillis());
    // Stays -1 unless Content-Encoding is gzip and Content-Length is present.
    long bytesDownCompressed = gzipContentLength(response);
    long bytesDown = responseBodySize(response);
    String username = request.a("vt-account");
    RequestDataMetric metric = new RequestDataMetric(request.g().toString(), username, started, finished,
            -1, bytesUp, bytesDownCompressed, bytesDown);
    metricsStore.insert2(metric);

    return response;
  }

  private long requestBodySize(J request) throws FileNotFoundException {
    long bodySize = -1;

    if (request.a() != null) {
      bodySize = request.a().a();
      // -1 means no declared length, so the body is written into a buffer and its bytes counted.
      if (bodySize == -1) {
        f_2 buffer = new f_2();
        request.a().a(buffer);
        bodySize = buffer.size();
      }
    }

    return bodySize;
  }

  private long gzipContentLength(N response) {
    long length = -1;

    if (response.g() != null
            && "gzip".equalsIgnoreCase(response.g().e("Content-Encoding"))
            && response.g().e("Content-Length") != null) {
      String lengthStr = response.g().e("Content-Length");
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
