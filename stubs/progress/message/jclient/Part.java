/*
 * Stand-in for a part of the broker vendor's multipart JMS message, which cannot be had.
 */
package progress.message.jclient;

public interface Part
{
    byte[] getContentBytes();
}
