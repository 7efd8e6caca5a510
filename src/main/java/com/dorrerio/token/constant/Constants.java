/*
 * Holds the shared constants: command-line argument keys read by Main, HTTP method names and their
 * integer codes, the default timeout, keys of the response map, separators, and fixed endpoint
 * paths and file names.
 */
package com.dorrerio.token.constant;

public final class Constants {

    /**
     * Integer codes that httpsReqRes compares to choose the HTTP method; any other code makes it
     * return null.
     */
    public static final int GET_REQUEST = 1;
    public static final int POST_REQUEST = 2;
    public static final int PUT_REQUEST = 3;
    public static final int DELETE_REQUEST = 4;

    /**
     * Method names that Main matches case-sensitively against the reqType argument.
     */
    public static final String GET_REQUEST_TYPE = "GET";
    public static final String POST_REQUEST_TYPE = "POST";
    public static final String PUT_REQUEST_TYPE = "PUT";
    public static final String DELETE_REQUEST_TYPE = "DELETE";

    /**
     * Keys that Main looks up in the decoded argument map; an argument takes effect only under
     * these exact names.
     */
    public static final String FILEPATH = "filePath";
    public static final String REQUEST_URL = "url";
    public static final String REQUEST_TYPE = "reqType";
    public static final String REQUEST_PARAMS = "param";
    public static final String REQUEST_BODY = "body";
    public static final String BODY_FILE_PATH = "bodyFilePath";
    public static final String REQUEST_TIMEOUT = "timeout";
    public static final String ONLY_CAV_TOKEN = "onlyCavToken";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String REQUEST_HEADER = "header";

    public static final String NODE_CONFIG_PATH = "/nodeapps/IntegratedNodeServer/conf/";
    public static final String DC_INFO = "dcinfo.json";
    public static final String SYSTEM_INFO = "system.json";

    /**
     * Default timeout in seconds. createHttpClient uses it when the given timeout is zero or
     * negative and multiplies it by 1000 to get milliseconds.
     */
    public static final int CONNECTION_TIMEOUT_INTERVAL = 40;

    public static final String PRE_LOGIN_URL = "/DashboardServer/v2/web/session/pre";
    public static final String GENERATE_TOKEN_URL = "/DashboardServer/v2/web/common/generateNewToken";
    public static final String GENERATE_TOKEN_URL_NODE_ALL = "/node/ALL/DashboardServer/v2/web/common/generateNewToken";
    public static final String GET_NODE_INFO_URL = "/multi-node/api/getNodesInfo";
    public static final String NODE_INFO_KEY = "nodeinfo";
    public static final String VALIDITY_PERIOD = "2160:00:00";
    public static final String AUTHORIZATION = "Z3Vlc3Q6Z3Vlc3Q=";
    public static final String FORWARD_SLASH = "/";

    /**
     * Keys of the map returned by httpsReqResData; the status code is stored as a decimal string.
     */
    public static final String RESPONSE = "response";
    public static final String HTTP_RESPONSE_CODE = "httpResonseCode";

    /**
     * Sent as Accept and Content-type on POST requests, replacing any header of the same name from
     * the caller.
     */
    public static final String ACCEPT = "application/json";
    public static final String CONTENT_TYPE = "application/json";

    public static final String CAV_SECURE_AUTH_PROPERTIES = "cavSecureAuth.properties";
    public static final String CAV_SECURE_AUTH_PROPERTIES_VALIDITY_PERIOD = "validityPeriod";
    public static final String CAV_SECURE_AUTH_PROPERTIES_AUTH = "auth";

    public static final String CAV_SECURE_TOKEN_PROPERTIES = "cavSecureToken.properties";
    public static final String CAV_SECURE_TOKEN_KEY_SEPARATOR = "&&";
    public static final String CAV_SECURE_TOKEN_KEY_NAME = "token";
    public static final String CAV_SECURE_TOKEN_NAME = "cavToken";
    public static final String CAV_SECURE_TOKEN_GENERATED_TIME = "generated_time";
    public static final String CAV_SECURE_TOKEN_VALIDITY = "validity_ms";

    public static final String TOMCAT_URL = "tomcat";
    public static final String NODE_KEY_NAME = "name";
    
    public static final String QUERY_START_WITH = "?";
    /**
     * Main passes these to String.split; neither character is special in a regular expression, so
     * both match literally.
     */
    public static final String QUERY_SEPARATOR = "&";
    public static final String QUERY_PAIR_SEPARATOR = "=";

    /**
     * Private so the class is used only through its static members.
     */
    private Constants() {

    }
}
