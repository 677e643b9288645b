package app.stub;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Stand-in for the app's remote servers (the two address sources, the home page and the files
 * offered for download): an HTTPS file server on loopback over one local folder, built on OkHttp's
 * MockWebServer. It answers byte ranges ("Range: bytes=N-") with 206, a missing file with 404,
 * and can slow its bodies down. The run hands it a certificate for localhost and makes the app's
 * clients trust that certificate through the JVM's settings.
 */
public final class SourceServer implements AutoCloseable {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    public final File root;
    private final MockWebServer server = new MockWebServer();
    private volatile long throttleBytesPer100Ms = 0;
    private volatile CountDownLatch gate = new CountDownLatch(0);

    public SourceServer(File root, HeldCertificate certificate) throws IOException {
        this.root = root;
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(certificate)
                .build();
        server.useHttps(serverCertificates.sslSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return serve(request);
            }
        });
        server.start(InetAddress.getByName("localhost"), 0);
    }

    /** The address of a file under the root, such as "/source1.txt". */
    public String url(String path) {
        return server.url(path).toString();
    }

    /** Bodies are sent at this many bytes each 100 ms; 0 sends them at once. */
    public void setThrottle(long bytesPer100Ms) {
        throttleBytesPer100Ms = bytesPer100Ms;
    }

    /** Requests wait unanswered until release(), as over a slow network. */
    public void hold() {
        gate = new CountDownLatch(1);
    }

    public void release() {
        gate.countDown();
    }

    private MockResponse serve(RecordedRequest request) {
        try {
            gate.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String path = String.join("/", request.getRequestUrl().pathSegments());
        File file = new File(root, path);
        if (path.contains("..") || !file.isFile()) {
            return new MockResponse().setResponseCode(404).setBody("Not Found");
        }
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            int from = 0;
            MockResponse response = new MockResponse();
            String range = request.getHeader("Range");
            Matcher matcher = range == null ? null : RANGE.matcher(range);
            if (matcher != null && matcher.matches()) {
                from = (int) Math.min(Long.parseLong(matcher.group(1)), bytes.length);
                response.setResponseCode(206)
                        .setHeader("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            }
            response.setHeader("Content-Type", contentType(file.getName()))
                    .setBody(new Buffer().write(bytes, from, bytes.length - from));
            if (throttleBytesPer100Ms > 0) {
                response.throttleBody(throttleBytesPer100Ms, 100, TimeUnit.MILLISECONDS);
            }
            return response;
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e.getMessage()));
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    @Override
    public void close() throws IOException {
        release();
        server.shutdown();
    }
}
