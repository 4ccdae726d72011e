/*
 * Option values by name; AppCore.toMessage copies them into a reply's map.
 */
package options

class Options(val values: Map<String, String>)
