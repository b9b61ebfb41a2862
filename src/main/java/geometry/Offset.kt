package geometry

/**
 * A banner's offsets in dp, read as first and second.
 */
typealias Offset = Pair<Float, Float>
