/*
 * Holds one request, its request-type code and the token-file directory, and hands them to
 * CommonUtility.processRequest for the delete verb, returning the response text or a JSON status
 * string.
 */
package com.dorrerio.token.implementation.main;

import com.dorrerio.token.dto.CavTokenRequest;
import com.dorrerio.token.utils.CommonUtility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProcessDeleteRequest {

	private static final Logger log = LogManager.getLogger(ProcessDeleteRequest.class);

	private CavTokenRequest request;
	private int reqType;
	private String filePath;

	public ProcessDeleteRequest(CavTokenRequest request, int reqType, String filePath) {

		log.debug("Process Delete Request Object | Request : {} | Request Type : {} | Filepath : {} ", request, reqType,
				filePath);

		this.request = request;
		this.reqType = reqType;
		this.filePath = filePath;
	}

	public Object processDeleteRequest() {

		log.debug("Processing Delete Request");
		// A retry count of 0 leaves room for exactly one resend after the server answers 401.
		return CommonUtility.processRequest(request, reqType, filePath, 0);
	}

}
