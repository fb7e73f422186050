// Stand-in for the JD ad SDK's Response: the ad service's answer, a code (1000 = ad served) and body.
package com.jd.jdadsdk;

class Response {

    static final int OK = 1000;
    static final int NO_AD = 1001;

    private final int code;
    private final String body;

    Response(int code, String body) {
        this.code = code;
        this.body = body;
    }

    int getCode() {
        return code;
    }

    String getBody() {
        return body;
    }
}
