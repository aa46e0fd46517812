// Stand-in for Flutter's ActivityAware and ActivityPluginBinding: the host activity a plug-in is given.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity

class ActivityPluginBinding(val activity: Activity)

interface ActivityAware {
  fun onAttachedToActivity(binding: ActivityPluginBinding)
  fun onDetachedFromActivityForConfigChanges()
  fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding)
  fun onDetachedFromActivity()
}
