/*
 * Sends one HTTP or HTTPS request built from a CavTokenRequest and returns the outcome as a map of
 * response text and status code. httpsReqRes picks the method from an integer code, copies headers
 * and payload, and hands the request to httpsReqResData. httpsReqResData opens a fresh client from
 * createHttpClient, reads the whole body, and closes the client in every case. Refused connections
 * and timeouts become entries with code 503 instead of exceptions, while other I/O errors
 * propagate.
 */
package com.dorrerio.token.httpclient;

import static com.dorrerio.token.constant.Constants.*;

import com.dorrerio.token.constant.Constants;
import com.dorrerio.token.dto.CavTokenRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TomcatRequestTaskHttpClient {
    private static final Logger log = LogManager.getLogger(TomcatRequestTaskHttpClient.class);

    /**
     * Returns null when reqType is none of the four codes. Each branch copies the caller's headers
     * only when the header map is non-null.
     */
    public static Map<String, String> httpsReqRes(CavTokenRequest request, int reqType) throws IOException, GeneralSecurityException {
        log.trace("Request Type: {}, postHttpsReqGetRes is called: {} ", reqType, request);
        if (reqType == GET_REQUEST) {
            HttpGet httpGet = new HttpGet(request.getUrl());
            if (request.getHeader() != null) {
                for (Map.Entry<String, String> headerPair : request.getHeader().entrySet()) {
                    httpGet.setHeader(headerPair.getKey(), headerPair.getValue());
                }
            }
            log.debug("HttpGet Request : {}", httpGet);
            return httpsReqResData(httpGet, request.getTimeout());
        } else if (reqType == POST_REQUEST) {
            HttpPost httpPost = new HttpPost(request.getUrl());
            // StringEntity rejects a null payload with IllegalArgumentException, so POST and PUT
            // need a body on the request. The text is sent as UTF-8.
            StringEntity entity = new StringEntity(request.getPayload(), StandardCharsets.UTF_8);
            httpPost.setEntity(entity);
            if (request.getHeader() != null) {
                for (Map.Entry<String, String> headerPair : request.getHeader().entrySet()) {
                    httpPost.setHeader(headerPair.getKey(), headerPair.getValue());
                }
            }
            // These are set after the caller's headers, so they override any Accept or
            // Content-type the caller passed; PUT does not add them.
            httpPost.setHeader("Accept", Constants.ACCEPT);
            httpPost.setHeader("Content-type", Constants.CONTENT_TYPE);
            log.debug("HttpPost Request : {}", httpPost);
            return httpsReqResData(httpPost, request.getTimeout());
        } else if (reqType == PUT_REQUEST) {
            HttpPut httpPut = new HttpPut(request.getUrl());
            StringEntity entity = new StringEntity(request.getPayload(), StandardCharsets.UTF_8);
            httpPut.setEntity(entity);
            if (request.getHeader() != null) {
                for (Map.Entry<String, String> headerPair : request.getHeader().entrySet()) {
                    httpPut.setHeader(headerPair.getKey(), headerPair.getValue());
                }
            }
            log.debug("HttpPut Request : {}", httpPut);
            return httpsReqResData(httpPut, request.getTimeout());
        } else if (reqType == DELETE_REQUEST) {
            HttpDelete httpDelete = new HttpDelete(request.getUrl());
            if (request.getHeader() != null) {
                for (Map.Entry<String, String> headerPair : request.getHeader().entrySet()) {
                    httpDelete.setHeader(headerPair.getKey(), headerPair.getValue());
                }
            }
            log.debug("HttpDelete Request : {}", httpDelete);
            return httpsReqResData(httpDelete, request.getTimeout());
        }
        return null;
    }

    private static Map<String, String> httpsReqResData(HttpUriRequest httpReq, int timeout) throws IOException, GeneralSecurityException {
        Map<String, String> resp = new HashMap<>();
        CloseableHttpClient client = createHttpClient(timeout);
        // The response is closed by try-with-resources and the client in finally, so each call
        // releases its own connection.
        try (CloseableHttpResponse clientHttpRes = client.execute(httpReq)) {
            // a 204 or other answer without a body has no entity
            InputStream stream = clientHttpRes.getEntity() != null ? clientHttpRes.getEntity().getContent() : new ByteArrayInputStream(new byte[0]);
            int respCode = clientHttpRes.getStatusLine().getStatusCode();
            // Joining lines with "\n" turns \r\n endings into \n and drops a trailing newline; an
            // empty body gives an empty string.
            String response = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).lines().collect(Collectors.joining("\n"));
            resp.put(RESPONSE, response);
            resp.put(HTTP_RESPONSE_CODE, respCode + "");
        } catch (HttpHostConnectException e) {
            log.error("unable to connect server: {} ", e);
            resp.put(RESPONSE, e.getMessage());
            resp.put(HTTP_RESPONSE_CODE, "503");
        } catch (SocketTimeoutException e) {
            log.error("Connection failed due to socket time out: {} ", e);
            resp.put(RESPONSE, "Connection failed due to socket time out");
            resp.put(HTTP_RESPONSE_CODE, "503");
        } catch (ConnectTimeoutException e) {
            log.error("Connection failed due to connection time out: {} ", e);
            resp.put(RESPONSE, "Connection failed due to connection time out");
            resp.put(HTTP_RESPONSE_CODE, "503");
        } finally {
            client.close();
        }
        return resp;
    }

    public static CloseableHttpClient createHttpClient(int tOut) throws GeneralSecurityException {
        // The library's default SSL socket factory serves https, and a plain socket factory serves
        // http.
        SSLConnectionSocketFactory sslsf = SSLConnectionSocketFactory.getSocketFactory();

        Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory> create().register("https", sslsf)
                .register("http", new PlainConnectionSocketFactory()).build();

        // Falls back to 40 seconds when tOut is zero or negative. For example, tOut 15 gives 15000
        // ms for connecting, leasing a connection and reading. Values above 2147483 overflow the
        // int multiplication.
        int timeout = CONNECTION_TIMEOUT_INTERVAL;
        if (tOut > 0) {
            timeout = tOut;
        }
        log.debug("Timeout of Request: {}", timeout);
        RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout * 1000).setConnectionRequestTimeout(timeout * 1000).setSocketTimeout(timeout * 1000).build();

        // BasicHttpClientConnectionManager holds a single connection, which matches the one
        // request made per client in httpsReqResData.
        BasicHttpClientConnectionManager connectionManager = new BasicHttpClientConnectionManager(socketFactoryRegistry);
        return HttpClients.custom().setSSLSocketFactory(sslsf).setConnectionManager(connectionManager).setDefaultRequestConfig(config).build();
    }
}
