// Stands in for the Tencent OMA log library's base of its string buffers: a subclass supplies the
// buffer and its edit operations; the base reads the text through getBufferAsCharSequence.
package com.tencent.oma.log.writer.text;

public abstract class XStringBufBase {

    public abstract void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin);

    protected abstract Appendable getBufferAsAppendable();

    protected abstract CharSequence newBufferAsCharSequence();

    protected abstract CharSequence getBufferAsCharSequence();

    protected abstract void deleteCharacters(int start, int end);

    protected abstract void insertCharacter(int index, char ch);

    protected abstract void insertCharacters(int index, char[] chars, int offset, int len);

    protected abstract void replaceString(int start, int end, String str);

    public int length() {
        return getBufferAsCharSequence().length();
    }

    @Override
    public String toString() {
        return getBufferAsCharSequence().toString();
    }
}
