/*
 * Base of records that write themselves to a JceOutputStream and read themselves back from a
 * JceInputStream.
 */
package app.valtalio;

/**
 * A record written as tagged fields: each field is a head (tag, type) and its value, in tag order,
 * so a reader can skip fields it does not know and default the ones that are missing.
 */
public abstract class JceStruct {
    public abstract void writeTo(JceOutputStream out);

    public abstract void readFrom(JceInputStream in);
}
