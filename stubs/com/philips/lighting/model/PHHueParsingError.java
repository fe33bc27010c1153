/*
 * Stand-in for the Philips Hue SDK's parsing error of a bridge answer (none arise in process).
 */
package com.philips.lighting.model;

public class PHHueParsingError {
	private final String message;

	public PHHueParsingError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
