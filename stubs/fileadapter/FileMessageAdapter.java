/*
 * Stand-in for a resource adapter of outside code, which the container connects to through a RAR:
 * the message adapter of the file adapter. An endpoint's folder (its parameter folder) is a
 * directory below the connection's directory; a message sent is written there as a file of its
 * first part's text, and a file delivered from there is a message of one text part, with the
 * file's name in the header fileName.
 */
package fileadapter;

import com.bradetec.xq.XQEndpointCreationException;
import com.bradetec.xq.XQEndpointException;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.adapter.XQAdapterContext;
import com.bradetec.xqimpl.endpoint.container.jca.BaseMessageAdapter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FileMessageAdapter extends BaseMessageAdapter
{
    private File m_directory;

    public void init(XQAdapterContext context) throws XQEndpointCreationException
    {
        super.init(context);
        String folder = context.getParameters().getParameter("folder", 1);
        m_directory = new File((File)context.getConnection().getConnectionFactory(), folder == null ? "" : folder);
        m_directory.mkdirs();
    }

    public void send(XQMessage message) throws XQEndpointException
    {
        try
        {
            File part = new File(m_directory, UUID.randomUUID() + ".part");
            Files.writeString(part.toPath(), String.valueOf(message.getPart(0).getContent()));
            Files.move(part.toPath(), new File(m_directory, part.getName().replace(".part", ".msg")).toPath());
        }
        catch (Exception e)
        {
            throw new XQEndpointException(e);
        }
    }

    public XQMessage createMessage(Object nativeMessage) throws XQEndpointException
    {
        if (!(nativeMessage instanceof File) || !((File)nativeMessage).canRead())
        {
            throw new XQEndpointException("Cannot make a message of " + nativeMessage);
        }
        try
        {
            XQMessage message = createMessage();
            message.addPart(message.createPart(new String(Files.readAllBytes(((File)nativeMessage).toPath()), StandardCharsets.UTF_8), "text/plain"));
            message.setStringHeader("fileName", ((File)nativeMessage).getName());
            return message;
        }
        catch (Exception e)
        {
            throw new XQEndpointException(e);
        }
    }

    public Map createSubscriptionSpec()
    {
        Map<String,Object> spec = new HashMap<String,Object>();
        spec.put("directory", m_directory.getPath());
        return spec;
    }
}
