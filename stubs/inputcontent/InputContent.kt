// Stand-in for AndroidX's InputContentInfoCompat holders: the base one keeps the values, the API 25
// one hands on to android.view.inputmethod.InputContentInfo.
package inputcontent

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo

class InputContentBase(val contentUri: Uri, val description: ClipDescription, val linkUri: Uri?)

class InputContentApi25(contentUri: Uri, description: ClipDescription, linkUri: Uri?) {
    val info = InputContentInfo(contentUri, description, linkUri)
}
