/*
 * Holds version parts as strings. Only the minor part is parsed from a full version string, and
 * the other parts are set directly.
 */
package com.networkbench.agent.impl.overlay;

public final class VersionInfo {
	private String major;
	private String minor;
	private String revision;
	private String build;
	private String suffix;

	public final String getMinor() {
		return minor;
	}

	public final void parseMinor(String version) {
		// split never returns null. "1.2" gives minor "2", while "1.2.3" or "5" give "0", since
		// anything other than exactly two parts falls back to "0". A null version throws.
		String[] versionNumbers = version.split("\\.");
		if (versionNumbers == null || versionNumbers.length != 2) {
			this.minor = "0";
		} else {
			this.minor = versionNumbers[1];
		}
	}

	public final String getMajor() {
		return major;
	}

	public final void setMajor(String major) {
		this.major = major;
	}

	public final void setRevision(String revision) {
		this.revision = revision;
	}

	public final String getRevision() {
		return revision;
	}

	public final String getBuild() {
		return build;
	}

	public final void setBuild(String build) {
		this.build = build;
	}

	public final String getSuffix() {
		return suffix;
	}

	public final void setSuffix(String suffix) {
		this.suffix = suffix;
	}
}
