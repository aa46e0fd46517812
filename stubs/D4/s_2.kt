// Stand-in for okhttp's MediaType under its shrunk name: okhttp 4.12's own class.
package D4

typealias s_2 = okhttp3.MediaType
