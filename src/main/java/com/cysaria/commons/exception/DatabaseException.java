/*
 * Checked exception with only the default constructor, so it carries no message or cause.
 */
package com.cysaria.commons.exception;

/**
 * 系统异常信息
 */
public class DatabaseException extends Exception{
	private static final long serialVersionUID = 1L;
}
