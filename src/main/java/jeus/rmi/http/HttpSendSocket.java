package jeus.rmi.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

import jeus.rmi.impl.transport.Transport;
import jeus.rmi.impl.transport.proxy.RMISocketInfo;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_RMI;

/**
 * A socket that carries one exchange over HTTP: what is written is held until the first read,
 * then sent as the body of a POST to the URL; the response body is what is read. It is not
 * reusable, so the transport uses it for a single call.
 */
public class HttpSendSocket extends Socket implements RMISocketInfo {

    private static final String CONTENT_TYPE = "application/octet-stream";

    private final String host;

    private final int port;

    private final URL url;

    private final ByteArrayOutputStream request = new ByteArrayOutputStream();

    private HttpURLConnection connection;

    private InputStream response;

    private boolean closed;

    public HttpSendSocket(String host, int port, URL url) throws IOException {
        // Passing no socket implementation leaves this socket unconnected. Every byte goes through
        // the URL connection instead.
        super((java.net.SocketImpl) null);
        this.host = host;
        this.port = port;
        this.url = url;
        if (Transport.transportLog.isLoggable(JeusMessage_RMI._1400_LEVEL)) {
            Transport.transportLog.log(JeusMessage_RMI._1400_LEVEL, "host = {0}, port = {1}, url = {2}",
                    new Object[]{host, port, url});
        }
    }

    public boolean isReusable() {
        return false;
    }

    public InetAddress getInetAddress() {
        try {
            // An unresolvable host gives null rather than an exception.
            return InetAddress.getByName(host);
        } catch (IOException e) {
            return null;
        }
    }

    public int getPort() {
        return port;
    }

    public synchronized OutputStream getOutputStream() {
        return new OutputStream() {
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                synchronized (HttpSendSocket.this) {
                    // The request has already been posted once a response exists, so later writes
                    // cannot reach the server.
                    if (response != null) {
                        throw new IOException(JeusMessageBundles.getMessage(JeusMessage_RMI._1401));
                    }
                    request.write(b, off, len);
                }
            }
        };
    }

    public synchronized InputStream getInputStream() {
        return new InputStream() {
            public int read() throws IOException {
                byte[] b = new byte[1];
                int n = read(b, 0, 1);
                // Masking maps the byte to 0..255, so a data byte of 0xFF is not mistaken for end
                // of stream (-1).
                return n < 0 ? -1 : b[0] & 0xFF;
            }

            public int read(byte[] b, int off, int len) throws IOException {
                return send().read(b, off, len);
            }

            public int available() throws IOException {
                // Asking how much is available also triggers the send, like a read does.
                return send().available();
            }
        };
    }

    /**
     * Sends the request written so far, once, and returns the response body.
     */
    private synchronized InputStream send() throws IOException {
        // The request is posted only once. Later reads share the same response stream.
        if (response != null) {
            return response;
        }
        if (closed) {
            throw new IOException("socket closed");
        }
        if (Transport.transportLog.isLoggable(JeusMessage_RMI._1402_LEVEL)) {
            Transport.transportLog.log(JeusMessage_RMI._1402_LEVEL, "sending request and activating input stream");
        }
        connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", CONTENT_TYPE);
        // The whole body is already buffered, so its length is known. The connection can send it
        // with a fixed length rather than chunked or buffered a second time.
        connection.setFixedLengthStreamingMode(request.size());
        try (OutputStream out = connection.getOutputStream()) {
            request.writeTo(out);
        }
        // Any status other than 200 fails before the body is read.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(JeusMessageBundles.getMessage(JeusMessage_RMI._1404));
        }
        String contentType = connection.getContentType();
        if (contentType == null) {
            throw new IOException(JeusMessageBundles.getMessage(JeusMessage_RMI._1405));
        }
        // The comparison is exact, so a type with parameters such as a charset is refused.
        if (!contentType.equals(CONTENT_TYPE)) {
            throw new IOException(JeusMessageBundles.getMessage(JeusMessage_RMI._1406) + contentType);
        }
        response = connection.getInputStream();
        return response;
    }

    public synchronized void close() throws IOException {
        // Marking the socket closed first makes any later send fail. Closing before the first read
        // means nothing is ever posted.
        closed = true;
        if (response != null) {
            response.close();
        }
        if (connection != null) {
            connection.disconnect();
        }
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public String toString() {
        return "HttpSendSocket[host=" + host + ",port=" + port + ",url=" + url + "]";
    }
}
