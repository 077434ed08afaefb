// Stand-in for the app's HTTP library (com.http.network): base class of every API request.
package com.http.network.model;

public class RequestWork {
}
