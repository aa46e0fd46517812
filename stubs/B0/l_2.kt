// Stand-in for media3's file data source factory (shrunk name B0.l_2).
package B0

class l_2(kind: Int) : f0.g_2
