/*
 * Lists the HTTP verbs GET, PUT, POST and DELETE as constants.
 */
package app.api;

public enum HttpMethod {GET, PUT, POST, DELETE}
