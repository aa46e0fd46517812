// Stand-in for media3's cue group (shrunk name c0.c_2).
package c0

class c_2(cues: List<*>)
