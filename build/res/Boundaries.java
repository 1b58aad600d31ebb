/*
 * Reads COUNT WKB geometries back to back from file IN, simplifies each at tolerance TOL while
 * keeping its topology, repairs an invalid result with a zero-width buffer, and appends it to file
 * OUT as WKB. A geometry that is still invalid or empty stops the run.
 */
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.InputStreamInStream;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.simplify.TopologyPreservingSimplifier;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Simplifies a stream of WKB geometries (make_raw.py) and makes each valid: java -cp JTS Boundaries.java IN OUT COUNT TOL */
public class Boundaries {
    public static void main(String[] args) throws Exception {
        int count = Integer.parseInt(args[2]);
        double tolerance = Double.parseDouble(args[3]);
        try (InputStream in = new FileInputStream(args[0]); OutputStream out = new FileOutputStream(args[1])) {
            InputStreamInStream stream = new InputStreamInStream(in);
            WKBReader reader = new WKBReader();
            // Output dimension 2 drops any Z values; byte order 2 is the JTS code for
            // little-endian.
            WKBWriter writer = new WKBWriter(2, 2);
            // All reads share one stream, so each starts where the last ended and COUNT must not
            // exceed the geometries in IN.
            for (int i = 0; i < count; i++) {
                Geometry g = TopologyPreservingSimplifier.simplify(reader.read(stream), tolerance);
                if (!g.isValid()) {
                    g = g.buffer(0);
                }
                if (!g.isValid() || g.isEmpty()) {
                    throw new IllegalStateException("geometry " + i);
                }
                out.write(writer.write(g));
            }
        }
    }
}
