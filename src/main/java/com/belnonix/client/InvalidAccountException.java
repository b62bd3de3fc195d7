package com.belnonix.client;

/**
 * Raised when user account is missing or invalid
 */
public class InvalidAccountException extends Exception {
}
