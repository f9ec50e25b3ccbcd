/*
 * Turns objects into Java serialization bytes and back; every failure is logged and gives null
 * rather than an exception.
 */
package com.elrador.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AppUtil
{
    private static Log log = LogFactory.getLog(AppUtil.class);

    public static byte[] serialize(Object object)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            // Any failure, such as an object that isn't Serializable, is logged and gives null.
            out.writeObject(object);
        }
        catch (Exception e)
        {
            log.error("Could not serialize " + object, e);
            return null;
        }
        // Read after the try closes the stream, so its buffered bytes are flushed into bytes
        // first.
        return bytes.toByteArray();
    }

    /**
     * Null for null bytes or bytes that don't read back.
     */
    public static Object deserialize(byte[] bytes)
    {
        if (bytes == null)
        {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)))
        {
            // The object's class must be loadable; otherwise the read fails and null is returned.
            return in.readObject();
        }
        catch (Exception e)
        {
            log.error("Could not deserialize", e);
            return null;
        }
    }
}
