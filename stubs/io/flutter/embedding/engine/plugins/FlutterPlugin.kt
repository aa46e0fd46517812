// Stand-in for Flutter's FlutterPlugin and its binding: what the engine hands a plug-in when it attaches.
package io.flutter.embedding.engine.plugins

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.view.TextureRegistry

interface FlutterPlugin {
  fun onAttachedToEngine(binding: FlutterPluginBinding)
  fun onDetachedFromEngine(binding: FlutterPluginBinding)

  class FlutterPluginBinding(
    val applicationContext: Context,
    val binaryMessenger: BinaryMessenger,
    val textureRegistry: TextureRegistry
  )
}
