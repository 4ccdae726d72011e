// Stand-ins for Sentry's scope, replay recording and span context (crash reporting): plain types.
package io.sentry

interface IScope

class ReplayRecording

class SpanContext
