package nautilus.framework.mobile.android.core.util;

/**
 * Converts an object of one type to another.
 */
public interface Converter<F, T> {
	T convert(F source);
}
