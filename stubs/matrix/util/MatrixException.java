/*
 * Part of the stand-in server (stubs/): stands in for the server's base exception.
 */
package matrix.util;

public class MatrixException extends Exception
{
    public MatrixException(String message)
    {
        super(message);
    }

    public MatrixException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
