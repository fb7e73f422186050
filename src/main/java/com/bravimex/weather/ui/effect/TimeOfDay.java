/*
 * Two-valued day/night flag selecting between paired effect ids.
 */
package com.bravimex.weather.ui.effect;

public enum TimeOfDay {

    Day,
    Night
}
