package info.dalsaza.util;

/**
 * Version, an object that addresses dot-separated version number strings in code.
 *
 */
public class Version
{
    private static Float _getNumber(String version, String pattern)
    {
        Float f;

        try
        {
            // If the pattern doesn't match, replaceFirst leaves the string whole, so "7" parses as
            // 7.
            f = Float.valueOf(version.replaceFirst(pattern, "$1"));
        }
        catch (NumberFormatException e)
        {
            // Unparseable parts count as zero.
            f = 0f;
        }

        return f;
    }

    public static int getMajor(String version)
    {
        return _getNumber(version, "^(\\d+)\\.\\d+.*$").intValue();
    }

    public static int getMinor(String version)
    {
        return _getNumber(version, "^\\d+(?:\\.(\\d+))?.*$").intValue();
    }

    public static float getMajorMinor(String version)
    {
        // "1.10.2" yields 1.1f, the same float as "1.1".
        return _getNumber(version, "^(\\d+\\.\\d+).*$");
    }
}
