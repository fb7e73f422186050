// Stand-in for the JD ad SDK's AdContent: the HTML of one served ad.
package com.jd.jdadsdk;

class AdContent {

    private final String html;

    AdContent(String html) {
        this.html = html;
    }

    String getHtml() {
        return html;
    }
}
