// Stand-in for AndroidX's edit text helper: holds its view.
package helpers

import android.widget.EditText

class EditTextHelper(val view: EditText)
