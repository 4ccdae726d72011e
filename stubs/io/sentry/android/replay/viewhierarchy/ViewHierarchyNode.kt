// Stand-in for Sentry's view hierarchy node (crash reporting): a plain type.
package io.sentry.android.replay.viewhierarchy

class ViewHierarchyNode
