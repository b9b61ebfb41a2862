package geometry

/**
 * A banner's offsets in dp: first the top offset, second the left one.
 */
typealias Offset = Pair<Float, Float>
