/*
 * Holds a pinged host and its latency in milliseconds, -1 on failure.
 */
package com.bravimex.weather.speed;

public class PingResult {
    String address;
    int time;
}
