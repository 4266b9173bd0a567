/*
 * Part of the stand-in server (stubs/): stands in for a session on the PLM server. Each new
 * Context is a server of its own, with an empty in-memory database (see Db and Mql).
 */
package matrix.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;

public class Context
{
    Db db = new Db();
    private Db snapshot;
    final Map<String, String> env = new HashMap<String, String>();
    private final Map<String, String> customData = new HashMap<String, String>();
    private final List<String> messages = new ArrayList<String>();
    private String user = "admin";
    private String password = "";
    private String role = "";
    private String vault = "production";
    private String application = "";

    public String getUser()
    {
        return user;
    }

    public String getPassword()
    {
        return password;
    }

    /** The vault name. */
    public String getVault()
    {
        return vault;
    }

    public void resetContext(String user, String password, String vault)
    {
        this.user = user;
        this.password = password;
        this.vault = vault;
    }

    public String getRole()
    {
        return role;
    }

    public void resetRole(String role)
    {
        this.role = role;
    }

    public String getApplication()
    {
        return application;
    }

    public void setApplication(String application)
    {
        this.application = application;
    }

    /** null when unset. */
    public String getCustomData(String name)
    {
        return customData.get(name);
    }

    public void setCustomData(String name, String value)
    {
        customData.put(name, value);
    }

    public void removeFromCustomData(String name)
    {
        customData.remove(name);
    }

    /**
     * Keeps a message raised on this context (kind Error, Notice, Warning, or a stand-in's own
     * kind) until takeMessages.
     */
    public void addMessage(String kind, String text)
    {
        messages.add(kind + ": " + text);
    }

    /** The messages raised since the last call, as "Kind: text". */
    public List<String> takeMessages()
    {
        List<String> raised = new ArrayList<String>(messages);
        messages.clear();
        return raised;
    }

    public boolean isTransactionActive()
    {
        return snapshot != null;
    }

    /** Starts a transaction: a snapshot of the data that abort restores. */
    public void start(boolean update) throws MatrixException
    {
        if (snapshot != null)
        {
            throw new MatrixException("a transaction is already active");
        }
        // The update flag is not read in this stub, so a transaction started with false still
        // allows writes, unlike the platform's Context, where false starts a read-only
        // transaction.
        snapshot = db.copy();
    }

    public void start(boolean update, boolean unused, boolean unused2) throws MatrixException
    {
        start(update);
    }

    public void commit() throws MatrixException
    {
        end();
    }

    public void abort() throws MatrixException
    {
        db = end();
    }

    private Db end() throws MatrixException
    {
        if (snapshot == null)
        {
            throw new MatrixException("no transaction is active");
        }
        Db kept = snapshot;
        snapshot = null;
        return kept;
    }
}
