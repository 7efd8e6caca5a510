/*
 * Contract for the four token-aware request operations, each taking the request and the directory
 * that holds the token files; ProcessRequest returns the response text or a JSON status string.
 */
package com.dorrerio.token.interfaces;

import com.dorrerio.token.dto.CavTokenRequest;

public interface DorrerioTokenInterface {
	
	public Object processGetRequest(CavTokenRequest request, String filePath);

	public Object processPutRequest(CavTokenRequest request, String filePath);

	public Object processPostRequest(CavTokenRequest request, String filePath);

	public Object processDeleteRequest(CavTokenRequest request, String filePath);

}
