package com.welrator.tp.comp;

/**
 * A color as one 32-bit alpha/red/green/blue value.
 */
public class Color {

    public static final Color WHITE = new Color(0xFFFFFFFF);
    public static final Color TRANSPARENT = new Color(0x00000000);

    public int argb;

    public Color(int argb) {
        this.argb = argb;
    }

    /**
     * An opaque color from a 24-bit rgb value.
     */
    public static Color fromRgb(int rgb) {
        // Alpha is forced to 0xFF and bits above 24 are dropped; for example 0x123456 gives
        // 0xFF123456.
        return new Color(0xFF000000 | (rgb & 0xFFFFFF));
    }

    public static Color fromArgb(int argb) {
        return new Color(argb);
    }

    /**
     * Parses "#rrggbb" (opaque) or "#aarrggbb", or a number as {@link Long#decode(String)}
     * takes it ("0xrrggbb", decimal), which is rgb when it fits 24 bits and argb otherwise.
     *
     * @throws NumberFormatException if the text is none of these
     */
    public static Color parseColor(String s) {
        s = s.trim();
        if (s.startsWith("#")) {
            String hex = s.substring(1);
            if (hex.length() == 6) return fromRgb((int) Long.parseLong(hex, 16));
            // Parsed as a long so that eight digits above 7fffffff do not overflow; the cast keeps
            // the low 32 bits.
            if (hex.length() == 8) return fromArgb((int) Long.parseLong(hex, 16));
            throw new NumberFormatException("Not a color: " + s);
        }
        long v = Long.decode(s);
        // Any value that fits in 24 bits becomes opaque, so "0x00123456" gives the same color as
        // "0x123456". Larger values keep only their low 32 bits as argb.
        return ((v & ~0xFFFFFFL) == 0L) ? fromRgb((int) v) : fromArgb((int) v);
    }

    public String toString() {
        // Always eight digits, so the result parses back through the #aarrggbb form.
        return String.format("#%08x", argb);
    }
}
