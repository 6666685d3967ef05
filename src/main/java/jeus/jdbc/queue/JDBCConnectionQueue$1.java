/*
 * Declares an empty class in the queue package, with no fields or methods.
 */
package jeus.jdbc.queue;

class JDBCConnectionQueue$1 {}
