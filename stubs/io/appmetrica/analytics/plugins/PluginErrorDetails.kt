// Stand-in for AppMetrica's plugin error details: a plain type.
package io.appmetrica.analytics.plugins

class PluginErrorDetails
