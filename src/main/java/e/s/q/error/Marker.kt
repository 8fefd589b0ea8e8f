/*
 * An empty class that ErrorHandler parses HTTP error bodies into, to check that they parse.
 */
package e.s.q.error

class Marker
