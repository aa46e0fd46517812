// Stand-in for AndroidX's text view helper: holds its view.
package textsupport

import android.widget.TextView

class TextViewHelper(val view: TextView)
