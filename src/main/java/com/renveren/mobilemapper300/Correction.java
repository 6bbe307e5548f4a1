package com.renveren.mobilemapper300;

import java.io.IOException;

/**
 * Common sink for correction data: write takes the first count bytes of buffer, and callers treat
 * a positive return as data recognized.
 */
public interface Correction {
    public int write(byte[] buffer, int count) throws IOException;
}
