/*
 * A configuration with one mutable flag, dataCollectionEnabled, which callers read or change.
 */
package config

class Instance(var dataCollectionEnabled: Boolean)
