/*
 * Defines 32 evenly spaced progress checkpoints and maps them to playback fractions and to pixel
 * offsets of 4 per step. pointsFor chooses denser checkpoint sets as length grows. Its functions
 * are instance members, so they need any constant as receiver.
 */
package ads.tracking

enum class ProgressPoint(
    val value: Int,
) {
    Point01(0x01),
    Point02(0x02),
    Point03(0x03),
    Point04(0x04),
    Point05(0x05),
    Point06(0x06),
    Point07(0x07),
    Point08(0x08),
    Point09(0x09),
    Point10(0x0a),
    Point11(0x0b),
    Point12(0x0c),
    Point13(0x0d),
    Point14(0x0e),
    Point15(0x0f),
    Point16(0x10),
    Point17(0x11),
    Point18(0x12),
    Point19(0x13),
    Point20(0x14),
    Point21(0x15),
    Point22(0x16),
    Point23(0x17),
    Point24(0x18),
    Point25(0x19),
    Point26(0x1a),
    Point27(0x1b),
    Point28(0x1c),
    Point29(0x1d),
    Point30(0x1e),
    Point31(0x1f),
    Point32(0x20);


    val pixelWidth: Int
        get() = value * 4

    /**
     * Divides by the count of 32, so Point08 gives 0.25 and Point32 gives 1.0.
     */
    val fraction: Double
        get() = value.toDouble() / ProgressPoint.values().size

    fun fractionsFor(length: Double): List<Double> = pointsFor(length).map { it.fraction }

    /**
     * The ranges share their end values, and when takes the first match, so 30.0 gives only
     * Point32 and 60.0 gives the four quarter points. Negative or NaN lengths fall to else and get
     * all 32 points.
     */
    fun pointsFor(length: Double): Array<ProgressPoint> = when (length) {
        in 0.0..30.0 -> arrayOf(Point32) // end only
        in 30.0..60.0 -> arrayOf(Point08, Point16, Point24, Point32) // every 25%
        in 60.0..180.0 -> arrayOf(Point04, Point08, Point12, Point16, Point20, Point24, Point28, Point32) // every 12.5%
        in 180.0..300.0 -> arrayOf(
            // every 6.25%
            Point02, Point04, Point06, Point08, Point10, Point12, Point14, Point16,
            Point18, Point20, Point22, Point24, Point26, Point28, Point30, Point32
        )
        else -> ProgressPoint.values()
    }

    /**
     * Truncates after scaling. For example, 0.3 scales to 9.6, truncates to 9 and becomes 36,
     * which equals Point09's pixelWidth.
     */
    fun toPixelOffset(progress: Double) = (progress * ProgressPoint.values().size).toInt() * 4
}
