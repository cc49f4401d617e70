package dalsanex.ixrovik.elder.utils

/**
 * The classify list's name for the cover rounding that CoverLoader gives book covers.
 */
typealias RoundCornerTransformation = RoundedCornersWithBorderTransformation
