/*
 * Stand-in for the platform class android.net.http.AndroidHttpClient, which Android SDK 35 no longer has.
 * Only the members the app calls. It sends the request with java.net.HttpURLConnection, which honours the
 * JVM's proxy settings as a device honours its proxy, and answers an org.apache.http response whose entity
 * has already been read.
 */
package android.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Sends each request over java.net.HttpURLConnection and returns a response whose body has already
 * been read in full, with the connection closed. The platform client instead streams the entity
 * through Apache HttpClient.
 */
public final class AndroidHttpClient {

    private final String userAgent;

    private AndroidHttpClient(String userAgent) {
        this.userAgent = userAgent;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        HttpURLConnection con = (HttpURLConnection) request.getURI().toURL().openConnection();
        try {
            con.setRequestMethod(request.getMethod());
            con.setRequestProperty("User-Agent", userAgent);
            for (Header header : request.getAllHeaders()) {
                con.setRequestProperty(header.getName(), header.getValue());
            }
            if (request instanceof HttpEntityEnclosingRequest) {
                HttpEntity enviado = ((HttpEntityEnclosingRequest) request).getEntity();
                if (enviado != null) {
                    con.setDoOutput(true);
                    if (enviado.getContentType() != null) {
                        con.setRequestProperty("Content-Type", enviado.getContentType().getValue());
                    }
                    try (OutputStream out = con.getOutputStream()) {
                        enviado.writeTo(out);
                    }
                }
            }
            int status = con.getResponseCode();
            InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
            byte[] cuerpo = in == null ? new byte[0] : in.readAllBytes();
            BasicHttpResponse respuesta = new BasicHttpResponse(
                    new BasicStatusLine(HttpVersion.HTTP_1_1, status, con.getResponseMessage()));
            ByteArrayEntity entity = new ByteArrayEntity(cuerpo);
            entity.setContentType(con.getContentType());
            respuesta.setEntity(entity);
            return respuesta;
        } finally {
            con.disconnect();
        }
    }

    /**
     * Does nothing here, unlike the platform client, whose close shuts down its connection
     * manager.
     */
    public void close() {
    }
}
