/*
 * Bridges the Flutter engine to native video players: onAttachedToEngine stores the application
 * context, texture registry and a FlutterApi, then registers this object as the AvPlayerHostApi
 * handler on the engine's messenger. Player instances live in the players map, and the activity
 * reference follows the ActivityAware callbacks. onDetachedFromEngine reverses the setup,
 * disposing every stored player and ending any cast session.
 */
package app.avplayer

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import cast.CastSessionManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.view.TextureRegistry

class AvPlayerPlugin: FlutterPlugin, AvPlayerHostApi, ActivityAware {

  /**
   * Assigned only in onAttachedToEngine; reading these lateinit fields before that throws
   * UninitializedPropertyAccessException.
   */
  internal lateinit var context: Context
  internal lateinit var textureRegistry: TextureRegistry
  internal lateinit var flutterApi: FlutterApi

  // Current activity, set while attached
  var activity: Activity? = null

  // Cast session manager, cleaned up when detached from the engine
  internal var castSessionManager: CastSessionManager? = null

  // Player storage
  internal val mainHandler = Handler(Looper.getMainLooper())
  internal val players = mutableMapOf<Long, PlayerInstance>()

  /*
  * ActivityAware overrides
  */

  override fun onDetachedFromActivity() {
    activity = null
  }

  /**
   * Cleared during a configuration change and restored by onReattachedToActivityForConfigChanges,
   * so activity may be null in between.
   */
  override fun onDetachedFromActivityForConfigChanges() {
    activity = null
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    this.activity = binding.activity
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  /*
  * FlutterPlugin overrides
  */

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    context = binding.applicationContext
    textureRegistry = binding.textureRegistry
    flutterApi = FlutterApi(binding.binaryMessenger)
    AvPlayerHostApi.setUp(
      binding.binaryMessenger,
      this
    )
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Passing null unregisters this object as the host handler, and that happens before the
    // players are disposed.
    AvPlayerHostApi.setUp(
      binding.binaryMessenger,
      null
    )
    // Each player releases its own resources before the map is emptied, so no stored instance is
    // dropped without dispose.
    players.values.forEach { it.dispose() }
    players.clear()
    
    // Clean up cast session manager
    castSessionManager?.end()
    castSessionManager = null
  }
}
