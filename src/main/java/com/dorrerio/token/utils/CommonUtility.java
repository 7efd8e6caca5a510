/*
 * Sends a caller's request to a server after appending a token kept in a properties file, fetching
 * or regenerating tokens when needed. processRequest drives the path: updateRequest normalises the
 * URL and sets the base URL, addNodeInfo puts cluster node data into the headers, addToken loads
 * or generates tokens and appends them, then the request is sent. A 401 deletes the token file and
 * resends once. generateNewToken and getNewToken fetch tokens using credentials from an auth
 * properties file, which a 401 deletes once before retrying. Failures come back as JSON status
 * strings rather than exceptions.
 */
package com.dorrerio.token.utils;

import static com.dorrerio.token.constant.Constants.*;

import com.dorrerio.token.dto.CavGenerateNewToken;
import com.dorrerio.token.dto.CavGenerateNewTokenResponse;
import com.dorrerio.token.dto.CavTokenRequest;
import com.dorrerio.token.dto.NodeInfo;
import com.dorrerio.token.dto.Status;
import com.dorrerio.token.httpclient.TomcatRequestTaskHttpClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class CommonUtility {

	private static final Logger log = LogManager.getLogger(CommonUtility.class);

	/**
	 * Shared by every request in the JVM: loading the token or auth properties takes the read
	 * lock, and appending or deleting files takes the write lock. A thread must release its read
	 * lock before taking the write lock, because a ReentrantReadWriteLock cannot upgrade and would
	 * block forever.
	 */
	private static ReentrantReadWriteLock reentrantLock = new ReentrantReadWriteLock();

	/**
	 * Returns the server's response text, the bare decoded token when only the token is wanted, or
	 * a JSON status string; every Exception becomes a 500 status. retryCount starts at 0 and
	 * limits resends after a 401 to one.
	 */
	@SuppressWarnings("deprecation")
	public static String processRequest(CavTokenRequest request, int reqType, String filePath, int retryCount) {

		try {

			// Pre-login requests are sent as given, skipping URL rewriting, the node lookup and
			// token handling.
			if (request.getUrl().contains(PRE_LOGIN_URL)) {

				Map<String, String> resp = TomcatRequestTaskHttpClient.httpsReqRes(request, reqType);
				return resp.get(RESPONSE);
			}

			String updateRequestError = updateRequest(request);
			if (updateRequestError != null) {
				return updateRequestError;
			}

			String nodeInfoError = addNodeInfo(request);
			if (nodeInfoError != null) {
				return nodeInfoError;
			}

			// Cleared before addToken, which sets it when an expired token was replaced and
			// already appended by a nested call, so the outer call must not append a second one.
			request.setHasTokenExpired(false);
			String tokenErrorRes = addToken(request, filePath, reqType);
			if (tokenErrorRes != null) {
				return tokenErrorRes;
			}

			// check if only cavToken required in response
			if (request.isOnlyCavToken()) {

				// addToken has just appended the token to the URL query, so it is read back from
				// there; the first parameter with the token name wins, and if none matches an
				// empty string is returned.
				URL requestUrl = new URL(request.getUrl());
				String queryString = requestUrl.getQuery();
				String cavToken = "";

				if (queryString != null) {
					String[] params = queryString.split(QUERY_SEPARATOR);
					for (int i = 0; i < params.length; i++) {
						String[] keyValuePair = params[i].split(QUERY_PAIR_SEPARATOR);
						if (keyValuePair[0].equals(CAV_SECURE_TOKEN_NAME)) {
							cavToken = decode(keyValuePair[1]);
							break;
						}
					}

				} else {
					Map<String, Object> map = new HashMap<>();
					Status status = new Status(500, 500, "Unable to get cavToken from server.",
							"Exception occur please check the Error logs and connect to cavSecure team.");
					map.put("status", status);
					return convertTOJSON(map);
				}

				return cavToken;
			}

			Map<String, String> resp = TomcatRequestTaskHttpClient.httpsReqRes(request, reqType);

			log.debug("Response : {}", resp);

			String response = resp.get(RESPONSE);
			int statusCode = Integer.parseInt(resp.get(HTTP_RESPONSE_CODE));

			if (statusCode != 401) {
				return response;
			}

			// A second 401, after one refresh, goes back to the caller instead of looping.
			if (retryCount >= 1) {
				return response;
			}

			// The write lock keeps other threads from loading the token file while it is deleted;
			// the success path and each caught IO failure release it before the resend.
			reentrantLock.writeLock().lock();

			if (filePath == null) {
				filePath = FileProperties.getCavSecureRestHandlerPath();
			}

			Path tokenFile = Paths.get(
					(request.isHasCluster() ? filePath + "/cluster" : filePath) + FORWARD_SLASH + CAV_SECURE_TOKEN_PROPERTIES);

			try {

				Files.delete(tokenFile);
				reentrantLock.writeLock().unlock();

			} catch (NoSuchFileException e) {

				log.error("No such file/directory exists of {}", tokenFile);
				reentrantLock.writeLock().unlock();

			} catch (DirectoryNotEmptyException e) {

				log.error("Directory is not empty at {} ", tokenFile);
				reentrantLock.writeLock().unlock();

			} catch (IOException e) {

				log.error("Invalid permissions to remove {} ", tokenFile);
				reentrantLock.writeLock().unlock();
			}

			// On the resend, updateRequest re-parses the URL, which still carries the old token,
			// and drops that parameter while rebuilding, so the stale token is not sent alongside
			// a new one; retryCount + 1 makes the next 401 final.
			return processRequest(request, reqType, filePath, retryCount + 1);

		} catch (Exception e) {

			log.error("Exception has occurred in Process Request Method {}", e);
			Map<String, Object> map = new HashMap<>();
			Status status = new Status(500, 500, "Internal Server Error", e.getMessage());
			map.put("status", status);
			return convertTOJSON(map);
		}
	}

	private static String updateRequest(CavTokenRequest request) {

		try {

			URL requestUrl = new URL(request.getUrl());
			int port = requestUrl.getPort();

			// A missing port becomes 443 whatever the protocol, so the base URL always names a
			// port.
			if (port == -1) {
				port = 443;
			}

			String baseUrl = requestUrl.getProtocol() + "://" + requestUrl.getHost() + ":" + port;
			String queryString = requestUrl.getQuery();

			if (queryString != null) {

				String[] params = queryString.split(QUERY_SEPARATOR);
				for (int i = 0; i < params.length; i++) {
					// A limit of 2 keeps further separators inside the value, and a key without a
					// value maps to an empty string. URL values overwrite caller entries with the
					// same key, and for a repeated key the last one wins.
					String[] keyValuePair = params[i].split(QUERY_PAIR_SEPARATOR, 2);
					if (request.getQueryParam() == null) {
						request.setQueryParam(new HashMap<>());
					}
					// the query of the url is already URL-encoded: decode it so that it is encoded once below
					request.getQueryParam().put(decode(keyValuePair[0]), keyValuePair.length > 1 ? decode(keyValuePair[1]) : "");
				}
			}

			if (request.getQueryParam() != null) {

				StringBuilder queryBuilder = new StringBuilder().append(baseUrl).append(requestUrl.getPath());
				int index = 0;

				for (Map.Entry<String, String> pair : request.getQueryParam().entrySet()) {

					// The token parameter is dropped, so a URL that already carries one, as on a
					// retry, gets only the token appended later.
					if (pair.getKey().equals(CAV_SECURE_TOKEN_NAME)) {
						continue;
					}

					// The first kept pair opens the query and later ones are joined with the
					// separator; order follows the map, which for a HashMap is not the URL's
					// order.
					if (index == 0) {
						queryBuilder.append(QUERY_START_WITH).append(encode(pair.getKey())).append(QUERY_PAIR_SEPARATOR)
								.append(encode(pair.getValue()));
					} else {
						queryBuilder.append(QUERY_SEPARATOR).append(encode(pair.getKey())).append(QUERY_PAIR_SEPARATOR)
								.append(encode(pair.getValue()));
					}
					index++;

				}

				request.setUrl(queryBuilder.toString());
				log.debug("Request URL : {}", request.getUrl());
				// Cleared so a later call on the same request rebuilds only from the URL.
				request.setQueryParam(null);

			}

			request.setBaseUrl(baseUrl);

		} catch (Exception e) {

			log.error("Exception has occurred while maaking new URL : {}", e);
			Map<String, Object> map = new HashMap<>();
			Status status = new Status(500, 500, "Exception has occurred while maaking new URL.", e.getMessage());
			map.put("status", status);
			return convertTOJSON(map);
		}

		return null;
	}

	/**
	 * When the headers lack NODE_INFO_KEY, fetches node info from the base URL, so it must run
	 * after updateRequest. Returns null on 404 or after storing the data, and a JSON status for
	 * 500, 503 or an unreadable body.
	 */
	@SuppressWarnings("unchecked")
	private static String addNodeInfo(CavTokenRequest request) throws GeneralSecurityException, IOException {

		if (request.getHeader() == null || !request.getHeader().containsKey(NODE_INFO_KEY)) {

			CavTokenRequest nodeInfoRequest = new CavTokenRequest();
			nodeInfoRequest.setUrl(request.getBaseUrl() + GET_NODE_INFO_URL);
			log.debug("Get Node Info Request : {}", nodeInfoRequest);

			Map<String, String> respo = TomcatRequestTaskHttpClient.httpsReqRes(nodeInfoRequest, GET_REQUEST);
			int statusCode = Integer.parseInt(respo.get(HTTP_RESPONSE_CODE));
			log.debug("nodeinfo http status code from server : {} ", statusCode);

			// Check if status code is 404, 500 or 503 A = Nodes-info url not found. B =
			// Server is not Reachable.
			if (statusCode == 404) {

				// A 404 means the server has no node-info endpoint, so the request is treated as
				// unclustered; other outcomes leave isHasCluster as the caller set it.
				request.setHasCluster(false);

			} else {
				if (statusCode == 500) {

					Map<String, Object> map = new HashMap<>();
					Status status = new Status(500, 500, "Unable to connect server", respo.get(RESPONSE));
					map.put("status", status);
					return convertTOJSON(map);

				} else if (statusCode == 503) {

					Map<String, Object> map = new HashMap<>();
					Status status = new Status(503, 503, "Unable to connect server", respo.get(RESPONSE));
					map.put("status", status);
					return convertTOJSON(map);

				} else {

					// Any remaining status, not only 2xx, is read as a node-info JSON body; a
					// failure is reported with the server's status code.
					try {

						String response = respo.get(RESPONSE);
						log.debug("nodeinfo response from server : {}", response);

						Map<String, String> nodeInfo = mapJsonToObj(response, HashMap.class);

						// Existing headers gain only the node-info entry, but with no headers the
						// whole parsed map becomes the header map.
						if (request.getHeader() != null) {
							request.getHeader().put(NODE_INFO_KEY, nodeInfo.get(NODE_INFO_KEY));
						} else {
							request.setHeader(nodeInfo);
						}

					} catch (Exception e) {

						log.error("Unable to get nodeinfo from server", e);
						Map<String, Object> map = new HashMap<>();
						Status status = new Status(statusCode, statusCode, "Unable to get nodeinfo from server",
								e.getMessage());
						map.put("status", status);
						return convertTOJSON(map);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Loads the token properties, generating tokens first when the file is empty or only the token
	 * is wanted, then appends the single token or, for a cluster, a Base64 JSON list of node-name
	 * and token pairs. Returns null on success, including when a nested call already appended a
	 * refreshed token; otherwise returns the error text.
	 */
	private static String addToken(CavTokenRequest request, String filePath, int reqType) throws UnsupportedEncodingException {

		String token = "";

		reentrantLock.readLock().lock();

		Properties tokenProperties = FileProperties.getInstance().getProperty(filePath, CAV_SECURE_TOKEN_PROPERTIES,
				request.isHasCluster());
		log.debug("Token Properties : {}", tokenProperties);

		if (tokenProperties.size() == 0 || request.isOnlyCavToken()) {

			log.debug("Generating New Token because Token Properties is Empty");
			// Released before generateNewToken, which takes the write lock; keeping the read lock
			// would block that thread forever.
			reentrantLock.readLock().unlock();

			// Only need to regenerate the token if token properties is
			// empty(create new Token) or only cavToken required.

			String res = generateNewToken(request, filePath, 0);

			if (res != null) {
				return res;
			}

			reentrantLock.readLock().lock();
		}

		if (tokenProperties.size() == 0 || request.isOnlyCavToken()) {
			tokenProperties = FileProperties.getInstance().getProperty(filePath, CAV_SECURE_TOKEN_PROPERTIES,
					request.isHasCluster());
		}

		reentrantLock.readLock().unlock();

		if (tokenProperties.size() == 0) {
			Map<String, Object> map = new HashMap<>();
			Status status = new Status(500, 500, "Unable to get cavToken from server.", "No token was kept after generating one.");
			map.put("status", status);
			return convertTOJSON(map);
		}

		List<Map<String, String>> cavToken = new ArrayList<Map<String, String>>();

		if (request.isHasCluster()) {

			// The node-info header is Base64 JSON of NodeInfo entries; each node's token key is
			// its name, the separator and the token key name.
			NodeInfo nodeinfo[] = mapJsonToObj(decode_base64(request.getHeader().get(NODE_INFO_KEY)),
					NodeInfo[].class);

			for (NodeInfo node : nodeinfo) {

				Map<String, String> dcAndToken = new HashMap<>();
				log.debug("nodeinfo : {}", node.toString());

				String nodeToken = tokenProperties.getProperty(node.getName() + CAV_SECURE_TOKEN_KEY_SEPARATOR + CAV_SECURE_TOKEN_KEY_NAME);

				if (nodeToken == null) {

					// A node without a token triggers generation; if that node still has none, an
					// error is returned, otherwise addToken restarts on the fresh file and its
					// result is final.
					String res = generateNewToken(request, filePath, 0);

					if (res != null) {
						return res;
					}

					reentrantLock.readLock().lock();
					Properties newTokenProperties = FileProperties.getInstance().getProperty(filePath, CAV_SECURE_TOKEN_PROPERTIES,
							request.isHasCluster());
					reentrantLock.readLock().unlock();
					if (newTokenProperties.getProperty(node.getName() + CAV_SECURE_TOKEN_KEY_SEPARATOR + CAV_SECURE_TOKEN_KEY_NAME) == null) {
						Map<String, Object> map = new HashMap<>();
						Status status = new Status(500, 500, "Unable to get cavToken from server.", "No token for node " + node.getName());
						map.put("status", status);
						return convertTOJSON(map);
					}

					return addToken(request, filePath, reqType);
				}
				dcAndToken.put(NODE_KEY_NAME, node.getName());
				dcAndToken.put(CAV_SECURE_TOKEN_NAME, nodeToken);

				// When this node's token has expired, isTokenExpired regenerates it and reruns
				// addToken, which appends the new tokens for every node.
				String expiredRes = isTokenExpired(request, filePath, tokenProperties,
						node.getName() + CAV_SECURE_TOKEN_KEY_SEPARATOR + CAV_SECURE_TOKEN_GENERATED_TIME, node.getName() + CAV_SECURE_TOKEN_KEY_SEPARATOR + CAV_SECURE_TOKEN_VALIDITY);
				if (expiredRes != null) {
					return expiredRes;
				}

				// the new tokens of every node are already in the url
				if (request.isHasTokenExpired()) {
					return null;
				}

				cavToken.add(dcAndToken);

			}

			// For two nodes this is a JSON array of two maps holding the node key and the token,
			// Base64-encoded; updateRequestWithToken then URL-encodes any +, / or = it contains.
			token = encode_base64(convertTOJSON(cavToken));

		} else {

			String expiredRes = isTokenExpired(request, filePath, tokenProperties, CAV_SECURE_TOKEN_GENERATED_TIME, CAV_SECURE_TOKEN_VALIDITY);
			if (expiredRes != null) {
				return expiredRes;
			}

			if (request.isHasTokenExpired()) {
				return null;
			}

			token = tokenProperties.getProperty(CAV_SECURE_TOKEN_KEY_NAME);
		}

		updateRequestWithToken(request, token);

		return null;
	}

	/**
	 * Expiry compares now with the generated time plus the validity, both read from the properties
	 * in milliseconds; a missing or unparsable value counts as 0, so a file lacking both is always
	 * expired. Example: generated 1000, validity 500 expires once the clock passes 1500. On expiry
	 * it regenerates the token, reruns addToken, and sets hasTokenExpired on success.
	 */
	private static String isTokenExpired(CavTokenRequest request, String filePath, Properties tokenProperties,
			String generated_time_key, String validity_key) throws UnsupportedEncodingException {

		long generated_time = 0;
		long validity_ms = 0;
		long currentTimestamp = 0;

		try {
			generated_time = Long.parseLong(tokenProperties.getProperty(generated_time_key));
		} catch (Exception e) {
			log.error("generated_time_key is not present {}: ", filePath, e);
			generated_time = 0;
		}

		try {
			validity_ms = Long.parseLong(tokenProperties.getProperty(validity_key));
		} catch (Exception e) {
			log.error("validity_key is not present {}: ", filePath, e);
			validity_ms = 0;
		}

		currentTimestamp = System.currentTimeMillis();

		if (currentTimestamp > generated_time + validity_ms) {

			log.debug("Token has been Expired. so going to generate new token");

			String res = generateNewToken(request, filePath, 0);

			if (res != null) {
				return res;
			}

			// addToken passes its request type only to its own recursive calls, so GET_REQUEST
			// here changes nothing observable.
			String tokenError = addToken(request, filePath, GET_REQUEST);
			if (tokenError == null) {
				request.setHasTokenExpired(true);
			}
			return tokenError;

		}

		return null;
	}

	/**
	 * Appends the URL-encoded token as the last parameter, opening the query when the URL has
	 * none; encoding matters because cluster tokens are Base64.
	 */
	private static void updateRequestWithToken(CavTokenRequest request, String token) throws UnsupportedEncodingException {

		if (request.getUrl().contains(QUERY_START_WITH)) {
			request.setUrl(request.getUrl() + QUERY_SEPARATOR + CAV_SECURE_TOKEN_NAME + QUERY_PAIR_SEPARATOR + encode(token));
		} else {
			request.setUrl(request.getUrl() + QUERY_START_WITH + CAV_SECURE_TOKEN_NAME + QUERY_PAIR_SEPARATOR + encode(token));
		}
		log.debug("after adding cavToken in Request Url  : {}", request.getUrl());
	}

	// if retryCount is 1 and get 401 then return response
	@SuppressWarnings("unchecked")
	public static String generateNewToken(CavTokenRequest request, String filePath, int retryCount) {

		// Fetches new tokens and appends them to the token properties, returning null on success.
		// A non-2xx, non-401 status or a second 401 returns the server body, and any exception
		// returns a JSON 500 status. A first 401 deletes the auth file and retries with retryCount
		// + 1.
		try {

			String generateTokenUrl = request.getBaseUrl() + GENERATE_TOKEN_URL;
			if (request.isHasCluster()) {
				generateTokenUrl = request.getBaseUrl() + GENERATE_TOKEN_URL_NODE_ALL;
			}

			// A caller-supplied auth header is written to the auth file first, because getNewToken
			// reads credentials only from that file.
			if (request.getAuthHeader() != null) {
				reentrantLock.writeLock().lock();
				FileProperties.getInstance().appendAuthInFile(filePath, CAV_SECURE_AUTH_PROPERTIES,
						request.getAuthHeader(), request.isHasCluster());
				reentrantLock.writeLock().unlock();
			}

			Map<String, String> respo = getNewToken(generateTokenUrl, filePath, request.isHasCluster());

			String response = respo.get(RESPONSE);
			int statusCode = Integer.parseInt(respo.get(HTTP_RESPONSE_CODE));

			if (statusCode != 401) {

				// Only 200 to 207 count as success; any other status returns the body, which
				// callers treat as an error because it is not null.
				if (statusCode >= 200 && statusCode <= 207) {

					CavGenerateNewTokenResponse newTokenResponse = mapJsonToObj(response,
							CavGenerateNewTokenResponse.class);

					if (request.isHasCluster()) {

						for (CavGenerateNewToken cavGenerateNewToken : newTokenResponse.getData()) {

							String nodeName = cavGenerateNewToken.getNode();
							// An entry without a node name takes the single node's name only when
							// the node info lists exactly one node.
							if (nodeName == null) {

								NodeInfo[] nodeinfo = mapJsonToObj(
										decode_base64(request.getHeader().get(NODE_INFO_KEY)), NodeInfo[].class);
								if (nodeinfo.length == 1) {
									cavGenerateNewToken.setNode(nodeinfo[0].getName());
								}

							}
						}
					}

					reentrantLock.writeLock().lock();

					FileProperties.getInstance().appendTokenInFile(filePath, CAV_SECURE_TOKEN_PROPERTIES,
							newTokenResponse, request.isHasCluster());

					reentrantLock.writeLock().unlock();
				} else {
					return response;
				}
			} else {

				// Held while checking the retry limit and deleting the auth file; each return path
				// below releases it first.
				reentrantLock.writeLock().lock();

				if (filePath == null) {
					filePath = FileProperties.getCavSecureRestHandlerPath();
				}

				if (retryCount >= 1) {
					reentrantLock.writeLock().unlock();
					return response;
				}

				Path authFile = Paths.get(
						(request.isHasCluster() ? filePath + "/cluster" : filePath) + FORWARD_SLASH + CAV_SECURE_AUTH_PROPERTIES);

				try {
					// getNewToken falls back to AUTHORIZATION whenever the auth entry is absent,
					// while a request's own auth header is written back at the start of the retry.
					Files.delete(authFile);

					log.debug("replace {} from global {} and going to regenerate new token .", CAV_SECURE_AUTH_PROPERTIES);

					reentrantLock.writeLock().unlock();

					return generateNewToken(request, filePath, retryCount + 1);

				} catch (NoSuchFileException e) {

					log.error("No such file/directory exists of {} or {} :", CAV_SECURE_AUTH_PROPERTIES,CAV_SECURE_TOKEN_PROPERTIES, e);
					reentrantLock.writeLock().unlock();

				} catch (DirectoryNotEmptyException e) {

					log.error("Directory is not empty at {}: ", filePath, e);
					reentrantLock.writeLock().unlock();

				} catch (IOException e) {

					log.error("Invalid permissions to remove {} and {}: ", CAV_SECURE_AUTH_PROPERTIES, CAV_SECURE_TOKEN_PROPERTIES, e);
					reentrantLock.writeLock().unlock();
				}
				return response;
			}

		} catch (Exception e) {

			log.error("Exception has occurred in Generate New Token Method : {}", e);
			Map<String, Object> map = new HashMap<>();
			Status status = new Status(500, 500, "Unable to get expected token response.", e.getMessage());
			map.put("status", status);
			return convertTOJSON(map);
		}
		return null;
	}

	/**
	 * Builds a GET to tokenUrl with the validity period as a query parameter and a Basic
	 * Authorization header, each taken from the auth properties or else from VALIDITY_PERIOD and
	 * AUTHORIZATION. Returns the client's map holding the body and the status code.
	 */
	public static Map<String, String> getNewToken(String tokenUrl, String filePath, boolean hasCluster) throws GeneralSecurityException, IOException {

		log.debug("Generating New Token");

		reentrantLock.readLock().lock();

		Properties properties = FileProperties.getInstance().getProperty(filePath, CAV_SECURE_AUTH_PROPERTIES, hasCluster);

		reentrantLock.readLock().unlock();

		Map<String, String> queryParam = new HashMap<>();
		if (properties.getProperty(CAV_SECURE_AUTH_PROPERTIES_VALIDITY_PERIOD) != null) {
			queryParam.put(CAV_SECURE_AUTH_PROPERTIES_VALIDITY_PERIOD, properties.getProperty(CAV_SECURE_AUTH_PROPERTIES_VALIDITY_PERIOD));
		} else {
			queryParam.put(CAV_SECURE_AUTH_PROPERTIES_VALIDITY_PERIOD, VALIDITY_PERIOD);
		}
		log.debug("Generate New Token Query Param : {}", queryParam);

		Map<String, String> header = new HashMap<>();
		if (properties.getProperty(CAV_SECURE_AUTH_PROPERTIES_AUTH) != null) {
			header.put("Authorization", "Basic " + properties.getProperty(CAV_SECURE_AUTH_PROPERTIES_AUTH));
		} else {
			header.put("Authorization", "Basic " + AUTHORIZATION);
		}

		log.debug("Generate New Token Headers : {}", header);

		CavTokenRequest generateTokenReq = new CavTokenRequest();
		generateTokenReq.setUrl(tokenUrl);
		generateTokenReq.setQueryParam(queryParam);
		generateTokenReq.setHeader(header);
		// Turns queryParam into an encoded query on the URL; its error result is ignored here.
		updateRequest(generateTokenReq);

		Map<String, String> response = TomcatRequestTaskHttpClient.httpsReqRes(generateTokenReq, GET_REQUEST);
		log.debug("Generate New Token Response from Server : {}", response);

		return response;
	}

	public static String decode(String value) throws UnsupportedEncodingException {
		return URLDecoder.decode(value, StandardCharsets.UTF_8.toString());
	}

	/**
	 * Form-encodes with UTF-8, so spaces become + and &, = and / are escaped; decode reverses it.
	 */
	public static String encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, StandardCharsets.UTF_8.toString());
	}

	/**
	 * Uses the platform default charset for bytes, so decode_base64 must run with the same charset
	 * to round-trip.
	 */
	public static String encode_base64(String value) {
		return Base64.getEncoder().encodeToString(value.getBytes());
	}

	/**
	 * Input that is not valid Base64 throws IllegalArgumentException, which the callers'
	 * surrounding try blocks turn into a JSON status.
	 */
	public static String decode_base64(String value) {
		return new String(Base64.getDecoder().decode(value));
	}

	/**
	 * HTML escaping is disabled, so characters such as =, < and & stay literal instead of becoming
	 * Unicode escapes, which keeps Base64 padding readable. Returns an empty string if
	 * serialisation fails.
	 */
	public static String convertTOJSON(Object obj) {

		try {

			Gson gson = new GsonBuilder().disableHtmlEscaping().create();

			return gson.toJson(obj);

		} catch (Exception e) {

			log.error("Exception has occurred in Convert To JSON Method : {}", e);
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * A new codehaus ObjectMapper is used per call; any parse, mapping or IO failure is logged and
	 * yields null rather than an exception.
	 */
	public static <T> T mapJsonToObj(String data, Class<T> className) {

		try {

			ObjectMapper mapper = new ObjectMapper();
			return mapper.readValue(data, className);

		} catch (JsonParseException e) {
			log.error("Exception has occurred in Map JSON To Object Method : {}", e);
		} catch (JsonMappingException e) {
			log.error("Exception has occurred in Map JSON To Object Method : {}", e);
		} catch (IOException e) {
			log.error("Exception has occurred in Map JSON To Object Method : {}", e);
		}

		return null;
	}

	/**
	 * Reads the JSON file into a new instance of obj's runtime class, so obj only supplies the
	 * type; any failure, including a null obj, returns null.
	 */
	public static <T> T readJsonFileAndMapToClass(T obj,String filePath) {
		
		try {

			ObjectMapper mapper = new ObjectMapper();
			obj = (T) mapper.readValue(new File(filePath), obj.getClass());

		} catch (Exception e) {
			log.error("Exception - {}",e);
			obj = null;
		}
		
		return obj;
	}

}
