/*
 * Serializes the object into a byte array once, at construction, and each call to getObject
 * deserializes a new deep copy from those bytes. Classes are resolved first through the given
 * loader and otherwise through the stream's default resolution.
 */
package com.bradetec.xqimpl.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * An object held in serialized form, to be read back as a deep copy.
 */
public class Holder
{
    private final byte[] m_bytes;

    public Holder(Object object) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            // The cast throws ClassCastException for an object that is not Serializable, before
            // anything is written. A null object passes the cast, is written as null and is read
            // back as null.
            out.writeObject((Serializable)object);
        }
        // The bytes are taken only after the try block has closed the stream, so the stream's
        // buffered data has been flushed into the array.
        m_bytes = bytes.toByteArray();
    }

    /**
     * @return a copy of the object, its classes loaded with the loader
     */
    public Object getObject(final ClassLoader loader) throws IOException, ClassNotFoundException
    {
        try (ObjectInputStream in = new LoaderObjectInputStream(new ByteArrayInputStream(m_bytes), loader))
        {
            return in.readObject();
        }
    }

    private static class LoaderObjectInputStream extends ObjectInputStream
    {
        private final ClassLoader m_loader;

        LoaderObjectInputStream(InputStream in, ClassLoader loader) throws IOException
        {
            super(in);
            m_loader = loader;
        }

        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
        {
            try
            {
                // Passing false loads the class without initialising it.
                return Class.forName(desc.getName(), false, m_loader);
            }
            catch (ClassNotFoundException e)
            {
                // The default resolution also handles primitive names such as "int", which
                // Class.forName cannot find.
                return super.resolveClass(desc);
            }
        }
    }
}
