/*
 * Wraps a java.lang.StringBuilder so that XStringBufBase can work on it. The base class reaches
 * the builder through the protected hooks (appendable view, char-sequence view, delete, insert,
 * replace), and the public methods pass straight through to the same builder. Each object creates
 * one builder and keeps it for its lifetime.
 */
package com.tencent.oma.log.writer.text;

/**
 * StringBuilder style string buffer
 */
public class XStringBuilder extends XStringBufBase {

	private StringBuilder buf = null;

	public XStringBuilder() {
		this.buf = new StringBuilder();
	}

	public XStringBuilder(int length) {
		this.buf = new StringBuilder(length);
	}

	public XStringBuilder(String initialContents) {
		// A null argument gives an empty builder instead of the NullPointerException that
		// StringBuilder would throw.
		this.buf = new StringBuilder(initialContents != null ? initialContents
				: "");
	}

	public int capacity() {
		return this.buf.capacity();
	}

	public XStringBuilder deleteCharAt(int index)
			throws StringIndexOutOfBoundsException {
		this.buf.deleteCharAt(index);
		return this;
	}

	public void ensureCapacity(int minimumCapacity) {
		this.buf.ensureCapacity(minimumCapacity);
	}

	@Override
	public void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin)
			throws IndexOutOfBoundsException {
		this.buf.getChars(srcBegin, srcEnd, dst, dstBegin);
	}

	public void reverse() {
		this.buf.reverse();
	}

	public void setCharAt(int index, char ch)
			throws StringIndexOutOfBoundsException {
		this.buf.setCharAt(index, ch);
	}

	public void setLength(int newLength) throws IndexOutOfBoundsException {
		this.buf.setLength(newLength);
	}

	public void trimToSize() {
		this.buf.trimToSize();
	}

	@Override
	protected Appendable getBufferAsAppendable() {
		return this.buf;
	}

	@Override
	protected CharSequence newBufferAsCharSequence() {
		// Returns a new empty StringBuilder that is unrelated to buf, so writes to it never reach
		// this object's contents.
		return new StringBuilder();
	}

	@Override
	protected CharSequence getBufferAsCharSequence() {
		// Returns the live builder rather than a copy, so later edits show through to whoever
		// holds it.
		return buf;
	}

	@Override
	protected void deleteCharacters(int start, int end)
			throws IndexOutOfBoundsException {
		buf.delete(start, end);
	}

	@Override
	protected void insertCharacter(int index, char ch) {
		buf.insert(index, ch);
	}

	@Override
	protected synchronized void insertCharacters(int index, char[] chars,
			int offset, int len) {
		buf.insert(index, chars, offset, len);
	}

	@Override
	protected void replaceString(int start, int end, String str)
			throws IndexOutOfBoundsException {
		buf.replace(start, end, str);
	}
}
