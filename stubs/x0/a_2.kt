// Stand-in for media3's media sources (shrunk names): x0.a_2 the base, x0.T_2 the progressive one. Each
// keeps its media item and data source factory.
package x0

import a0.y_2
import f0.g_2

abstract class a_2(val item: y_2, val factory: g_2)

class T_2(item: y_2, factory: g_2, extractors: Any, drm: Any, policy: Any, interval: Int, flag: Boolean) : a_2(item, factory)
