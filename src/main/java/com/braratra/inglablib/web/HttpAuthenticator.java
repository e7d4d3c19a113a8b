package com.braratra.inglablib.web;

/**
 * Holds the authentication of a web service's requests; BraratraWebService keeps one and adds no
 * credentials of its own.
 */
public class HttpAuthenticator {
}
