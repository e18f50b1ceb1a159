// Stands in for the data transport library's payload encoding name.
package transport

/** Name of a payload encoding, such as "proto". */
class EventEncoding(val name: String)
