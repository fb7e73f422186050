/*
 * Measures round-trip latency to one host by running a single system ping and parsing its output.
 * ping starts the process, drains stderr and stdout on two StreamReaderThreads that call back into
 * onStreamLine, waits for the exit code and for the stdout reader, then fills the PingResult
 * created in the constructor. latency is written by the stdout thread and read only after that
 * thread has been joined.
 */
package com.bravimex.weather.speed;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.bravimex.weather.core.service.util.concurrent.DataService;
import com.bravimex.weather.core.service.util.Logger2;

public class PingTask implements DataService.Task, StreamLineListener {
    private static final String TAG = PingTask.class.getName();

    private String address;
    private int latency;
    private PingResult result;

    @Override
    public Object run(DataService.TaskContext context) {
        return ping(context);
    }

    public PingTask(String address) {
        this.address = address;

        result = new PingResult();
        result.address = address;
    }

    public PingResult ping(DataService.TaskContext context) {
        Logger2.log(TAG, "==> SPEED thread running, address: %s", address);

        // a single ping with a one second deadline
        String cmd = String.format(Locale.ENGLISH, "ping -c 1 -w 1 %s", address);
        Runtime runtime = Runtime.getRuntime();

        try {
            Process proc = runtime.exec(cmd);
            StreamReaderThread et = new StreamReaderThread("tag_error_stream", proc.getErrorStream(), this);
            StreamReaderThread it = new StreamReaderThread("tag_input_stream", proc.getInputStream(), this);
            et.start();
            it.start();

            int value = proc.waitFor();
            it.join();
            // Joining the stdout thread first makes sure latency holds the parsed value; a
            // non-zero exit, such as no reply before the deadline, gives -1.
            result.time = (value == 0) ? latency : -1;

            Logger2.log(TAG, "==> SPEED thread finish, result: %d, elapsed: %d", value, result.time);
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
            result.time = -1;
        }

        return result;
    }

    @Override
    public void onStreamLine(String flag, BufferedReader reader) throws IOException {

        if ("tag_input_stream".equals(flag)) {
            // Example: a line ending in time=23.7 ms yields group 1 "23.7", truncated to a latency
            // of 23; the last matching line wins.
            Pattern pattern  = Pattern.compile("time=(\\d+(\\.\\d+)?) ms");

            String line = null;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = pattern.matcher(line);

                if (matcher.find()) {
                    String number = matcher.group(1);
                    latency = Float.valueOf(number).intValue();
                    Logger2.log(TAG, ">>>>>>>> time: %s[%d] <<<<<<<<", number, latency);
                }

                Logger2.log(TAG, ">>> %s", line);
            }
        }

        // Error output is only logged, but it is read to the end so the process's error pipe is
        // drained.
        if ("tag_error_stream".equals(flag)) {
            String line = null;
            while ((line = reader.readLine()) != null) {
                Logger2.log(TAG, ">>> %s", line);
            }
        }
    }
}
