// Stand-in for AndroidX's ContentInfoCompat: its compat interfaces, its holder, and the API 31 helper
// that hands on to android.view.ContentInfo.Builder.
package contentcompat

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo

interface ContentCompat {
    fun getClip(): ClipData?
    fun getFlags(): Int
    fun getSource(): Int
    fun getContentInfo(): ContentInfo
}

/**
 * AndroidX's BuilderCompat also has setClip and setSource; this one lacks both.
 */
interface ContentBuilderCompat {
    fun build(): ContentInfoHolder
    fun setLinkUri(linkUri: Uri?)
    fun setFlags(flags: Int)
    fun setExtras(extras: Bundle?)
}

class ContentInfoHolder(val wrapper: ContentCompat)

object ContentApiHelper {
    fun createBuilder(clipData: ClipData?, source: Int) = ContentInfo.Builder(clipData!!, source)

    fun setLinkUri(builder: ContentInfo.Builder, linkUri: Uri?) {
        builder.setLinkUri(linkUri)
    }

    fun setFlags(builder: ContentInfo.Builder, flags: Int) {
        builder.setFlags(flags)
    }

    fun setExtras(builder: ContentInfo.Builder, extras: Bundle?) {
        builder.setExtras(extras)
    }
}
