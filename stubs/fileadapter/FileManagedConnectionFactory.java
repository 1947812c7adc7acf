/*
 * Stand-in for a resource adapter of outside code, which the container connects to through a RAR:
 * a file adapter. Its managed connection factory has one property, directory, and its connection
 * factory is that directory; it makes no managed connections.
 */
package fileadapter;

import java.io.File;
import java.io.PrintWriter;
import java.util.Set;

import javax.resource.NotSupportedException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

public class FileManagedConnectionFactory implements ManagedConnectionFactory
{
    private static final long serialVersionUID = 1L;

    private String m_directory;
    private transient PrintWriter m_logWriter;

    public void setDirectory(String directory)
    {
        m_directory = directory;
    }

    public Object createConnectionFactory(ConnectionManager connectionManager)
    {
        return createConnectionFactory();
    }

    public Object createConnectionFactory()
    {
        return new File(m_directory);
    }

    public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo info) throws NotSupportedException
    {
        throw new NotSupportedException("The file adapter makes no managed connections");
    }

    public ManagedConnection matchManagedConnections(Set connections, Subject subject, ConnectionRequestInfo info)
    {
        return null;
    }

    public void setLogWriter(PrintWriter logWriter)
    {
        m_logWriter = logWriter;
    }

    public PrintWriter getLogWriter()
    {
        return m_logWriter;
    }
}
