/*
 * Checked exception that carries only a message string, with no cause.
 */
package com.belnonix.client;

public class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
    }

}
