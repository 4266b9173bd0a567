/*
 * Part of the stand-in server (stubs/): stands in for the exception that MQL commands raise.
 */
package com.matrixone.apps.domain.util;

import matrix.util.MatrixException;

public class FrameworkException extends MatrixException
{
    public FrameworkException(String message)
    {
        super(message);
    }

    public FrameworkException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
