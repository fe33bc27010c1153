/*
 * Stand-in for the Philips Hue SDK's error of a light request (only named by the listener).
 */
package com.philips.lighting.model;

public class PHHueError {
}
