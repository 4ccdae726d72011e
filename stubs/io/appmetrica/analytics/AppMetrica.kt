// Stand-ins for AppMetrica's configurations (analytics service): plain types.
package io.appmetrica.analytics

class AppMetricaConfig

class AppMetricaLibraryAdapterConfig
