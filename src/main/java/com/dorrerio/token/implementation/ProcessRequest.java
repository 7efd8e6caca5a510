/*
 * Implements the four token-aware request operations by building a fresh per-verb handler with the
 * matching request-type constant and the caller's file path, and returning that handler's result
 * unchanged. Nothing is kept between calls.
 */
package com.dorrerio.token.implementation;

import static com.dorrerio.token.constant.Constants.*;

import com.dorrerio.token.dto.CavTokenRequest;
import com.dorrerio.token.implementation.main.ProcessDeleteRequest;
import com.dorrerio.token.implementation.main.ProcessGetRequest;
import com.dorrerio.token.implementation.main.ProcessPostRequest;
import com.dorrerio.token.implementation.main.ProcessPutRequest;
import com.dorrerio.token.interfaces.DorrerioTokenInterface;

public class ProcessRequest implements DorrerioTokenInterface {

	@Override
	public Object processGetRequest(CavTokenRequest request, String filePath) {

		// The request object passed in is changed downstream, since its URL is rewritten and a
		// token is appended, so callers should not reuse it expecting the original URL.
		return new ProcessGetRequest(request, GET_REQUEST, filePath).processGetRequest();
	}

	@Override
	public Object processPutRequest(CavTokenRequest request, String filePath) {

		return new ProcessPutRequest(request, PUT_REQUEST, filePath).processPutRequest();
	}

	@Override
	public Object processPostRequest(CavTokenRequest request, String filePath) {

		return new ProcessPostRequest(request, POST_REQUEST, filePath).processPostRequest();
	}

	@Override
	public Object processDeleteRequest(CavTokenRequest request, String filePath) {

		return new ProcessDeleteRequest(request, DELETE_REQUEST, filePath).processDeleteRequest();
	}

}
