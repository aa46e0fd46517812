// Stands in for the Facebook SDK's graph request types: a plain stand-in that builds a request and sends nothing.
package graph

import android.app.ActivityThread
import android.content.Context
import android.os.Bundle

class ApiToken

class RequestCallback(val kind: Int)

class ApiRequest(val token: ApiToken?, val graphPath: String?, val httpMethod: String) {
  var parameters: Bundle? = null
  private var callback: RequestCallback? = null

  fun getCallback(): RequestCallback? = callback

  fun setCallback(callback: RequestCallback?) {
    this.callback = callback
  }
}

object SdkContext {
  fun applicationContext(): Context = ActivityThread.currentApplication()
}
