package debug.testing

/** Marks the package that testing code lives in; crash reports name classes from it by its package. */
class TestPackageMarker
