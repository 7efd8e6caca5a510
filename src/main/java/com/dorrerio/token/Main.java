/*
 * Command-line entry point. It turns encoded key/value arguments into a CavTokenRequest, sends the
 * request to ProcessRequest according to its HTTP method, and prints the result between fixed
 * markers on standard output. main splits each argument on a separator given as the first argument
 * and decodes the values into a map. processRequest then reads that map by the key names in
 * Constants to fill the request before choosing the GET, POST, PUT or DELETE call.
 */
package com.dorrerio.token;

import static com.dorrerio.token.constant.Constants.*;

import com.dorrerio.token.dto.CavTokenRequest;
import com.dorrerio.token.dto.CavTokenResponse;
import com.dorrerio.token.implementation.ProcessRequest;
import com.dorrerio.token.utils.CommonUtility;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Main {
    private static final Logger log = LogManager.getLogger(Main.class);
    
    public static void main(String[] args) throws Exception {
        Map<String, String> argumentMap = new HashMap<>();
        // args[0] is required, and String.split treats it as a regular expression, so the caller
        // must escape characters such as | or . in it.
        String separator = args[0];
        log.debug("ARGUMENTS SEPARATOR : {}", separator);
        for (int i = 1; i < args.length; i++) {
            String[] keyValuePair = args[i].split(separator);
            // Arguments that do not split into exactly two parts are dropped without notice. With
            // separator "::", "url::abc" gives key url and value decode("abc"), while "body::"
            // splits to one part because trailing empty strings are removed. A later duplicate key
            // replaces an earlier one.
            if (keyValuePair.length == 2) {
                argumentMap.put(keyValuePair[0], CommonUtility.decode(keyValuePair[1]));
            }
        }

        log.debug("Processing Request");
        CavTokenResponse cavTokenResponse = processRequest(argumentMap);

        // The fixed markers delimit the response so a caller reading stdout can extract it.
        System.out.println("RESPONSE START-->" + cavTokenResponse.getResponse() + "<--RESPONSE END");
    }

    private static CavTokenResponse processRequest(Map<String, String> argumentMap) {
        CavTokenRequest cavTokenRequest = new CavTokenRequest();
        cavTokenRequest.setUrl(argumentMap.get(REQUEST_URL));
        log.debug("Request URL : {}", cavTokenRequest.getUrl());

        if (argumentMap.containsKey(REQUEST_PARAMS)) {
            // Pairs are split only at the first =, so "a=b=c" maps a to "b=c" and a bare "flag"
            // maps flag to an empty string. Repeated names keep the last value, and headers below
            // follow the same rules.
            String[] params = argumentMap.get(REQUEST_PARAMS).split(QUERY_SEPARATOR);
            Map<String, String> paramsMap = new HashMap<>();
            for (int i = 0; i < params.length; i++) {
                String[] keyValuePair = params[i].split(QUERY_PAIR_SEPARATOR, 2);
                paramsMap.put(keyValuePair[0], keyValuePair.length > 1 ? keyValuePair[1] : "");
            }
            cavTokenRequest.setQueryParam(paramsMap);
            log.debug("Request Query Param : {}", cavTokenRequest.getQueryParam());
        }

        if (argumentMap.containsKey(REQUEST_BODY)) {
            cavTokenRequest.setPayload(argumentMap.get(REQUEST_BODY));
            log.debug("Request Body : {}", cavTokenRequest.getPayload());
        }
        // An inline body takes precedence. The file is read only when no body argument was given,
        // then parsed as JSON and serialized back to a JSON string.
        if(argumentMap.containsKey(BODY_FILE_PATH) && !(argumentMap.containsKey(REQUEST_BODY)))
        {
          String file = argumentMap.get(BODY_FILE_PATH);
          Object body = new Object();
          body = CommonUtility.readJsonFileAndMapToClass(body, file);
          String bodyStr = CommonUtility.convertTOJSON(body);
          cavTokenRequest.setPayload(bodyStr);
          log.debug("Request Body : {}", cavTokenRequest.getPayload());
        }

        if (argumentMap.containsKey(REQUEST_HEADER)) {
            String[] headers = argumentMap.get(REQUEST_HEADER).split(QUERY_SEPARATOR);
            Map<String, String> headersMap = new HashMap<>();
            for (int i = 0; i < headers.length; i++) {
                String[] keyValuePair = headers[i].split(QUERY_PAIR_SEPARATOR, 2);
                headersMap.put(keyValuePair[0], keyValuePair.length > 1 ? keyValuePair[1] : "");
            }
            cavTokenRequest.setHeader(headersMap);
            log.debug("Request Header : {}", cavTokenRequest.getHeader());
        }

        if (argumentMap.containsKey(REQUEST_TIMEOUT)) {
            // A non-numeric timeout throws NumberFormatException, which propagates out of main.
            cavTokenRequest.setTimeout(Integer.parseInt(argumentMap.get(REQUEST_TIMEOUT)));
        }
        if (argumentMap.containsKey(ONLY_CAV_TOKEN)) {
            // Only the presence of the key matters; its value is ignored.
            cavTokenRequest.setOnlyCavToken(true);
        }
        if (argumentMap.containsKey(USERNAME) && argumentMap.containsKey(PASSWORD)) {
            // The password arrives base64-encoded and is decoded before it is joined as
            // username:password and encoded again. If either key is missing, no auth header is
            // set.
            String authHeader = CommonUtility
                    .encode_base64(argumentMap.get(USERNAME) + ":" + CommonUtility.decode_base64(argumentMap.get(PASSWORD)));
            cavTokenRequest.setAuthHeader(authHeader);
        }
        ProcessRequest processRequest = new ProcessRequest();
        CavTokenResponse cavTokenResponse = new CavTokenResponse();
        if (argumentMap.containsKey(REQUEST_TYPE)) {
            final String reqType = argumentMap.get(REQUEST_TYPE);
            final String filePath = argumentMap.get(FILEPATH);
            log.debug("Request Type : {}", reqType);
            log.debug("Cav Auth Token FilePath : {}", filePath);
            // Matching is case-sensitive. When reqType is absent or not one of the four names, no
            // request is sent. filePath is null if its argument was omitted.
            if (reqType.equals(GET_REQUEST_TYPE)) {
                cavTokenResponse.setResponse(processRequest.processGetRequest(cavTokenRequest, filePath));
            } else if (reqType.equals(POST_REQUEST_TYPE)) {
                cavTokenResponse.setResponse(processRequest.processPostRequest(cavTokenRequest, filePath));
            } else if (reqType.equals(PUT_REQUEST_TYPE)) {
                cavTokenResponse.setResponse(processRequest.processPutRequest(cavTokenRequest, filePath));
            } else if (reqType.equals(DELETE_REQUEST_TYPE)) {
                cavTokenResponse.setResponse(processRequest.processDeleteRequest(cavTokenRequest, filePath));
            }
        }
        log.debug("Request Response : {}", cavTokenResponse);
        return cavTokenResponse;
    }
}
