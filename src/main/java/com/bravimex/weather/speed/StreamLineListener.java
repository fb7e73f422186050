/*
 * Callback handed a named stream's reader; it reads the lines itself.
 */
package com.bravimex.weather.speed;

import java.io.BufferedReader;
import java.io.IOException;

public interface StreamLineListener {
    void onStreamLine(String streamName, BufferedReader reader) throws IOException;
}
