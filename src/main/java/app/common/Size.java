/*
 * Holds an immutable width and height pair that parseSize reads from text such as "640x480" or
 * "640*480". It compares by value and prints in the x form, which parseSize accepts again.
 */
package app.common;

public final class Size {
	public final int width;
	public final int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Throws instead of returning, so the throw written at each call site is never reached.
	 */
	public static NumberFormatException invalidSizeException(final String text) {
		throw new NumberFormatException("Invalid Size: \"" + text + "\"");
	}

	// Parses "<width>*<height>" or "<width>x<height>".
	public static Size parseSize(final String text) throws NumberFormatException {
		if (text == null) {
			throw invalidSizeException("null");
		}

		// '*' is searched first, so "3x4*5" splits at '*' and fails on "3x4"; an empty side, as in
		// "x5", also fails.
		int separatorIndex = text.indexOf('*');
		if (separatorIndex < 0) {
			separatorIndex = text.indexOf('x');
		}

		if (separatorIndex < 0) {
			throw invalidSizeException(text);
		}

		try {
			return new Size(Integer.parseInt(text.substring(0, separatorIndex)), Integer.parseInt(text.substring(separatorIndex + 1)));
		} catch (NumberFormatException e) {
		}

		throw invalidSizeException(text);
	}

	public int getHeight() {
		return this.height;
	}

	public int getWidth() {
		return this.width;
	}

	@Override
	public boolean equals(final Object other) {
		boolean result = false;
		if (other == null) {
			return false;
		} else if (this == other) {
			return true;
		} else {
			if (other instanceof Size) {
				Size size = (Size) other;
				if (this.width == size.width && this.height == size.height) {
					result = true;
				}
			}

			return result;
		}
	}

	@Override
	public int hashCode() {
		// Rotating width by 16 bits keeps swapped sizes apart: Size(1, 2) hashes to 65538 and
		// Size(2, 1) to 131073.
		return this.height ^ (this.width << 16 | this.width >>> 16);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.width);
		builder.append("x");
		builder.append(this.height);
		return builder.toString();
	}
}
