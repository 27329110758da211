/*
 * Holds two byte arrays by reference; the getters return the same arrays, so changes to them are
 * shared.
 */
package app.matrix;

final class ByteArrayPair
{
    private final byte[] first;
    private final byte[] second;

    ByteArrayPair(byte[] a, byte[] b)
    {
        first = a;
        second = b;
    }

    public byte[] getFirst()
    {
        return first;
    }

    public byte[] getSecond()
    {
        return second;
    }
}
