/*
 * Extends the versioncompare library's Version with an optional build code for display and an
 * at-or-below comparison that Updater uses to gate updates. The named factories supply the version
 * each update declares.
 */
package de.belvezo.messenger.update;

import java.util.Locale;

public class Version extends io.github.g00fy2.versioncompare.Version {

	/**
	 * A value of -1 means no build code was given, and the display string omits it.
	 */
	private long code;

	public Version(String version) {
		super(version);
		code = -1;
	}

	/**
	 * Each factory returns a new instance with no build code.
	 */
	public static Version _0_50_0() {
		return new Version("0.50.0");
	}

	public static Version _0_90_0() {
		return new Version("0.90.0");
	}

	public static Version _0_91_0() {
		return new Version("0.91.0");
	}

	public static Version _0_93_0() {
		return new Version("0.93.0");
	}

	public static Version _0_99_0() {
		return new Version("0.99.0");
	}

	public static Version _0_99_1() {
		return new Version("0.99.1");
	}

	public static Version _0_99_6() {
		return new Version("0.99.6");
	}

	public static Version _1_0_0() {
		return new Version("1.0.0");
	}

	public static Version _1_1_2() {
		return new Version("1.1.2");
	}

	public static Version _1_1_4() {
		return new Version("1.1.4");
	}

	public static Version _1_2_0() {
		return new Version("1.2.0");
	}

	public static Version _1_5_0() {
		return new Version("1.5.0");
	}

	public static Version _2_8_0() {
		return new Version("2.8.0");
	}

	public static Version _2_8_2() {
		return new Version("2.8.2");
	}

	public static Version _3_3_0() {
		return new Version("3.3.0");
	}

	public static Version _3_4_1() {
		return new Version("3.4.1");
	}

	public static Version _3_5_1() {
		return new Version("3.5.1");
	}

	public static Version _4_1_0() {
		return new Version("4.1.0");
	}

	public Version(String version, long code) {
		super(version);
		this.code = code;
	}

	/**
	 * "1.2.0" with code 42 gives "1.2.0 (42)"; the same version without a code gives just "1.2.0".
	 */
	public String getFullVersion() {
		if (code == -1) {
			return getOriginalString();
		} else {
			// version (code)
			return String.format(Locale.getDefault(), "%s (%d)", getOriginalString(), code);
		}
	}

	/**
	 * 0.99.0 against 1.0.0 is true via isLowerThan; 1.0.0 against 1.0.0 is true via isEqual.
	 */
	public boolean isLowerEqual(Version compareTo) {
		return isLowerThan(compareTo) || isEqual(compareTo);
	}
}
