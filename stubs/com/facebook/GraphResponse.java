// Stand-in for the Facebook SDK's GraphResponse: passed along with the answer, carries nothing.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
