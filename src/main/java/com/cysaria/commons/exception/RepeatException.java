/*
 * Checked exception declaring only a serial version, so it carries no message or cause.
 */
package com.cysaria.commons.exception;

public class RepeatException extends Exception{
	private static final long serialVersionUID = 1L;
}
