/*
 * Part of the stand-in server (stubs/): the shell that does the server's part. It creates one
 * Context and runs the MQL commands of a script file (or of standard input), one a line; blank
 * lines and lines starting with '#' are skipped. For each command it prints the output, the
 * messages raised, and "Error: " with the message of a command that failed.
 */
package matrix.db;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Shell
{
    public static void main(String[] args) throws IOException
    {
        Context context = new Context();
        try (BufferedReader in = new BufferedReader(args.length > 0 ? new FileReader(args[0]) : new InputStreamReader(System.in)))
        {
            for (String line = in.readLine(); line != null; line = in.readLine())
            {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#"))
                {
                    continue;
                }
                String failure = null;
                try
                {
                    String output = Mql.execute(context, line);
                    if (!output.isEmpty())
                    {
                        System.out.println(output);
                    }
                }
                catch (Exception e)
                {
                    failure = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                for (String message : context.takeMessages())
                {
                    System.out.println(message);
                }
                if (failure != null)
                {
                    System.out.println("Error: " + failure);
                }
            }
        }
    }
}
