// Stand-in for the platform runtime's version: major.minor.service[.qualifier], compared
// numerically, then by qualifier.
package org.eclipse.core.runtime;

import java.util.Arrays;

/**
 * Parses up to three dot-separated numbers, leaving missing ones zero, and keeps the rest as the
 * qualifier; isGreaterThan compares the numbers, then the qualifiers by string order.
 */
public class PluginVersionIdentifier {

	private final int[] numbers = new int[3];

	private final String qualifier;

	public PluginVersionIdentifier(String version) {
		String[] parts = version.trim().split("\\.", 4);
		for (int i = 0; i < numbers.length && i < parts.length; i++) {
			numbers[i] = Integer.parseInt(parts[i]);
		}
		qualifier = parts.length > 3 ? parts[3] : "";
	}

	public boolean isGreaterThan(PluginVersionIdentifier other) {
		for (int i = 0; i < numbers.length; i++) {
			if (numbers[i] != other.numbers[i]) {
				return numbers[i] > other.numbers[i];
			}
		}
		return qualifier.compareTo(other.qualifier) > 0;
	}

	public boolean equals(Object other) {
		return other instanceof PluginVersionIdentifier
				&& Arrays.equals(numbers, ((PluginVersionIdentifier) other).numbers)
				&& qualifier.equals(((PluginVersionIdentifier) other).qualifier);
	}

	public int hashCode() {
		return Arrays.hashCode(numbers) + qualifier.hashCode();
	}

	public String toString() {
		return numbers[0] + "." + numbers[1] + "." + numbers[2] + (qualifier.length() > 0 ? "." + qualifier : "");
	}
}
