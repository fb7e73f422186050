/*
 * A thread that wraps one process stream in a BufferedReader and passes it, with its name, to the
 * listener, which does the reading on this thread. Whatever the listener does, both readers are
 * closed when run ends; an IOException is printed rather than thrown.
 */
package com.bravimex.weather.speed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamReaderThread extends Thread {
    private static final String TAG = StreamReaderThread.class.getName();

    private InputStream stream;
    private StreamLineListener listener;
    private String streamName;

    public StreamReaderThread(String streamName, InputStream stream, StreamLineListener listener) {
        this.streamName = streamName;
        this.stream = stream;
        this.listener = listener;
    }

    @Override
    public void run() {
        InputStreamReader reader = null;
        BufferedReader bReader = null;

        try {
            reader = new InputStreamReader(stream);
            bReader = new BufferedReader(reader);

            // With a null listener the stream is closed unread.
            if (listener != null) {
                listener.onStreamLine(streamName, bReader);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }

                if (bReader != null) {
                    bReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
