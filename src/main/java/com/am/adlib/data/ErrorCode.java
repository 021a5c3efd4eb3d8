package com.am.adlib.data;

/**
 * Errors the library counts and sends with the error statistics.
 */
public enum ErrorCode {
	INVALID_JSON,
	SERVER_REQUEST_ERROR,
	STATISTICS_SEND_ERROR
}
