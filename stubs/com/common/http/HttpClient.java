// Stand-in for com.common.http.HttpClient from an outside helper library: MqttGuardService only
// constructs it and never calls it, so the stand-in is an empty class with its default constructor.
package com.common.http;

public class HttpClient {
}
