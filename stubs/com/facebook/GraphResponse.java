package com.facebook;

/** Stand-in for Facebook's GraphResponse: there is no Graph API here, so it carries no data. */
public class GraphResponse {
    GraphResponse() {
    }
}
